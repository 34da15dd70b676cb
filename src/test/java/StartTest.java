/*
 * Boots to the title with track 0 playing, enters the main menu with track 2 playing, and checks
 * that 8 and 2 move menuIndex down and up, wrapping between entries 0 and 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: the MIDlet starts, shows the title, and 5 leads to the main menu. */
public class StartTest {

  @Test
  public void titleThenMainMenuWithSevenEntriesMovedBy2And8() {
    Phone.title();
    Phone.waitUntil("the title music playing", 5000, () -> Phone.playing(0));
    MenuScreen menu = Phone.menu();
    assertTrue("the menu music playing", Phone.playing(2));
    assertEquals(0, menu.menuIndex);
    Phone.press(56);
    assertEquals(1, menu.menuIndex);
    // From entry 1, the first 2 goes to entry 0 and the second wraps to entry 6.
    Phone.press(50);
    Phone.press(50);
    assertEquals("2 from the first entry wraps to the seventh", 6, menu.menuIndex);
    Phone.press(56);
    assertEquals("8 from the seventh entry wraps to the first", 0, menu.menuIndex);
  }
}
