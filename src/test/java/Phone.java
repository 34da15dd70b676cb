import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots mainMidlet in MicroEmulator's Headless mode inside the test JVM (one MIDlet per JVM:
 * Surefire forks a JVM per test class) and drives its GameCanvas as the phone's keys would.
 */
public class Phone {
  static mainMidlet midlet;
  static GameCanvas canvas;

  interface Condition {
    boolean holds();
  }

  static GameCanvas boot() {
    if (midlet == null) {
      new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
          "--appclassloader", "system", "mainMidlet"})).start();
      waitUntil("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof mainMidlet);
      midlet = (mainMidlet) MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
    }
    return canvas;
  }

  /** Boots and waits for the title with the common images loaded. */
  static GameCanvas title() {
    boot();
    waitUntil("the title with its images", 30000, () -> canvas.state == 10 && canvas.loaded);
    return canvas;
  }

  /** From the title, 5 leads through the menu intro to the main menu. */
  static MenuScreen menu() {
    title();
    press(53);
    waitUntil("the main menu", 20000, () -> canvas.state == 11 && canvas.screen.screen == 0);
    return canvas.screen;
  }

  static void press(int key) {
    canvas.keyPressed(key);
    canvas.keyReleased(key);
  }

  /** Holds a key down for ms milliseconds, as a player holding it would. */
  static void hold(int key, long ms) {
    canvas.keyPressed(key);
    sleep(ms);
    canvas.keyReleased(key);
  }

  static void waitUntil(String what, long ms, Condition condition) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.holds()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(20);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
