/*
 * Runs a small particle effect. The constructor builds four fading frames per particle size. start
 * activates the emitter and, for type 4, seeds every particle at the origin with random life, size
 * and velocity. update steps type-4 particles under gravity and respawns each one whose life has
 * run out. render draws live particles at their position plus the translate offset, and types
 * other than 1 stop on their own once timer counts below zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ParticleEmitter {
  int offsetX;
  int offsetY;
  int originX;
  int originY;
  int spread;
  int baseSpeed;
  int gravityX;
  int gravityY;
  boolean active;
  Particle[] particles;
  int emitterType;
  int frameDivisor;
  public int timer;
  int extraCount;
  Image[] framesLarge;
  Image[] framesMedium;
  Image[] framesSmall;
  int anchor;

  public ParticleEmitter(int emitterType, int count, int spread, int baseSpeed, Image large, Image medium, Image small,
                         int tint, int gravityX, int gravityY, int anchor) {
    this.emitterType = emitterType;
    // Index 0 holds the image built with the highest value (90 for type 1, 160 otherwise) and
    // index 3 the one built with 0; a null size image leaves its frame array null.
    if (this.emitterType == 1) {
      framesLarge = new Image[] {
          GameUtils.tintImage(large, tint, 90, 0),
          GameUtils.tintImage(large, tint, 60, 0),
          GameUtils.tintImage(large, tint, 30, 0),
          GameUtils.tintImage(large, tint, 0, 0)
      };
    } else if (large != null) {
      framesLarge = new Image[] {
          GameUtils.recolorImage(large, tint, 160, 0),
          GameUtils.recolorImage(large, tint, 60, 0),
          GameUtils.recolorImage(large, tint, 30, 0),
          GameUtils.recolorImage(large, tint, 0, 0)
      };
    }
    if (medium != null) {
      framesMedium = new Image[] {
          GameUtils.recolorImage(medium, tint, 160, 0),
          GameUtils.recolorImage(medium, tint, 60, 0),
          GameUtils.recolorImage(medium, tint, 30, 0),
          GameUtils.recolorImage(medium, tint, 0, 0)
      };
    }
    if (small != null) {
      framesSmall = new Image[] {
          GameUtils.recolorImage(small, tint, 160, 0),
          GameUtils.recolorImage(small, tint, 60, 0),
          GameUtils.recolorImage(small, tint, 30, 0),
          GameUtils.recolorImage(small, tint, 0, 0)
      };
    }
    this.anchor = anchor;
    particles = new Particle[count];
    active = false;
    this.spread = spread;
    this.baseSpeed = baseSpeed;
    this.gravityX = gravityX;
    this.gravityY = gravityY;
    for (int index = 0; index < particles.length; ++index) {
      particles[index] = new Particle();
    }
  }

  public void update() {
    if (!active) {
      return;
    }
    if (emitterType == 4) {
      for (int i = 0; i < particles.length; ++i) {
        if (!particles[i].step()) {
          particles[i].x = originX;
          particles[i].y = originY;
          // Respawn life shrinks while timer is below 4, e.g. timer 2 draws from randomInRange(1,
          // 4), so late particles expire sooner.
          if (timer >= 4) {
            particles[i].life = GameUtils.randomInRange(1, 8);
          } else {
            particles[i].life = GameUtils.randomInRange(1, timer + 2);
          }
          particles[i].kind = GameUtils.randomInRange(1, 4);
          // A particle keeps the horizontal side that the sign of spread gives, as in start().
          if (spread > 0) {
            particles[i].vx = GameUtils.randomInRange(1, spread);
          } else {
            particles[i].vx = GameUtils.randomInRange(spread, 0);
          }
          particles[i].vy = GameUtils.randomInRange(-24, -20);
          // One immediate step moves a respawned particle off the origin in this same update and
          // uses up one unit of its life.
          particles[i].step();
        }
      }
    }
    // Type 1 never expires and runs until stop(); for types other than 4, start does not set
    // timer, so the countdown uses whatever was written to the public field.
    if (emitterType != 1) {
      --timer;
      if (timer < 0) {
        active = false;
      }
    }
  }

  public void stop() {
    active = false;
  }

  public void clear() {
    framesLarge = null;
    framesMedium = null;
    framesSmall = null;
    particles = null;
  }

  public void render(Graphics graphics) {
    if (!active) {
      return;
    }
    for (int i = 0; i < particles.length; ++i) {
      particles[i].draw(graphics);
    }
  }

  /**
   * Shifts only where particles are drawn; particle positions and the spawn origin stay put, and
   * start resets the offset to zero.
   */
  public void translate(int dx, int dy) {
    offsetX += dx;
    offsetY += dy;
  }

  public void start(int timer, int spread, int frameDivisor) {
    this.frameDivisor = frameDivisor;
    active = true;
    if (emitterType == 4) {
      this.timer = timer;
      this.spread = spread;
      for (int i = 0; i < particles.length; ++i) {
        particles[i].x = originX;
        particles[i].y = originY;
        if (this.timer > 4) {
          particles[i].life = GameUtils.randomInRange(0, 6);
        } else {
          particles[i].life = GameUtils.randomInRange(this.timer / 4, this.timer + 1);
        }
        particles[i].kind = GameUtils.randomInRange(1, 4);
        particles[i].vy = GameUtils.randomInRange(-14, -8);
        if (spread > 0) {
          particles[i].vx = GameUtils.randomInRange(0, this.spread);
        } else {
          particles[i].vx = GameUtils.randomInRange(this.spread, 0);
        }
      }
    }
    offsetY = 0;
    offsetX = 0;
  }

  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }

  public void moveOrigin(int dx, int dy) {
    originX += dx;
    originY += dy;
  }

  class Particle {
    int x;
    int y;
    int life;
    int vx;
    int vy;
    int kind;

    public Particle() {
    }

    public boolean step() {
      if (--life < 0) {
        return false;
      }
      // Life is decremented before moving, and gravity is added to velocity before position: vy
      // -24 with gravityY 2 becomes -22, and y moves by -22.
      vx += gravityX;
      vy += gravityY;
      x += vx;
      y += vy;
      return true;
    }

    /**
     * life / frameDivisor must stay within 0..3: with frameDivisor 2, life 7 gives frame 3 and
     * life 1 gives frame 0. Kinds other than 1, 2 and 3 draw nothing.
     */
    public void draw(Graphics graphics) {
      if (life < 0) {
        return;
      }
      // the remaining life selects the fading frame
      if (kind == 3) {
        graphics.drawImage(framesSmall[life / frameDivisor], x + offsetX, y + offsetY, anchor);
      } else if (kind == 2) {
        graphics.drawImage(framesMedium[life / frameDivisor], x + offsetX, y + offsetY, anchor);
      } else if (kind == 1) {
        graphics.drawImage(framesLarge[life / frameDivisor], x + offsetX, y + offsetY, anchor);
      }
    }
  }
}
