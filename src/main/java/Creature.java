/*
 * Models a movable actor with a state machine, a facing direction, four directional image sets and
 * a few geometry queries. faceDirection and moveRelative shift the position through Actor.move,
 * and faceDirection also places a probe point half a width ahead, which onTile tests against a
 * TileMap's cells. collides tests a box against a footprint centred on posX with its bottom at
 * posY. senseTarget sorts a target by squared distance and sets lastDirection and inSight, and
 * setState keeps prevState, resets stateTimer and picks attackPower.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Creature extends Actor {
  int health;
  int attackPower;
  int direction;
  int lastDirection;
  int speed;
  int turnRate;
  int state;
  int prevState;
  int frame;
  int stateTimer;
  Image[] sprites;
  int stepCount;
  int probeX;
  int probeY;
  int[] pathOffset = new int[] { 0, 0 };
  Animation animation;
  Image[] leftImages;
  Image[] rightImages;
  Image[] upImages;
  Image[] downImages;
  int decisionTimer;
  /**
   * Radii in pixels compared as squares in senseTarget; if closeRange is not below sightRange,
   * every target in sight counts as close.
   */
  int sightRange;
  int closeRange;
  int pathCounter;
  int goalX;
  int goalY;
  int tileSize;
  int screenWidth;
  int kind;
  int targetX;
  int targetY;
  boolean inSight;

  /**
   * images holds the left, right, up and down arrays in that order; the actor's size comes from
   * sprites[0], so sprites needs at least one image.
   */
  Creature(Image[] sprites, Image[][] images) {
    super(sprites[0].getWidth(), sprites[0].getHeight());
    this.leftImages = images[0];
    this.rightImages = images[1];
    this.upImages = images[2];
    this.downImages = images[3];
    attackPower = 1;
    this.sprites = sprites;
    this.state = GameConstants.stateStand;
    frame = 0;
    stateTimer = 0;
    animation = new Animation(17);
  }

  public void setSpeed(int speed, int turnRate) {
    this.speed = speed;
    this.turnRate = turnRate;
  }

  /**
   * dirLeft moves by -speed and puts the probe half a width toward -x. dirRight mirrors this.
   * Any other direction only records the direction.
   */
  public void faceDirection(int direction) {
    this.direction = direction;
    if (direction == GameConstants.dirLeft) {
      move(-speed, 0);
      setProbe(-width / 2, 0);
    } else if (direction == GameConstants.dirRight) {
      move(speed, 0);
      setProbe(width / 2, 0);
    }
  }

  /**
   * Example: speed 3, forward 1, offset 2 moves +5 when facing dirLeft and -5 when facing
   * dirRight; other directions do not move at all.
   */
  public void moveRelative(int forward, int offset) {
    if (direction == GameConstants.dirLeft) {
      move(forward * speed + offset, 0);
    } else if (direction == GameConstants.dirRight) {
      move(-forward * speed - offset, 0);
    }
  }

  public final boolean collides(int[] box) {
    if (!visible) {
      return false;
    }
    int x1 = box[0];
    int y1 = box[1];
    int x2 = box[2];
    int y2 = box[3];
    int halfWidth;
    int height;
    // Kinds below 10 take the footprint from the current sprite frame and kinds 11 to 14 use fixed
    // sizes; kind 12 at posX 100, posY 200 spans x 74..126 and y 150..200.
    if (kind < 10) {
      halfWidth = sprites[frame].getWidth() / 2;
      height = sprites[frame].getHeight();
    } else if (kind == 12) {
      halfWidth = 26;
      height = 50;
    } else if (kind == 11) {
      halfWidth = 15;
      height = 40;
    } else if (kind == 13) {
      halfWidth = 20;
      height = 60;
    } else if (kind == 14) {
      halfWidth = 25;
      height = 60;
    } else {
      height = 0;
      halfWidth = 0;
    }
    return overlaps(x1, y1, x2, y2, posX - halfWidth, posY - height, posX + halfWidth, posY);
  }

  private boolean overlaps(int x1, int y1, int x2, int y2, int ox1, int oy1, int ox2, int oy2) {
    return ox1 < x2 && oy1 < y2 && ox2 > x1 && oy2 > y1;
  }

  public void setState(int state) {
    // Setting the same state again restarts stateTimer only for stateFall and stateHurt.
    if (this.state == state) {
      if (this.state == GameConstants.stateFall || this.state == GameConstants.stateHurt) {
        stateTimer = 0;
      }
    } else {
      // attackPower changes only on entry to stateSpecial (2) or stateAttack1 (1); other states
      // keep the current value.
      if (state == GameConstants.stateSpecial) {
        attackPower = 2;
      } else if (state == GameConstants.stateAttack1) {
        attackPower = 1;
      }
      prevState = this.state;
      this.state = state;
      stateTimer = 0;
    }
  }

  /**
   * Returns -2 beyond sightRange and dirNone within closeRange. Between the two it returns the
   * side the target is on, or dirNone when x is equal. Kind 9 measures horizontal distance only.
   * Distances are squared, so differences above 46340 overflow int.
   */
  public int senseTarget(int tx, int ty) {
    targetX = tx;
    targetY = ty;
    int distSq;
    if (kind == 9) {
      distSq = (posX - targetX) * (posX - targetX);
    } else {
      distSq = (posX - targetX) * (posX - targetX) + (posY - targetY) * (posY - targetY);
    }
    if (distSq > sightRange * sightRange) {
      inSight = false;
      return -2;
    }
    int dir = GameConstants.dirNone;
    // A target at greater x yields dirRight, matching faceDirection(), where dirRight moves by
    // +speed. Equal x leaves lastDirection unchanged.
    if (targetX > posX) {
      lastDirection = GameConstants.dirRight;
      dir = GameConstants.dirRight;
    } else if (targetX < posX) {
      lastDirection = GameConstants.dirLeft;
      dir = GameConstants.dirLeft;
    }
    // Example: sightRange 100, closeRange 20, target 30 to the right and 40 below gives distSq
    // 2500, inside 10000 and above 400, so dirRight is returned.
    if (distSq <= sightRange * sightRange && distSq > closeRange * closeRange) {
      if (kind == 9 || kind == 5) {
        inSight = true;
      } else {
        inSight = false;
      }
      return dir;
    } else if (distSq <= closeRange * closeRange) {
      inSight = true;
      return GameConstants.dirNone;
    }
    return -2;
  }

  public final void paint(Graphics graphics) {
  }

  public final boolean withinRange(Creature other, int range) {
    if (other.visible && visible) {
      int x1 = posX;
      int x2 = other.posX;
      int y1 = posY;
      int y2 = other.posY;
      // Inclusive test: a distance of exactly range still counts as within.
      if ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) > range * range) {
        return false;
      }
      return true;
    }
    return false;
  }

  public final boolean onTile(TileMap tile) {
    if (tile.visible && visible) {
      int tileX = tile.posX;
      int tileY = tile.posY;
      int cellWidth = tile.getCellWidth();
      int cellHeight = tile.getCellHeight();
      // Column and row come from integer division; a probe below the last row makes getTile throw
      // IndexOutOfBoundsException.
      if (probeX >= tileX && probeX < tileX + tile.getPixelWidth()) {
        if (probeY < tileY) {
          return false;
        }
        // Cell value 0 is empty, so only a non-empty cell under the probe counts.
        if (tile.getTile(probeX > tileX ? (probeX - tileX) / cellWidth : 0, (probeY - tileY) / cellHeight) == 0) {
          return false;
        }
        return true;
      }
      return false;
    }
    return false;
  }

  public void setProbe(int dx, int dy) {
    probeX = posX + dx;
    probeY = posY + dy;
  }

  public void setGoal(int goalX, int goalY) {
    this.goalX = goalX;
    this.goalY = goalY;
    // Going through setState restarts stateTimer even when already in stateFall.
    setState(GameConstants.stateFall);
  }
}
