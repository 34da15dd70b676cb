/*
 * Keeps a pool of particles that burst from a point, fade through four recoloured copies of a
 * spark image and a flame image, and scroll together. start seeds each particle and update moves
 * them and counts down duration. paint draws them at the shared offset, and setMotion can place
 * them along a line first. Only mode 2 moves and times the particles; in other modes the effect
 * stays active until stop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ParticleEffect {
	int offsetX;
	int offsetY;
	int speed;
	int wind;
	int radius;
	int spread;
	int phase;
	int level;
	boolean active;
	Particle[] particles;
	int mode;
	public int duration;
	int emitterSide;
	Image[] sparkImages;
	Image[] flameImages;
	int angle;

	public ParticleEffect(int mode, int count, int radius, int spread, Image sparkSource, Image flameSource, int extra,
			int phase, int level) {
		// One copy is made per level 160, 60, 30 and 0. A particle draws copy life/5, so life 2 to
		// 4 uses the first copy and 15 to 19 the last.
		sparkImages = new Image[] { GameUtils.recolorImage(sparkSource, 0xFFFFFF, 160, 0),
				GameUtils.recolorImage(sparkSource, 0xFFFFFF, 60, 0),
				GameUtils.recolorImage(sparkSource, 0xFFFFFF, 30, 0),
				GameUtils.recolorImage(sparkSource, 0xFFFFFF, 0, 0) };

		flameImages = new Image[] { GameUtils.recolorImage(flameSource, 0xFFFFFF, 160, 0),
				GameUtils.recolorImage(flameSource, 0xFFFFFF, 60, 0),
				GameUtils.recolorImage(flameSource, 0xFFFFFF, 30, 0),
				GameUtils.recolorImage(flameSource, 0xFFFFFF, 0, 0) };

		this.mode = mode;
		particles = new Particle[count];
		active = false;
		this.radius = radius;
		this.spread = spread;
		this.phase = phase;
		this.level = level;

		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}
	}

	public void update() {
		if (!active) {
			return;
		}

		// The result of advance is not read. Particles whose life has run out simply stop drawing.
		for (int i = 0; i < particles.length; i++) {
			if (mode == 2) {
				particles[i].advance();
			}
		}

		if (mode == 2) {
			// Mode 2: timed burst
			duration--;
			// The effect goes inactive after duration calls; start(20) gives 20 frames.
			if (duration <= 0) {
				active = false;
			}
		}
	}

	public void stop() {
		active = false;
	}

	public void release() {
		sparkImages = null;
		flameImages = null;
		particles = null;
	}

	public void paint(Graphics graphics) {
		if (!active) {
			return;
		}

		for (int i = 0; i < particles.length; i++) {
			particles[i].draw(graphics);
		}
	}

	public void shift(int dx, int dy) {
		offsetX += dx;
		offsetY += dy;
	}

	public void start(int duration) {
		active = true;

		if (mode == 2) {
			this.duration = duration;
		}

		for (int i = 0; i < particles.length; i++) {
			if (mode == 2) {
				// Each particle's life is drawn from roughly half the duration up to the whole, so
				// particles fade at different times.
				particles[i].life = GameUtils.randomInRange(this.duration / 2, this.duration + 1);
				particles[i].kind = GameUtils.randomInRange(1, 3);

				if (particles[i].kind <= 2) {
					// Launch speed is about radius. velX is up to half of radius and velY is the
					// upward remainder: radius 10 and velX 3 give velY = -integerSqrt(91), about
					// -9.
					particles[i].velX = GameUtils.randomBelow(radius) / 2;
					particles[i].velY = -GameUtils
							.integerSqrt(radius * radius - particles[i].velX * particles[i].velX);
				} else {
					particles[i].velY = GameUtils.randomInRange(-spread, 1);
					particles[i].velX = GameUtils.randomBelow(radius / 2);
				}
			}
		}

		// Offsets restart at 0, so shifts from an earlier burst do not carry over.
		offsetX = 0;
		offsetY = 0;
	}

	public void setParams(int radius, int spread) {
		this.radius = radius;
		this.spread = spread;
	}

	public void setMotion(int x1, int y1, int x2, int y2) {
		if (x1 == x2) {
			// Vertical line
			for (int i = 0; i < particles.length; i++) {
				particles[i].posX = x1;
				particles[i].posY = GameUtils.randomInRange(y1, y2 + 1);
			}
		} else if (y1 == y2) {
			// Horizontal line
			for (int i = 0; i < particles.length; i++) {
				particles[i].posX = GameUtils.randomInRange(x1, x2 + 1);
				particles[i].posY = y1;
			}
		} else {
			// Diagonal line - calculate equation
			int dx = x1 - x2;
			int dy = y1 - y2;
			// The line through both ends is solved for x at each chosen y, using integer division.
			// (0,0) to (10,20) gives intercept 0 and x 5 at y 10.
			int intercept = y1 - (y1 - y2) * x1 / (x1 - x2);

			for (int i = 0; i < particles.length; i++) {
				if (y1 <= y2) {
					particles[i].posY = GameUtils.randomInRange(y1, y2 + 1);
				} else {
					particles[i].posY = GameUtils.randomInRange(y2, y1 + 1);
				}
				particles[i].posX = (particles[i].posY - intercept) * dx / dy;
			}
		}
	}

	class Particle {
		int posX;
		int posY;
		int velX;
		int velY;
		int life;
		int kind;

		public Particle() {
			// Empty constructor
		}

		public boolean advance() {
			life--;

			if (life <= 0) {
				return false;
			}

			// At life 13, spark and flame particles turn back horizontally at 2 px per step and
			// slow to rising 1 px per step.
			if (life == 13 && kind <= 2) {
				if (velX > 0) {
					velX = -2;
				} else if (velX < 0) {
					velX = 2;
				}

				velY = -1;
			}

			posX += velX;
			posY += velY;
			return true;
		}

		public void draw(Graphics graphics) {
			// Lives of 0 and 1 are not drawn.
			if (life <= 1) {
				return;
			}

			if (kind == 2) {
				graphics.drawImage(flameImages[life / 5], posX + offsetX, posY + offsetY,
						Graphics.HCENTER | Graphics.TOP);
			} else if (kind == 1) {
				graphics.drawImage(sparkImages[life / 5], posX + offsetX, posY + offsetY,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
