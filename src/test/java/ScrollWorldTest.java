import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Calls scrollWorld directly on mission 1's level, loaded by Levels.load, and checks how it moves
 * the camera, world offset, parallax, the hero's pathCounter and the enemies. It also checks how a
 * scroll past a stage edge is undone: the hero is pointed back, or, when the stage is cleared, the
 * advance to the next stage begins.
 */
public class ScrollWorldTest {
  GameLevel level;
  FightCharacter hero;

  @Before
  public void load() {
    level = Levels.load(1);
    hero = level.hero;
  }

  /** Scrolls by -4 until cameraX is at, not past, -to. */
  void scrollTo(int to) {
    // Steps of at most 4 keep each call an ordinary scroll, and the last step is trimmed so that
    // cameraX lands exactly on -to.
    while (level.cameraX > -to) {
      level.scrollWorld(Math.max(-4, -to - level.cameraX));
    }
    assertEquals(-to, level.cameraX);
  }

  /**
   * Scrolls by dx and asserts that camera, world offset, parallax and pathCounter all keep their
   * old values, with blockedDirection set to the expected side.
   */
  void assertUndone(int dx, int blockedDirection) {
    int camera = level.cameraX, offset = level.worldOffset, parallax = level.parallaxX, path = hero.pathCounter;
    level.scrollWorld(dx);
    assertEquals("scroll by " + dx + " undone", camera, level.cameraX);
    assertEquals(offset, level.worldOffset);
    assertEquals(parallax, level.parallaxX);
    assertEquals(path, hero.pathCounter);
    assertEquals(blockedDirection, hero.blockedDirection);
  }

  @Test
  public void normalScrollMovesTheWorldAndEnemies() {
    scrollTo(100);
    EnemySprite a = Levels.enemy(level, 0), b = Levels.enemy(level, 1);
    a.posX = 100;
    b.posX = 200;
    level.enemies.addElement(a);
    level.enemies.addElement(b);
    // Each row holds dx, then the expected camera and world offset, parallax, pathCounter and the
    // two enemy x values. From -100, dx -5 gives -105, parallax -52 (integer -5/2 is -2) and
    // enemies at 95 and 195. dx 3 then gives -102, -51, and 98 and 198.
    int[][] steps = {{-5, -105, -52, -5, 95, 195}, {3, -102, -51, -2, 98, 198}};
    for (int[] s : steps) {
      // Set before each step so that the reset to dirNone is known to come from that step.
      hero.blockedDirection = GameConstants.dirRight;
      level.scrollWorld(s[0]);
      assertEquals(s[1], level.cameraX);
      assertEquals(s[1], level.worldOffset);
      assertEquals("parallaxX moves by dx/2", s[2], level.parallaxX);
      assertEquals(s[3], hero.pathCounter);
      assertEquals(s[4], a.posX);
      assertEquals(s[5], b.posX);
      assertEquals(GameConstants.dirNone, hero.blockedDirection);
    }
  }

  @Test
  public void edgesUndoTheScrollAndPointTheHeroBack() {
    // At camera -2, a scroll of +4 would pass the left edge, so it is undone and the hero gets
    // dirLeft.
    scrollTo(2);
    assertUndone(4, GameConstants.dirLeft);
    scrollTo(352);
    EnemySprite e = Levels.enemy(level, 1);
    e.posX = 77;
    level.enemies.addElement(e);
    // With all spawns done but an enemy still present, the right edge blocks without starting the
    // advance.
    level.spawnedCount = level.maxSpawns;
    assertUndone(-1, GameConstants.dirRight);
    assertEquals("enemies stay put", 77, e.posX);
    level.enemies.removeAllElements();
    // One spawn still due with no enemies present also blocks.
    level.spawnedCount = level.maxSpawns - 1;
    assertUndone(-4, GameConstants.dirRight);
    level.spawnedCount = level.maxSpawns;
    // A cleared last stage still does not advance.
    level.levelStage = level.stageCount;
    assertUndone(-4, GameConstants.dirRight);
    assertFalse("no advance from the last stage", level.advancingStage);
  }

  @Test
  public void clearedStageStartsTheAdvance() {
    scrollTo(352);
    level.spawnedCount = level.maxSpawns;
    // On a cleared stage that is not the last, the right edge starts the advance to stage 2 and
    // takes the new right wall from stageBounds[1].
    level.scrollWorld(-4);
    assertTrue(level.advancingStage);
    assertEquals(2, level.levelStage);
    assertEquals(level.stageBounds[1], level.rightWall);
    assertEquals("the scroll itself is undone", -352, level.cameraX);
  }
}
