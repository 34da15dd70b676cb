/*
 * Missions 2, 3 and 4 run in name order, each test loading its mission with Phone.mission. Mission
 * 2 checks the water splash, the runway flash, the rain and sky of its last stage, and the boss's
 * particle burst. Mission 3 checks its sky and the parallax while walking, and mission 4 checks a
 * tile-map block that must be jumped over. levelX turns the hero's screen x into a level x by
 * subtracting worldOffset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 10: missions 2, 3 and 4 load and play with their own scenery and effects. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionsTest {

  static int levelX(GameLevel level) {
    return level.hero.posX - level.worldOffset;
  }

  @Test
  public void a_missionTwoHasWaterWithSplashAndRunwayFlashThenRainAndSky() {
    Phone.fast();
    GameLevel level = Phone.mission(2);
    assertNotNull("the tile map", level.tileMap);
    FightCharacter hero = level.hero;
    // Each mission has its own landing y: 264 here and 286 in mission 3.
    Phone.waitUntil("landing on the ground", 5000, () -> hero.posY == 264);
    Phone.clear(level); // no spawns in the way of the scenery checks

    Phone.canvas.keyPressed(54);
    // The water lies lower than the ground, so stepping into it moves the hero's y to 288.
    Phone.waitUntil("walking off the ground into the water", 20000, () -> hero.posY == 288);
    Phone.canvas.keyReleased(54);
    Phone.waitUntil("the splash where he lands", 5000, () -> level.splashAnim.posY == 280);
    assertTrue("the water strip's camera window", level.cameraX < -86 && level.cameraX > -642);

    Phone.waitUntil("the hero standing", 10000, () -> hero.state == GameConstants.stateStand);
    Phone.doubleTap(level, 54);
    Phone.waitUntil("dashing", 2000, () -> hero.state == GameConstants.stateDash);
    Phone.waitUntil("the runway flash", 2000, () -> hero.flashEffect.posY == 280);
    Phone.canvas.keyReleased(54);

    assertFalse(level.ambientEmitter.flg);
    // Four clears and advances take the level from stage 1 to its last stage, 5.
    for (int stage = 1; stage < 5; stage++) {
      Phone.clearStage(level);
      Phone.advance(level);
    }
    assertTrue("the rain of stage 5", level.ambientEmitter.flg);
    assertTrue("the sky has changed colour", level.skyTopColor != 43263);
    assertTrue(level.bossActive);

    // the boss's strike bursts particles toward its side of the hero, each within the spread;
    // a boss stays first in the list, where the boss bar reads it
    level.spawnedCount = level.maxSpawns;
    for (int strike = 0; strike < 8; strike++) {
      hero.health = 50;
      // Each strike starts with the hero at full health, standing and not blinking, so the hits do
      // not build up.
      Phone.waitUntil("the hero standing, not blinking", 10000, () -> hero.state == GameConstants.stateStand && !hero.invulnerable);
      EnemySprite boss = Phone.place(level, 2, hero.posX + 40);
      // The boss was placed last, so removing from the front leaves it alone and first.
      while (level.enemies.size() > 1) {
        level.enemies.removeElementAt(0);
      }
      assertEquals(12, boss.kind);
      boss.setState(GameConstants.stateAttack4); // its strike, then the burst that follows it
      Phone.waitUntil("the burst", 5000, () -> level.burstEmitter.active);
      int spread = level.burstEmitter.spread;
      while (level.burstEmitter.active) {
        for (int i = 0; i < level.burstEmitter.particles.length; i++) {
          int vx = level.burstEmitter.particles[i].vx;
          // Each particle's vx must share the sign of spread and be no larger in size; for
          // example, spread -6 allows vx from -6 to 0.
          assertTrue("speed " + vx + " for spread " + spread, vx * spread >= 0 && Math.abs(vx) <= Math.abs(spread));
        }
      }
    }
  }

  @Test
  public void b_missionThreeHasItsSky() {
    Phone.press(-7);
    GameLevel level = Phone.mission(3);
    Phone.waitUntil("landing on the ground", 5000, () -> level.hero.posY == 286);
    assertNotNull(level.skyImages);
    assertNotNull("kind 13's projectile", level.specialAnim);
    Phone.clear(level);
    int parallax = level.parallaxX;
    Phone.canvas.keyPressed(54);
    // The parallax must fall more than 20 below its starting value while the hero walks right.
    Phone.waitUntil("the sky and the back layer moving", 20000, () -> level.parallaxX < parallax - 20);
    Phone.canvas.keyReleased(54);
  }

  @Test
  public void c_missionFourTileMapBlocksUntilJumpedOver() {
    Phone.press(-7);
    GameLevel level = Phone.mission(4);
    assertNotNull("the tile map", level.tileMap);
    Phone.clear(level);
    Phone.canvas.keyPressed(54);
    Phone.waitUntil("the block at x 500", 20000, () -> levelX(level) > 460);
    Phone.sleep(1000);
    // After a second of walking, the hero is still short of 480, so the block near 500 has stopped
    // him.
    assertTrue("blocked before it", levelX(level) < 480);
    Phone.press(51);
    // Key 3 jumps up and to the right, which must carry the hero past 520.
    Phone.waitUntil("over the block", 5000, () -> levelX(level) > 520);
    Phone.canvas.keyReleased(54);
  }
}
