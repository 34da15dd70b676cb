/*
 * Shows a short burst of sparks in a rectangle. setArea sets the rectangle, and start scatters
 * every spark inside it with no horizontal speed and a random vertical speed. Each update then
 * accelerates all sparks by accelX and accelY until the remaining count runs out. Every spark
 * keeps life 0, so all of them step and draw while the emitter is active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SparkEmitter {
  int originX, originY;
  int spreadX, spreadY;
  int initialSpeed;
  int speedSpread;
  int accelX, accelY;
  boolean active;
  Spark[] sparks;
  int remaining;
  Image[] images;

  public SparkEmitter(int count, Image[] images) {
    this.images = images;
    sparks = new Spark[count];
    active = false;
    for (int index = 0; index < sparks.length; ++index) {
      sparks[index] = new Spark();
    }
  }

  public void setArea(int originX, int originY, int spreadX, int spreadY) {
    this.originX = originX;
    this.originY = originY;
    this.spreadX = spreadX;
    this.spreadY = spreadY;
  }

  public void update() {
    if (!active) {
      return;
    }
    for (int i = 0; i < sparks.length; ++i) {
      sparks[i].step();
    }
    --remaining;
    // remaining counts updates: start(3, ...) keeps the burst for three updates, and a value of 0
    // or less still allows one.
    if (remaining <= 0) {
      active = false;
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
    for (int i = 0; i < sparks.length; ++i) {
      sparks[i].draw(graphics);
    }
  }

  public void start(int remaining, int initialSpeed, int speedSpread, int accelX, int accelY) {
    this.remaining = remaining;
    active = true;
    this.accelX = accelX;
    this.accelY = accelY;
    this.initialSpeed = initialSpeed;
    this.speedSpread = speedSpread;
    for (int i = 0; i < sparks.length; ++i) {
      sparks[i].x = GameUtils.randomInRange(originX, originX + spreadX + 1);
      sparks[i].y = GameUtils.randomInRange(originY, originY + spreadY + 1);
      sparks[i].vx = 0;
      if (this.speedSpread > 0) {
        sparks[i].vy = GameUtils.randomBelow(this.speedSpread);
      } else {
        sparks[i].vy = GameUtils.randomInRange(this.speedSpread, this.speedSpread + 5);
      }
      sparks[i].kind = 1;
      sparks[i].life = 0;
    }
  }

  class Spark {
    int x, y;
    int life;
    int vx, vy;
    int kind;

    public Spark() {
    }

    public boolean step() {
      if (life < 0) {
        return false;
      }
      vx += accelX;
      vy += accelY;
      x += vx;
      y += vy;
      return true;
    }

    public void draw(Graphics graphics) {
      if (life < 0) {
        return;
      }
      // A new random image is picked on every draw, so the sparks flicker; anchor 17 is TOP |
      // HCENTER.
      graphics.drawImage(images[GameUtils.randomInRange(0, 4)], x, y, 17);
    }
  }
}
