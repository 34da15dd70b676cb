/*
 * The list of missions depends on the save. An empty save lists nothing and 5 stays on the screen,
 * while a save of 3 lists three rows that wrap under 8 and 2. Choosing a row loads its mission,
 * while a second thread keeps painting the canvas until the mission is in play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 12: main menu entry 2 lists the saved missions and loads the chosen one. */
public class LevelSelectTest {

  @Test
  public void emptySaveListsNothingThenSavedMissionsAreListedChosenAndLoaded() {
    MenuScreen menu = Phone.menu();
    // The test depends on running before anything in the same JVM saves.
    assertTrue("a fresh JVM has no save", new RecordStore().isEmpty());
    Phone.press(56);
    Phone.press(56);
    Phone.press(53);
    assertEquals(3, menu.screen);
    assertEquals("无记录", 0, menu.levelCount);
    Phone.press(53);
    Phone.sleep(300);
    assertEquals("5 loads nothing", 11, Phone.canvas.state);
    assertEquals(3, menu.screen);
    Phone.press(-7);
    assertEquals(0, menu.screen);

    // Mission 3 reached gives three rows, the count the menu shows.
    new RecordStore().saveProgress(3, 0, 0);
    Phone.press(53);
    assertEquals(3, menu.screen);
    assertEquals(3, menu.levelCount);
    assertEquals(0, menu.selectedLevel);
    int[] keys = {56, 56, 56, 50, 50};
    // 8 steps down and 2 steps up, both wrapping: 0 to 1 to 2 to 0, then back 2 and 1.
    int[] rows = {1, 2, 0, 2, 1};
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
      assertEquals("after key " + i, rows[i], menu.selectedLevel);
    }
    // the phone may repaint the screen at any moment while the mission starts
    Throwable[] thrown = new Throwable[1];
    // The thread cannot fail the test itself, so it stores the first Throwable in thrown for the
    // main thread to assert on.
    Thread painter = new Thread(() -> {
      Graphics graphics = Image.createImage(240, 320).getGraphics();
      while (Phone.canvas.state != 12 && thrown[0] == null) {
        try {
          Phone.canvas.paint(graphics);
        } catch (Throwable t) {
          thrown[0] = t;
        }
      }
    });
    painter.start();
    Phone.press(53);
    Phone.waitUntil("the loading screen", 5000, () -> Phone.canvas.state == -10);
    Phone.waitUntil("mission 2", 60000, () -> Phone.canvas.state == 12);
    // Row 1 was chosen, so the loaded mission is the row plus one.
    assertEquals(2, Phone.canvas.level.levelId);
    Phone.waitUntil("the painter done", 5000, () -> !painter.isAlive());
    assertNull("painting while the mission starts threw", thrown[0]);
  }
}
