import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots mainMidlet in MicroEmulator's Headless mode inside the test JVM (one MIDlet per JVM:
 * Surefire forks a JVM per test class) and drives its GameCanvas as the phone's keys would.
 */
public class Phone {
  static mainMidlet midlet;
  static GameCanvas canvas;

  interface Condition {
    boolean holds();
  }

  static GameCanvas boot() {
    if (midlet == null) {
      new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
          "--appclassloader", "system", "mainMidlet"})).start();
      waitUntil("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof mainMidlet);
      midlet = (mainMidlet) MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
    }
    return canvas;
  }

  /** Boots and waits for the title with the common images loaded. */
  static GameCanvas title() {
    boot();
    waitUntil("the title with its images", 30000, () -> canvas.state == 10 && canvas.loaded);
    return canvas;
  }

  /** From the title, 5 leads through the menu intro to the main menu. */
  static MenuScreen menu() {
    title();
    press(53);
    waitUntil("the main menu", 20000, () -> canvas.state == 11 && canvas.screen.screen == 0);
    return canvas.screen;
  }

  /** Main menu entry 0: the loading screen, then mission 1 with its tutorial. */
  static GameLevel newGame() {
    menu();
    press(53);
    waitUntil("the loading screen", 5000, () -> canvas.state == -10);
    waitUntil("mission 1", 60000, () -> canvas.state == 12);
    return canvas.level;
  }

  /** Answers each help image of mission 1's tutorial with its key, until play starts. */
  static GameLevel tutorial() {
    GameLevel level = newGame();
    for (int step = 20; step <= 23; step++) {
      final int shown = step;
      waitUntil("help image " + step, 20000, () -> level.tutorialStepDone && level.frameCounter == shown);
      press(53);
    }
    waitUntil("the special's help image", 20000, () -> level.tutorialStepDone && level.frameCounter == 34);
    press(57);
    waitUntil("play", 5000, () -> level.gameState == 0);
    return level;
  }

  /**
   * From the main or the pause menu, with missions up to n reached in the save, loads mission n
   * through the level select.
   */
  static GameLevel mission(int n) {
    if (canvas == null || canvas.state != 11) {
      menu();
    }
    new RecordStore().saveProgress(n, 0, 0);
    for (int i = 0; i < 7 && canvas.screen.menuIndex != 2; i++) {
      press(56);
    }
    press(53);
    for (int i = 0; i < 4 && canvas.screen.selectedLevel != n - 1; i++) {
      press(56);
    }
    press(53);
    waitUntil("mission " + n, 60000, () -> canvas.state == 12 && canvas.level.levelId == n && canvas.level.gameState == 0);
    return canvas.level;
  }

  /** Places an enemy of type index i (2 is the boss) at x on the ground, as the game makes them. */
  static EnemySprite place(GameLevel level, int i, int x) {
    EnemySprite enemy = Levels.enemy(level, i);
    int[] ground = level.platforms[level.platforms.length - 1];
    enemy.setPosition(x, ground[2] + 103);
    enemy.pathOffset = ground;
    enemy.setState(GameConstants.stateStand);
    level.enemies.addElement(enemy);
    return enemy;
  }

  /** Stops the stage's spawns and takes its enemies away, so a test places its own. */
  static void clear(GameLevel level) {
    level.spawnedCount = level.maxSpawns;
    level.enemies.removeAllElements();
    waitUntil("the hero standing", 10000, () -> level.hero.state == GameConstants.stateStand);
  }

  /** Fights the current stage's spawns until they are all beaten. */
  static void clearStage(GameLevel level) {
    fight(level, () -> level.spawnedCount >= level.maxSpawns && level.enemies.isEmpty());
  }

  /**
   * Fights as a player would until done holds: walks to the nearest enemy and, close to it,
   * attacks it.
   * Enemies are set to 1 health and the hero kept alive, to get through quickly.
   */
  static void fight(GameLevel level, Condition done) {
    int held = 0;
    long end = System.currentTimeMillis() + 180000;
    while (!done.holds()) {
      assertTrue("timed out fighting on stage " + level.levelStage, System.currentTimeMillis() < end);
      level.hero.health = 50;
      int want = 0;
      EnemySprite target = null;
      for (int i = 0; i < level.enemies.size(); i++) {
        EnemySprite enemy = (EnemySprite) level.enemies.elementAt(i);
        if (enemy.health > 1) {
          enemy.health = 1;
        }
        if (enemy.health > 0 && (target == null || Math.abs(enemy.posX - level.hero.posX) < Math.abs(target.posX - level.hero.posX))) {
          target = enemy;
        }
      }
      if (target != null) {
        want = target.posX > level.hero.posX ? 54 : 52;
      }
      if (want != held) {
        if (held != 0) {
          canvas.keyReleased(held);
        }
        if (want != 0) {
          canvas.keyPressed(want);
        }
        held = want;
      }
      // Enemies stop to attack at their close range, up to 50 px, which the first hit reaches; at
      // the screen's edge the hero can come no closer.
      if (target != null && Math.abs(target.posX - level.hero.posX) <= 50) {
        press(53); // with the direction held, 5 turns the hero to the enemy as it attacks
      }
      sleep(30);
    }
    if (held != 0) {
      canvas.keyReleased(held);
    }
  }

  /**
   * Walks to the right wall of a cleared stage, jumping right over what blocks the way, and waits
   * for the advance to the next stage.
   */
  static void advance(GameLevel level) {
    int stage = level.levelStage;
    long end = System.currentTimeMillis() + 60000;
    canvas.keyPressed(54);
    while (level.levelStage == stage) {
      assertTrue("timed out waiting for the advance to stage " + (stage + 1), System.currentTimeMillis() < end);
      int x = level.hero.posX - level.worldOffset;
      sleep(600);
      if (level.levelStage == stage && level.hero.posX - level.worldOffset == x) {
        press(51);
      }
    }
    canvas.keyReleased(54);
    waitUntil("the end of the advance", 60000, () -> !level.advancingStage);
  }

  /** Keeps the frame loop fast from now on (the game sets frameDelay itself at times). */
  static void fast() {
    Thread thread = new Thread(() -> {
      while (true) {
        GameCanvas.frameDelay = 15;
        sleep(5);
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Taps key twice quickly, as a player dashing does, leaving each change until a frame tick has
   * seen it; the key stays held.
   */
  static void doubleTap(GameLevel level, int key) {
    canvas.keyPressed(key);
    waitUntil("the first tap seen", 5000, () -> level.directionHeld);
    canvas.keyReleased(key);
    waitUntil("its release seen", 5000, () -> !level.directionHeld);
    canvas.keyPressed(key);
  }

  /** Whether track is the current one and its player is playing. */
  static boolean playing(int track) {
    return GameUtils.currentTrack == track && ((Player) GameUtils.players.elementAt(track)).getState() == Player.STARTED;
  }

  static void press(int key) {
    canvas.keyPressed(key);
    canvas.keyReleased(key);
  }

  /** Holds a key down for ms milliseconds, as a player holding it would. */
  static void hold(int key, long ms) {
    canvas.keyPressed(key);
    sleep(ms);
    canvas.keyReleased(key);
  }

  static void waitUntil(String what, long ms, Condition condition) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.holds()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(20);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
