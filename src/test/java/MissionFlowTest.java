/*
 * The three tests run in name order on one canvas. The second and third pick up Phone.canvas.level
 * from the test before them: mission 3 cleared stage by stage to its boss, then the boss beaten
 * and mission 4 loaded and saved, then mission 4's boss beaten. A fast setting is switched on
 * before the first test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7 and 9, in order: mission 3 fought stage by stage to its boss, the boss beaten, the next
 * mission loaded and saved, and mission 4's end with the final image.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionFlowTest {

  @Test
  public void a_stagesAdvanceAtTheRightWallAndTheLastBringsTheBoss() {
    Phone.fast();
    GameLevel level = Phone.mission(3);
    assertEquals(3, level.stageCount);
    // After each advance the camera cannot go back into the cleared stage. For example, on leaving
    // stage 1, leftLimit becomes stageBounds[0] + 50 and the right wall moves to stageBounds[1].
    for (int stage = 1; stage < level.stageCount; stage++) {
      assertEquals(stage, level.levelStage);
      Phone.clearStage(level);
      assertFalse("no boss before the last stage", level.bossActive);
      Phone.advance(level);
      assertEquals("the camera is locked out of the stage behind", level.stageBounds[stage - 1] + 50, level.leftLimit);
      assertEquals(level.stageBounds[stage], level.rightWall);
    }
    assertTrue(level.bossActive);
    // The boss is expected first in the enemy list.
    EnemySprite boss = (EnemySprite) level.enemies.elementAt(0);
    assertEquals(13, boss.kind);
    assertEquals("the boss bar starts full", boss.startHealth, boss.health);
  }

  @Test
  public void b_theBossBeatenCompletesTheMissionAndLeftSoftLoadsAndSavesTheNext() {
    GameLevel level = Phone.canvas.level;
    // gameState 1 is taken as the mission's end, and gameOver stays false when the hero won.
    Phone.fight(level, () -> level.gameState == 1);
    assertFalse(level.gameOver);
    assertEquals("the result music", 17, GameUtils.currentTrack);
    Phone.press(-6);
    // The condition reads the level captured before the press, so the same GameLevel object is
    // expected to be reloaded as mission 4.
    Phone.waitUntil("mission 4", 60000, () -> Phone.canvas.state == 12 && level.levelId == 4 && level.gameState == 0);
    assertEquals("the progress is saved", 4, new RecordStore().getProgress()[0]);
  }

  @Test
  public void c_missionFourEndsWithTheFinalImageThenTheMenuIntro() {
    GameLevel level = Phone.canvas.level;
    Phone.clear(level);
    EnemySprite boss = Phone.place(level, 2, level.hero.posX + 40);
    // Index 2 is the boss kind of the loaded mission, here 14.
    assertEquals(14, boss.kind);
    Phone.fight(level, () -> level.gameState == 1);
    Phone.press(-6);
    Phone.waitUntil("the final image", 10000, () -> Phone.canvas.state == 14);
    Phone.waitUntil("the menu intro", 20000, () -> Phone.canvas.state == 8);
  }
}
