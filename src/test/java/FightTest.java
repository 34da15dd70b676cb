/*
 * Mission 1's fights are checked in name order, and both tests get their level through play(), so
 * the second test keeps the level and hero the first one left running rather than restarting the
 * tutorial. The polling helpers take a Phone.Condition: seen returns whether it held within a time
 * limit, so the caller asserts with its own message, and attackUntil presses 5 until it holds or
 * 30 seconds pass. The first test takes one enemy from spawning through death to the heal, and the
 * second lets enemies hurt the hero and knock him down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 and 6: enemies spawn, fight, are beaten down and die; the hero is hurt and knocked down. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

  static boolean seen(long ms, Phone.Condition condition) {
    long end = System.currentTimeMillis() + ms;
    // The deadline is checked before the condition, so a limit of 0 returns false without testing
    // it once.
    while (System.currentTimeMillis() < end) {
      if (condition.holds()) {
        return true;
      }
      // Short polls give a flag that is true only briefly a chance to be caught.
      Phone.sleep(10);
    }
    return false;
  }

  /** Presses 5 in each combo window while the hero can attack, until done holds. */
  static void attackUntil(FightCharacter hero, String what, Phone.Condition done) {
    long end = System.currentTimeMillis() + 30000;
    while (!done.holds()) {
      // The deadline is asserted before each press so that a fight which never ends fails with the
      // awaited outcome in its message.
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      // A press is sent only while the hero stands or once his stateTimer reaches 4, the latest
      // combo window, so each press is timed to start or continue the combo.
      if (hero.state == GameConstants.stateStand || hero.stateTimer >= 4) {
        Phone.press(53);
      }
      Phone.sleep(20);
    }
  }

  /** Mission 1 in play, after its tutorial. */
  static GameLevel play() {
    // State 12 is what the other tests wait for as a mission in play.
    if (Phone.canvas == null || Phone.canvas.state != 12) {
      Phone.tutorial();
    }
    return Phone.canvas.level;
  }

  @Test
  public void enemiesSpawnApproachAttackAreBeatenDownGetUpAndDie() {
    GameLevel level = play();
    FightCharacter hero = level.hero;
    Phone.waitUntil("spawns", 20000, () -> level.enemies.size() > 0);
    EnemySprite spawned = (EnemySprite) level.enemies.elementAt(0);
    // 240 is the screen width passed to the level, so a new enemy is expected left of 0 or right
    // of 240.
    assertTrue("spawned beside the screen", spawned.posX < 0 || spawned.posX > 240);
    assertTrue(level.enemies.size() <= level.maxEnemies && level.spawnedCount <= level.maxSpawns);

    // one enemy of kind 1 placed ahead of the hero, no other spawns
    Phone.clear(level);
    EnemySprite enemy = Phone.place(level, 1, hero.posX + 90);
    assertEquals(1, enemy.kind);
    Phone.waitUntil("the enemy approaching", 10000, () -> enemy.posX - hero.posX < 45);
    // The wait accepts any of states 40 to 45, not one particular value.
    Phone.waitUntil("the enemy attacking", 20000, () -> enemy.state >= 40 && enemy.state < 46);

    attackUntil(hero, "a hit", () -> enemy.health < 5);
    assertTrue("blood", seen(1000, () -> level.bloodEmitters[0].flg));
    // The knocked-down enemy is expected to pass through stateRise, then stateDown, then
    // stateStand, and each wait begins only after the previous state was seen.
    attackUntil(hero, "the enemy knocked down", () -> enemy.state == GameConstants.stateRise);
    Phone.waitUntil("the enemy getting up", 10000, () -> enemy.state == GameConstants.stateDown);
    Phone.waitUntil("the enemy up again", 10000, () -> enemy.state == GameConstants.stateStand);

    hero.health = 30;
    // With health 1, the next hit that lands takes the enemy to 0 or below.
    enemy.health = 1;
    attackUntil(hero, "the enemy dead", () -> enemy.health <= 0);
    Phone.waitUntil("its portrait", 10000, () -> enemy.state == GameConstants.statePortrait);
    // The health is read once the portrait shows, so only the portrait's heal is measured.
    int health = hero.health;
    Phone.waitUntil("the portrait reaching the hero", 20000, () -> level.enemies.isEmpty());
    assertEquals("the portrait heals by 1", health + 1, hero.health);
  }

  @Test
  public void heroIsHurtThenKnockedDownByAProjectileAndGetsUpBlinking() {
    GameLevel level = play();
    FightCharacter hero = level.hero;
    Phone.clear(level);
    hero.health = 50;
    Phone.place(level, 1, hero.posX + 30);
    Phone.waitUntil("a hit", 20000, () -> hero.state == GameConstants.stateHurt);
    assertTrue("the health bar shrinks", hero.health < 50);
    // The first enemy is removed so that only the projectile can hurt the hero below.
    Phone.clear(level);

    // mission 1's boss (kind 11) placed as it throws its projectile
    EnemySprite thrower = Phone.place(level, 2, hero.posX + 100);
    assertEquals(11, thrower.kind);
    // Forcing the throw state skips waiting for the boss to choose that attack.
    thrower.setState(GameConstants.stateThrow);
    int health = hero.health;
    Phone.waitUntil("the projectile flying", 5000, () -> thrower.stunned);
    Phone.waitUntil("knocked back", 5000, () -> hero.state == GameConstants.stateFall && hero.goalX == 38);
    // The loss must equal exactly one attackPower, so no other hit may land between the throw and
    // this check.
    assertEquals(health - thrower.attackPower, hero.health);
    Phone.waitUntil("down", 5000, () -> hero.state == GameConstants.stateDown);
    Phone.waitUntil("blinking", 5000, () -> hero.invulnerable);
    Phone.waitUntil("up again", 5000, () -> hero.state == GameConstants.stateStand);
  }
}
