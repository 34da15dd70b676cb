import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fighter driven by a per-tick state machine. advanceAnimation steps the current state once per
 * call; attack, jump, startFalling and special react to input. takeHit
 * and heal change health, which reset sets to 50; below 0 it switches to stateDead.
 */
public class FightCharacter extends Creature {
    int slot;
    int blockedDirection;
    int attackType;
    int hitSide;
    int reserved;
    int frameOffsetX;
    Image[] effectFramesA;
    Image[] effectFramesB;
    Image[] flashImagesFront;
    Image[] flashImagesBack;
    int labelX;
    int labelY;
    int lineStartX;
    int lineStartY;
    int lineEndX;
    int lineEndY;
    int targetY2;
    Animation flashEffect;
    boolean invulnerable;
    int flashTimer;

    /**
     * screenWidth is the right bound that walk measures against. effectFramesA plays when facing
     * dirLeft and effectFramesB when facing dirRight.
     */
    public FightCharacter(Image[] sprites, Image[][] clips, int screenWidth, int slot) {
        super(sprites, clips);
        this.screenWidth = screenWidth;
        this.slot = slot;
        Image img;
        img = GameUtils.loadPng("fighteffectH");
        Image img2 = GameUtils.replaceWhitePixels(img, 0, 2);
        this.effectFramesA = GameUtils.createFadeFrames(img, 3684521);
        this.effectFramesB = GameUtils.createFadeFrames(img2, 3684521);
    }

    /**
     * Sets health to 50, the same cap heal uses. A non-null sprites needs indices 0..2, and both
     * flash sets hold them in the order 2, 1, 0. With null sprites, flashEffect keeps its old
     * value, and later uses check it for null.
     */
    public void reset(Image[] sprites) {
        this.health = 50;
        this.attackPower = 1;
        this.invulnerable = false;
        this.flashTimer = 0;
        this.direction = GameConstants.dirNone;
        this.lastDirection = GameConstants.dirRight;
        this.state = GameConstants.stateFall;
        this.goalX = 0;
        this.speed = 4;
        this.turnRate = 0;
        this.stateTimer = 0;
        this.blockedDirection = GameConstants.dirNone;
        if (sprites != null) {
            this.flashImagesFront = new Image[]{GameUtils.recolorImage(sprites[2], 16777215, 50, 20),
                    GameUtils.recolorImage(sprites[1], 16777215, 50, 20),
                    GameUtils.recolorImage(sprites[0], 16777215, 50, 20)};
            this.flashImagesBack = new Image[]{
                    GameUtils.recolorImage(GameUtils.replaceWhitePixels(sprites[2], 0, 2), 16777215, 50, 20),
                    GameUtils.recolorImage(GameUtils.replaceWhitePixels(sprites[1], 0, 2), 16777215, 50, 20),
                    GameUtils.recolorImage(GameUtils.replaceWhitePixels(sprites[0], 0, 2), 16777215, 50, 20)};
            this.flashEffect = new Animation(33);
        }

    }

    /**
     * Draws the body, then the stateSpecial line and label, then the shared effects. Anchor 33 is
     * BOTTOM|HCENTER, so posX/posY mark the sprite's bottom centre. frameOffsetX is mirrored by
     * facing.
     */
    public void drawFighter(Graphics g) {
        if (this.invulnerable) {
            // flashTimer counts draw calls, not animation ticks. Flashing ends on the 21st call,
            // and until then the body shows only on odd counts.
            ++this.flashTimer;
            if (this.flashTimer > 20) {
                this.invulnerable = false;
                this.flashTimer = 0;
            }

            // blink: skip drawing on every other tick
            if (this.flashTimer % 2 == 0) {
                return;
            }
        }

        if (this.lastDirection == GameConstants.dirLeft) {
            g.drawImage(this.sprites[this.frame], this.posX + this.frameOffsetX, this.posY, 33);
        } else if (this.lastDirection == GameConstants.dirRight) {
            g.drawImage(this.sprites[this.frame], this.posX - this.frameOffsetX, this.posY, 33);
        }

        if (this.state == GameConstants.stateSpecial) {
            g.setColor(0, 0, 255);
            if (this.lastDirection == GameConstants.dirLeft) {
                // Ticks up to 2 only record the line origin, 16 px left of posX and 35 px above
                // posY. The line and label appear from tick 3, using the ends set by
                // updateStrikeLine. targetY2 example: posX 100 and posY 300 give 265 - 168/3 =
                // 209.
                if (this.stateTimer <= 2) {
                    this.targetY2 = this.posY - 35 - 2 * (this.posX - 16) / 3;
                    this.lineStartX = this.posX - 16;
                    this.lineStartY = this.posY - 35;
                } else if (this.stateTimer != 3 && this.stateTimer != 8) {
                    g.drawImage(this.sprites[32], this.labelX, this.labelY, 20);
                    g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
                } else {
                    g.drawImage(this.sprites[31], this.labelX, this.labelY, 20);
                    g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
                }
            } else if (this.stateTimer <= 2) {
                this.targetY2 = this.posY - 35 + 2 * (this.posX + 16) / 3;
                this.lineStartX = this.posX + 16;
                this.lineStartY = this.posY - 35;
            } else if (this.stateTimer != 3 && this.stateTimer != 8) {
                g.drawImage(this.sprites[71], this.labelX, this.labelY, 20);
                g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
            } else {
                g.drawImage(this.sprites[70], this.labelX, this.labelY, 20);
                g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
            }
        }

        animation.draw(g);
        if (this.flashEffect != null) {
            this.flashEffect.draw(g);
        }

    }

    /**
     * Moves by speed and returns {scrollX, 0}. Near an edge (posX < 100 going dirLeft, posX >
     * screenWidth - 100 going dirRight), the move is undone and reported as scroll instead. When
     * blockedDirection equals dir, the fighter may walk on to 20 px from the edge first.
     * pathCounter records the pre-move x only when the fighter actually moved. Example: speed 4 at
     * posX 102 going dirLeft reaches 98, is put back to 102 and returns {4, 0}.
     */
    public int[] walk(int dir) {
        int[] scroll = new int[]{0, 0};
        this.direction = dir;
        if (dir == GameConstants.dirLeft) {
            this.move(-this.speed, 0);
            if (this.posX < 100) {
                if (this.blockedDirection != GameConstants.dirLeft) {
                    this.move(this.speed, 0);
                    scroll[0] = this.speed;
                } else if (this.posX < 20) {
                    this.move(this.speed, 0);
                    scroll[0] = this.speed;
                } else {
                    this.pathCounter = this.posX + this.speed;
                }
            } else {
                this.pathCounter = this.posX + this.speed;
            }
        } else if (dir == GameConstants.dirRight) {
            this.move(this.speed, 0);
            if (this.posX > this.screenWidth - 100) {
                if (this.blockedDirection != GameConstants.dirRight) {
                    this.move(-this.speed, 0);
                    scroll[0] = -this.speed;
                } else if (this.posX > this.screenWidth - 20) {
                    this.move(-this.speed, 0);
                    scroll[0] = -this.speed;
                } else {
                    this.pathCounter = this.posX - this.speed;
                }
            } else {
                this.pathCounter = this.posX - this.speed;
            }
        }

        return scroll;
    }

    /**
     * Each branch increments stateTimer before testing it, picks frame as base plus the state's
     * offset, and may end the state.
     */
    public void advanceAnimation() {
        // sprite index base: left-facing frames start at 39
        int base = 0;
        if (this.lastDirection == GameConstants.dirLeft) {
            base = 0;
        } else if (this.lastDirection == GameConstants.dirRight) {
            base = 39;
        }

        if (this.state == GameConstants.stateStand) {
            ++this.stateTimer;
            // The base+33 frame after stateDash shows on tick 1 only. Tick 2 folds back to 1, so
            // every later call lands on tick 2 and base+0.
            if (this.stateTimer == 1) {
                if (this.prevState == GameConstants.stateDash) {
                    this.frame = base + 33;
                    this.frameOffsetX = 0;
                } else {
                    this.frame = base + 0;
                    this.frameOffsetX = 0;
                }
            } else if (this.stateTimer == 2) {
                this.frame = base + 0;
            }

            if (this.stateTimer == 2) {
                this.stateTimer = 1;
            }
        } else if (this.state == GameConstants.stateWalk) {
            // Nine-tick loop of offsets 0–5, then 2–4. Resetting to 0 makes the next call tick 1
            // again.
            ++this.stateTimer;
            base += 25;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 2) {
                this.frame = base + 1;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 3) {
                this.frame = base + 2;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 4) {
                this.frame = base + 3;
                this.frameOffsetX = -2;
            } else if (this.stateTimer == 5) {
                this.frame = base + 4;
                this.frameOffsetX = -3;
            } else if (this.stateTimer == 6) {
                this.frame = base + 5;
                this.frameOffsetX = -3;
            } else if (this.stateTimer == 7) {
                this.frame = base + 2;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 8) {
                this.frame = base + 3;
                this.frameOffsetX = -2;
            } else if (this.stateTimer == 9) {
                this.frame = base + 4;
                this.frameOffsetX = -3;
            }

            if (this.stateTimer == 9) {
                this.stateTimer = 0;
            }
        } else if (this.state == GameConstants.stateDash) {
            // Resetting 7 to 1 repeats ticks 2–7, so base+0 shows only on entry.
            ++this.stateTimer;
            base += 13;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 3) {
                this.frame = base + 2;
                this.frameOffsetX = 0;
            } else if (this.stateTimer != 2 && this.stateTimer != 5) {
                if (this.stateTimer == 4) {
                    this.frame = base + 3;
                    this.frameOffsetX = -3;
                } else if (this.stateTimer == 6) {
                    this.frame = base + 5;
                    this.frameOffsetX = 0;
                } else if (this.stateTimer == 7) {
                    this.frame = base + 3;
                    this.frameOffsetX = -3;
                }
            } else {
                if (this.stateTimer == 2) {
                    this.frame = base + 1;
                    this.frameOffsetX = 0;
                } else {
                    this.frame = base + 4;
                    this.frameOffsetX = 0;
                }

                // On ticks 2 and 5 a flash plays only when posY > 283 and reset built the flash
                // frames.
                if (this.posY > 283 && this.flashEffect != null) {
                    if (this.lastDirection == GameConstants.dirLeft) {
                        this.flashEffect.setFrames(this.flashImagesFront);
                        this.flashEffect.start(3, this.posX + 10, this.posY - 8);
                        this.flashEffect.anchor = 36;
                    } else if (this.lastDirection == GameConstants.dirRight) {
                        this.flashEffect.setFrames(this.flashImagesBack);
                        this.flashEffect.start(3, this.posX - 10, this.posY - 8);
                        this.flashEffect.anchor = 40;
                    }
                }
            }

            if (this.stateTimer == 7) {
                this.stateTimer = 1;
            }
        } else if (this.state == GameConstants.stateAttack1) {
            ++this.stateTimer;
            // Ends on tick 6. The timer is tested before the frame, so tick 6 sets no frame. Tick
            // 2 plays the effect at posX ∓ 14 and 46 px up.
            if (this.stateTimer == 6) {
                this.setState(GameConstants.stateStand);
            }

            base += 3;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = -4;
            } else if (this.stateTimer == 2) {
                this.frame = base + 2;
                this.frameOffsetX = 3;
                if (this.lastDirection == GameConstants.dirLeft) {
                    animation.setFrames(this.effectFramesA);
                    animation.start(4, this.posX - 14, this.posY - 46);
                } else if (this.lastDirection == GameConstants.dirRight) {
                    animation.setFrames(this.effectFramesB);
                    animation.start(4, this.posX + 14, this.posY - 46);
                }
            } else if (this.stateTimer == 3) {
                this.frame = base + 2;
                this.frameOffsetX = 3;
            }
        } else if (this.state == GameConstants.stateAttack2) {
            ++this.stateTimer;
            if (this.stateTimer == 5) {
                this.setState(GameConstants.stateStand);
            }

            base += 6;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = -8;
            } else if (this.stateTimer == 2) {
                this.frame = base + 1;
                this.frameOffsetX = -10;
            } else if (this.stateTimer == 3) {
                this.frame = base + 2;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 4) {
                this.frame = base + 3;
                this.frameOffsetX = 0;
            }
        } else if (this.state == GameConstants.stateAttack3) {
            ++this.stateTimer;
            if (this.stateTimer == 6) {
                this.setState(GameConstants.stateStand);
            }

            base += 10;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = 2;
            } else if (this.stateTimer == 2) {
                this.frame = base + 1;
                this.frameOffsetX = -6;
                if (this.lastDirection == GameConstants.dirLeft) {
                    animation.setFrames(this.leftImages);
                    animation.start(4, this.posX - 24, this.posY - 60);
                } else if (this.lastDirection == GameConstants.dirRight) {
                    animation.setFrames(this.rightImages);
                    animation.start(4, this.posX + 24, this.posY - 60);
                }
            }
        } else if (this.state == GameConstants.stateStrike) {
            ++this.stateTimer;
            if (this.stateTimer == 6) {
                this.setState(GameConstants.stateStand);
            }

            base += 12;
            if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 2) {
                this.frame = base - 2;
                this.frameOffsetX = 0;
                if (this.lastDirection == GameConstants.dirLeft) {
                    animation.setFrames(this.upImages);
                    animation.start(4, this.posX - 24, this.posY - 50);
                } else if (this.lastDirection == GameConstants.dirRight) {
                    animation.setFrames(this.downImages);
                    animation.start(4, this.posX + 24, this.posY - 50);
                }
            }
        } else if (this.state == GameConstants.stateHurt) {
            // Hit reaction whose length comes from attackType: it ends on tick attackType + 1, so
            // 9, 7 or 3. Type 8 shakes posX by -1, +1, -1, +1 for no net move.
            ++this.stateTimer;
            ++base;
            if (this.attackType == 8) {
                // shake in place
                this.frame = base + 0;
                if (this.stateTimer == 1) {
                    --this.posX;
                } else if (this.stateTimer == 2) {
                    ++this.posX;
                } else if (this.stateTimer == 3) {
                    --this.posX;
                } else if (this.stateTimer == 4) {
                    ++this.posX;
                }
            } else if (this.attackType == 6) {
                this.frame = base + 1;
            } else if (this.stateTimer == 1) {
                this.frame = base + 0;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 2) {
                this.frame = base + 1;
                this.frameOffsetX = 0;
            }

            if (this.stateTimer > this.attackType) {
                // After stateFall or stateRise the fighter always returns to stateFall. Otherwise
                // type 6 goes on to stateDown and the others go to stateStand.
                if (this.prevState != GameConstants.stateFall && this.prevState != GameConstants.stateRise) {
                    if (this.attackType == 6) {
                        this.setState(GameConstants.stateDown);
                    } else {
                        this.setState(GameConstants.stateStand);
                    }
                } else {
                    this.setState(GameConstants.stateFall);
                }
            }
        } else if (this.state == GameConstants.stateDown) {
            // base+35 on tick 1, +36 on ticks 2–7, +37 from tick 8. Ticks 8–9 start the blink in
            // drawFighter, and tick 11 returns to stateStand with no target.
            ++this.stateTimer;
            if (this.stateTimer < 2) {
                base += 35;
            } else if (this.stateTimer < 8) {
                base += 36;
            } else if (this.stateTimer < 10) {
                base += 37;
                this.invulnerable = true;
            } else if (this.stateTimer < 12) {
                base += 37;
            }

            this.frame = base;
            if (this.stateTimer == 11) {
                this.direction = GameConstants.dirNone;
                this.setState(GameConstants.stateStand);
            }
        } else if (this.state == GameConstants.stateDead) {
            // Entered when health drops below 0; no tick here leaves it. Tick 3 jumps 20 px up.
            // Ticks 4–37 move 2 px per tick and rise 1 px, 68 px and 34 px in all; posX decreases
            // when hitSide is dirLeft. From tick 38 the pose holds.
            ++this.stateTimer;
            if (this.stateTimer == 1) {
                base += 0;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 2) {
                ++base;
            } else if (this.stateTimer == 3) {
                base += 34;
                this.posY -= 20;
            } else if (this.stateTimer < 38) {
                base += 34;
                this.frameOffsetX = 0;
                if (this.hitSide == GameConstants.dirLeft) {
                    this.posX -= 2;
                } else {
                    this.posX += 2;
                }

                --this.posY;
            } else if (this.stateTimer >= 38) {
                base += 34;
            }

            this.frame = base;
        } else if (this.state == GameConstants.stateSpecial) {
            // Ticks 4–7 keep the tick-3 frame, and tick 9 returns to stateStand. drawFighter and
            // updateStrikeLine key off the same ticks.
            ++this.stateTimer;
            base += 19;
            if (this.stateTimer <= 2) {
                this.frame = base;
                this.frameOffsetX = 0;
            } else if (this.stateTimer == 3 || this.stateTimer == 8) {
                this.frame = base + 1;
                this.frameOffsetX = 0;
            }

            if (this.stateTimer >= 9) {
                this.setState(GameConstants.stateStand);
            }
        } else if (this.state == GameConstants.stateRise) {
            // posY rises 30, 20, then 10 px on ticks 2–4, 60 in all. Tick 4 sets frame base+2 and
            // hands over to stateFall with goalX 0.
            ++this.stateTimer;
            base += 21;
            if (this.stateTimer == 1) {
                this.frame = base;
                this.frameOffsetX = 0;
            } else if (this.stateTimer > 1) {
                this.frame = base + 1;
                this.frameOffsetX = 0;
                this.posY -= 40 - (this.stateTimer - 1) * 10;
            }

            if (this.stateTimer == 4) {
                this.frame = base + 2;
                this.frameOffsetX = 0;
            }

            if (this.stateTimer >= 4) {
                this.setState(GameConstants.stateFall);
                this.goalX = 0;
            }
        } else if (this.state == GameConstants.stateFall) {
            ++this.stateTimer;
            // goalX 0 means the plain idle pose. Otherwise goalX is the frame offset, and posX
            // slides goalY per tick, decreasing when hitSide is dirLeft. pathCounter follows
            // posX every tick.
            if (this.goalX == 0) {
                base += 23;
                if (this.stateTimer == 1) {
                    this.frame = base;
                    this.frameOffsetX = 0;
                    this.pathCounter = this.posX;
                } else {
                    this.frame = base + 1;
                    this.frameOffsetX = 0;
                    this.pathCounter = this.posX;
                }
            } else {
                this.pathCounter = this.posX;
                this.frame = base + this.goalX;
                if (this.hitSide == GameConstants.dirLeft) {
                    this.posX -= this.goalY;
                } else {
                    this.posX += this.goalY;
                }
            }
        }

    }

    /**
     * Places the stateSpecial line end and label from stateTimer, starting at the lineStartX/Y that
     * drawFighter records up to tick 2. Ticks 2 and 7 use a short fixed offset, and tick 6 is
     * pinned at 60 across and 40 up. dirLeft example: tick 3 ends 45 left and 30 up, tick 4 ends
     * 108 left and 72 up. Facing dirRight, tick 3 ends 30 right and 20 up.
     */
    public void updateStrikeLine() {
        int endX;
        if (this.lastDirection == GameConstants.dirLeft) {
            if (this.stateTimer >= 2) {
                if (this.stateTimer != 2 && this.stateTimer != 7) {
                    endX = this.lineStartX - 45 * (this.stateTimer - 2) - (this.stateTimer - 3) * 18;
                    int endY = this.lineStartY - 30 * (this.stateTimer - 2) - (this.stateTimer - 3) * 12;
                    if (this.stateTimer == 6) {
                        endX = this.lineStartX - 60;
                        endY = this.lineStartY - 40;
                    }

                    this.labelX = endX - 12;
                    this.labelY = endY - 11;
                    this.lineEndX = endX;
                    this.lineEndY = endY;
                } else {
                    this.labelX = this.posX - 34 - 9;
                    this.labelY = this.posY - 44 - 6;
                    this.lineEndX = this.lineStartX - 9;
                    this.lineEndY = this.lineStartY - 6;
                }
            }
        } else if (this.stateTimer >= 2) {
            if (this.stateTimer != 2 && this.stateTimer != 7) {
                endX = this.lineStartX + 30 * (this.stateTimer - 2) + (this.stateTimer - 3) * 9;
                int endY = this.lineStartY - 20 * (this.stateTimer - 2) - (this.stateTimer - 3) * 6;
                if (this.stateTimer == 6) {
                    endX = this.lineStartX + 60;
                    endY = this.lineStartY - 40;
                }

                // Left-facing labels align by their right edge, hence the sprite width.
                this.labelX = endX + 12 - this.sprites[71].getWidth();
                this.labelY = endY - 11;
                this.lineEndX = endX;
                this.lineEndY = endY;
            } else {
                this.labelX = this.posX + 34 - this.sprites[70].getWidth() + 9;
                this.labelY = this.posY - 44 - 6;
                this.lineEndX = this.lineStartX + 9;
                this.lineEndY = this.lineStartY - 6;
            }
        }

    }

    /**
     * The hit effect plays at posX, posY - 35 in every case. Only health below 0 switches to
     * stateDead; exactly 0 still takes a normal hit. In stateFall or stateRise the hit sets a goal
     * and speed instead of entering stateHurt.
     */
    public void takeHit(int damage, int hitKind, int side, Image[] hitFrames) {
        animation.setFrames(hitFrames);
        animation.start(4, this.posX, this.posY - 35);
        this.health -= damage;
        this.hitSide = side;
        this.direction = GameConstants.dirNone;
        if (this.health < 0) {
            this.setState(GameConstants.stateDead);
        } else if (this.state != GameConstants.stateFall && this.state != GameConstants.stateRise) {
            GameUtils.playTrack(10);
            // attackType sets the stateHurt length: 8 for stateAttack4, 6 for stateAttack5, else 2.
            if (hitKind == GameConstants.stateAttack4) {
                this.attackType = 8;
            } else if (hitKind == GameConstants.stateAttack5) {
                this.attackType = 6;
                this.setSpeed(30, 0);
            } else {
                this.attackType = 2;
            }

            this.setState(GameConstants.stateHurt);
        } else {
            this.setGoal(38, 10);
            this.setSpeed(5, 0);
            GameUtils.playTrack(10);
        }

    }

    /**
     * Capped at 50, the value reset sets.
     */
    public void heal(int amount) {
        this.health += amount;
        if (this.health > 50) {
            this.health = 50;
        }

    }

    /**
     * Switches to stateSpecial unless the state is one of the listed codes. From stateAttack3 it
     * waits until tick 4.
     */
    public void special() {
        if (this.state != GameConstants.stateHurt && this.state != GameConstants.stateDown && this.state != GameConstants.stateDead && this.state != GameConstants.stateRise && this.state != GameConstants.stateFall) {
            if (this.state == GameConstants.stateAttack3) {
                if (this.stateTimer < 4) {
                    return;
                }

                this.setState(GameConstants.stateSpecial);
            } else {
                this.setState(GameConstants.stateSpecial);
            }
        }

    }

    /**
     * Ignored while in stateFall, stateHurt, stateDead or stateDown.
     */
    public void jump() {
        if (this.state != GameConstants.stateFall && this.state != GameConstants.stateHurt && this.state != GameConstants.stateDead && this.state != GameConstants.stateDown) {
            this.setState(GameConstants.stateRise);
        }

    }

    /**
     * goalX 0 makes stateFall show the plain idle frames rather than a slide.
     */
    public void startFalling() {
        if (this.state != GameConstants.stateRise && this.state != GameConstants.stateFall) {
            this.setState(GameConstants.stateFall);
            this.goalX = 0;
        }

    }

    /**
     * Chains stateAttack1 → stateAttack2 → stateAttack3 → stateStrike → stateAttack1. Each step is
     * accepted only inside its window: stateAttack1 ticks 3–5, stateAttack2 3–4, stateAttack3 and
     * stateStrike 4–5, since those states end on their own afterwards. Input outside the window is
     * dropped, and any other allowed state starts at stateAttack1.
     */
    public void attack() {
        if (this.state != GameConstants.stateFall && this.state != GameConstants.stateRise && this.state != GameConstants.stateHurt && this.state != GameConstants.stateDown && this.state != GameConstants.stateDead) {
            if (this.state == GameConstants.stateAttack1) {
                if (this.stateTimer < 3 || this.stateTimer > 5) {
                    return;
                }

                this.setState(GameConstants.stateAttack2);
            } else if (this.state == GameConstants.stateAttack2) {
                if (this.stateTimer < 3) {
                    return;
                }

                this.setState(GameConstants.stateAttack3);
            } else if (this.state == GameConstants.stateAttack3) {
                if (this.stateTimer < 4) {
                    return;
                }

                this.setState(GameConstants.stateStrike);
            } else if (this.state == GameConstants.stateStrike) {
                if (this.stateTimer < 4) {
                    return;
                }

                this.setState(GameConstants.stateAttack1);
            } else {
                this.setState(GameConstants.stateAttack1);
            }

        }
    }

    /**
     * speed is not clamped. At 0 walk stops moving, and below 0 it moves the opposite way.
     */
    public void slowDown(int amount) {
        this.speed -= amount;
    }
}
