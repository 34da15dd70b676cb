import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One effect that plays a few frames once. frameIndex counts down: start() sets it to the number
 * of frames to play, and each draw() takes one off and draws that frame, so frames are stored last
 * first. At 0 or below nothing is drawn; callers re-arm it by setting frameIndex.
 */
public class Animation {
  Image[] frames;
  int frameIndex;
  int posX;
  int posY;
  int anchor;

  public Animation(int anchor) {
    this.anchor = anchor;
  }

  public void setFrames(Image[] frames) {
    this.frames = frames;
  }

  public void start(int n, int x, int y) {
    frameIndex = n;
    posX = x;
    posY = y;
  }

  public void draw(Graphics g) {
    if (frameIndex > 0) {
      --frameIndex;
      g.drawImage(frames[frameIndex], posX, posY, anchor);
    }
  }

  public void translate(int dx, int dy) {
    posX += dx;
    posY += dy;
  }

  /**
   * Returns a new {x1, y1, x2, y2} around the frame at frameIndex (kept within the frames),
   * placed by posX/posY and the anchor, whether or not the animation is playing.
   */
  public int[] hitBox() {
    int index = frameIndex;
    if (index > frames.length - 1) {
      index = frames.length - 1;
    }
    if (index < 0) {
      index = 0;
    }
    int w = frames[index].getWidth();
    int h = frames[index].getHeight();
    int x1 = posX;
    if ((anchor & Graphics.HCENTER) != 0) {
      x1 -= w / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x1 -= w;
    }
    int y1 = posY;
    if ((anchor & Graphics.VCENTER) != 0) {
      y1 -= h / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y1 -= h;
    }
    return new int[] {x1, y1, x1 + w, y1 + h};
  }
}
