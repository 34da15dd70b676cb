/*
 * Platform entry point: the constructor builds the GameCanvas, passing itself, and startApp shows
 * it each time the MIDlet starts or resumes. quit runs destroyApp, ignoring its exception, and
 * then calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class mainMidlet extends MIDlet {
  GameCanvas canvas;

  protected void startApp() throws MIDletStateChangeException {
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
  }

  protected void quit() {
    try {
      destroyApp(false);
    } catch (MIDletStateChangeException e) {
    }
    notifyDestroyed();
  }

  public mainMidlet() {
    canvas = new GameCanvas(this);
  }
}
