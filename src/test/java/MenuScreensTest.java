/*
 * Each test reaches its screen through open, which brings up the main menu only if the canvas is
 * not already there. It then goes back with right soft and steps down to the entry, so the tests
 * can run in any order on one canvas. The tests check the difficulty cycle, the sound toggle and
 * its round trip through the save, and that help and about paint text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 13-15: the difficulty, sound, help and about screens of the main menu. */
public class MenuScreensTest {

  /** From any screen of the main menu, right soft back to it, then opens entry. */
  static MenuScreen open(int entry) {
    // State 11 is the main menu, the state the level select test sees when nothing loads.
    if (Phone.canvas == null || Phone.canvas.state != 11) {
      Phone.menu();
    }
    Phone.press(-7);
    MenuScreen menu = Phone.canvas.screen;
    // At most 7 presses of 8 bring the cursor to the entry, and entry n opens screen n + 1.
    for (int i = 0; i < 7 && menu.menuIndex != entry; i++) {
      Phone.press(56);
    }
    Phone.press(53);
    assertEquals(entry + 1, menu.screen);
    return menu;
  }

  @Test
  public void difficultyMovesOverItsThreeValuesAndRightSoftGoesBack() {
    MenuScreen menu = open(1);
    assertEquals("normal to start", 4, menu.difficulty);
    int[] keys = {50, 50, 56, 56, 56};
    // The three values cycle 4, 8, 2 under key 2 and 2, 8, 4 under key 8, wrapping at each end, as
    // the expected values trace.
    int[] values = {8, 2, 8, 4, 2};
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
      assertEquals("after key " + i, values[i], menu.difficulty);
    }
    Phone.press(-7);
    assertEquals(0, menu.screen);
  }

  @Test
  public void soundOffStopsTheTrackAndIsReadBackAtTheNextStart() throws Exception {
    MenuScreen menu = open(3);
    assertEquals(0, menu.soundOff);
    Player music = (Player) GameUtils.players.elementAt(2);
    assertTrue("the menu music playing", Phone.playing(2));
    // Key 4 switches the sound off, and key 6 toggles it back and forth.
    Phone.press(52);
    assertEquals(1, menu.soundOff);
    assertFalse(GameUtils.soundEnabled);
    // The track must leave the playing state at once, so the player is expected in REALIZED.
    assertEquals("stopped at once", Player.REALIZED, music.getState());
    Phone.press(54);
    assertEquals(0, menu.soundOff);
    assertTrue(GameUtils.soundEnabled);
    Phone.press(54);
    assertEquals(1, menu.soundOff);

    menu.saveSettings();
    assertEquals(1, new RecordStore().getProgress()[2]);
    // soundEnabled is forced back on so that the check below shows the saved setting switching it
    // off again.
    GameUtils.soundEnabled = true;
    GameCanvas next = new GameCanvas(Phone.midlet);
    assertEquals("the next start's title", 10, next.state);
    // The loader is run on the test thread, so its work is done when run returns.
    new GameCanvas.StateLoader(next).run();
    assertTrue(next.loaded);
    assertEquals(1, next.screen.soundOff);
    assertFalse(GameUtils.soundEnabled);
  }

  @Test
  public void helpAndAboutShowTheirTextAndRightSoftGoesBack() {
    for (int entry = 4; entry <= 5; entry++) {
      MenuScreen menu = open(entry);
      Image image = Image.createImage(240, 320);
      menu.paintState(image.getGraphics());
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      int lit = 0;
      for (int pixel : rgb) {
        // Only the colour bits are tested, so any pixel that is not black counts as lit, whatever
        // its alpha.
        lit += (pixel & 0xFFFFFF) != 0 ? 1 : 0;
      }
      // Their lines of text light about 2700-3600 pixels; "退出" alone lights under 400.
      assertTrue("text on screen " + menu.screen + ": " + lit, lit > 1500);
      Phone.press(-7);
      assertEquals(0, menu.screen);
    }
  }
}
