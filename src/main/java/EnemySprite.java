/*
 * Drives one enemy: per-kind stats, a tick-based animation state machine, simple AI, falling and
 * landing on platforms, drawing, and damage reactions. Both constructors fill the Creature fields
 * by kind; the first takes single images per frame, the second takes part layouts (frameLayouts)
 * that drawParts assembles from many images. advanceState moves stateTimer and chooses frame, and
 * sometimes moves the sprite or switches state when a state's last tick is reached. interact makes
 * a decision every fifth call, moves walkers, lands fallers against solidParams, and counts down
 * the stun. The two methods share state, stateTimer, frame, goalX, goalY, tileSize and
 * pathCounter; takeDamage and startAttack feed them by starting the stateRise arc.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy with per-kind stats and animation. sprites holds all right-facing
 * images first, then the same count of left-facing ones.
 */
public class EnemySprite extends Creature {

  // Creature specific attributes
  int randomRange;
  int attackRange2;
  /**
   * Layout of the frame that prepareFrame recoloured; for kinds below 10 it is the single row
   * {frame}.
   */
  int[][] currentParts;
  /**
   * Original images that prepareFrame replaced in sprites, in the same order as the rows of
   * currentParts.
   */
  Image[] currentImages;
  int bottomOffset;
  /**
   * Set only by the layout constructor, equal to the starting health of kinds 11 to 14.
   */
  int startHealth;
  /**
   * Becomes true when a kind above 10 ends its death run, after 50 portrait ticks, or when the
   * portrait drift gets within 2 pixels of targetX.
   */
  boolean finished;
  /**
   * Set at tick 5 of stateThrow and at tick 10 of kind 13's stateAttack5; interact clears it after
   * 10 calls for kind 11 and 30 for kind 13.
   */
  boolean stunned;
  int stunTimer;
  /**
   * lastDirection saved when the stun starts, so kind 11's thrown effect keeps moving that way
   * even if the sprite turns.
   */
  int stunDirection;

  //Persistent attributes
  Vector frameLayouts; // The stance representation
  /**
   * Drawn only in statePortrait, where frame runs 0 to 2.
   */
  Image[] portraitFrames;
  /**
   * Offset from a left-facing frame to the matching right-facing one: half of sprites here, the
   * number of layouts in the layout constructor.
   */
  int frameCount;
  /**
   * Set only for kind 2.
   */
  int phase;

  /**
   * Builds a single-image enemy. Stats depend on kind; any kind not listed gets health 4 and keeps
   * the default speed and ranges.
   */
  public EnemySprite(Image[] sprites, Image[] portraitSprites,Image[][] anims,  int kind, int screenWidth) {
    super(sprites, anims);
    // With 30 images, for example, a right-facing sprite uses frames 15 to 29 for the same poses
    // as 0 to 14.
    this.frameCount = sprites.length/2;
    this.portraitFrames = portraitSprites;
    this.kind = kind;
    direction = GameConstants.dirLeft;
    lastDirection = GameConstants.dirLeft;
    this.screenWidth = screenWidth;
    speed = 4; //default speed
    turnRate = 0;
    // Starts falling, so interact's stateFall branch drops it onto the first platform it crosses
    // once advanceState has made stateTimer positive.
    state = GameConstants.stateFall;
    decisionTimer = 0;

    randomRange = 4;

    if (this.kind == 1) {
      health = 5;
      attackPower = 2;
      sightRange = 180;
      closeRange = 4*10;
      attackRange2 = 50;
    } else if (this.kind == 2) {
      phase = 0;
      health = 2;
      sightRange = 200;
      closeRange = 5*10;
      attackRange2 = 40;
      this.setGoal(6,0);
    } else if (this.kind == 3) {
      health = 4;
      attackPower = 1;
      sightRange = 200;
      closeRange = 4*10;
      attackRange2 = 50;
    } else if (this.kind == 4) {
      health = 8;
      attackPower = 1;
      sightRange = 200;
      closeRange = 4*10;
      attackRange2 = 50;
    } else if (this.kind == 5) {
      health = 3;
      attackPower = 1;
      sightRange = 4*20;
      closeRange = 40;
      attackRange2 = 40;
    } else if (this.kind == 9) {
      health = 2;
      attackPower = 2;
      sightRange = 100;
      closeRange = 4*1;
      attackRange2 = 40;
      // Kind 9 skips the fall and hovers; its companion animation starts on leftImages, and
      // drawSprite keeps it 23 pixels above the sprite.
      state = GameConstants.stateStand;
      animation.setFrames(leftImages);
      animation.start(3,0,0);
    }  else if (this.kind == 5) {
      health = 50;
      attackPower = 2;
    } else {
      health = 4;
    }
  }

  /**
   * Builds a composite enemy from part layouts. frameCount is the number of layouts, and drawParts
   * wraps any frame at or past it back into the list.
   */
  public EnemySprite(Image[] sprites,  Image[][] anims, int kind, int screenWidth, Vector stance) {
    super(sprites,anims);
    this.frameLayouts    = stance;
    frameCount    = frameLayouts.size();
    this.kind           = kind;
    direction           = GameConstants.dirLeft;
    lastDirection       = GameConstants.dirLeft;
    this.screenWidth    = screenWidth;
    speed               = 4; //default speed
    turnRate            = 0;
    // Composite kinds start walking instead of falling.
    state               = GameConstants.stateWalk;
    decisionTimer       = 0;
    randomRange         = 4;

    if (this.kind == 12) {
      health = 200;
      startHealth = 200;
      attackPower = 2;
      sightRange = 4*50;
      closeRange   = 50;
      attackRange2 = 65;
    } else if (this.kind == 11) {
      health = 40;
      startHealth = 40;
      attackPower = 2;
      sightRange = 4*50;
      closeRange   = 50;
      attackRange2 = 45;
    } else if (this.kind == 13) {
      health = 20;
      startHealth = 20;
      attackPower = 2;
      sightRange = 4*50;
      closeRange   = 50;
      attackRange2 = 60;
    } else if (this.kind == 14) {
      // Kind 14 is the only kind here that leaves attackPower unset.
      health = 500;
      startHealth = 500;
      attackRange2 = 60;
      closeRange = 25*4;
      sightRange = 50*4;
    }
  }

  public void advanceState() {
    // Advancement function for animating.  The method will have a different look
    // depending on the kind.
    int firstFrame = 0;
    // firstFrame picks the facing half: 0 for dirLeft, frameCount for dirRight. Any other
    // lastDirection also leaves 0.
    if (lastDirection == GameConstants.dirLeft) {
      firstFrame = 0;
    } else if (lastDirection == GameConstants.dirRight) {
      firstFrame = frameCount;
    }

    // lastFrame is the tick at which the current state's run ends or loops; kinds that leave it at
    // 0 never reach it, because stateTimer is incremented before every check.
    int lastFrame = 0;

    if (state == GameConstants.stateStand) {
      stateTimer++;
      // Standing uses one fixed pose per kind: offset 2 for kinds 1, 3 and 5, 7 for kind 4, and
      // the base frame for kinds 2, 9 and above 10.
      if (this.kind == 1 || this.kind == 3 || this.kind == 5) {
        frame = firstFrame+2;
      } else if (kind == 9) {
        // bob up and down while flying
        int counter = stateTimer % 4;
        if (counter == 0) {
          // The four steps -3, +3, +3, -3 add up to zero, so posY comes back to its start every 4
          // ticks.
          posY -= 3;
        } else if (counter == 1) {
          posY += 3;
        } else if (counter == 2) {
          posY += 3;
        } else if (counter == 3) {
          posY -= 3;
        }
        frame = firstFrame;
      } else if (kind == 2 || kind > 10) {
        frame = firstFrame;
      } else if (kind == 4) {
        frame = firstFrame+7;
      }
    } else if (state == GameConstants.stateWalk) {
      stateTimer++;
      // Walking loops: stateTimer goes back to 0 when it reaches lastFrame. For kind 1, ticks 1 to
      // 8 give offsets 6, 7, 7, 8, 9, 10, 10, 8.
      lastFrame = 8;
      if (kind == 1 || kind == 11) {
        firstFrame += 6;
        if (stateTimer==1) {
          frame = firstFrame;
        } else if (stateTimer <= 3) {
          frame = firstFrame + 1;
        } else if (stateTimer == 4) {
          frame = firstFrame + 2;
        } else if (stateTimer == 5) {
          frame = firstFrame + 3;
        } else if (stateTimer <= 7) {
          frame = firstFrame + 4;
        } else if (stateTimer == 8) {
          frame = firstFrame + 2;
        }
      } else if  (kind == 12) {
        firstFrame += 1;
        // Kind 12 holds each of offsets 2 to 5 for two ticks over its 8-tick loop.
        if (stateTimer <=2) {
          frame = firstFrame + 1;
        } else if (stateTimer <=4) {
          frame = firstFrame + 2;
        } else if (stateTimer <=6) {
          frame = firstFrame + 3;
        } else if (stateTimer <=8) {
          frame = firstFrame + 4;
        }
      } else if (kind == 3 || kind == 4 || kind == 5) {
        firstFrame += 7;
        lastFrame = 4;
        // Ticks 1 to 4 give offsets 7 to 10; lastFrame 4 restarts the loop.
        frame = firstFrame + stateTimer - 1;
      } else if (kind == 9) {
        frame = firstFrame;
      } else if (kind == 13) {
        // Kind 13 resets every tick, so it stays on one pose while walking.
        lastFrame = 1;
        firstFrame +=7;
        frame = firstFrame;
      }
      if (stateTimer == lastFrame)
        stateTimer = 0;
    } else if (state == GameConstants.stateEvade) {
      stateTimer++;
      if (kind == 12) {
        // Kind 12 evades over 16 ticks, running an 8-tick cycle twice. Offsets count down from 4
        // to 1; for example tick 3 gives 3 % 8 = 3, which is below 4, so the frame is firstFrame +
        // 3.
        lastFrame = 16;
        firstFrame += 5;
        if (stateTimer % 8<2) {
          frame = firstFrame - 1;
        } else if (stateTimer % 8<4) {
          frame = firstFrame - 2;
        } else if (stateTimer % 8<6) {
          frame = firstFrame - 3;
        } else if (stateTimer % 8<8) {
          frame = firstFrame - 4;
        }
      } else if (kind == 5) {
        lastFrame = 5;
        // Kind 5 hops: up 5 pixels on ticks 2 and 3 and down 5 on ticks 4 and 5, a net change of
        // zero.
        if (stateTimer ==1) {
          frame = firstFrame+5;
        } else if (stateTimer < 4) {
          frame = firstFrame+6;
          posY -= 5;
        } else if (stateTimer == 4) {
          frame = firstFrame;
          posY += 5;
        } else if (stateTimer == 5) {
          frame = firstFrame;
          posY += 5;
          // Puts back the default speed after interact's setSpeed(10,0) started the evade.
          setSpeed(4,0);
        }
      } else if (kind == 13) {
        lastFrame = 6;
        // An absolute index that ignores firstFrame, so both facings show the same image.
        frame = 8;
      }
      // Kinds other than 12, 5 and 13 leave lastFrame at 0. stateTimer is already at least 1 here,
      // so this never fires for them and they stay in stateEvade until interact changes the state.
      if (stateTimer == lastFrame) {
        // A kind 13 that is not stunned follows its evade with the stateAttack5 jump; the others
        // get a random roll between standing and stateSpecial.
        if (kind == 13 && !stunned) {
          setState(GameConstants.stateAttack5);
        } else {
          stateTimer = 0;// Set the end, it will take its decision next
          if (GameUtils.randomInRange(0,2) == 0) {
            setState(GameConstants.stateStand);
          } else {
            setState(GameConstants.stateSpecial);
          }
        }
      }
    } else if (state == GameConstants.stateAttack1) {
      stateTimer++;
      // Eight ticks is the default attack length, used by kinds 1 and 2.
      lastFrame = 8;
      if (kind == 1) {
        firstFrame += 3;
        if (stateTimer <4 && stateTimer > 0) {
          frame = firstFrame;
        } else if (stateTimer == 4) {
          // Kind 1 lands its hit on tick 4, starting the effect from upImages when facing left and
          // downImages when facing right, 14 pixels ahead and 46 up.
          frame = firstFrame + 1;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(upImages);
            animation.start(4,posX-14,posY-46);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(downImages);
            animation.start(4,posX+14,posY-46);
          }
        }
      } else if (kind == 2) {
        // Kind 2 starts its effect on the first tick and does not change frame.
        if (stateTimer == 1) {
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-26,posY-38);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+26,posY-38);
          }
        }
      } else if (kind == 3) {
        lastFrame = 3;
        firstFrame +=3;
        if (stateTimer == 1) {
          // Kind 3 shows offset 2, then 3 with the effect on tick 2, then 2 again on tick 3.
          frame = firstFrame-1;
        } else if (stateTimer == 2) {
          frame = firstFrame;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-20,posY-42);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+20,posY-42);
          }
        } else {
          frame = firstFrame - 1;
        }
      } else if (kind == 4) {
        lastFrame = 6;
        // Kind 4 uses offsets 3, 4 (effect), then holds offset 5 until its sixth tick.
        if (stateTimer == 1) {
          frame = firstFrame+3;
        } else if (stateTimer == 2) {
          frame = firstFrame+4;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-10,posY-40);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+10,posY-40);
          }
        } else if (stateTimer < 6) {
          frame = firstFrame+5;
        }
      } else if (kind == 5) {
        lastFrame = 5;
        firstFrame +=3;
        // Kind 5 holds offset 3 for two ticks, shows 4 on tick 3, and shows 5 with the effect on
        // tick 4.
        if (stateTimer <3) {
          frame = firstFrame;
        } else if (stateTimer < 4) {
          frame = firstFrame + 1;
        } else if (stateTimer == 4) {
          frame = firstFrame + 2;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-9,posY-42);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+9,posY-42);
          }
        }
      }
      if (stateTimer == lastFrame) {
        setState(GameConstants.stateStand);
        // This second setState replaces the stateStand just set, so kinds 3 and 4 sometimes chain
        // straight into the other attack.
        if (kind == 3 || kind == 4) {
          // chance to decide between the two...
          if (GameUtils.randomInRange(0,2)==0) {
            this.setState(GameConstants.stateAttack2);
          }
        }
      }
    } else if (state == GameConstants.stateAttack2) {
      stateTimer++;
      if (kind == 1) {
        lastFrame = 8;
        firstFrame = firstFrame + 4;
        // Kind 1's second attack holds offset 4 for three ticks, then hits on tick 4 at 56 pixels
        // up.
        if (stateTimer<4) {
          frame = firstFrame;
        } else if (stateTimer == 4) {
          frame = firstFrame + 1;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-10,posY-56);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+10,posY-56);
          }
        } else if (stateTimer == 6) {
          // On tick 6 a roll of 0 switches to the first attack before the 8-tick end is reached.
          if (GameUtils.randomInRange(0,2)==0) {
            this.setState(GameConstants.stateAttack1);
          }
        }
      } else if (kind == 3) {
        lastFrame = 3;
        firstFrame = firstFrame + 4;
        // Ticks 1 to 3 give offsets 4, 5 and 6, with the effect on tick 2.
        frame = firstFrame + stateTimer - 1;
        if (stateTimer == 2) {
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-20,posY-40);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+20,posY-40);
          }
        }
      } else if (kind == 4) {
        lastFrame = 5;
        firstFrame = firstFrame + 5;
        // Kind 4 shows offset 5 and then 6 with the effect; ticks 3 to 5 keep the tick-2 frame.
        if (stateTimer == 1) {
          frame = firstFrame;
        }
        if (stateTimer == 2) {
          frame = firstFrame + 1;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(upImages);
            animation.start(4,posX-10,posY-50);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(downImages);
            animation.start(4,posX+10,posY-50);
          }
        }
      } else if (kind == 5) {
        // Kind 5 redirects straight to its first attack, so it never plays a second one.
        this.setState(GameConstants.stateAttack1);
      }
      // Kinds that set no lastFrame in this branch keep it at 0 and are not ended here.
      if (stateTimer == lastFrame) {
        this.setState(GameConstants.stateStand);
      }
    } else if (state == GameConstants.stateAttack4) {
      stateTimer++;
      if (kind == 12) {
        lastFrame = 6;
        firstFrame += 5;
        // Kind 12 holds offset 5 for two ticks, strikes with offset 7 on tick 3, and keeps that
        // pose until tick 6.
        if (stateTimer <= 2) {
          frame = firstFrame;
        } else if (stateTimer == 3) {
          frame = firstFrame + 2;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-14,posY-46);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+14,posY-46);
          }
        }
      } else if (kind == 11) {
        lastFrame = 10;
        firstFrame += 2;
        if (stateTimer < 3) {
          // Kind 11's ticks 1 and 2 give offsets 2 and 3, tick 3 gives 4 with the effect, tick 4
          // gives 5, and the pose is held to tick 10.
          frame = firstFrame + stateTimer - 1;
        } else if (stateTimer == 3) {
          frame = firstFrame + 2;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-20,posY-42);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+20,posY-42);
          }
        } else if (stateTimer == 4) {
          frame = firstFrame + 3;
        }
      } else if (kind == 13) {
        lastFrame = 6;
        firstFrame += 9;
        if (stateTimer <= 2) {
          frame = firstFrame;
        } else if (stateTimer == 3) {
          frame = firstFrame + 1;
          if (lastDirection == GameConstants.dirLeft){
            animation.setFrames(leftImages);
            animation.start(4,posX-10,posY-42);
          } else if (lastDirection == GameConstants.dirRight) {
            animation.setFrames(rightImages);
            animation.start(4,posX+10,posY-42);
          }
        } else {
          // For ticks 4 to 6 this gives offsets 11, 12 and 13.
          frame = firstFrame + stateTimer - 2;
        }
      }
      if (stateTimer == lastFrame) {
        // Kind 12 always follows its strike with the stateAttack5 lunge; kind 13 goes to
        // stateSpecial when a roll in 0..4 comes up 0.
        if (kind == 12) {
          setState(GameConstants.stateAttack5);
        } else if (kind == 13 && GameUtils.randomInRange(0,4) == 0) {
          setState(GameConstants.stateSpecial);
        } else {
          setState(GameConstants.stateStand);
        }
      }
    } else if (state == GameConstants.stateAttack5) {
      stateTimer++;
      if (kind == 12) {
        lastFrame = 4;
        if (stateTimer == 1) {
          if (lastDirection == GameConstants.dirLeft) {
            // A one-pixel nudge towards the facing on the first tick only, then the pose is held
            // for 4 ticks.
            posX--;
          } else {
            posX++;
          }
        }
        frame = firstFrame + 6;
      } else if (kind == 13) {
        lastFrame = 18;
        firstFrame++;
        if (stateTimer < 4) {
          frame = firstFrame - 1;
          // Kind 13 jumps: ticks 1 to 3 raise it 30, 20 and 10 pixels (60 in all), and ticks 13 to
          // 15 lower it 10, 20 and 30, a net change of zero.
          posY -= 40 - 10 * stateTimer;
        } else if (stateTimer <= 9) {
          frame = firstFrame + stateTimer - 4;
        } else if (stateTimer == 10) {
          frame = firstFrame;
          // Sets the stun mid-jump; ticks 11, 12 and 16 to 18 keep the previous frame.
          stunned = true;
          stunDirection = lastDirection;
        } else if (stateTimer >= 13 && stateTimer < 16) {
          frame = firstFrame - 1;
          posY += 10 * (stateTimer - 12);
        }
      }
      if (stateTimer == lastFrame) {
        setState(GameConstants.stateStand);
      }
    } else if (state == GameConstants.stateHurt || state == GameConstants.stateHurtBack) {
      stateTimer++;
      // shake back and forth once
      if (stateTimer == 1) {
        // One-pixel shake away from the facing on tick 1, undone on tick 2.
        if (lastDirection == GameConstants.dirLeft) {
          posX++;
        } else {
          posX--;
        }
      } else if (stateTimer == 2) {
        if (lastDirection == GameConstants.dirLeft) {
          posX--;
        } else {
          posX++;
        }
      }

      // Tick on which the hurt state ends: 3 by default and 2 for kind 13.
      int param = 3;
      // Kinds 1, 3 and 4 use separate poses for stateHurt and stateHurtBack; kinds 2 and 5 use
      // offset 1 for both; kind 14 moves from offset 0 to 1 between ticks 1 and 2.
      if (kind == 1 || kind == 3 || kind == 4) {
        if (state == GameConstants.stateHurt) {
          firstFrame += 0;
        } else { // BACK
          firstFrame +=1;
        }
      } else if (kind == 2 || kind == 5) {
        firstFrame +=1;
      } else if (kind == 13) {
        param = 2;
      } else if (kind == 14) {
        if (stateTimer == 1) {
          firstFrame += 0;
        } else if (stateTimer == 2) {
          firstFrame += 1;
        }
      }
      frame = firstFrame;
      if (stateTimer == param) {
        int oldState = prevState;
        // A sprite that was airborne (stateFall or stateRise) goes back to stateFall, so it resumes falling
        // instead of walking in mid-air.
        if (oldState == GameConstants.stateFall || oldState == GameConstants.stateRise) {
          setState(GameConstants.stateFall);
        } else {
          setState(GameConstants.stateStand);
        }
      }
    } else if (state == GameConstants.stateRise) {
      stateTimer++;
      if (kind == 1 || kind == 3 || kind == 11 || kind == 4 || kind == 5) {
        // During the arc goalX is the pose offset and goalY the horizontal step. A negative goalY
        // moves against the facing: facing left with goalY -6 adds 6 to posX each tick.
        firstFrame += goalX;
      } else if (kind == 2) {
        firstFrame += 2;
      }
      if (lastDirection == GameConstants.dirLeft) {
        posX -= goalY;
      } else {
        posX += goalY;
      }
      // The rise shrinks by 10 each tick from tileSize. With tileSize 20, ticks 1 to 3 lift 20, 10
      // and 0 pixels, and tick 4 gives -10, which ends the climb.
      int remainder = tileSize - (stateTimer-1)*10;
      if (remainder < 0) {
        // Once the climb is used up, new goals are chosen: a knockdown (goalX below 2) gets
        // (0,-6); the other kinds get a value that depends on kind.
        if (goalX<2) {
          this.setGoal(0,-6);
        } else {
          if (kind == 1) {
            this.setGoal(6,4);
          } else if (kind == 2) {
            this.setGoal(2,4);
          } else if (kind == 3) {
            this.setGoal(6,4);
          } else if (kind == 5) {
            this.setGoal(0,4);
          }
        }
      } else {
        posY -= remainder;
      }
      frame = firstFrame;
    } else if (state == GameConstants.stateFall) {
      stateTimer++;
      // The fall keeps the arc's pose offset for kinds 1, 3 and 4; kind 2 uses offset 2.
      if (kind == 1 || kind == 3 || kind == 4) {
        firstFrame += goalX;
      } else if (kind == 2) {
        firstFrame +=2;
      }
      if (stateTimer == 1) {
        // pathCounter keeps posX from before this tick's step, so interact's landing test can
        // sweep from the old x to the new one.
        pathCounter = posX;
        frame = firstFrame;
      } else {
        pathCounter = posX;
      }
      if (lastDirection == GameConstants.dirLeft) {
        posX -= goalY;
      } else {
        posX += goalY;
      }
    } else if (state == GameConstants.stateDead) {
      stateTimer++;
      // Death runs 8 ticks for kinds below 10 and 18 for the rest.
      if (kind < 10) {
        lastFrame = 8;
      } else {
        lastFrame = 18;
      }
      if (kind == 1 || kind == 3 || kind == 4) {
        if (stateTimer < 2) {
          // Tick 1 shows offset 13, and later ticks show 14.
          firstFrame += 13;
        } else {
          firstFrame += 14;
        }
      } else if (kind == 2) {
        if (stateTimer < 2) {
          firstFrame += 2;
        } else {
          firstFrame += 3;
        }
      } else if (kind == 11) {
        firstFrame += 20;
      } else if (kind == 5) {
        firstFrame += 11;
      } else if (kind == 13) {
        firstFrame += 19;
        // Kind 13 drifts 2 pixels against its facing and 1 pixel up on each death tick.
        if (lastDirection == GameConstants.dirLeft) {
          posX += 2;
        } else {
          posX -=2;
        }
        posY -=1;
      }
      frame = firstFrame;
      if (stateTimer == lastFrame) {
        // Kinds above 10 just finish. The others move 31 pixels up and switch to statePortrait,
        // where frame indexes portraitFrames.
        if (kind > 10) {
          finished = true;
          this.setState(GameConstants.stateStand);
        } else {
          posY -= 31;
          setState(GameConstants.statePortrait);
          frame = 2;
        }
      }
    } else if (state == GameConstants.statePortrait) {
      stateTimer++;
      // An 8-tick bob: ticks 1 and 2 rise 4 pixels each, and ticks 5 and 6 sink 4 each, a net
      // change of zero. A remainder of 0 keeps the previous frame.
      if (stateTimer % 8 == 1) {
        frame = 0;
        posY -= 4;
      } else if (stateTimer % 8 == 2) {
        frame = 1;
        posY -= 4;
      } else if (stateTimer % 8 == 3) {
        frame = 2;
      } else if (stateTimer % 8 == 4) {
        frame = 0;
      } else if (stateTimer % 8 == 5) {
        frame = 1;
        posY += 4;
      } else if (stateTimer % 8 == 6) {
        frame = 2;
        posY += 4;
      } else if (stateTimer % 8 == 7) {
        frame = 0;
      }
      if (stateTimer>50) {
        finished = true;
      }
    } else if (state == GameConstants.stateDown) {
      stateTimer++;
      // Kind 5 lies on its base pose for 4 ticks. The others take 11 ticks: offset 13 on tick 1,
      // 14 on ticks 2 to 7, 11 on ticks 8 to 9, and 12 on ticks 10 to 11.
      if (kind == 5) {
        lastFrame = 4;
        firstFrame +=0;
      } else {
        lastFrame = 11;
        if (stateTimer < 2) {
          firstFrame+=13;
        } else if (stateTimer < 8)  {
          firstFrame+=14;
        } else if (stateTimer < 10) {
          firstFrame+=11;
        } else if (stateTimer < 12) {
          firstFrame+=12;
        }
      }
      frame = firstFrame;
      if (stateTimer == lastFrame) {
        setState(GameConstants.stateStand);
      }
    } else if (state == GameConstants.stateSpecial) {
      stateTimer++;
      if (kind == 12) {
        firstFrame +=8;
        lastFrame = 18;
        // Kind 12's ticks 1 to 9 cycle offsets 8, 9 and 10 with the base pose on every fourth
        // tick, and later ticks hold the base pose.
        if (stateTimer <10) {
          if (stateTimer % 4 == 1) {
            frame = firstFrame;
          } else if (stateTimer % 4 == 2) {
            frame = firstFrame + 1;
          } else if (stateTimer % 4 == 3) {
            frame = firstFrame + 2;
          } else if (stateTimer % 4 == 0) {
            frame = firstFrame - 8;
          }
        } else {
          frame = firstFrame - 8 ;
        }
      } else if (kind == 9) {
        lastFrame = 8;
      } else if (kind == 5) {
        lastFrame = 8;
        if (stateTimer < 4) {
          frame = firstFrame;
        } else if (stateTimer ==4) {
          frame = firstFrame + 3;
          posY -= 5;
        } else if (stateTimer < 7) {
          frame = firstFrame + 4;
        } else if (stateTimer == 7) {
          frame = firstFrame + 5;
          posY += 5;
        }
      } else if (kind == 4) {
        // Kind 4 holds offset 2 for its short special.
        lastFrame = 2;
        frame = firstFrame+ 2;
      } else if (kind == 13) {
        lastFrame = 6;
        // An absolute base of 14 that ignores the facing. Ticks 1 to 2 give frames 14 and 15,
        // ticks 3 to 4 give 16, and ticks 5 to 6 give 17 and 18.
        firstFrame = 14;
        if (stateTimer < 3) {
          frame = firstFrame + stateTimer - 1;
        } else if (stateTimer <= 4) {
          frame = firstFrame + 2;
        } else {
          frame = firstFrame + stateTimer - 2;
        }
      }
      // This uses greater-than, so each special runs one tick past lastFrame. For example kind 4
      // with lastFrame 2 ends on tick 3.
      if (stateTimer > lastFrame) {
        if (kind == 13) {
          // Kind 13 turns around and strikes with stateAttack4 after its dash.
          lastDirection = -lastDirection;
          direction = -direction;
          setState(GameConstants.stateAttack4);
        } else if (kind == 4 && (prevState == GameConstants.stateRise || prevState == GameConstants.stateFall)) {
          // Kind 4 ending while airborne gets new goals instead of returning to stateStand.
          setGoal(2,-4);
        } else {
          setState(GameConstants.stateStand);
        }
      }
    } else if (state == GameConstants.stateThrow) {
      stateTimer++;
      // The throw shows offsets 11 to 19 over 9 ticks.
      firstFrame = firstFrame + 11;
      lastFrame = 9;
      frame = firstFrame+stateTimer-1;
      if (stateTimer == 5) {
        // The projectile starts on tick 5 at 35 pixels above the sprite. It uses upImages or
        // downImages by facing, and the stun that starts here is what slides it in drawSprite.
        stunned = true;
        stunDirection = lastDirection;
        if (lastDirection == GameConstants.dirLeft){
          animation.setFrames(upImages);
          animation.start(1,posX,posY - 35);
        } else if (lastDirection == GameConstants.dirRight) {
          animation.setFrames(downImages);
          animation.start(1,posX,posY - 35);
        }
      }
      if (stateTimer == lastFrame) {
        setState(GameConstants.stateStand);
      }
    }
  }

  /**
   * Called every update with the target character, the map, the platform rows (x start, x end,
   * height, relative to visibleXPos) and the scroll offset; the state decides which branch runs.
   */
  public void interact( FightCharacter character, TileMap tileMap, int levelId, int visibleXPos, int[][] solidParams) {  // Decision on attack...
    if (state == GameConstants.stateStand || state == GameConstants.stateWalk || state == GameConstants.stateEvade) { // Walking state
      // The post-increment means a decision runs on every fifth call (the counter reads 0,1,2,3,4)
      // and is then reset to 0 below. decisionTimer is only used as this counter.
      if (decisionTimer++ >= 4) {

        // senseTarget gives dirNone when the target is lost, -2 for the case handled below, and
        // otherwise a direction to face.
        int targetDirection = senseTarget(character.posX,character.posY);
        if (targetDirection == GameConstants.dirNone) { //Lost the player
          direction = lastDirection;
          // With no target, kinds 1, 3, 4, 9 and 11 attack when a roll in 0..randomRange comes up
          // 0, and otherwise stand.
          if (kind == 1 || kind == 3 || kind == 9 || kind == 11 || kind == 4) {
            if (GameUtils.randomInRange(0,randomRange) ==0) {
              if (kind == 9) {
                setState(GameConstants.stateSpecial);
                GameUtils.playTrack(13);
              } else if (kind == 11) {
                setState(GameConstants.stateAttack4);
              } else {
                // Kinds 1, 3 and 4 pick their first attack when this roll returns 2 and the second
                // attack otherwise.
                if (GameUtils.randomInRange(2,4)==2) {
                  setState(GameConstants.stateAttack1);
                } else {
                  setState(GameConstants.stateAttack2);
                }
              }
            } else {
              setState(GameConstants.stateStand);
            }
          } else {
            if (kind == 12) {
              // Kind 12 strikes only while the character is neither down nor hurt and the roll is
              // 0; otherwise it evades the other way.
              if (GameUtils.randomInRange(0,2) == 0 && character.state != GameConstants.stateDown && character.state != GameConstants.stateHurt) {
                this.setState(GameConstants.stateAttack4);
              } else {
                setState(GameConstants.stateEvade);
                direction = -lastDirection;
              }
            } else if (kind == 5) {
              // Kind 5 rolls in 0..4: 0 attacks, 1 flees at speed 10, and anything else stands.
              int decision = GameUtils.randomInRange(0,4);
              if (decision == 0) {
                setState(GameConstants.stateAttack1);
              } else if (decision == 1) {
                setSpeed(10,0);
                setState(GameConstants.stateEvade);
                direction = -lastDirection;
              } else {
                setState(GameConstants.stateStand);
              }
            } else if (kind == 13) {
              int decision = GameUtils.randomInRange(0,4);
              if (decision == 0) {
                setState(GameConstants.stateAttack4);
              } else if (decision == 1) {
                setState(GameConstants.stateEvade);
                direction = -lastDirection;
              } else {
                setState(GameConstants.stateStand);
              }
            } else if (kind == 14) {
              // Kind 14 only turns to face left when the target is lost.
              lastDirection = GameConstants.dirLeft;
            }
          }
        } else {
          // For kinds 11 and 5, -2 makes the sprite charge: dirLeft when posX is past
          // screenWidth/2, dirRight otherwise.
          if (targetDirection == -2) {
            if (kind != 11 && kind != 5) {
              setState (GameConstants.stateStand);
            } else {
              setState(GameConstants.stateWalk);
              if (posX > screenWidth/2) {
                direction = GameConstants.dirLeft;
                lastDirection = GameConstants.dirLeft;
              } else {
                direction = GameConstants.dirRight;
                lastDirection = GameConstants.dirRight;
              }
            }
          } else  {
            // Kinds 2, 5, 11, 13 and any other kind not listed come here. Kinds 1, 3, 4, 9 and 12
            // take the chase branch below.
            if (!(kind == 1 || kind == 3 || kind == 12 || kind == 9 || kind == 4)) {
              if (kind == 2) {
                direction = targetDirection;
                setState(GameConstants.stateStand);
              } else {
                if (kind == 11) {
                  direction = targetDirection;
                  // Kind 11 throws only when a roll in 0..8 is 0 and character.posY is not 115;
                  // otherwise it walks towards the target.
                  if (GameUtils.randomInRange(0,8) == 0 && character.posY != 115) {
                    setState(GameConstants.stateThrow);
                    GameUtils.playTrack(14);
                  } else {
                    setState(GameConstants.stateWalk);
                  }
                } else if (kind == 5) {
                  // Kind 5 rolls in 0..4: 0 flees at speed 10, 1 stands facing the target, and the
                  // rest walk towards it.
                  int decision = GameUtils.randomInRange(0,4);
                  if (decision == 0) {
                    setSpeed(10,0);
                    setState(GameConstants.stateEvade);
                    direction = -lastDirection;
                  } else if (decision == 1) {
                    direction = targetDirection;
                    setState(GameConstants.stateStand);
                  } else {
                    direction = targetDirection;
                    setState(GameConstants.stateWalk);
                  }
                } else if (kind == 13) {
                  // Kind 13 in stateEvade backs away from the target instead of rolling a new
                  // action.
                  if (state == GameConstants.stateEvade) {
                    direction = -targetDirection;
                  } else  {
                    int decision = GameUtils.randomInRange(0,4);
                    // A stunned kind 13 cannot start another jump, so a roll of 0 falls through to
                    // walking.
                    if (decision==0 && !stunned) {
                      setState(GameConstants.stateAttack5);
                    } else if (decision == 1) {
                      setState(GameConstants.stateSpecial);
                    } else {
                      direction = targetDirection;
                      setState(GameConstants.stateWalk);
                    }
                  }
                }
              }
            } else {
              // These kinds back away while in stateEvade and otherwise chase in stateWalk.
              if (state == GameConstants.stateEvade) {
                direction = -targetDirection;
              } else {
                direction = targetDirection;
                setState(GameConstants.stateWalk);
              }
            }
          }
        }
        // Restarts the five-call countdown after each decision.
        decisionTimer = 0;
      }
      // Adjusting position.  Balancing position
      if (state == GameConstants.stateWalk || state == GameConstants.stateEvade) {
        // Records the x before moving, as the fall does.
        pathCounter = posX;
        this.faceDirection(direction);
        if (9 != kind ) {
          // pathOffset is the platform row set on landing. Walking beyond its x span, shifted by
          // visibleXPos, resets the goals (8,0 for kind 3, 6,0 for the rest).
          if (posX > pathOffset[1]+visibleXPos || posX < pathOffset[0]+visibleXPos) {
            if (kind == 3) {
              this.setGoal(8,0);
            } else {
              this.setGoal(6,0);
            }
          }
          if (tileMap != null) {
            // levelId 4 gives a higher hop. A rise of 20 totals 30 pixels (20+10+0), while 15
            // totals 20 (15+5).
            if (onTile(tileMap)) {
              if (levelId == 4) {
                // startAttack(7,6,h) starts a hop with pose offset 7 and a 6-pixel step per tick.
                this.startAttack(7,6,20);
              } else {
                this.startAttack(7,6, 15);
              }
            }
          }
        }
      }
    } else if (state == GameConstants.stateFall) {
      if (stateTimer > 0) {
        // fall and look for a surface to land on
        int innerpos = posY + stateTimer * 10;
        // Previous x and y, then the new x and y, for the sweep test against each platform.
        int[] params  = new int[] {pathCounter,posY,posX,innerpos};
        boolean moved = false;
        for (int i = 0; i < solidParams.length; i++) {
          int xA = solidParams[i][0]+visibleXPos;
          int xB = solidParams[i][1]+visibleXPos;
          // Only platforms that start inside a 100-pixel margin around 0..screenWidth, or start
          // left of it but reach into it, are tested.
          if ((xA <= -100 && xB> -100) || (xA> -100&&xA<screenWidth + 100)) {
            // The platform height is solidParams[i][2] plus 103 (that is, -24 + 78 + 49). A
            // non-null result is the landing point.
            int[] newPos = GameUtils.intersectHorizontal(params,xA, xB,solidParams[i][2]-24+78+49);
            if (newPos != null) {
              this.setPosition(newPos[0],newPos[1]);

              // goalX below 2 marks a knockdown. A dead sprite goes to stateDead, kind 11 skips
              // getting up, and the others play stateDown.
              if (goalX<2) {
                if (health <= 0) {
                  setState(GameConstants.stateDead);
                } else if (kind == 11) {
                  setState(GameConstants.stateStand);
                } else {
                  setState(GameConstants.stateDown);
                }
              } else {
                setState(GameConstants.stateStand);
              }
              // Remembers the landed platform so walking can tell when it leaves the edge.
              pathOffset = solidParams[i];
              moved = true;
              break;
            }
          }
        }
        // No platform was crossed, so the sprite keeps falling.
        if (!moved) {
          posY = innerpos;
        }
      }
    } else if ((kind == 12 || kind == 11) && state == GameConstants.stateHurtBack) {
      // Kinds 11 and 12 answer a back-hit with an immediate counter-strike.
      setState(GameConstants.stateAttack4);
    } else if (state == GameConstants.statePortrait) {
      // Move towards the target
      if (senseTarget(character.posX,character.posY) == GameConstants.dirNone) {
        // Each call halves the distance to the target, aiming 20 pixels above targetY. From 40
        // pixels away x goes 20, 10, 5, 3 and then 2 pixels off, and finished is set.
        posX += (targetX-posX)/2;
        posY += (targetY-posY-20)/2;
        if (posX-targetX >= -2 && posX - targetX <= 2) {
          finished = true;
        }
      }
    } else if (state == GameConstants.stateSpecial) {

      if (kind == 5) {
        // levelId 4 cancels the retreat. Otherwise, from tick 4 on, the sprite jumps 40 pixels per
        // call against its facing.
        if (levelId == 4) {
          setState(GameConstants.stateStand);
        } else if (stateTimer >= 4) {
          // pathCounter is refreshed before each 40-pixel jump, as in the walk and fall code.
          pathCounter = posX;
          if (lastDirection==GameConstants.dirLeft) {
            posX -= 40;
          } else {
            posX +=40;
          }
        }
      } else if (kind == 4) {
        // Kind 4 slides one pixel against its facing on each call.
        if (lastDirection == GameConstants.dirLeft) {
          posX++;
        } else {
          posX--;
        }
      } else if (kind == 13) {
        // Kind 13 dashes 10 pixels per call on ticks 1 and 2, then on tick 4 reappears 40 pixels
        // from the character on the side it faces away from.
        if (stateTimer<=2) {
          if (lastDirection == GameConstants.dirLeft) {
            posX -= 10;
          } else {
            posX += 10;
          }
        } else if (stateTimer == 4) {
          if (lastDirection == GameConstants.dirLeft) {
            posX = character.posX - 40;
          } else {
            posX = character.posX + 40;
          }
        }
      }
    }
    // The stun count runs on every call, whatever the state.
    if (stunned) {
      stunTimer++;
      if (kind == 11 && stunTimer >= 10) {
        stunned = false;
        stunTimer = 0;
      } else if (kind == 13 && stunTimer >= 30) {
        stunned = false;
        stunTimer = 0;
      }
    }
  }

  public void drawSprite(Graphics g) {
    // Portrait images are centred on the position; all other images are anchored at bottom-centre.
    if (state == GameConstants.statePortrait) {
      g.drawImage(portraitFrames[frame],posX,posY, Graphics.VCENTER|Graphics.HCENTER);
    } else {
      // blink on every other tick after the second one while in stateDead
      if (state != GameConstants.stateDead || stateTimer <=2 || stateTimer % 2 !=0) {
        // Kinds above 10 are assembled from part layouts; the others draw one image.
        if (kind >10) {
          drawParts(g, frame, lastDirection);
          if (stunned && kind == 11) {
            animation.frameIndex = 1;
            if (stunDirection == GameConstants.dirLeft) {
              // Each draw shifts the thrown effect by stunTimer * 5 pixels, so the shift grows as
              // stunTimer rises.
              animation.posX -= (stunTimer * 5);
            } else {
              animation.posX += (stunTimer * 5);
            }
          }
        } else {
          if (lastDirection == GameConstants.dirLeft) {
            if (kind == 9) {
              // Kind 9's animation is turned to the facing and kept 23 pixels above the sprite on
              // every draw.
              animation.setFrames(leftImages);
              animation.posX = posX;
              animation.posY = posY - 23;
            }
            g.drawImage(sprites[frame], posX,posY,Graphics.BOTTOM|Graphics.HCENTER);
          } else if (lastDirection == GameConstants.dirRight) {
            if (kind == 9) {
              animation.setFrames(rightImages);
              animation.posX = posX;
              animation.posY = posY - 23;
            }
            g.drawImage(sprites[frame], posX,posY,Graphics.BOTTOM|Graphics.HCENTER);
          }
        }
      }
    }
    if (kind == 9 && state != GameConstants.statePortrait) {
      animation.draw(g);
      // For kind 9 a frameIndex of 0 after drawing moves to 3. The -1 set by prepareFrame is left
      // alone.
      if (animation.frameIndex == 0) {
        animation.frameIndex = 3;
      }
    } else {
      animation.draw(g);
    }
  }

  /**
   * Applies a hit. Heavy hits (heroState stateStrike or stateSpecial) knock small kinds and kind
   * 11 into an arc; other hits make them flinch.
   */
  public void takeDamage(int weight, int heroState, Image[] projectile) {
    // The hit effect starts only when the animation is not already playing (frameIndex at or below
    // 0).
    if (projectile != null) {
      animation.setFrames(projectile);
      if (animation.frameIndex <=0) {
        animation.start(4,posX,posY-35);
      }
    }
    health -= weight;
    if (health<=0) {
      GameUtils.playTrack(8);
      // Kinds 13 and up die at once, with no knockback arc.
      if (kind >= 13) {
        this.setState(GameConstants.stateDead);
      } else {
        // The sprite is not killed here. startAttack(1, ...) sets goalX to 1, so when the
        // stateFall landing in interact finds goalX below 2 and health at or below 0, it switches
        // to stateDead.
        startAttack(1,-6,20);
      }
    } else if ((kind >= 10 && kind != 11) || (heroState != GameConstants.stateStrike && heroState != GameConstants.stateSpecial)) {
      // Kind 13 does not flinch during its jump, and kind 14 does not restart a flinch it is
      // already in.
      if (kind != 13 || state != GameConstants.stateAttack5) {
        if (kind == 14) {
          if (state != GameConstants.stateHurt) {
            setState(GameConstants.stateHurt);
          }
        } else {
          // Kinds other than 14 pick between the front and back flinch when a roll in 0..2 comes
          // up 0.
          if (GameUtils.randomInRange(0,2) == 0) {
            setState(GameConstants.stateHurtBack);
          } else {
            setState(GameConstants.stateHurt);
          }
        }
      }
    } else if (kind == 9) {
      setState(GameConstants.stateHurt);
    } else {
      // Knocked into an arc with pose offset 1: it rises 30, 20, 10 and 0 pixels (60 in all) while
      // moving 6 pixels per tick against its facing.
      startAttack(1,-6, 30);
    }
  }

/**
 * Plays the hit effect without changing health. Kind 4 is sent to stateSpecial.
 */
public void showHitFrame(Image[] projectile) {
    // Same effect start as takeDamage, with health left unchanged.
    if (projectile != null) {
      animation.setFrames(projectile);
      if (animation.frameIndex <=0) {
        animation.start(4,posX,posY-35);
      }
    }
    if (kind == 4) {
      setState(GameConstants.stateSpecial);
    }
}

  /**
   * measure1 becomes the frame offset, measure2 the x step per tick and measure3 the first rise.
   * See stateRise in advanceState.
   */
  public void startAttack(int measure1, int measure2, int measure3) {
    goalX = measure1;
    goalY = measure2;
    tileSize = measure3;
    setState(GameConstants.stateRise);
  }

  public void drawParts(Graphics g, int partIndex, int orientation) {
    int innerpos = partIndex;
    // Frames at or past the layout count wrap back. With 20 layouts, frame 23 uses layout 3.
    if (innerpos + 1 > frameLayouts.size()) {
      innerpos = innerpos - frameLayouts.size();
    }
    int[][] parts =(int[][]) frameLayouts.elementAt(innerpos);
    if (lastDirection == GameConstants.dirLeft) {
      for (int i = 0; i < parts.length; i++) {
        // Facing left uses the first half of sprites with offsets as stored; image numbers start
        // at 1, hence the -1.
        g.drawImage(sprites[parts[i][0]-1],posX + parts[i][1],posY + parts[i][2],Graphics.BOTTOM|Graphics.HCENTER);
      }
    } else if (lastDirection == GameConstants.dirRight) {
      for (int i = 0; i < parts.length; i++) {
        // Facing right uses the matching image in the second half and mirrors the x offset.
        g.drawImage(sprites[parts[i][0]-1+sprites.length/2],posX - parts[i][1],posY + parts[i][2],Graphics.BOTTOM|Graphics.HCENTER);
      }
    }
  }

  /**
   * Saves the current frame's images in currentImages and currentParts, then puts copies filled
   * with the fixed colour value into sprites, so later draws of that frame show the filled copies.
   */
  public void prepareFrame()
  {
    // Keeps the images of the current frame and replaces them with filled copies
    if (kind<10) {
      currentImages = new Image[1];
      currentImages[0] = sprites[frame];
      currentParts = new int[][] {{frame}};
      sprites[frame] = GameUtils.fillOpaquePixels(sprites[frame],-1124073472);
      if (kind == 9) {
        // Kind 9's animation frameIndex goes to -1, which drawSprite's 0-to-3 check leaves as it
        // is.
        animation.frameIndex = -1;
      }
    } else {
      int innerpos = frame;
      // Wraps the frame the same way drawParts does, so both pick the same layout.
      if (innerpos + 1 > frameLayouts.size()) {
        innerpos = innerpos - frameLayouts.size();
      }
      currentParts = (int[][]) frameLayouts.elementAt(innerpos);
      currentImages = new Image[currentParts.length];
      if (this.lastDirection == GameConstants.dirLeft) {
        for (int i = 0; i < currentParts.length; i++) {
          currentImages[i] = sprites[currentParts[i][0]-1];
          sprites[currentParts[i][0]-1] = GameUtils.fillOpaquePixels(sprites[currentParts[i][0]-1],-1124073472);
        }
      } else if (this.lastDirection == GameConstants.dirRight) {
        for (int i = 0; i < currentParts.length; i++) {
          // Right-facing parts live in the second half of sprites, matching drawParts.
          currentImages[i] = sprites[currentParts[i][0]-1+sprites.length/2];
          sprites[currentParts[i][0]-1+sprites.length/2] = GameUtils.fillOpaquePixels(sprites[currentParts[i][0]-1+sprites.length/2],-1124073472);
        }
      }
    }
  }
}
