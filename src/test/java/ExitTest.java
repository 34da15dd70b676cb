import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: Exit releases the players, saves the settings and ends the MIDlet. */
public class ExitTest {

  @Test
  public void exitReleasesPlayersSavesSoundAndEndsTheMidlet() {
    MenuScreen menu = Phone.menu();
    for (int i = 0; i < 4; i++) {
      Phone.press(50);
    }
    Phone.press(53);
    assertEquals(4, menu.screen);
    Phone.press(52);
    assertEquals("sound off", 1, menu.soundOff);
    Phone.press(-7);
    for (int i = 0; i < 3; i++) {
      Phone.press(56);
    }
    assertEquals(6, menu.menuIndex);
    assertTrue(new RecordStore().isEmpty());
    Phone.press(53);
    assertNull(GameUtils.players);
    assertFalse("the settings are saved", new RecordStore().isEmpty());
    assertEquals(menu.soundOff, new RecordStore().getProgress()[2]);
    Phone.waitUntil("the MIDlet ends", 5000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    Phone.canvas.hideNotify(); // as the phone does to the ended MIDlet's screen: nothing left to stop
  }
}
