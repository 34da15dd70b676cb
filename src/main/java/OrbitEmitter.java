/*
 * Draws a ring of animated images around a movable center. setRadius places each orbiter at a
 * fixed offset on a circle, setCenter moves the whole ring, start gives each orbiter a random
 * frame and spin, and update and render act only while active. Orbiters never change position;
 * advance only cycles the frame, so images needs at least 15 entries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class OrbitEmitter {
  boolean active;
  Orbiter[] orbiters;
  int centerX;
  int centerY;
  Image[] images;

  public OrbitEmitter(int count, Image[] images) {
    this.images = images;
    orbiters = new Orbiter[count];
    active = false;
    for (int index = 0; index < orbiters.length; ++index) {
      orbiters[index] = new Orbiter();
    }
  }

  public void update() {
    if (!active) {
      return;
    }
    for (int i = 0; i < orbiters.length; ++i) {
      orbiters[i].advance();
    }
  }

  public void stop() {
    active = false;
  }

  public void clear() {
    images = null;
  }

  public void render(Graphics graphics) {
    if (!active) {
      return;
    }
    for (int i = 0; i < orbiters.length; ++i) {
      orbiters[i].draw(graphics);
    }
  }

  public void start() {
    active = true;
    for (int i = 0; i < orbiters.length; ++i) {
      orbiters[i].tick = 0;
      orbiters[i].timer = 0;
      if (GameUtils.randomInRange(0, 2) == 0) {
        orbiters[i].direction = 1;
      } else {
        orbiters[i].direction = 2;
      }
      orbiters[i].frame = GameUtils.randomInRange(0, 15);
    }
  }

  /**
   * Orbiters 0 and 1 sit at +radius and -radius on the x axis, so count must be at least 2; the
   * rest take y = ±integerSqrt(radius² − x²), e.g. radius 10 and x 6 give y 8 or -8.
   */
  public void setRadius(int radius) {
    orbiters[0].x = radius;
    orbiters[0].y = 0;
    orbiters[1].x = -radius;
    orbiters[1].y = 0;
    for (int i = 2; i < orbiters.length; ++i) {
      orbiters[i].x = GameUtils.randomBelow(radius);
      if (GameUtils.randomInRange(0, 2) == 0) {
        orbiters[i].y = GameUtils.integerSqrt(radius * radius - orbiters[i].x * orbiters[i].x);
      } else {
        orbiters[i].y = -GameUtils.integerSqrt(radius * radius - orbiters[i].x * orbiters[i].x);
      }
    }
  }

  public void setCenter(int centerX, int centerY) {
    this.centerX = centerX;
    this.centerY = centerY;
  }

  class Orbiter {
    int x, y;
    int frame;
    int tick;
    int timer;
    int direction;

    public Orbiter() {
    }

    /**
     * Direction 1 counts the frame up and wraps 14 to 0; any other value counts down and wraps
     * from below 0 to 14.
     */
    public boolean advance() {
      if (direction == 1) {
        ++frame;
        if (frame > 14) {
          frame = 0;
        }
      } else {
        --frame;
        if (frame < 0) {
          frame = 14;
        }
      }
      return true;
    }

    public void draw(Graphics graphics) {
      if (frame < 0) {
        return;
      }
      // Anchor 3 is HCENTER | VCENTER, so each image is centred on its point.
      graphics.drawImage(images[frame], x + centerX, y + centerY, 3);
    }
  }
}
