/*
 * The two tests run in name order and share the one booted MIDlet, so b starts wherever a left the
 * game. a kills the hero on mission 3 and retries the stage with the left soft key; after a second
 * death it leaves with the right soft key. b turns sound off in the menu, wins mission 3 by
 * beating a placed boss, and then checks the save and the sound setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 8 and 9 (and 14's setting across them): game over with retry or back to the menu; a mission
 * won, then back to the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultsTest {

  /** The hero at 1 health with an enemy placed beside him, until it kills him. */
  static EnemySprite die(GameLevel level) {
    // Clearing stops the spawns and empties the stage, so the placed enemy is the only one that
    // can deal the killing hit.
    Phone.clear(level);
    level.hero.health = 1;
    EnemySprite killer = Phone.place(level, 0, level.hero.posX + 30);
    Phone.waitUntil("the hero dead", 30000, () -> level.hero.state == GameConstants.stateDead);
    Phone.waitUntil("game over", 5000, () -> level.gameState == 1);
    return killer;
  }

  @Test
  public void a_deathShowsGameOverLeftSoftRetriesTheStageRightSoftGoesToTheMenu() {
    GameLevel level = Phone.mission(3);
    EnemySprite killer = die(level);
    assertTrue(level.gameOver);
    Phone.waitUntil("the banner", 5000, () -> level.bannerImage != null);
    assertEquals("the result music", 17, GameUtils.currentTrack);
    assertEquals("only the killer is left", 1, level.enemies.size());
    Phone.press(-6);
    // The retry shows as play running again, the game-over flag cleared and the hero invulnerable.
    Phone.waitUntil("the retry", 5000, () -> level.gameState == 0 && !level.gameOver && level.hero.invulnerable);
    assertEquals(1, level.levelStage);
    assertFalse("the stage starts again without the killer", level.enemies.contains(killer));
    assertTrue("and spawns anew", level.spawnedCount < level.maxSpawns);
    assertEquals("full health, blinking so as not to be hit at once", 50, level.hero.health);
    Phone.waitUntil("the scenery reloaded", 5000, () -> level.levelImages != null);

    die(level);
    Phone.press(-7);
    Phone.waitUntil("the menu intro", 10000, () -> Phone.canvas.state == 8);
  }

  @Test
  public void b_aMissionWonRightSoftSavesAndGoesToTheMenu() {
    // b begins wherever a left the game, so it waits for the title and enters the main menu
    // itself.
    Phone.waitUntil("the title", 20000, () -> Phone.canvas.state == 10);
    Phone.press(53);
    Phone.waitUntil("the main menu", 20000, () -> Phone.canvas.state == 11);
    // From entry 0, three presses of 8 reach entry 3, and the keys after that turn sound off,
    // which the next line checks.
    for (int key : new int[] {56, 56, 56, 53, 52, -7}) { // sound off
      Phone.press(key);
    }
    assertEquals(1, Phone.canvas.screen.soundOff);
    GameLevel level = Phone.mission(3);
    Phone.clear(level);
    EnemySprite boss = Phone.place(level, 2, level.hero.posX + 40);
    // gameState 1 is the result screen; with gameOver false it is the won result rather than a
    // death.
    Phone.fight(level, () -> level.gameState == 1);
    assertFalse(level.gameOver);
    assertEquals(GameConstants.stateDead, boss.state);
    Phone.press(-7);
    Phone.waitUntil("the menu intro", 10000, () -> Phone.canvas.state == 8);
    // Winning mission 3 saves 4 as the mission reached.
    assertEquals("the next mission is saved as reached", 4, new RecordStore().getProgress()[0]);
    assertEquals("the menu still has sound off", 1, Phone.canvas.screen.soundOff);
  }
}
