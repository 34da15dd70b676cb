/*
 * Runs a pooled particle effect drawn through J2ME Graphics, with behaviour chosen by mode. Mode 1
 * scatters wandering particles over the area. Mode 2 drops particles in three lanes that scroll at
 * different rates. Mode 4 bursts particles from an origin for a set number of ticks. Particles
 * only move between the idle pool and the two active lists, and none are allocated after the
 * constructor. A caller runs start, then update once per tick and draw after it; scroll shifts the
 * lane offsets and, in mode 2, feeds particles into the strip it opens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EffectEmitter {
    /**
     * Horizontal offsets for lanes 1, 2 and 3. A particle's posX is stored relative to its lane
     * offset and added back when drawn, so changing an offset moves every particle in that lane at
     * once.
     */
    int posX1;
    int posX2;
    int posX3;
    int posY1;
    /**
     * Emission origin for mode 4, set by setOffset and shiftOffset.
     */
    int offsetX;
    int offsetY;
    /**
     * Width and height of the effect area. Spawn ranges use them, and mode 2 recycles a particle
     * once its posY passes maxY.
     */
    int maxX;
    int maxY;
    /**
     * Horizontal speed spread for mode 4. Its sign picks the side, so a negative value sends
     * particles toward smaller x.
     */
    int velVar;
    int posYvar;
    /**
     * Added to each particle's velocity every tick in modes other than 1 and 2. For example,
     * velChg_y 1 makes velY grow by one per tick.
     */
    int velChg_x;
    int velChg_y;
    /**
     * Gates update, draw and scroll. start sets it, stop clears it, and mode 4 clears it when cnt
     * drops below 0.
     */
    boolean flg;
    // pool_b is drawn while flg2 is set, pool_a otherwise; pool holds idle particles
    Vector pool_b;
    Vector pool_a;
    Vector pool;
    int mode;
    /**
     * Divisor from frame to image index. start sets it, and it must be nonzero before draw; frame
     * / figVel must also stay below the array length. With 1, frames 0..3 map straight onto a
     * four-image set.
     */
    int figVel;
    /**
     * Remaining ticks for mode 4, lowered once per update.
     */
    public int cnt;
    int initCnt;
    boolean flg2;
    Image[] gra1;
    Image[] gra2;
    Image[] gra3;
    int at;

    /**
     * Builds the image sets for the mode and fills pool with count idle particles. Mode 2 recolors
     * all three images directly, while the default branch builds a set only for each non-null
     * image.
     */
    public EffectEmitter(int mode, int count, int velVar, int posY, Image img1, Image img2, Image img3, int color, int velChgX, int velChgY, int anc) {
        this.mode = mode;
        if (this.mode == 1) {
            Image maskImage = GameUtils.tintImage(img1, color, 90, 0);
            Image maskImage2 = GameUtils.tintImage(img1, color, 60, 0);
            Image maskImage3 = GameUtils.tintImage(img1, color, 30, 0);
            Image maskImage4 = GameUtils.tintImage(img1, color, 0, 0);
            this.gra1 = new Image[]{maskImage, maskImage2, maskImage3, maskImage4};
        } else if (this.mode == 2) {
            Image maskImage11 = GameUtils.recolorImage(img1, color, 0, 0);
            Image maskImage12 = GameUtils.recolorImage(img2, color, 0, 0);
            Image maskImage13 = GameUtils.recolorImage(img3, color, 0, 0);
            // Mode 2 particles keep frame 0, so one image per lane is enough.
            this.gra1 = new Image[]{maskImage11};
            this.gra2 = new Image[]{maskImage12};
            this.gra3 = new Image[]{maskImage13};
        } else {
            if (img1 != null) {
                Image maskImage21 = GameUtils.recolorImage(img1, color, 160, 0);
                Image maskImage22 = GameUtils.recolorImage(img1, color, 60, 0);
                Image maskImage23 = GameUtils.recolorImage(img1, color, 30, 0);
                Image maskImage24 = GameUtils.recolorImage(img1, color, 0, 0);
                this.gra1 = new Image[]{maskImage21, maskImage22, maskImage23, maskImage24};
            }
            if (img2 != null) {
                Image maskImage21 = GameUtils.recolorImage(img2, color, 160, 0);
                Image maskImage22 = GameUtils.recolorImage(img2, color, 60, 0);
                Image maskImage23 = GameUtils.recolorImage(img2, color, 30, 0);
                Image maskImage24 = GameUtils.recolorImage(img2, color, 0, 0);
                this.gra2 = new Image[]{maskImage21, maskImage22, maskImage23, maskImage24};
            }
            if (img3 != null) {
                Image maskImage21 = GameUtils.recolorImage(img3, color, 160, 0);
                Image maskImage22 = GameUtils.recolorImage(img3, color, 60, 0);
                Image maskImage23 = GameUtils.recolorImage(img3, color, 30, 0);
                Image maskImage24 = GameUtils.recolorImage(img3, color, 0, 0);
                this.gra3 = new Image[]{maskImage21, maskImage22, maskImage23, maskImage24};
            }
        }
        // Anchor passed to every drawImage call.
        this.at = anc;
        flg = false;
        this.velVar = velVar;
        this.posYvar = posY;
        this.velChg_x = velChgX;
        this.velChg_y = velChgY;
        pool_b = new Vector();
        pool_a = new Vector();
        pool = new Vector();
        for (int i = 0; i < count; ++i) {
            EffectEmitter.Particle obj = new EffectEmitter.Particle();
            pool.addElement(obj);
        }
    }

    /**
     * start zeroes posX1 and posY1, so of the values set here only maxX and maxY survive a later
     * start.
     */
    public void setBounds(int posX1, int posY1, int maxX, int maxY) {
        this.posX1 = posX1;
        this.posY1 = posY1;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * One tick: emit for the mode, advance every active particle and return finished ones to pool,
     * then count down in mode 4. Emission comes first, so a new particle has already moved once by
     * the next draw.
     */
    public void update() {
        if (!flg) {
            return;
        }

        int i;
        Particle p;
        if (mode == 1) {
            i = 0;

            // emits every idle particle at once
            while (i < pool.size()) {
                // The ++i/--i pair holds i at 0, so the loop ends only when pool is empty.
                p = (Particle) pool.firstElement();
                // Subtracting posX1 makes the drawn x, posX + posX1, fall between 0 and maxX.
                p.posX = GameUtils.randomInRange(0, maxX) - posX1;
                p.posY = GameUtils.randomInRange(maxY, maxY + maxY);
                p.velX = GameUtils.randomBelow(2);
                p.velY = GameUtils.randomBelow(2);
                p.lane = 1;
                p.frame = 0;
                pool_a.addElement(p);
                pool.removeElementAt(0);
                ++i;
                --i;
            }
        } else if (mode == 2) {
            // This tick spawns only when the roll is 0. It then spawns up to two particles, each
            // only while pool is non-empty.
            if (GameUtils.randomInRange(0, 5) == 0) {
                i = 0;

                while (i < 2) {
                    if (pool.size() > 0) {
                        p = (Particle) pool.firstElement();
                        p.posY = GameUtils.randomInRange(10, 20);
                        // The roll picks the lane: 0–3 gives lane 1 in pool_b with velY 6, 4–7
                        // gives lane 2 with velY 4, and 8–9 gives lane 3 with velY 2. A roll
                        // outside 0–9 leaves the particle in pool, with only posY, velX and frame
                        // changed.
                        int roll = GameUtils.randomInRange(0, 10);
                        if (roll < 4) {
                            p.lane = 1;
                            p.velY = 6;
                            p.posX = GameUtils.randomInRange(0, maxX) - posX1;
                            pool_b.addElement(p);
                            pool.removeElementAt(0);
                        } else if (roll < 8) {
                            p.lane = 2;
                            p.velY = 4;
                            p.posX = GameUtils.randomInRange(0, maxX) - posX2;
                            pool_a.addElement(p);
                            pool.removeElementAt(0);
                        } else if (roll < 10) {
                            p.lane = 3;
                            p.velY = 2;
                            p.posX = GameUtils.randomInRange(0, maxX) - posX3;
                            pool_a.addElement(p);
                            pool.removeElementAt(0);
                        }

                        p.velX = 0;
                        p.frame = 0;
                    }

                    ++i;
                }
            }
        } else if (mode == 4) {
            // Re-emits every idle particle at the origin on each tick, so finished particles come
            // back at once while the burst runs.
            i = 0;

            while (i < pool.size()) {
                p = (Particle) pool.firstElement();
                p.posX = offsetX;
                p.posY = offsetY;
                // frame is both the image index and the remaining life: advance lowers it each
                // tick and drops the particle when it goes below 0.
                p.frame = GameUtils.randomInRange(1, 4);
                p.lane = GameUtils.randomInRange(1, 4);
                p.velY = GameUtils.randomInRange(0, 4);
                // The side follows the sign of velVar, as in start().
                if (velVar > 0) {
                    p.velX = GameUtils.randomInRange(1, velVar);
                } else {
                    p.velX = GameUtils.randomInRange(velVar, 0);
                }

                pool_a.addElement(p);
                pool.removeElementAt(0);
                ++i;
                --i;
            }
        }

        // Removing at i shifts the next element into slot i, and --i keeps the loop from skipping
        // it.
        for (i = 0; i < pool_a.size(); ++i) {
            p = (Particle) pool_a.elementAt(i);
            if (!p.advance()) {
                pool.addElement(p);
                pool_a.removeElementAt(i);
                --i;
            }
        }

        // Same recycling for pool_b, which only mode 2 fills.
        for (i = 0; i < pool_b.size(); ++i) {
            p = (Particle) pool_b.elementAt(i);
            if (!p.advance()) {
                pool.addElement(p);
                pool_b.removeElementAt(i);
                --i;
            }
        }

        // Example: start(3, ...) sets cnt to 3. Updates one to three leave 2, 1 and 0, and the
        // fourth reaches -1, stops the effect and returns pool_a to pool; pool_b stays as it is.
        if (mode == 4) {
            --cnt;
            if (cnt < 0) {
                flg = false;
                i = 0;

                while (i < pool_a.size()) {
                    p = (Particle) pool_a.elementAt(i);
                    pool.addElement(p);
                    pool_a.removeElementAt(i);
                    ++i;
                    --i;
                }
            }
        }

    }

    /**
     * Particles keep their lists and positions, so setting flg again resumes from the same state.
     */
    public void stop() {
        flg = false;
    }

    /**
     * Drops the image arrays and hands all three lists to GameUtils.clearVector. draw indexes
     * those arrays, so no particle may be drawn after this.
     */
    public void release() {
        this.gra1 = null;
        this.gra2 = null;
        this.gra3 = null;
        GameUtils.clearVector(pool_a);
        GameUtils.clearVector(pool_b);
        GameUtils.clearVector(pool);
    }

    /**
     * Only one list is rendered per call. In mode 2 this means lane 1 shows only while flg2 is
     * set, and lanes 2 and 3 only while it is clear.
     */
    public void draw(Graphics g) {
        if (!flg) {
            return;
        }

        int i;
        if (flg2) {
            for (i = 0; i < pool_b.size(); ++i) {
                ((EffectEmitter.Particle) pool_b.elementAt(i)).draw(g);
            }
        } else {
            for (i = 0; i < pool_a.size(); ++i) {
                ((EffectEmitter.Particle) pool_a.elementAt(i)).draw(g);
            }
        }

    }

    public void scroll(int dx) {
        if (flg) {
            // Adding -1 or +1 before dividing rounds 2*dx/3 to the nearest integer both ways,
            // since Java division truncates toward zero. For example, dx 4 gives 9/3 = 3, dx -4
            // gives -9/3 = -3, and dx 2 gives 5/3 = 1. posX1 moves by dx, and posX3 by dx/2
            // truncated.
            if (dx < 0) {
                posX2 += (dx * 2 - 1) / 3;
            } else {
                posX2 += (dx * 2 + 1) / 3;
            }

            posX1 += dx;
            posX3 += dx / 2;
            if (mode == 2) {
                if (GameUtils.randomInRange(0, 5) == 0) {
                    for (int n = 0; n < 2; ++n) {
                        if (pool.size() > 0) {
                            EffectEmitter.Particle p = (EffectEmitter.Particle) pool.firstElement();
                            // Unlike update, particles start at posY 20..maxY, and their screen x
                            // is drawn from the strip the scroll just opened: 0..dx when dx > 0,
                            // maxX+dx..maxX otherwise. It is then made relative to the lane
                            // offset, using the same width for every lane.
                            p.posY = GameUtils.randomInRange(20, maxY);
                            int roll = GameUtils.randomInRange(0, 10);
                            if (roll < 4) {
                                p.lane = 1;
                                p.velY = 6;
                                if (dx > 0) {
                                    p.posX = GameUtils.randomInRange(0, dx) - posX1;
                                } else {
                                    p.posX = GameUtils.randomInRange(maxX + dx, maxX) - posX1;
                                }

                                pool_b.addElement(p);
                                pool.removeElementAt(0);
                            } else if (roll < 8) {
                                p.lane = 2;
                                p.velY = 4;
                                if (dx > 0) {
                                    p.posX = GameUtils.randomInRange(0, dx) - posX2;
                                } else {
                                    p.posX = GameUtils.randomInRange(maxX + dx, maxX) - posX2;
                                }

                                pool_a.addElement(p);
                                pool.removeElementAt(0);
                            } else if (roll < 10) {
                                p.lane = 3;
                                p.velY = 2;
                                if (dx > 0) {
                                    p.posX = GameUtils.randomInRange(0, dx) - posX3;
                                } else {
                                    p.posX = GameUtils.randomInRange(maxX + dx, maxX) - posX3;
                                }

                                pool_a.addElement(p);
                                pool.removeElementAt(0);
                            }

                            p.velX = 0;
                            p.frame = 0;
                        }
                    }
                }
            }

        }
    }

    /**
     * Arms the effect. count and spread matter only in mode 4, where the whole pool goes out at
     * once as the first burst. frameDivisor becomes figVel, which draw divides by.
     */
    public void start(int count, int spread, int frameDivisor) {
        this.figVel = frameDivisor;
        flg = true;
        flg2 = false;
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 4) {
                    this.cnt = count;
                    this.velVar = spread;

                    EffectEmitter.Particle p;
                    // --i after each removal cancels the loop's ++i, holding i at 0 until pool is
                    // drained.
                    for (int i = 0; i < pool.size(); ++i) {
                        p = (EffectEmitter.Particle) pool.firstElement();
                        p.posX = offsetX;
                        p.posY = offsetY;
                        p.frame = GameUtils.randomInRange(0, 5);
                        p.lane = GameUtils.randomInRange(1, 4);
                        p.velY = GameUtils.randomBelow(4);
                        if (spread > 0) {
                            p.velX = GameUtils.randomInRange(0, velVar);
                        } else {
                            p.velX = GameUtils.randomInRange(velVar, 0);
                        }

                        pool_a.addElement(p);
                        pool.removeElementAt(0);
                        --i;
                    }
                }
            }
        }

        // Reset for every mode, so lane 1 and mode 4 positions start unshifted, while posX2 and
        // posX3 keep their values.
        this.posX1 = 0;
        this.posY1 = 0;
    }

    /**
     * Mode 4 particles are drawn at posX plus posX1, so this origin moves with scrolling.
     */
    public void setOffset(int ofx, int ofy) {
        this.offsetX = ofx;
        this.offsetY = ofy;
    }

    /**
     * Moves the origin without touching particles already emitted.
     */
    public void shiftOffset(int dx, int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    /**
     * One pooled particle. posX is relative to a lane offset and posY is absolute; lane 1..3 picks
     * gra1, gra2 or gra3, and frame picks the image through figVel.
     */
    class Particle {
        int posX;
        int posY;
        int frame;
        int velX;
        int velY;
        int lane;

        public Particle() {
        }

        /**
         * Moves the particle one tick, or returns false without moving it when it should go back
         * to pool. Mode 1 keeps it while within 20 px of the area sideways and posY is 0..200.
         * Mode 2 keeps it while posY is at most maxY, and other modes count frame down.
         */
        public boolean advance() {
            int roll;
            if (EffectEmitter.this.mode == 1) {
                if (this.posX + EffectEmitter.this.posX1 >= -20 && this.posX + EffectEmitter.this.posX1 <= EffectEmitter.this.maxX + 20 && this.posY >= 0 && this.posY <= 200) {
                    // Random walk: roll 0 lowers frame and roll 1 raises it, each clamped to 0..3.
                    // Roll 2 picks a new velocity, and any other roll changes nothing before the
                    // move.
                    roll = GameUtils.randomInRange(0, 4);
                    if (roll == 0) {
                        --this.frame;
                        if (this.frame < 0) {
                            ++this.frame;
                        }
                    } else if (roll == 1) {
                        ++this.frame;
                        if (this.frame > 3) {
                            --this.frame;
                        }
                    } else if (roll == 2) {
                        this.velX = GameUtils.randomBelow(3);
                        this.velY = GameUtils.randomBelow(3);
                    }
                } else {
                    return false;
                }
            } else if (EffectEmitter.this.mode == 2) {
                if (this.posY > EffectEmitter.this.maxY) {
                    return false;
                }
            } else {
                // Example with frame 2, velY 0 and velChg_y 1: the first call gives frame 1 and
                // posY +1, and the second gives frame 0 and posY +2 more. The third reaches -1 and
                // returns false.
                --this.frame;
                if (this.frame < 0) {
                    return false;
                }

                this.velX += EffectEmitter.this.velChg_x;
                this.velY += EffectEmitter.this.velChg_y;
            }

            this.posX += this.velX;
            this.posY += this.velY;
            return true;
        }

        public void draw(Graphics g) {
            // A negative frame would give an invalid image index, so the particle is skipped.
            if (this.frame < 0) {
                return;
            }

            // Only mode 2 draws each lane against its own offset. Other modes always add posX1 and
            // use lane only to pick the image set.
            if (EffectEmitter.this.mode == 2) {
                if (this.lane == 3) {
                    g.drawImage(EffectEmitter.this.gra3[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX3, this.posY, EffectEmitter.this.at);
                } else if (this.lane == 2) {
                    g.drawImage(EffectEmitter.this.gra2[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX2, this.posY, EffectEmitter.this.at);
                } else if (this.lane == 1) {
                    g.drawImage(EffectEmitter.this.gra1[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX1, this.posY, EffectEmitter.this.at);
                }
            } else if (this.lane == 3) {
                g.drawImage(EffectEmitter.this.gra3[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX1, this.posY, EffectEmitter.this.at);
            } else if (this.lane == 2) {
                g.drawImage(EffectEmitter.this.gra2[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX1, this.posY, EffectEmitter.this.at);
            } else if (this.lane == 1) {
                g.drawImage(EffectEmitter.this.gra1[this.frame / EffectEmitter.this.figVel], this.posX + EffectEmitter.this.posX1, this.posY, EffectEmitter.this.at);
            }

        }
    }
}
