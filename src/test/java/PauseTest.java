/*
 * Loads mission 3 and pauses it twice, once with the right soft key and once by hiding the canvas.
 * After each pause it checks the pause menu, then checks that key 5 returns to the same level with
 * stage, camera and hero position unchanged and the backdrop images reloaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 11: right soft or the screen being hidden pauses play into the menu; 5 resumes it. */
public class PauseTest {

  @Test
  public void rightSoftAndHidingPauseAndFiveResumesWhereItWas() {
    GameLevel level = Phone.mission(3);
    pauseAndResume(level, () -> Phone.press(-7));
    pauseAndResume(level, () -> Phone.canvas.hideNotify());
  }

  /**
   * Expects play to be under way and leaves it running again, so the second call starts from where
   * the first one ended.
   */
  static void pauseAndResume(GameLevel level, Runnable pause) {
    GameCanvas canvas = Phone.canvas;
    pause.run();
    assertEquals("the pause menu", 11, canvas.state);
    assertEquals(6, canvas.screen.mode);
    assertEquals(0, canvas.screen.screen);
    assertEquals("Resume is entry 0", 0, canvas.screen.menuIndex);
    Phone.sleep(300);
    // Sampled after the sleep and compared after the resume, so any movement during the pause or
    // the resume shows up as a difference.
    int[] before = {level.levelStage, level.cameraX, level.hero.posX, level.hero.posY};
    Phone.press(53);
    int[] after = {level.levelStage, level.cameraX, level.hero.posX, level.hero.posY};
    assertEquals(12, canvas.state);
    assertEquals("the same level", level, canvas.level);
    assertEquals(3, level.levelId);
    assertEquals(0, level.gameState);
    assertEquals("stage, camera, hero x, y", java.util.Arrays.toString(before), java.util.Arrays.toString(after));
    assertNotNull("the level images are back", level.levelImages);
    assertEquals(GameConstants.backdropFrames, level.levelImages.length);
  }
}
