/*
 * Runs the game's screen as a state machine. A thread started from the constructor loops forever:
 * it advances the current state, requests a repaint, then sleeps out the rest of frameDelay
 * milliseconds. paint hands off to drawState, which draws each state and also moves some states on
 * at set tick counts. keyPressed and keyReleased change state, set shared GameConstants flags and
 * steer the hero. Slow asset loads run on a StateLoader thread, which picks its work from state
 * when it starts and reports back through loaded or state 13.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	MenuScreen screen;
	mainMidlet midlet;
	int screenWidth;
	int screenHeight;
	/**
	 * Starts at 10, the splash and title. The other values used are -10 loading, 8 and 9 menu
	 * animations, 11 menu, 12 play, 13 a one-frame step into play and 14 the final picture.
	 */
	int state = 10;
	int missionIndex;
	long lastFrameTime;
	/**
	 * Static so StateLoader can raise it from 40 to 90 once the title assets are in.
	 */
	static long frameDelay;
	long frameEnd;
	Image buffer;
	/**
	 * Frame counter. run wraps it and drawState reads it; both run and drawState reset it to
	 * restart an animation.
	 */
	int tick;
	int maxUnlocked;
	GameLevel level;
	Image logoGame;
	Image logoGameAlt;
	Image logo0;
	Image logo1;
	Image menuImage;
	/**
	 * Set by StateLoader once the menu, hud and level exist; until then the title ignores the
	 * select key.
	 */
	boolean loaded;
	boolean loadStarted;
	/**
	 * Set by the select key on the level list and consumed by run in state 11.
	 */
	boolean startRequested;
	SparkEmitter menuSprites;
	OrbitEmitter hud;
	Image[] logoFrames;
	Image[] titleFrames;
	Image loadingImage;

	public GameCanvas(mainMidlet midlet) {
		this.midlet = midlet;
		screenWidth = 240;
		screenHeight = 320;
		frameDelay = 40L;
		tick = 0;
		super.setFullScreenMode(true);

		// A failed load skips the images after it, leaving them null.
		try {
			logoGame = Image.createImage("/Game_Logo1.png");
			logoGameAlt = Image.createImage("/Game_Logo0.png");
			logo0 = Image.createImage("/logo0.png");
			logo1 = Image.createImage("/logo1.png");
			menuImage = Image.createImage("/Menu_13.png");
		} catch (Exception localException) {
			// Ignore image loading errors
		}

		buffer = Image.createImage(screenWidth, screenHeight);
		// The loop starts last, so its thread finds the images and buffer already set.
		startThread();
	}

	public void startThread() {
		new Thread(this).start();
	}

	protected synchronized void paint(Graphics graphics) {
		drawState(graphics);
	}

	public void run() {
		while (true) {
			lastFrameTime = System.currentTimeMillis();

			// The test uses the value before the increment, so tick reaches 101 and then reads 0
			// on the next frame.
			if (tick++ > 100) {
				tick = 0;
			}

			switch (state) {
			// State 8 falls through into 9, so in state 8 the sparks advance twice per frame.
			case 8:
				menuSprites.update();
			case 9:
				menuSprites.update();
				hud.update();
				break;

			case 11:
				hud.update();

				// The mission is selectedLevel plus one. state must be -10 before the loader
				// starts, because the loader picks its work from it. The menu and level images are
				// freed and gc is asked to run first.
				if (startRequested) {
					startRequested = false;
					tick = 0;
					missionIndex = screen.selectedLevel + 1;
					loadingImage = GameUtils.loadPng("mis" + missionIndex);
					state = -10;
					releaseMenuImages();
					level.release();

					System.gc();
					new StateLoader(this).start();
				}
				break;

			case 12:
				// Only gameState 0 reads the held direction keys. Other values wait for the
				// continue or menu flags raised by keyPressed.
				if (level.gameState == 0) {
					updateControls();
				} else if (GameConstants.continueRequested) {
					// A lost stage restarts in place and reloads only its backdrop. A won stage
					// moves on to the next mission.
					if (level.gameOver) {
						level.restartStage();
						level.unloadImages();
						loadBackImages();
					} else {
						missionIndex++;

						// After mission 4 the final picture (state 14) is shown instead of a load.
						if (missionIndex > 4) {
							loadingImage = GameUtils.loadPng("final");
							tick = 0;
							state = 14;
							level.release();
						} else {
							// Stored progress entry 0 only grows. For example, with 2 stored and
							// mission 3 reached, 3 is saved.
							if (screen.store.getProgress()[0] < missionIndex) {
								screen.store.saveProgress(missionIndex, maxUnlocked, screen.soundOff);
							}

							loadingImage = GameUtils.loadPng("mis" + missionIndex);
							tick = 0;
							state = -10;
							level.release();
							new StateLoader(this).start();
						}
					}

					GameConstants.continueRequested = false;
				} else if (GameConstants.menuRequested) {
					// Leaving to the menu after a win still unlocks the next mission, up to
					// mission 4.
					if (!level.gameOver) {
						int[] progress = screen.store.getProgress();

						if (missionIndex + 1 <= 4) {
							if (progress[0] < missionIndex + 1) {
								screen.store.saveProgress(missionIndex + 1, maxUnlocked, screen.soundOff);
							}
						}
					}

					level.release();
					// Same return path as state 14: a fresh MenuScreen and images, then the state
					// 8 animation from tick 0.
					hud.start();
					tick = 0;
					screen = new MenuScreen(screenWidth, screenHeight);
					loadTitleImages();
					loadMenuImages();
					state = 8;
					GameConstants.menuRequested = false;
				}

				level.tick();
				break;

			case 13:
				// The loader sets 13 from its own thread, and the loop turns it into play one
				// frame later.
				state = 12;
			}

			repaint();
			frameEnd = System.currentTimeMillis();

			// Only the remainder is slept. With frameDelay 90 and 30 ms of work it sleeps 60 ms; a
			// frame that overran does not sleep.
			if (frameEnd - lastFrameTime < frameDelay) {
				try {
					Thread.sleep((int) (frameDelay - (frameEnd - lastFrameTime)));
				} catch (InterruptedException localInterruptedException) {
				}
			}
		}
	}

	/**
	 * leftHeld is held while '4' or -3 is down, and rightHeld while '6' or -4 is down. Both are set
	 * in keyPressed and cleared in keyReleased, and here they steer the hero.
	 */
	public void updateControls() {
		if (state == 12) {
			if (GameConstants.leftHeld) {
				if (level.hero.state != GameConstants.stateHurt) {
					// While hurt the hero never turns. While falling it turns only once goalX is
					// 0.
					if (level.hero.state != GameConstants.stateFall || level.hero.goalX == 0) {
						level.hero.direction = GameConstants.dirLeft;
					}
				}
			} else if (GameConstants.rightHeld) {
				if (level.hero.state != GameConstants.stateHurt) {
					if (level.hero.state != GameConstants.stateFall || level.hero.goalX == 0) {
						level.hero.direction = GameConstants.dirRight;
					}
				}
			}
		}
	}

	protected void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			if (state == 12) { // In gameplay
				// Any gameState but 1 pauses into the menu in mode 6, which the select key later
				// treats as resume. In gameState 1 the same key asks run to leave to the menu.
				if (level.gameState != 1) {
					state = 11;
					level.unloadImages();
					loadMenuImages();
					screen.setMode(6);
				} else if (level.gameState == 1) {
					GameConstants.menuRequested = true;
				}
			} else if (state == 11) { // In menu
				screen.screen = 0;
			}
			break;

		case -6:
			if (state == 12 && level.gameState == 1) {
				// Only a flag is raised here; run in state 12 acts on it next frame.
				GameConstants.continueRequested = true;
			}
			break;

		case -5:
		case 53: // '5' key
			if (state == 11) {
				if (screen.screen == 0) {
					int nextState = screen.enterState();

					// enterState returns 7 to quit and 1 to play. Mode 6 marks a paused game, so 1
					// resumes the current level instead of loading mission 1.
					if (nextState == 7) { // Exit
						GameUtils.releasePlayers();
						screen.saveSettings();
						midlet.quit();
					} else if (nextState == 1 && screen.mode == 6) { // Resume
						releaseMenuImages();
						loadBackImages();
						state = 12;
					} else if (nextState == 1) { // Start new game
						releaseMenuImages();
						tick = 0;
						state = -10;
						loadingImage = GameUtils.loadPng("mis1");
						System.gc();
						missionIndex = 1;
						new StateLoader(this).start();
					}
				} else if (screen.screen == 3) { // Level select
					// With no levels listed, the request is cleared rather than set.
					if (screen.levelCount == 0) {
						startRequested = false;
					} else {
						startRequested = true;
					}
				}
			} else if (state == 12) { // In gameplay
				if (level.gameState == 0) {
					// The attack faces a held direction key if there is one; otherwise it keeps
					// lastDirection.
					if (GameConstants.leftHeld) {
						level.hero.lastDirection = GameConstants.dirLeft;
					} else if (GameConstants.rightHeld) {
						level.hero.lastDirection = GameConstants.dirRight;
					}
					level.hero.attack();
				} else if (level.gameState == -1 && level.tutorialStepDone) {
					// The attack only counts during frameCounter 20..23 of the win sequence.
					if (level.frameCounter >= 20 && level.frameCounter <= 23) {
						level.hero.attack();
						level.tutorialStepDone = false;
					}
				}
			} else if (state == 10 && loaded) { // In title screen
				tick = 0;
				state = 9;
				GameUtils.switchTrack(1);
				menuSprites.setArea(0, 56, screenWidth, 208);
				menuSprites.start(20, 0, 4, 0, 2);
			}
			break;

		case -4:
		case 54: // '6' key
			if (state == 11) {
				screen.handleKey(GameConstants.dirRight);
			}
			// The held flag is set in every state, not only during play.
			GameConstants.rightHeld = true;
			break;

		case -3:
		case 52: // '4' key
			if (state == 11) {
				screen.handleKey(GameConstants.dirLeft);
			}
			GameConstants.leftHeld = true;
			break;

		case -2:
		case 56: // '8' key
			if (state == 11) {
				// From entry 0 the move is sent twice unless level.gameState is -2.
				if (level.gameState != -2 && screen.menuIndex == 0) {
					screen.handleKey(GameConstants.dirDown);
				}
				screen.handleKey(GameConstants.dirDown);
			}
			// isLoaded is raised while this key is down and cleared in keyReleased.
			GameConstants.isLoaded = true;
			break;

		case -1:
		case 50: // '2' key
			if (state == 11) {
				// From entry 2 the move is sent twice, except on screen 3 or when level.gameState is
				// -2.
				if (level.gameState != -2 && screen.menuIndex == 2 && screen.screen != 3) {
					screen.handleKey(GameConstants.dirUp);
				}
				screen.handleKey(GameConstants.dirUp);
			} else if (state == 12 && level.gameState == 0) {
				level.hero.jump();
			}
			GameConstants.isGameOver = true;
			break;

		case 49: // '1' key
			// Keys 1 and 3 set direction after the jump. keyReleased has no case for them, so that
			// direction stays until another key changes it.
			if (state == 12 && level.gameState == 0) {
				level.hero.jump();
				level.hero.direction = GameConstants.dirLeft;
			}
			break;

		case 51: // '3' key
			if (state == 12 && level.gameState == 0) {
				level.hero.jump();
				level.hero.direction = GameConstants.dirRight;
			}
			break;

		case 57: // '9' key
			if (state == 12) { // In gameplay
				if (level.gameState == 0) {
					level.hero.special();
				} else if (level.gameState == -1 && level.tutorialStepDone) {
					// The special needs frameCounter to be exactly 34.
					if (level.frameCounter == 34) {
						level.hero.special();
						level.tutorialStepDone = false;
					}
				}
			}
			break;

		default:
			// Other keys ignored
		}
	}

	protected void keyReleased(int keyCode) {
		switch (keyCode) {
		case -4:
		case 54: // '6' key
			GameConstants.rightHeld = false;
			// level stays null until the title load finishes, so a release before then only clears
			// the flag.
			if (level != null && level.hero != null) {
				level.hero.direction = GameConstants.dirNone;
			}
			break;

		case -3:
		case 52: // '4' key
			GameConstants.leftHeld = false;
			if (level != null && level.hero != null) {
				level.hero.direction = GameConstants.dirNone;
			}
			break;

		case -2:
		case 56: // '8' key
			GameConstants.isLoaded = false;
			break;

		case -1:
		case 50: // '2' key
			GameConstants.isGameOver = false;
			break;

		case 57: // '9' key
			GameConstants.isRunning = false;
			break;

		default:
			// Other keys ignored
		}
	}

	public void refresh() {
		onRefresh();
	}

	public void onRefresh() {
	}

	protected void hideNotify() {
		// Together the tests match only state 12: a game in play is paused into the menu (mode 6).
		// Music stops in every state.
		if (state != 11 && state == 12) {
			state = 11;
			level.unloadImages();
			loadMenuImages();
			screen.setMode(6);
		}

		GameUtils.stopCurrentTrack();
	}

	protected void showNotify() {
		if (state == 11) {
			// Menu screen shown
		}

	}

	private void drawState(Graphics graphics) {
		switch (state) {
		// Loading screen: the mission picture shows for ticks 0 to 9 and is dropped at tick 10.
		case -10:
			if (tick < 10) {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(loadingImage, screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (tick == 10) {
				loadingImage = null;
			}

			graphics.setColor(255, 255, 255);
			graphics.drawString("loading", 20, 196, Graphics.TOP | Graphics.LEFT);
			// The bar grows 2 px per tick from x 20. Once barEnd passes 200 (tick 91 gives 202),
			// tick is stepped back, so the bar holds there until the loader sets state 13.
			int barEnd = 20 + tick * 2;

			if (barEnd > screenWidth - 40) {
				tick--;
			}

			graphics.setColor(80, 0, 0);
			graphics.drawLine(20, 215, barEnd, 215);
			graphics.drawLine(20, 217, barEnd, 217);
			graphics.setColor(255, 0, 0);
			graphics.drawLine(19, 216, barEnd + 1, 216);
			break;

		// Menu return animation: the logo drops in and bounces, then the centre circle shrinks and
		// sparks rise. At tick 46 the title state is entered at tick 50.
		case 8:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, 78);

			if (tick <= 6) {
				if (tick == 1) {
					hud.setRadius(25);
				}

				// slide = -320 + 5·tick², giving -315 at tick 1 and -140 at tick 6.
				int slide = -screenHeight + 5 * tick * tick;
				hud.setCenter(screenWidth / 2 - 2, slide + 105 + 56);
				graphics.drawImage(logoFrames[1], screenWidth / 2, slide + 56, Graphics.HCENTER | Graphics.TOP);
				graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, slide + 109 + 56,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (tick < 9) {
				// Tick 7 gives -35 and tick 8 gives 0.
				int slide = -(40 * tick - 5 * tick * tick);
				hud.setCenter(screenWidth / 2 - 2, slide + 105 + 56);
				graphics.drawImage(logoFrames[1], screenWidth / 2, slide + 56, Graphics.HCENTER | Graphics.TOP);
				graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, slide + 109 + 56,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (tick < 11) {
				// A small bounce: tick 9 gives -5 and tick 10 gives 0 again.
				int slide = -(10 * (tick - 8) - 5 * (tick - 8) * (tick - 8));
				hud.setCenter(screenWidth / 2 - 2, slide + 105 + 56);
				graphics.drawImage(logoFrames[1], screenWidth / 2, slide + 56, Graphics.HCENTER | Graphics.TOP);
				graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, slide + 109 + 56,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (tick < 18) {
				hud.setCenter(screenWidth / 2 - 2, 161);
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
				graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, 165, Graphics.HCENTER | Graphics.VCENTER);
			} else if (tick < 38) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);

				if (tick < 37) {
					int step = tick - 18;
					// Size shrinks 2 px per tick, from 36 at tick 18 to 0 at tick 36. x and y move
					// 1 px per tick, so the centre stays at (screenWidth/2 - 2, 166).
					int size = 36 - step * 2;
					graphics.fillArc(screenWidth / 2 - 20 + step, 92 + step + 56, size, size, 0, 360);

					// Below 6 px the orbit radius is pinned to 1 instead of size/2 + 4.
					if (size < 6) {
						hud.setRadius(1);
					} else {
						hud.setRadius(size / 2 + 4);
					}

					hud.setCenter(screenWidth / 2 - 1, 162);
				}

				if (tick == 37) {
					hud.stop();
				}
			} else if (tick == 38) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
				menuSprites.setArea(0, screenHeight - 100 - 56, screenWidth, screenHeight + 50 - 56);
				menuSprites.start(20, 0, -20, 0, 0);
			} else if (tick > 38 && tick < 41) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
			} else if (tick == 41) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
				// Vertical acceleration stops and every spark gets vy -2, a constant rise.
				menuSprites.accelY = 0;

				for (int i = 0; i < menuSprites.sparks.length; i++) {
					menuSprites.sparks[i].vy = -2;
				}
			} else if (tick > 41 && tick < 46) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
			} else if (tick == 46) {
				graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
				menuImage = GameUtils.loadPng("Menu_13");
				// Entering at tick 50 is already past the tick > 40 test, so the title screen
				// shows at once.
				state = 10;
				tick = 50;
			}

			hud.render(graphics);
			menuSprites.render(graphics);
			break;

		// Intro from title to menu: sparks for ticks 0 to 19, then a growing circle. At tick 34
		// the menu takes over and the title-only images are dropped.
		case 9:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);

			if (tick < 20) {
				menuSprites.render(graphics);
			} else if (tick >= 20 && tick <= 33) {
				if (tick == 22) {
					hud.start();
					GameUtils.switchTrack(2);
				}

				int step = tick - 20;
				// Diameter runs from 10 at tick 20 to 36 at tick 33. Position shifts by step, so
				// the centre stays at (screenWidth/2 - 1, 166).
				int diameter = 10 + step * 2;
				graphics.fillArc(screenWidth / 2 - 6 - step, 105 - step + 56, diameter, diameter, 0, 360);
				hud.setRadius(diameter / 2 + 4);
				hud.setCenter(screenWidth / 2 - 1, 162);
			} else if (tick == 34) {
				hud.setRadius(25);
				hud.setCenter(screenWidth / 2 - 2, 161);
				graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, 165, Graphics.HCENTER | Graphics.VCENTER);
				state = 11;
				screen.screen = 0;
				menuSprites.clear();
				menuSprites = null;
				titleFrames = null;
				logoGame = null;
				logoGameAlt = null;
				logo0 = null;
				logo1 = null;
				menuImage = null;
			}

			hud.render(graphics);
			break;

		case 10:
			// Title after loading: the prompt is hidden when tick is a multiple of 6. tick goes
			// back to 54 once past 60, so it blinks off on 54 and 60.
			if (tick > 40 && loaded) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(logoFrames[1], screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
				graphics.drawImage(titleFrames[0], 0, -10, Graphics.TOP | Graphics.LEFT);

				if (tick % 6 != 0) {
					graphics.drawImage(menuImage, screenWidth / 2 - menuImage.getWidth() / 2, screenHeight - 50,
							Graphics.TOP | Graphics.LEFT);
				}

				if (tick > 60) {
					tick = 54;
				}
			} else {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				// Splash: logo0 for ticks 0 to 10. Then logoGameAlt under stripes 20 - tick px
				// tall, every 10 px: 9 px at tick 11, none at tick 20. After tick 30 logoGame
				// shows until loading ends.
				if (tick <= 10) {
					graphics.drawImage(logo0, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				} else if (tick <= 20) {
					graphics.drawImage(logoGameAlt, screenWidth / 2, screenHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);
					int rows = screenHeight / 10;

					for (int i = 0; i < rows; i++) {
						graphics.fillRect(0, 10 * i, screenWidth, 20 - tick);
					}

					// If loading outlasts the wrap at 101, the splash replays from logo0, and
					// loadStarted keeps it from starting a second load.
					if (tick == 20 && !loadStarted) {
						// The title asset load starts once, as the wipe ends. loaded stays false
						// until it finishes, which keeps this branch on screen.
						loadStarted = true;
						new StateLoader(this).start();
					}
				} else if (tick <= 30) {
					graphics.drawImage(logoGameAlt, screenWidth / 2, screenHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				} else if (tick > 30) {
					graphics.drawImage(logoGame, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;

		// Needs the menu images loaded. The hud is drawn only on screen 0.
		case 11:
			graphics.drawImage(logoFrames[1], screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(logoFrames[0], screenWidth / 2 - 2, 165, Graphics.HCENTER | Graphics.VCENTER);
			screen.paintState(graphics);

			if (screen.screen == 0) {
				hud.render(graphics);
			}
			break;

		case 12:
			level.paint(graphics);
			break;

		// Shows the final picture for about 50 ticks, then returns to the menu by the same path as
		// leaving play.
		case 14:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

			if (tick > 50) {
				hud.start();
				tick = 0;
				screen = new MenuScreen(screenWidth, screenHeight);
				loadTitleImages();
				loadMenuImages();
				state = 8;
			}
			break;

		default:
			// Unknown state ignored
		}
	}

	// Synchronized with paint, so a frame being drawn finishes before its menu images go.
	public synchronized void releaseMenuImages() {
		screen.images = null;
		logoFrames = null;
		System.gc();
	}

	/**
	 * Entry 1 is drawn as the top logo and entry 0 as the centre piece in the menu states.
	 */
	public void loadMenuImages() {
		DataReader reader = new DataReader();
		logoFrames = new Image[10];
		reader.readImages(logoFrames, "menu.c", 0, logoFrames.length);
		// screen.images shares this array, so releaseMenuImages() clears both references.
		screen.images = logoFrames;
	}

	/**
	 * Entry 0 is the title backdrop. Entries 1 to 4 become the images of a 50-spark emitter.
	 */
	public void loadTitleImages() {
		DataReader reader = new DataReader();
		titleFrames = new Image[5];
		reader.readImages(titleFrames, "first.c", 0, titleFrames.length);
		Image[] images = { titleFrames[1], titleFrames[2], titleFrames[3], titleFrames[4] };
		menuSprites = new SparkEmitter(50, images);
	}

	/**
	 * Fills the level with backdropFrames images from the current mission's back file. For mission
	 * 2, image 27 is passed through replaceOpaquePixels with the value shown.
	 */
	public void loadBackImages() {
		DataReader reader = new DataReader();
		Image[] images = new Image[GameConstants.backdropFrames];
		reader.readImages(images, "back" + missionIndex + ".c", 0, images.length);

		if (missionIndex == 2) {
			images[27] = GameUtils.replaceOpaquePixels(images[27], 0x6F000000);
		}

		level.levelImages = images;
	}

	/**
	 * Runs one load off the UI thread and applies the results to the owning canvas.
	 */
	static class StateLoader extends Thread {
		private final GameCanvas owner;

		StateLoader(GameCanvas owner) {
			this.owner = owner;
		}

		public void run() {
			ImageLoader loader = new ImageLoader();

			// The work is chosen by the owner's state at the moment run starts.
			if (owner.state == 10) {
				loader.setMode(1);
				loader.start();
			} else if (owner.state == -10) {
				loader.startLoad(owner.missionIndex);
				loader.setMode(2);

				// skipMale is set when a hero already exists, so later missions reuse the hero
				// images.
				if (owner.level.hero == null) {
					loader.skipMale = false;
				} else {
					loader.skipMale = true;
				}

				loader.start();
			}

			// Polls every 50 ms until the ImageLoader marks itself finished.
			while (!loader.finished) {
				try {
					Thread.sleep(50L);
				} catch (Exception localException) {
				}
			}

			switch (loader.loadMode) {
			case 1:
				owner.loadTitleImages();
				owner.screen = new MenuScreen(owner.screenWidth, owner.screenHeight);
				owner.loadMenuImages();
				owner.hud = new OrbitEmitter(20, loader.fireImages);

				// With nothing stored, sound is on. Otherwise progress entry 2 holds soundOff,
				// where 0 means on.
				if (owner.screen.store.isEmpty()) {
					owner.screen.soundOff = 0;
				} else {
					int[] progress = owner.screen.store.getProgress();
					owner.screen.soundOff = progress[2];
				}

				if (owner.screen.soundOff == 0) {
					GameUtils.soundEnabled = true;
				} else {
					GameUtils.soundEnabled = false;
				}

				owner.level = new GameLevel(owner.screenWidth, owner.screenHeight, loader.bloodImages,
						loader.interfaceImages);
				// loaded is set only after the menu, hud and level exist, so the title cannot be
				// left before they do.
				owner.loaded = true;
				GameUtils.switchTrack(0);
				GameCanvas.frameDelay = 90L;
				break;

			case 2:
				if (owner.level.hero == null) {
					owner.level.initHero(loader.maleImages);
				}

				owner.level.loadLevel(loader.loadTask.mission, loader.backgroundImages, loader.enemyTypes,
						loader.frameSets, loader.runwayImages, loader.otherImages);
				owner.tick = 0;
				// State 13 lets run pass into play on its next frame.
				owner.state = 13;
				break;

			default:
				// Unknown load mode ignored
			}
		}
	}
}
