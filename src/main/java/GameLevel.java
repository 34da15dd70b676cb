/*
 * Runs one level of a side-scrolling fighting game on the MIDP Graphics API. It holds the scenery
 * tables, the hero, the enemy list and the shared effect animations, and moves them all through a
 * per-frame tick and paint. The constructor builds effects shared by every level; initHero must
 * run before loadLevel, because loadLevel resets and places the hero; loadLevel fills the
 * per-level tables, enemy frame sets and visible index ranges. Each tick reads input through
 * onKey, spawns enemies, resolves hits both ways and lands falling fighters on platforms, while
 * scrollWorld shifts everything on screen and starts the next stage. gameState links the phases:
 * -2 unloaded, -1 intro or tutorial, 0 play, 1 banner after a win or endGame.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel {
   int levelId;
   /**
    * Phase of the level: -2 after construction and after release, -1 from loadLevel until the
    * intro or tutorial ends, 0 during play, and 1 once a boss death or endGame shows the rising
    * banner. Both tick and paint branch on it.
    */
   int gameState;
   /**
    * Spawn budget per stage. spawnedCount counts up against it and goes back to 0 at each stage
    * start. scrollWorld lets the next stage begin only once spawnedCount has reached this value
    * and the enemy list is empty.
    */
   int maxSpawns = 4;
   /**
    * Cap on enemies alive at once. loadLevel sets 2 and only the level 4 boss stage raises it to
    * 5. Spawning checks that the size is below this cap before adding, so other levels never hold
    * more than two enemies.
    */
   int maxEnemies;
   int spawnedCount;
   /**
    * Time of the release that ended a walk tap (tapState 1). onKey compares the next press against
    * it to detect a double tap.
    */
   long lastPressTime;
   boolean directionHeld;
   boolean trailActive;
   boolean gameOver;
   boolean bossActive;
   boolean tutorialStepDone;
   /**
    * Double-tap state for horizontal input: 0 idle, 1 walking after a single tap, 2 dashing after
    * a quick second tap.
    */
   int tapState;
   int screenWidth;
   int screenHeight;
   /**
    * Left scroll limit in world pixels. scrollWorld refuses any step that leaves cameraX at or
    * above -leftLimit. Each new stage sets it to the previous stage wall plus 50, so the cleared
    * ground behind stays out of reach.
    */
   int leftLimit;
   /**
    * Right scroll limit, always stageBounds[levelStage - 1]. cameraX may not drop below
    * -rightWall.
    */
   int rightWall;
   /**
    * One-based stage number. It indexes stageBounds as levelStage - 1, and reaching stageCount
    * brings in the boss.
    */
   int levelStage;
   int stageCount;
   /**
    * Set by scrollWorld when the hero reaches the right wall of a cleared stage. While it is true,
    * tick auto-scrolls the world and skips spawning and combat.
    */
   boolean advancingStage;
   /**
    * Three rows per entry: row 0 is an image index (below compositeCount it names a composite
    * sprite instead), row 1 is world x and row 2 is y. backFirst and backLast bound the inclusive
    * range that paint draws. The range scans assume row 1 rises with the index.
    */
   int[][] backLayer;
   int backFirst;
   int backLast;
   /**
    * Same three-row layout as backLayer, but scrolled with cameraX and offset by layerY.
    * Composites are allowed here too.
    */
   int[][] midLayer;
   int midFirst;
   int midLast;
   /**
    * Same layout again. Its entries are drawn only as plain images, and level 1 skips this layer
    * entirely.
    */
   int[][] frontLayer;
   int frontFirst;
   int frontLast;
   /**
    * One Image[] per enemy slot, parallel to enemyTypes. Each holds the slot's frames followed by
    * derived copies in the second half. Slot 2 supplies the boss.
    */
   Vector enemyFrames;
   /**
    * One four-entry Image[][] of attack effects per enemy slot. Entries 0 and 1 are the two
    * facings; entries 2 and 3 are extra frames or null, depending on the enemy type.
    */
   Vector enemyEffects;
   int[] enemyTypes;
   FightCharacter hero = null;
   Vector enemies;
   Vector pendingList;
   /**
    * Composite sprites from the mission. Each element is an int[][] whose rows are {image index, x
    * offset, y offset}, drawn by drawComposite.
    */
   Vector compositeSprites;
   /**
    * Inclusive index ranges into the sky, ground and decoration tables that paint draws.
    * scrollWorld moves each end of these ranges by at most one index per call.
    */
   int skyFirst;
   int skyLast;
   int groundFirst;
   int groundLast;
   int decoFirst;
   int decoLast;
   /**
    * Horizontal start of the level 2 water strip. It is kept within one image width to the left of
    * 0, so the tiled copies always begin at or before the screen edge.
    */
   int waterOffset;
   /**
    * cameraX and layerY as they were at the last trail update. drawTrail uses the difference to
    * carry stored points along with the scenery.
    */
   int trailCameraX;
   int trailCameraY;
   /**
    * The last five hero positions in screen coordinates, oldest at index 0 and newest at 4.
    */
   int[] trailX = {0, 0, 0, 0, 0};
   int[] trailY = {0, 0, 0, 0, 0};
   /**
    * Horizontal scroll added to world x to get screen x. scrollWorld keeps it within [-rightWall,
    * -leftLimit), and it falls as the hero moves right. Every scrolled object uses it except the
    * back layer and the sky.
    */
   int cameraX;
   /**
    * Scroll for the back layer. scrollWorld adds half of each step to it, so it moves at about
    * half the camera speed.
    */
   int parallaxX;
   /**
    * backLayerY is a fixed 103 for the back layer. layerY is the vertical offset of the mid and
    * front layers, derived from the mission ground height in loadLevel.
    */
   int backLayerY;
   int layerY;
   int[] skyImages;
   int[] skyX;
   int[] skyY;
   int[] groundImages;
   int[] groundX;
   int[] groundY;
   Image[] levelImages;
   int[] decoImages;
   int[] decoX;
   int[] decoY;
   /**
    * Walkable spans from the mission, each {left x, right x, top y} in world units. tick shifts
    * them by worldOffset to test landings, and the hero keeps the span it stands on as pathOffset.
    */
   int[][] platforms;
   /**
    * Counts ticks from 0 to 101 and then wraps. It also drives the tutorial script, the help
    * overlays, the water ripple phase and the rising banner.
    */
   int frameCounter;
   ParticleEffect hitFx;
   EffectEmitter ambientEmitter;
   EffectEmitter[] bloodEmitters;
   ParticleEmitter burstEmitter;
   Animation splashAnim;
   Animation[] hitAnims;
   Animation[] impactAnims;
   /**
    * Running sum of every accepted scroll step, starting at the mission start x. Adding it to a
    * platform's world x gives that platform's screen x.
    */
   int worldOffset;
   TileMap tileMap;
   int skyTopColor;
   int skyBottomColor;
   Image[] hudImages;
   /**
    * Right wall of each stage in world pixels, indexed by levelStage - 1. Level 4 has seven
    * entries and the other levels ten.
    */
   int[] stageBounds;
   Vector bossParts;
   Image[] hitFlashFrames;
   Image[] enemyMarkImages;
   Image[] helpImages;
   Animation specialAnim;
   /**
    * Layer image indices below this value refer to compositeSprites rather than levelImages.
    */
   int compositeCount;
   Image bannerImage;

   /**
    * Builds the effects shared by every level. effectImages must hold at least 23 images: 0 to 3
    * for hit animations, 4 for the hurt flash, 5 to 7 for the two blood emitters, 8 to 19 for
    * three impact animations and 20 to 22 for enemy marks.
    */
   public GameLevel(int width, int height, Image[] effectImages, Image[] hudImages) {
      this.gameState = -2;
      this.screenWidth = width;
      this.screenHeight = height;
      this.hudImages = hudImages;
      this.hitAnims = new Animation[4];
      for (int i = 0; i < this.hitAnims.length; i++) {
         // Each hit animation is three tinted copies of the same image, with the third tint
         // argument stepping 150, 50, 0 across the frames.
         Image[] frames = {GameUtils.tintImage(effectImages[i], 13631488, 150, 20), GameUtils.tintImage(effectImages[i], 13631488, 50, 20),
               GameUtils.tintImage(effectImages[i], 13631488, 0, 20)};
         this.hitAnims[i] = new Animation(17);
         this.hitAnims[i].setFrames(frames);
      }
      // Four frames of image 4, with the third tint argument stepping 200, 150, 50, 0. This array
      // is passed to every takeHit and showHitFrame call and to most takeDamage calls.
      this.hitFlashFrames = new Image[]{GameUtils.tintImage(effectImages[4], 13631488, 200, 20), GameUtils.tintImage(effectImages[4], 13631488, 150, 20),
            GameUtils.tintImage(effectImages[4], 13631488, 50, 20), GameUtils.tintImage(effectImages[4], 13631488, 0, 20)};
      this.bloodEmitters = new EffectEmitter[2];
      for (int i = 0; i < this.bloodEmitters.length; i++) {
         this.bloodEmitters[i] = new EffectEmitter(4, 5, 0, 0, effectImages[5], effectImages[6], effectImages[7], 13107200, 0, 0, 17);
      }
      this.impactAnims = new Animation[3];
      // Each impact animation lists its four source images in descending index order, so image 11
      // plays first and image 8 last. The second and third sets follow the same pattern over
      // images 15 to 12 and 19 to 16.
      Image[] frames1 = {GameUtils.tintImage(effectImages[11], 3211977, 0, 0), GameUtils.tintImage(effectImages[10], 3211977, 0, 0),
            GameUtils.tintImage(effectImages[9], 3211977, 0, 0), GameUtils.tintImage(effectImages[8], 3211977, 0, 0)};
      this.impactAnims[0] = new Animation(20);
      this.impactAnims[0].setFrames(frames1);
      Image[] frames2 = {GameUtils.tintImage(effectImages[15], 3211977, 0, 0), GameUtils.tintImage(effectImages[14], 3211977, 0, 0),
            GameUtils.tintImage(effectImages[13], 3211977, 0, 0), GameUtils.tintImage(effectImages[12], 3211977, 0, 0)};
      this.impactAnims[1] = new Animation(33);
      this.impactAnims[1].setFrames(frames2);
      Image[] frames3 = {GameUtils.tintImage(effectImages[19], 3211977, 0, 0), GameUtils.tintImage(effectImages[18], 3211977, 0, 0),
            GameUtils.tintImage(effectImages[17], 3211977, 0, 0), GameUtils.tintImage(effectImages[16], 3211977, 0, 0)};
      this.impactAnims[2] = new Animation(3);
      this.impactAnims[2].setFrames(frames3);
      // Marks go to ordinary enemies at spawn; the boss constructor takes bossParts instead.
      this.enemyMarkImages = new Image[]{effectImages[20], effectImages[21], effectImages[22]};
   }

   /**
    * Builds the hero from images, plus a derived copy of each image in the second half of the
    * array. Frame 34 is handled apart from the rest: its copy comes from trimImageRight instead of
    * replaceWhitePixels, and both slot 34 and slot 73 are recoloured afterwards.
    */
   public void initHero(Image[] images) {
      // second half holds the mirrored frames
      Image[] allFrames = new Image[images.length * 2];
      for (int i = 0; i < images.length; i++) {
         allFrames[i] = images[i];
      }
      for (int i = images.length; i < images.length * 2; i++) {
         if (i - images.length == 34) {
            allFrames[i] = GameUtils.trimImageRight(images[i - images.length], 2);
         } else {
            allFrames[i] = GameUtils.replaceWhitePixels(images[i - images.length], 0, 2);
         }
      }
      allFrames[34] = GameUtils.recolorImage(images[34], 0, 0, 0);
      // images needs at least 37 entries for slot 73 to exist. With exactly 39 images, slot 73 is
      // the second-half copy of frame 34.
      allFrames[73] = GameUtils.recolorImage(allFrames[73], 0, 0, 0);
      // The hero's attack effect comes in four variants: the loaded image, trimmed with argument
      // 2, trimmed with 1, and trimmed with 2 then 1. Each variant is expanded into fade frames
      // with the same colour argument.
      Image effect = GameUtils.loadPng("fighteEffect");
      Image effect1 = GameUtils.trimImageRight(effect, 2);
      Image effect2 = GameUtils.trimImageRight(effect, 1);
      Image effect3 = GameUtils.trimImageRight(effect1, 1);
      Image[][] effectFrames = {GameUtils.createFadeFrames(effect, 1579230), GameUtils.createFadeFrames(effect1, 1579230),
            GameUtils.createFadeFrames(effect2, 1579230), GameUtils.createFadeFrames(effect3, 1579230)};
      this.hero = new FightCharacter(allFrames, effectFrames, this.screenWidth, this.screenHeight);
   }

   /**
    * Prepares a level from mission data and must be called after initHero. levelId comes from
    * mission.missionId and must be 1 to 4, because only those branches fill the ground and
    * decoration tables read further down. The method also builds per-slot enemy frames and
    * effects, sets the stage walls and first visible ranges, drops the hero in from above and, for
    * levels 2 and 4, builds the tile map. gameState ends at -1.
    */
   public void loadLevel(MissionData mission, Image[] levelImages, int[] enemyTypes, Vector enemyFrameList,
                         Image[] heroExtraImages, Image[] levelEffectImages) {
      this.levelId = mission.missionId;
      this.maxEnemies = 2;
      this.stageCount = mission.stageCount;
      this.gameOver = false;
      this.bossActive = false;
      this.compositeCount = mission.compositeCount;
      // Ground and decoration tables give an image index, world x and y for each piece. After the
      // shift by 49 below, paint draws each piece at cameraX + x and y - 24 + 78.
      if (this.levelId == 2) {
         this.groundImages = new int[]{21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 21, 21, 21, 21, 21, 21, 21,
               21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 22, 23, 21, 21, 22,
               23, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22};
         this.groundX = new int[]{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 445, 456, 488, 634, 645, 677, 709, 741, 773,
               805, 837, 869, 901, 933, 965, 997, 1029, 1061, 1093, 1125, 1157, 1189, 1221, 1253, 1285, 1317, 1349,
               1775, 1786, 1818, 1960, 1971, 2003, 2068, 2079, 2111, 2143, 2200, 2211, 2243, 2275, 2307, 2339,
               2371, 2403, 2435, 2467, 2499, 2531, 2563, 2595, 2627, 2659, 2691, 2723};
         this.groundY = new int[]{161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166, 164, 161, 166, 164, 161, 161, 161, 161,
               161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166, 164,
               161, 166, 164, 161, 166, 164, 161, 161, 166, 164, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161,
               161, 161, 161, 161, 161, 161, 166};
         this.decoImages = new int[]{25, 25, 26, 26, 20, 25, 26, 26, 26, 26, 26, 26, 25, 26, 26, 25, 26, 20, 26, 26, 25, 25, 20,
               26, 26, 20, 25, 26, 25, 26, 25, 26, 25, 25, 26, 26, 25, 25, 20, 26};
         this.decoX = new int[]{353, 370, 410, 418, 499, 546, 560, 566, 572, 578, 584, 601, 1402, 1418, 1435, 1446, 1452,
               1518, 1607, 1613, 1624, 1664, 1698, 1847, 1896, 1916, 2154, 2183, 2731, 2793, 2833, 2873, 2982,
               2998, 3015, 3191, 3208, 3259, 3352, 3477};
         this.decoY = new int[]{176, 176, 158, 158, 163, 176, 158, 158, 158, 158, 158, 158, 176, 158, 158, 176, 158, 163, 158,
               158, 176, 176, 163, 158, 158, 163, 176, 158, 176, 158, 176, 158, 176, 176, 158, 158, 176, 176, 163,
               158};
      } else if (this.levelId == 1) {
         // Level 1 ground is 40 copies of image 18, starting every 101 px from x 0 to 3939.
         this.groundImages = new int[40];
         this.groundX = new int[40];
         this.groundY = new int[40];
         for (int i = 0; i < 40; i++) {
            this.groundImages[i] = 18;
            this.groundX[i] = i * 101;
            this.groundY[i] = 181;
         }
         this.decoImages = new int[]{12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11};
         this.decoX = new int[]{197, 214, 310, 327, 576, 597, 774, 791, 1155, 1176, 1471, 1488, 1812, 1833, 2195, 2212, 2579,
               2600, 2979, 2996};
         this.decoY = new int[]{97, 131, 101, 134, 97, 131, 101, 134, 97, 131, 101, 134, 97, 131, 101, 134, 97, 131, 101, 134};
      } else if (this.levelId == 3) {
         // Level 3 ground is 58 copies of image 1 every 68 px starting at -4, so the last copy
         // starts at 3872.
         this.groundImages = new int[58];
         this.groundX = new int[58];
         this.groundY = new int[58];
         for (int i = 0; i < 58; i++) {
            this.groundImages[i] = 1;
            this.groundX[i] = i * 68 - 4;
            this.groundY[i] = 183;
         }
         // All 47 level 3 decorations use image 0 at y 176; only their x positions differ.
         this.decoImages = new int[47];
         this.decoY = new int[47];
         for (int i = 0; i < 47; i++) {
            this.decoImages[i] = 0;
            this.decoY[i] = 176;
         }
         this.decoX = new int[]{68, 79, 158, 180, 248, 259, 485, 553, 564, 643, 711, 722, 858, 869, 948, 1027, 1231, 1367,
               1378, 1446, 1525, 1536, 1547, 1705, 1784, 1784, 2010, 2021, 2089, 2190, 2258, 2326, 2473, 2541,
               2620, 2756, 2846, 2936, 3004, 3015, 3184, 3252, 3320, 3421, 3432, 3500, 3601};
         // Only level 3 has sky pieces. paint and scrollWorld read skyImages, skyFirst and skyLast
         // only when levelId is 3.
         this.skyImages = new int[]{18, 18, 17, 18, 17, 18, 17, 16, 17, 16, 17, 18, 18, 16, 17, 16, 16};
         this.skyX = new int[]{6, 56, 107, 252, 296, 362, 398, 422, 504, 632, 654, 737, 768, 959, 979, 998, 1099};
         this.skyY = new int[]{35, 36, 34, 37, 30, 41, 34, 44, 40, 39, 50, 37, 38, 40, 48, 36, 31};
      } else if (this.levelId == 4) {
         this.groundImages = new int[]{1, 1, 2, 3, 4, 1, 1, 1, 1, 1, 2, 3, 4, 1, 2, 3, 4, 1, 1, 1, 2, 4, 1, 1, 1, 1, 2, 3, 4, 1, 1,
               1, 1, 1};
         this.groundX = new int[]{0, 100, 200, 243, 275, 321, 421, 521, 621, 721, 821, 864, 896, 942, 1042, 1085, 1117, 1163,
               1263, 1363, 1463, 1506, 1552, 1652, 1752, 1852, 1952, 1995, 2027, 2073, 2173, 2273, 2373, 2473};
         this.groundY = new int[]{177, 177, 155, 159, 157, 177, 177, 177, 177, 177, 155, 159, 157, 177, 155, 159, 157, 177, 177,
               177, 155, 157, 177, 177, 177, 177, 155, 159, 157, 177, 177, 177, 177, 177};
         this.decoImages = new int[]{7, 7, 0, 9, 0, 7, 8, 7, 7, 7, 8, 0, 9, 0, 7, 0, 0, 9, 0, 9, 0, 7, 7, 7, 8, 0, 8, 0, 8, 7, 7,
               7, 9, 0, 9, 7, 9, 9, 0, 0, 0, 9, 9, 0, 0, 7, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 7, 7, 9, 9, 0, 7, 7, 9,
               0, 9, 0, 9, 9, 0, 0, 0, 9, 9, 9, 0, 0, 7, 7, 7, 7, 7, 8, 0, 0, 8, 0, 7, 8, 9, 0, 7, 7, 7, 7, 7, 9};
         this.decoX = new int[]{0, 37, 47, 89, 116, 131, 168, 183, 220, 257, 294, 309, 324, 350, 365, 402, 417, 432, 459, 474,
               501, 516, 553, 590, 627, 642, 657, 672, 687, 702, 739, 776, 813, 840, 855, 881, 918, 945, 972, 987,
               1002, 1017, 1044, 1071, 1086, 1100, 1137, 1174, 1211, 1248, 1285, 1322, 1359, 1374, 1389, 1404,
               1419, 1434, 1471, 1508, 1535, 1562, 1577, 1614, 1651, 1678, 1693, 1720, 1736, 1763, 1790, 1805,
               1820, 1835, 1862, 1889, 1916, 1931, 1946, 1983, 2020, 2057, 2094, 2131, 2146, 2161, 2176, 2191,
               2206, 2243, 2258, 2285, 2300, 2337, 2374, 2411, 2448, 2485};
         // Level 4 decorations share y -69. The shift by 49 makes that -20, and paint draws it at
         // -20 - 24 + 78 = 34.
         this.decoY = new int[this.decoImages.length];
         for (int i = 0; i < this.decoImages.length; i++) {
            this.decoY[i] = -69;
         }
      }
      // Ground and decoration heights all move down 49 px, the same offset used in layerY and in
      // the platform tops in tick. Example: level 1 ground at 181 becomes 230, and paint draws it
      // at 230 - 24 + 78 = 284.
      for (int i = 0; i < this.groundY.length; i++) {
         this.groundY[i] += 49;
      }
      for (int i = 0; i < this.decoY.length; i++) {
         this.decoY[i] += 49;
      }
      // One reader serves the help images and every enemy effect archive below.
      DataReader archive = new DataReader();
      if (mission.missionId == 1) {
         Image fade = GameUtils.tintImage(levelEffectImages[2], 35305, 50, 20);
         Image dark = GameUtils.tintImage(levelEffectImages[2], 35305, 0, 20);
         // Eight frames: two distinct tints, then fade twice and dark four times, so the last two
         // images stay on screen longer than the first two.
         Image[] frames = {GameUtils.tintImage(levelEffectImages[2], 35305, 200, 20), GameUtils.tintImage(levelEffectImages[2], 35305, 150, 20),
               fade, fade, dark, dark, dark, dark};
         this.specialAnim = new Animation(17);
         this.specialAnim.setFrames(frames);
         this.hitFx = new ParticleEffect(2, 20, 10, 10, levelEffectImages[0], levelEffectImages[1], 16777215, 0, 5);
         // helpImages exists only for mission 1 and is read only by the level 1 tutorial overlay
         // in paint.
         this.helpImages = new Image[5];
         archive.readImages(this.helpImages, "help.c", 0, 5);
      }
      if (mission.missionId == 2) {
         Image fade = GameUtils.tintImage(levelEffectImages[0], 35305, 50, 20);
         Image dark = GameUtils.tintImage(levelEffectImages[0], 35305, 0, 20);
         Image[] frames = {GameUtils.tintImage(levelEffectImages[0], 35305, 200, 20), GameUtils.tintImage(levelEffectImages[0], 35305, 150, 20),
               fade, fade, dark, dark, dark, dark};
         this.specialAnim = new Animation(17);
         this.specialAnim.setFrames(frames);
         // burstEmitter is created only here, so only mission 2 has one.
         this.burstEmitter = new ParticleEmitter(4, 20, 0, 0, levelEffectImages[1], levelEffectImages[2], levelEffectImages[3], 16777215, 0, 10, 17);
         this.hitFx = new ParticleEffect(2, 30, 10, 10, levelEffectImages[4], levelEffectImages[5], 16777215, 0, 5);
      }
      // The boss takes its parts from the mission. spawnedCount restarts at 0 for the first stage.
      this.bossParts = mission.bossParts;
      this.spawnedCount = 0;
      this.enemyTypes = enemyTypes;
      this.enemyEffects = new Vector();
      this.enemyFrames = new Vector();
      // For each enemy slot, this keeps the frames, adds derived copies in the second half, then
      // builds the slot's four-entry effect set. Both vectors end up parallel to enemyTypes, which
      // must be at least as long as enemyFrameList.
      for (int i = 0; i < enemyFrameList.size(); i++) {
         Image[] frames = (Image[]) enemyFrameList.elementAt(i);
         // second half holds the mirrored frames
         Image[] allFrames = new Image[frames.length * 2];
         for (int k = 0; k < frames.length; k++) {
            allFrames[k] = frames[k];
         }
         // Type 14 gets no derived copies, so the second half of its array stays null.
         if (enemyTypes[i] != 14) {
            for (int k = frames.length; k < frames.length * 2; k++) {
               allFrames[k] = GameUtils.replaceWhitePixels(frames[k - frames.length], 0, 2);
            }
         }
         // Frames 4 and 9 of type 2 get a colour ramp. drawTrail draws exactly these two frames at
         // the trail points.
         if (enemyTypes[i] == 2) {
            allFrames[4] = GameUtils.applyColorRamp(allFrames[4], 16711680, 255);
            allFrames[9] = GameUtils.applyColorRamp(allFrames[9], 16776960, 255);
         }
         this.enemyFrames.addElement(allFrames);
         // Type 9 reads three effect images from its archive. Its set holds tinted originals,
         // tinted trimmed copies and two null extras.
         if (this.enemyTypes[i] == 9) {
            Image[] effects = new Image[3];
            archive.readImages(effects, "e" + this.enemyTypes[i] + ".c", 0, 3);
            Image[] mirrored = new Image[3];
            for (int k = 0; k < 3; k++) {
               mirrored[k] = GameUtils.trimImageRight(effects[k], 2);
            }
            Image[][] effectSet = {{GameUtils.tintImage(effects[0], 203773, 0, 0), GameUtils.tintImage(effects[1], 203773, 0, 0),
                  GameUtils.tintImage(effects[2], 203773, 0, 0)},
                  {GameUtils.tintImage(mirrored[0], 1579230, 0, 0), GameUtils.tintImage(mirrored[1], 1579230, 0, 0), GameUtils.tintImage(mirrored[2], 1579230, 0, 0)},
                  null, null};
            this.enemyEffects.addElement(effectSet);
         } else if (this.enemyTypes[i] == 4) {
            // Type 4 reads five images. The first four go in reverse order into both facings, and
            // the fifth becomes shade frames for entries 2 and 3.
            Image[] effects = new Image[5];
            archive.readImages(effects, "e" + this.enemyTypes[i] + ".c", 0, 5);
            Image[] mirrored = new Image[5];
            for (int k = 0; k < 5; k++) {
               mirrored[k] = GameUtils.trimImageRight(effects[k], 2);
            }
            Image[][] effectSet = {{GameUtils.recolorImage(effects[3], 0, 0, 0), GameUtils.recolorImage(effects[2], 0, 0, 0),
                  GameUtils.recolorImage(effects[1], 0, 0, 0), GameUtils.recolorImage(effects[0], 0, 0, 0)},
                  {GameUtils.recolorImage(mirrored[3], 0, 0, 0), GameUtils.recolorImage(mirrored[2], 0, 0, 0), GameUtils.recolorImage(mirrored[1], 0, 0, 0),
                  GameUtils.recolorImage(mirrored[0], 0, 0, 0)}, GameUtils.createShadeFrames(effects[4], 0), GameUtils.createShadeFrames(mirrored[4], 0)};
            this.enemyEffects.addElement(effectSet);
         } else if (this.enemyTypes[i] == 13) {
            Image[] effects = new Image[4];
            archive.readImages(effects, "e" + this.enemyTypes[i] + ".c", 0, 4);
            Image[] mirrored = new Image[4];
            for (int k = 0; k < 4; k++) {
               mirrored[k] = GameUtils.trimImageRight(effects[k], 2);
            }
            Image[][] effectSet = {{GameUtils.recolorImage(effects[3], 12451840, 0, 0), GameUtils.recolorImage(effects[2], 12451840, 0, 0),
                  GameUtils.recolorImage(effects[1], 12451840, 0, 0), GameUtils.recolorImage(effects[0], 12451840, 0, 0)},
                  {GameUtils.recolorImage(mirrored[3], 12451840, 0, 0), GameUtils.recolorImage(mirrored[2], 12451840, 0, 0),
                  GameUtils.recolorImage(mirrored[1], 12451840, 0, 0), GameUtils.recolorImage(mirrored[0], 12451840, 0, 0)}, null, null};
            this.enemyEffects.addElement(effectSet);
            this.specialAnim = new Animation(17);
            this.specialAnim.setFrames(new Image[]{allFrames[22], allFrames[23]});
         } else {
            // Every other type loads a single PNG named after the type and trims it for the other
            // facing.
            Image effect = GameUtils.loadPng("e" + this.enemyTypes[i] + "effect");
            Image effectMirrored = GameUtils.trimImageRight(effect, 2);
            // Types 2 and 12 go to the final else. Type 11 adds body frames 20 and 47 as one-frame
            // extras, types 3 and 5 have no extras, and any other type gets trimmed fade copies as
            // extras.
            if (this.enemyTypes[i] != 2 && this.enemyTypes[i] != 12) {
               if (this.enemyTypes[i] == 11) {
                  Image[][] effectSet = {GameUtils.createFadeFrames(effect, 16750080), GameUtils.createFadeFrames(effectMirrored, 16750080), {allFrames[20]},
                        {allFrames[47]}};
                  this.enemyEffects.addElement(effectSet);
               } else if (this.enemyTypes[i] == 3) {
                  Image[][] effectSet = {GameUtils.createFadeFrames(effect, 5439884), GameUtils.createFadeFrames(effectMirrored, 5439884), null, null};
                  this.enemyEffects.addElement(effectSet);
               } else if (this.enemyTypes[i] == 5) {
                  Image[][] effectSet = {GameUtils.createShadeFrames(effect, 14680064), GameUtils.createShadeFrames(effectMirrored, 14680064), null, null};
                  this.enemyEffects.addElement(effectSet);
               } else {
                  Image effect2 = GameUtils.trimImageRight(effect, 1);
                  Image effect3 = GameUtils.trimImageRight(effectMirrored, 1);
                  Image[][] effectSet = {GameUtils.createFadeFrames(effect, 1579230), GameUtils.createFadeFrames(effectMirrored, 1579230),
                        GameUtils.createFadeFrames(effect2, 1579230), GameUtils.createFadeFrames(effect3, 1579230)};
                  this.enemyEffects.addElement(effectSet);
               }
            } else {
               Image[][] effectSet = {GameUtils.createFadeFrames(effect, 16750080), GameUtils.createFadeFrames(effectMirrored, 16750080), null, null};
               this.enemyEffects.addElement(effectSet);
            }
         }
      }
      this.frontLayer = mission.frontLayer;
      this.midLayer = mission.midLayer;
      this.backLayer = mission.backLayer;
      this.levelImages = levelImages;
      // Per-level stage walls, sky colours and ambient effects, plus the starting last index of
      // the ground and decoration ranges.
      if (this.levelId == 2) {
         this.stageBounds = new int[]{352, 704, 1056, 1408, 1760, 2112, 2464, 2816, 3168, 3520};
         this.skyTopColor = 43263;
         this.skyBottomColor = 15395327;
         this.ambientEmitter = new EffectEmitter(1, 2, 0, 0, levelEffectImages[9], null, null, 65280, 0, 0, 17);
         Image[] frames = {GameUtils.recolorImage(levelEffectImages[8], 16777215, 150, 20), GameUtils.recolorImage(levelEffectImages[8], 16777215, 50, 20),
               GameUtils.recolorImage(levelEffectImages[7], 16777215, 0, 20), GameUtils.recolorImage(levelEffectImages[6], 16777215, 0, 20)};
         this.splashAnim = new Animation(33);
         this.splashAnim.setFrames(frames);
         // Level 2 ground pieces start 32 px apart, so screenWidth / 32 reaches the right edge at
         // the start. For example, a width of 240 gives index 7.
         this.groundLast = this.screenWidth / 32;
         this.decoLast = 1;
      } else if (this.levelId == 1) {
         this.stageBounds = new int[]{352, 754, 906, 1308, 1760, 2112, 2464, 3168, 3520, 3872};
         this.skyTopColor = 0;
         this.skyBottomColor = 6969779;
         this.ambientEmitter = new EffectEmitter(2, 50, 0, 0, this.levelImages[1], this.levelImages[2], this.levelImages[3], 16777215, 0, 0, 17);
         this.groundLast = 2;
         this.decoLast = 1;
      } else if (this.levelId == 3) {
         this.stageBounds = new int[]{352, 704, 1056, 1408, 1760, 2112, 2464, 2816, 3168, 3520};
         this.groundLast = 3;
         this.decoLast = 3;
         this.skyFirst = 0;
         this.skyLast = 2;
      } else if (this.levelId == 4) {
         this.stageBounds = new int[]{352, 704, 1056, 1408, 1760, 1936, 2196};
         this.groundLast = 2;
         this.decoLast = 8;
         // A last index of -2 means paint's loops from 0 run zero times. Level 4 also skips the
         // back and mid scans here and in scrollWorld, so those two layers stay empty.
         this.backLast = -2;
         this.midLast = -2;
      }
      this.groundFirst = 0;
      this.decoFirst = 0;
      this.levelStage = 1;
      this.leftLimit = 0;
      // Stage 1 starts with leftLimit 0 and rightWall stageBounds[0], which is 352 in every level.
      this.rightWall = this.stageBounds[this.levelStage - 1];
      this.frameCounter = 0;
      this.tapState = 0;
      this.directionHeld = false;
      this.trailActive = false;
      this.gameState = -1;
      this.enemies = new Vector();
      this.compositeSprites = mission.compositeSprites;
      this.cameraX = mission.startX;
      this.parallaxX = mission.startX;
      this.worldOffset = mission.startX;
      // Mid and front layers sit at mission.groundY + 104 (-23 + 78 + 49). For example, groundY
      // 100 gives layerY 204.
      this.layerY = mission.groundY - 23 + 78 + 49;
      this.backLayerY = 103;
      if (this.levelId != 4) {
         // Initial visible ranges. first is the first entry whose x passes the screen's left edge
         // in world units (-cameraX, or -parallaxX for the back layer) less a margin of 80 for mid
         // and 10 for back and front. last is the first entry past the right edge. If no entry
         // passes a test, that field keeps its previous value.
         for (int i = 0; i < this.midLayer[0].length; i++) {
            if (this.midLayer[1][i] > -this.cameraX - 80) {
               this.midFirst = i;
               break;
            }
         }
         for (int i = this.midFirst; i < this.midLayer[0].length; i++) {
            if (this.midLayer[1][i] > -this.cameraX + this.screenWidth) {
               this.midLast = i;
               break;
            }
         }
         for (int i = 0; i < this.backLayer[0].length; i++) {
            if (this.backLayer[1][i] > -this.parallaxX - 10) {
               this.backFirst = i;
               break;
            }
         }
         for (int i = this.backFirst; i < this.backLayer[0].length; i++) {
            if (this.backLayer[1][i] > -this.parallaxX + this.screenWidth) {
               this.backLast = i;
               break;
            }
         }
      }
      // Level 1 has no front layer, so its range is left untouched.
      if (this.levelId != 1) {
         for (int i = 0; i < this.frontLayer[0].length; i++) {
            if (this.frontLayer[1][i] > -this.cameraX - 10) {
               this.frontFirst = i;
               break;
            }
         }
         for (int i = this.frontFirst; i < this.frontLayer[0].length; i++) {
            if (this.frontLayer[1][i] > -this.cameraX + this.screenWidth) {
               this.frontLast = i;
               break;
            }
         }
      }
      this.waterOffset = 0;
      this.platforms = mission.platforms;
      // reset receives the hero extras. Level 1 starts the hero at x -20, and the tutorial moves
      // it again at frameCounter 1.
      this.hero.reset(heroExtraImages);
      if (this.levelId == 1) {
         this.hero.setPosition(-20, 0);
      } else {
         this.hero.setPosition(100, 100);
      }
      // The hero enters falling from above, and tick lands it on the first platform its fall
      // segment crosses.
      this.hero.setState(GameConstants.stateFall);
      this.hero.pathCounter = 100;
      if (this.levelId == 2) {
         // Image 27 is the level 2 ripple that paint tiles along the screen bottom.
         this.levelImages[27] = GameUtils.replaceOpaquePixels(this.levelImages[27], 1862270976);
      }
      if (this.levelId == 2) {
         // The tile map is 400 by 2 tiles of 10 by 10 px in level 2 and 300 by 2 in level 4. The
         // same numbers go to createRegionMap and buildTileMap, so the region data matches the map
         // size.
         int[][] mapData = GameUtils.createRegionMap(mission.mapSource, 2, 400, 10, 10);
         Image[] tiles = new Image[1];
         tiles[0] = GameUtils.loadPng("map");
         try {
            this.tileMap = this.buildTileMap(tiles, 400, 2, 10, 10, mapData);
         } catch (Exception e) {}
         // The map is aligned with the camera here; scrollWorld then moves it by each accepted
         // step.
         this.tileMap.setPosition(this.cameraX, 281);
      } else if (this.levelId == 4) {
         int[][] mapData = GameUtils.createRegionMap(mission.mapSource, 2, 300, 10, 10);
         Image[] tiles = new Image[1];
         tiles[0] = GameUtils.loadPng("map");
         try {
            this.tileMap = this.buildTileMap(tiles, 300, 2, 10, 10, mapData);
         } catch (Exception e) {}
         this.tileMap.setPosition(this.cameraX, 278);
      }
   }

   /**
    * Creates a map of width by height tiles and copies mapData into it cell by cell. mapData is
    * indexed [row][column] and must hold at least height rows of width values.
    */
   private TileMap buildTileMap(Image[] images, int width, int height,
                                int tileWidth, int tileHeight, int[][] mapData) throws IOException {
      TileMap map = new TileMap(width, height, images, tileWidth, tileHeight, this.screenWidth, this.screenHeight);
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            map.setTile(x, y, mapData[y][x]);
         }
      }
      return map;
   }

   /**
    * Draws one frame from back to front. The order is: sky for the level, back layer, ambient
    * particles, mid and front layers, fighters sorted by depth, trail and effects, overlays,
    * water, decorations and ground, banner, black 29 px bars at top and bottom, then the HUD.
    * Later items cover earlier ones, so decorations and ground overlap the fighters. Anchor 20 is
    * Graphics.TOP | Graphics.LEFT and 17 is TOP | HCENTER.
    */
   public void paint(Graphics graphics) {
      if (this.levelId == 2) {
         // sky colours fade between stages
         if (this.cameraX < -this.stageBounds[2] && this.cameraX > -this.stageBounds[2] - 120) {
            this.skyTopColor = GameUtils.blendColors(43263, 12292329, -this.cameraX - this.stageBounds[2], 120);
            this.skyBottomColor = GameUtils.blendColors(15395327, 15377070, -this.cameraX - this.stageBounds[2], 120);
         } else if (this.cameraX < -this.stageBounds[4] && this.cameraX > -this.stageBounds[4] - 120) {
            this.skyTopColor = GameUtils.blendColors(12292329, 262717, -this.cameraX - this.stageBounds[4], 120);
            this.skyBottomColor = GameUtils.blendColors(15377070, 7627444, -this.cameraX - this.stageBounds[4], 120);
         } else if (this.cameraX < -this.stageBounds[6] && this.cameraX > -this.stageBounds[6] - 120) {
            this.skyTopColor = GameUtils.blendColors(262717, 589901, -this.cameraX - this.stageBounds[6], 120);
            this.skyBottomColor = GameUtils.blendColors(7627444, 5066061, -this.cameraX - this.stageBounds[6], 120);
         }
         // fillGradient leaves the graphics colour at its last band, so the solid fill below
         // continues that bottom colour down to the ground.
         this.fillGradient(graphics, this.skyTopColor, this.skyBottomColor, 29, 154);
         graphics.fillRect(0, 154, this.screenWidth, 140);
      } else if (this.levelId == 1) {
         graphics.setColor(this.skyTopColor);
         graphics.fillRect(0, 78, this.screenWidth, 70);
         this.fillGradient(graphics, this.skyTopColor, 394910, 29, 245);
         this.fillGradient(graphics, 394910, this.skyBottomColor, 245, 279);
         // Image 4 sits 10 px further left for each stage: x 110 in stage 1 and 100 in stage 2.
         graphics.drawImage(this.levelImages[4], 120 - this.levelStage * 10, 94, 20);
      } else if (this.levelId == 3) {
         graphics.setColor(4357375);
         graphics.fillRect(0, 29, this.screenWidth, this.screenHeight - 36 - 78 + 49);
         graphics.drawImage(this.levelImages[19], 0, 29, 20);
         for (int i = this.skyFirst; i <= this.skyLast; i++) {
            // Sky pieces use half of parallaxX, which itself follows about half of the camera
            // movement. They therefore drift at about a quarter of the foreground speed.
            graphics.drawImage(this.levelImages[this.skyImages[i]], this.parallaxX / 2 + this.skyX[i], this.skyY[i] - 24 + 78, 20);
         }
      } else if (this.levelId == 4) {
         graphics.setColor(0);
         graphics.fillRect(0, 29, this.screenWidth, this.screenHeight - 58);
      }
      for (int i = this.backFirst; i <= this.backLast; i++) {
         // Entries below compositeCount are drawn as composites; all others are drawn as single
         // images.
         if (this.backLayer[0][i] < this.compositeCount) {
            this.drawComposite(graphics, this.backLayer[0][i], this.backLayer[1][i] + this.parallaxX, this.backLayer[2][i] + this.backLayerY);
         } else {
            graphics.drawImage(this.levelImages[this.backLayer[0][i]], this.backLayer[1][i] + this.parallaxX, this.backLayer[2][i] + this.backLayerY, 20);
         }
      }
      // Only levels 1 and 2 create ambientEmitter.
      if (this.levelId <= 2) {
         this.ambientEmitter.draw(graphics);
      }
      for (int i = this.midFirst; i <= this.midLast; i++) {
         if (this.midLayer[0][i] < this.compositeCount) {
            this.drawComposite(graphics, this.midLayer[0][i], this.midLayer[1][i] + this.cameraX, this.midLayer[2][i] + this.layerY);
         } else {
            graphics.drawImage(this.levelImages[this.midLayer[0][i]], this.midLayer[1][i] + this.cameraX, this.midLayer[2][i] + this.layerY, 20);
         }
      }
      if (this.levelId != 1) {
         for (int i = this.frontFirst; i <= this.frontLast; i++) {
            graphics.drawImage(this.levelImages[this.frontLayer[0][i]], this.frontLayer[1][i] + this.cameraX, this.frontLayer[2][i] + this.layerY, 20);
         }
      }
      // sort hero and enemies by depth
      Vector drawList = new Vector();
      for (int i = 0; i < this.enemies.size(); i++) {
         drawList.addElement(this.enemies.elementAt(i));
      }
      drawList.addElement(this.hero);
      // Bubble sort by posY ascending, so fighters lower on screen are drawn later and cover those
      // above them. Swapping only on a strictly greater y keeps the hero, appended last, in front
      // of an enemy at the same y.
      for (int i = 0; i < drawList.size(); i++) {
         for (int k = 0; k < drawList.size() - i - 1; k++) {
            Actor first = (Creature) drawList.elementAt(k);
            Actor second = (Creature) drawList.elementAt(k + 1);
            if (first.posY > second.posY) {
               Creature swapped = (Creature) first;
               drawList.setElementAt(second, k);
               drawList.setElementAt(swapped, k + 1);
            }
         }
      }
      // The game-over red fill covers the scenery drawn so far but goes under the fighters, which
      // stay visible.
      if (this.gameOver) {
         graphics.setColor(200, 0, 0);
         graphics.fillRect(0, 29, this.screenWidth, this.screenHeight - 58);
      }
      for (int i = 0; i < drawList.size(); i++) {
         Creature creature = (Creature) drawList.elementAt(i);
         if (creature == this.hero) {
            this.hero.drawFighter(graphics);
         } else {
            ((EnemySprite) creature).drawSprite(graphics);
         }
      }
      // The trail is drawn after the fighters. drawTrail also runs the kind 2 enemy's trap check,
      // so that logic advances once per paint.
      if (this.trailActive) {
         this.drawTrail(graphics);
      }
      for (int i = 0; i < this.hitAnims.length; i++) {
         this.hitAnims[i].draw(graphics);
      }
      for (int i = 0; i < this.impactAnims.length; i++) {
         this.impactAnims[i].draw(graphics);
      }
      for (int i = 0; i < this.bloodEmitters.length; i++) {
         this.bloodEmitters[i].draw(graphics);
      }
      if (this.burstEmitter != null) {
         this.burstEmitter.render(graphics);
      }
      if (this.hitFx != null) {
         this.hitFx.paint(graphics);
      }
      // While active, the special animation is repeated: level 2 draws 14 extra copies stepping 20
      // px left of posX, and level 1 draws 7 extra copies stepping 20 px down.
      if (this.levelId == 2) {
         this.specialAnim.draw(graphics);
         if (this.specialAnim.frameIndex > 0) {
            for (int i = 1; i < 15; i++) {
               graphics.drawImage(this.specialAnim.frames[this.specialAnim.frameIndex], this.specialAnim.posX - i * 20, this.specialAnim.posY, this.specialAnim.anchor);
            }
         }
      } else if (this.levelId == 1) {
         this.specialAnim.draw(graphics);
         if (this.specialAnim.frameIndex > 0) {
            for (int i = 1; i < 8; i++) {
               graphics.drawImage(this.specialAnim.frames[this.specialAnim.frameIndex], this.specialAnim.posX, this.specialAnim.posY + i * 20, this.specialAnim.anchor);
            }
         }
      } else if (this.levelId == 3 && this.bossActive) {
         // The boss is always element 0. The boss stage starts only with an empty enemy list, and
         // restartStage either clears the list before re-adding the boss or keeps the boss alone.
         EnemySprite boss = (EnemySprite) this.enemies.elementAt(0);
         // While the boss is stunned, the special animation travels 6 px per paint toward
         // stunDirection.
         if (boss.stunned) {
            if (boss.stunDirection == GameConstants.dirLeft) {
               this.specialAnim.posX -= 6;
            } else {
               this.specialAnim.posX += 6;
            }
            // Besides moving 6 px sideways per paint, the special follows a 10-step vertical cycle
            // driven by stunTimer. Steps 0 to 4 of the first half move -6, +6, +12, +18, +24
            // (net +54). The second half moves +30, -30, -24, -18, -12 (net -54), so it returns to
            // its starting height each cycle.
            int half = boss.stunTimer / 5 % 2;
            int step = boss.stunTimer % 5;
            if (half == 0) {
               if (step == 0) {
                  this.specialAnim.posY -= 6;
               } else {
                  this.specialAnim.posY += 6 * step;
               }
            } else if (step == 0) {
               this.specialAnim.posY += 30;
            } else {
               this.specialAnim.posY -= 36 - 6 * step;
            }
            this.specialAnim.draw(graphics);
            // Frame index 0 is bumped to 2, so the animation keeps looping on its later frames for
            // as long as the stun lasts.
            if (this.specialAnim.frameIndex == 0) {
               this.specialAnim.frameIndex = 2;
            }
         }
      }
      // Help images show at counter values 20 to 23 and 34. tick holds 21 to 23 until the player
      // acts, and it pulls 35 back to 34 each tick, which is why the last image checks 34.
      if (this.gameState == -1) {
         if (this.tutorialStepDone && this.frameCounter == 20) {
            graphics.drawImage(this.helpImages[0], 0, 44, 20);
         } else if (this.tutorialStepDone && this.frameCounter == 21) {
            graphics.drawImage(this.helpImages[1], 0, 44, 20);
         } else if (this.tutorialStepDone && this.frameCounter == 22) {
            graphics.drawImage(this.helpImages[2], 0, 44, 20);
         } else if (this.tutorialStepDone && this.frameCounter == 23) {
            graphics.drawImage(this.helpImages[3], 0, 44, 20);
         } else if (this.tutorialStepDone && this.frameCounter == 34) {
            graphics.drawImage(this.helpImages[4], 0, 44, 20);
         }
      } else if (this.gameState == 0 && this.spawnedCount >= this.maxSpawns && this.enemies.size() == 0
            && !this.advancingStage && this.levelStage < this.stageCount) {
         graphics.drawImage(this.hudImages[2], 140, 154, 20);
      }
      // Water strip shown in three camera windows. The ripple below repeats the same three-window
      // test, and the two tests must stay in step.
      if (this.levelId == 2 && (this.cameraX - this.screenWidth < -326 && this.cameraX > -642
            || this.cameraX - this.screenWidth < -1357 && this.cameraX > -2204
            || this.cameraX - this.screenWidth < -2730 && this.cameraX > -4000)) {
         // screenWidth / 23 + 2 copies, starting at waterOffset (at or left of 0), fill the width.
         // The loop steps by the image's real width.
         for (int i = 0; i < this.screenWidth / 23 + 2; i++) {
            graphics.drawImage(this.levelImages[24], this.waterOffset + i * this.levelImages[24].getWidth(), this.screenHeight - 5 - 29, 20);
         }
      }
      // Decorations and ground are drawn after the fighters, so they cover them.
      for (int i = this.decoFirst; i <= this.decoLast; i++) {
         graphics.drawImage(this.levelImages[this.decoImages[i]], this.cameraX + this.decoX[i], this.decoY[i] - 24 + 78, 20);
      }
      if (this.levelId == 1) {
         // Level 1 draws its ambient particles a second time here, in front of the scenery, with
         // flg2 set. It then clears the flag so the earlier draw stays as before.
         this.ambientEmitter.flg2 = true;
         this.ambientEmitter.draw(graphics);
         this.ambientEmitter.flg2 = false;
      }
      if (this.levelId == 2) {
         this.splashAnim.draw(graphics);
         if (this.cameraX - this.screenWidth < -326 && this.cameraX > -642
               || this.cameraX - this.screenWidth < -1357 && this.cameraX > -2204
               || this.cameraX - this.screenWidth < -2730 && this.cameraX > -4000) {
            for (int i = 0; i < this.screenWidth / 23 + 2; i++) {
               // The ripple shifts left 0, 5, 10 and 15 px as frameCounter % 4 goes from 0 to 3,
               // repeating every four ticks.
               if (this.frameCounter % 4 == 0) {
                  graphics.drawImage(this.levelImages[27], i * this.levelImages[27].getWidth(), this.screenHeight - 29 - 13, 20);
               } else if (this.frameCounter % 4 == 1) {
                  graphics.drawImage(this.levelImages[27], -5 + i * this.levelImages[27].getWidth(), this.screenHeight - 29 - 13, 20);
               } else if (this.frameCounter % 4 == 2) {
                  graphics.drawImage(this.levelImages[27], -10 + i * this.levelImages[27].getWidth(), this.screenHeight - 29 - 13, 20);
               } else if (this.frameCounter % 4 == 3) {
                  graphics.drawImage(this.levelImages[27], -15 + i * this.levelImages[27].getWidth(), this.screenHeight - 29 - 13, 20);
               }
            }
         }
      }
      for (int i = this.groundFirst; i <= this.groundLast; i++) {
         graphics.drawImage(this.levelImages[this.groundImages[i]], this.cameraX + this.groundX[i], this.groundY[i] - 24 + 78, 20);
      }
      // The banner rises 2 px per frame from y 234. tick adds one to frameCounter each tick, and
      // this paint takes one back once it passes 65. The counter therefore settles at 66, and the
      // banner stops at 234 - 132 = 102.
      if (this.gameState == 1) {
         graphics.setColor(16748544);
         graphics.drawImage(this.bannerImage, 140, 234 - this.frameCounter * 2, 20);
         if (this.frameCounter > 65) {
            this.frameCounter--;
         }
      }
      // Black bars 29 px high are drawn over the top and bottom of the scene, and the HUD is drawn
      // on top of them.
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, this.screenHeight - 29, this.screenWidth, 29);
      graphics.fillRect(0, 0, this.screenWidth, 29);
      graphics.setColor(200, 200, 0);
      if (this.bossActive) {
         graphics.drawImage(this.levelImages[this.levelImages.length - 1], 10, this.screenHeight - 18 + 20 - 29, 20);
         EnemySprite boss = (EnemySprite) this.enemies.elementAt(0);
         graphics.setColor(250, 60, 0);
         // The boss bar is 168 px at full health. startHealth must be non-zero.
         graphics.fillRoundRect(36, this.screenHeight - 12 + 20 - 29, boss.health * 168 / boss.startHealth, 2, 5, 5);
      }
      // Hero bar: 38 px at 50 health, so 25 health gives 19 px. Its colour is whichever was set
      // last: the boss bar's colour if bossActive, otherwise the one set above.
      graphics.fillRect(50, 15, this.hero.health * 38 / 50, 5);
      graphics.drawImage(this.hudImages[0], 10, 5, 20);
      graphics.drawImage(this.hudImages[1], 40, 7, 20);
   }

   /**
    * Applies horizontal input or a release to the hero. dirLeft and dirRight count as presses; any
    * other value counts as a release. tick calls this every frame with hero.direction, so a held
    * key acts as a press each tick. In stateHurt only the movement at the end runs, which lets
    * tick push the hero with hitSide; dirNone does nothing there.
    */
   public void onKey(int direction) {
      if (this.hero.state != GameConstants.stateHurt) {
         if (direction != GameConstants.dirLeft && direction != GameConstants.dirRight) {
            // A release after a walk tap resets tapState and stamps lastPressTime. A release
            // during a dash resets tapState and drops the speed to 4.
            if (this.directionHeld) {
               if (this.tapState == 1) {
                  this.tapState = 0;
                  this.lastPressTime = System.currentTimeMillis();
               } else if (this.tapState == 2) {
                  this.tapState = 0;
                  this.hero.setSpeed(4, 0);
               }
            }
            this.directionHeld = false;
            // Walk and dash stop on release only during play, so the tutorial's scripted walk
            // keeps its state.
            if ((this.hero.state == GameConstants.stateDash || this.hero.state == GameConstants.stateWalk) && this.gameState == 0) {
               this.hero.setState(GameConstants.stateStand);
            }
            return;
         }
         this.directionHeld = true;
         // a second tap within 400 ms starts a dash
         if (this.tapState == 0) {
            this.tapState = 1;
         } else if (this.tapState == 1 && System.currentTimeMillis() - this.lastPressTime < 400L) {
            this.tapState = 2;
         }
         // Facing and movement change only from standing, walking, dashing, rising or falling, and
         // never during a stage advance.
         if (this.hero.state != GameConstants.stateStand && this.hero.state != GameConstants.stateWalk
               && this.hero.state != GameConstants.stateDash && this.hero.state != GameConstants.stateRise
               && this.hero.state != GameConstants.stateFall || this.advancingStage) {
            return;
         }
         this.hero.direction = direction;
         // In the air the hero turns and moves but keeps its rise or fall state.
         if (this.hero.state != GameConstants.stateRise && this.hero.state != GameConstants.stateFall) {
            if (this.tapState == 1) {
               this.hero.setState(GameConstants.stateWalk);
               this.hero.setSpeed(4, 0);
            } else if (this.tapState == 2) {
               this.hero.setState(GameConstants.stateDash);
               this.hero.setSpeed(9, 0);
            }
         }
      } else if (direction == GameConstants.dirNone) {
         return;
      }
      // push receives the scroll request from walk. It stays {0, 0} when the hero stands on the
      // tile map.
      int[] push = {0, 0};
      this.hero.faceDirection(direction);
      if (this.tileMap != null && this.hero.onTile(this.tileMap)) {
         this.hero.moveRelative(1, 0);
      } else {
         this.hero.moveRelative(1, 0);
         push = this.hero.walk(direction);
      }
      // The world scrolls only for a purely horizontal push from walk. Walking on the tile
      // map leaves push at zero, so no scroll happens there.
      if (push[0] != 0 && push[1] == 0) {
         this.scrollWorld(push[0]);
      }
      // pathOffset holds the current platform's world span, and adding worldOffset gives its
      // screen span. Example: span {0, 300} with worldOffset -100 supports the hero between x -100
      // and 200. Stepping past either end starts a fall unless the hero is rising.
      if (this.hero.state != GameConstants.stateRise
            && (this.hero.posX > this.hero.pathOffset[1] + this.worldOffset || this.hero.posX < this.hero.pathOffset[0] + this.worldOffset)) {
         this.hero.startFalling();
      }
   }

   /**
    * Advances the level by one frame. Input always runs first and the hero's animation always runs
    * last. Between them, gameState selects the tutorial script, the play logic (spawning, culling,
    * enemy attacks, landing and hero attacks), or, in state 1, only the hitFx update behind the
    * banner.
    */
   public void tick() {
      // The old value is compared, so the counter runs 0, 1, … 101 and then restarts at 0.
      if (this.frameCounter++ > 100) {
         this.frameCounter = 0;
      }
      // Input is applied every tick from hero.direction, before the state logic, so a held key
      // keeps moving the hero.
      this.onKey(this.hero.direction);
      if (this.gameState == -1) {
         if (this.levelId == 1) {
            // scripted tutorial
            if (this.frameCounter == 1) {
               this.hero.setState(GameConstants.stateWalk);
               this.hero.setPosition(5, 289);
               // The hero's support span becomes the last platform, so onKey's edge test uses that
               // platform.
               this.hero.pathOffset = this.platforms[this.platforms.length - 1];
            } else if (this.frameCounter < 20) {
               // For ticks 2 to 19 the script presses right and then clears the direction, so the
               // next tick's opening onKey call is a release. Each press therefore starts from
               // tapState 0, and the hero walks at speed 4 instead of dashing.
               this.onKey(GameConstants.dirRight);
               this.hero.direction = GameConstants.dirNone;
            } else if (this.frameCounter == 20) {
               this.hero.setState(GameConstants.stateStand);
               this.tutorialStepDone = true;
            } else if (this.frameCounter == 21) {
               // Holds at 21 until the hero is in the first attack with stateTimer past 2.
               if (this.hero.state == GameConstants.stateAttack1 && this.hero.stateTimer > 2) {
                  this.tutorialStepDone = true;
               } else {
                  this.frameCounter--;
               }
            } else if (this.frameCounter == 22) {
               // While tutorialStepDone is set, each waiting tick also takes one off the hero's
               // stateTimer.
               if (this.tutorialStepDone) {
                  this.hero.stateTimer--;
               }
               if (this.hero.state == GameConstants.stateAttack2 && this.hero.stateTimer > 2) {
                  this.tutorialStepDone = true;
               } else {
                  this.frameCounter--;
               }
            } else if (this.frameCounter == 23) {
               if (this.tutorialStepDone) {
                  this.hero.stateTimer--;
               }
               if (this.hero.state == GameConstants.stateAttack3 && this.hero.stateTimer > 3) {
                  this.tutorialStepDone = true;
               } else {
                  this.frameCounter--;
               }
            } else if (this.frameCounter == 24) {
               if (this.tutorialStepDone) {
                  this.hero.stateTimer--;
               }
               if (this.hero.state == GameConstants.stateStand) {
                  this.tutorialStepDone = true;
               } else {
                  this.frameCounter--;
               }
            } else if (this.frameCounter == 35) {
               this.frameCounter--;
               if (this.hero.state == GameConstants.stateSpecial) {
                  this.gameState = 0;
               }
            }
         } else if (this.frameCounter > 0) {
            this.gameState = 0;
         }
      } else if (this.gameState == 0) {
         // During a stage advance the world scrolls 4 px per tick, and the hero moves 4 px left
         // along with the scenery until its x drops below 50.
         if (this.advancingStage) {
            this.scrollWorld(-4);
            this.hero.move(-4, 0);
            if (this.hero.posX < 50) {
               this.advancingStage = false;
               // Restores GameCanvas.frameDelay from the 50 that scrollWorld set when the advance
               // began.
               GameCanvas.frameDelay = 90L;
               if (this.levelStage == 5) {
                  if (this.levelId == 2) {
                     this.ambientEmitter.setBounds(0, this.screenHeight / 3, this.screenWidth, this.screenHeight / 3);
                     this.ambientEmitter.start(10, 0, 1);
                  } else if (this.levelId == 1) {
                     this.ambientEmitter.setBounds(0, 0, this.screenWidth, this.screenHeight - 35);
                     this.ambientEmitter.start(10, 0, 1);
                  }
               }
               this.spawnedCount = 0;
               // The new left limit is the previous stage wall plus 50. For example, entering
               // stage 2 of level 2 gives 352 + 50 = 402.
               this.leftLimit = this.stageBounds[this.levelStage - 2] + 50;
               if (this.levelStage == this.stageCount) {
                  this.bossActive = true;
                  // The boss is built from enemy slot 2, so a level needs at least three enemy
                  // slots, and the boss counts as a spawn. Level 4 places it 2410 px to the right
                  // of the camera origin (cameraX + 2410 on screen); other levels place it just
                  // off the right edge.
                  Image[] frames = (Image[]) this.enemyFrames.elementAt(2);
                  Image[][] effects = (Image[][]) this.enemyEffects.elementAt(2);
                  Actor boss = new EnemySprite(frames, effects, this.enemyTypes[2], this.screenWidth, this.bossParts);
                  this.spawnedCount++;
                  if (this.levelId == 4) {
                     boss.setPosition(this.cameraX + 2410, 240);
                     this.maxEnemies = 5;
                  } else {
                     boss.setPosition(this.screenWidth + 100, 0);
                  }
                  this.enemies.addElement(boss);
               }
            }
            return;
         }
         // A spawn happens only on a roll below 2, and only while both the on-screen cap and the
         // stage budget allow it.
         if (this.enemies.size() < this.maxEnemies && this.spawnedCount < this.maxSpawns) {
            int roll = GameUtils.randomInRange(0, 20);
            if (roll < 2) {
               // On the level 4 boss stage, slot 1 enemies appear at a fixed world x and start
               // attacking at once. They do not add to spawnedCount.
               if (this.levelStage == this.stageCount && this.levelId == 4) {
                  Image[] frames = (Image[]) this.enemyFrames.elementAt(1);
                  Image[][] effects = (Image[][]) this.enemyEffects.elementAt(1);
                  EnemySprite enemy = new EnemySprite(frames, this.enemyMarkImages, effects, this.enemyTypes[1], this.screenWidth);
                  enemy.setPosition(this.cameraX + 2445, 214);
                  enemy.startAttack(7, 20, 40);
                  this.enemies.addElement(enemy);
               } else {
                  int type = GameUtils.randomInRange(0, 2);
                  // Picking a type 2 enemy starts the trail that drawTrail uses for its attack.
                  if (this.enemyTypes[type] == 2) {
                     this.startTrail();
                  }
                  Image[] frames = (Image[]) this.enemyFrames.elementAt(type);
                  Image[][] effects = (Image[][]) this.enemyEffects.elementAt(type);
                  Actor enemy = new EnemySprite(frames, this.enemyMarkImages, effects, this.enemyTypes[type], this.screenWidth);
                  this.spawnedCount++;
                  // Roll 0 spawns left of the screen and any other roll spawns right of it. Type 9
                  // uses a fixed x 50 px off screen and y 163; other types get an x from
                  // randomInRange between 50 and 100 px off screen and y 144.
                  if (roll == 0) {
                     if (this.enemyTypes[type] == 9) {
                        enemy.setPosition(-50, 163);
                     } else {
                        enemy.setPosition(GameUtils.randomInRange(-100, -50), 144);
                     }
                  } else if (this.enemyTypes[type] == 9) {
                     enemy.setPosition(this.screenWidth + 50, 163);
                  } else {
                     enemy.setPosition(GameUtils.randomInRange(this.screenWidth + 50, this.screenWidth + 100), 144);
                  }
                  this.enemies.addElement(enemy);
               }
            }
         }
         // The loop stops once the hero dies. Each removal steps i back so the next enemy is not
         // skipped.
         for (int i = 0; i < this.enemies.size() && this.hero.state != GameConstants.stateDead; i++) {
            EnemySprite enemy = (EnemySprite) this.enemies.elementAt(i);
            // An enemy counts as on stage when it is within 150 px of either screen edge. Kind 2
            // must also sit between leftLimit and rightWall in world x (posX - cameraX) and have a
            // posY of 284 or less. Finished enemies on stage are removed and heal the hero by 1.
            // Enemies off stage with a kind below 10 are removed and refund their spawn; kinds 10
            // and up are kept.
            if (enemy.posX >= -150 && enemy.posX <= this.screenWidth + 150
                  && (enemy.kind != 2 || enemy.posX - this.cameraX >= this.leftLimit && enemy.posX - this.cameraX <= this.rightWall && enemy.posY <= 284)) {
               if (enemy.finished) {
                  this.enemies.removeElementAt(i);
                  i--;
                  this.hero.heal(1);
                  continue;
               }
            } else if (enemy.kind < 10) {
               this.enemies.removeElementAt(i);
               this.spawnedCount--;
               i--;
               continue;
            }
            // Runs the enemy's own behaviour against the hero, the tile map and the platforms.
            enemy.interact(this.hero, this.tileMap, this.levelId, this.worldOffset, this.platforms);
            // A stunned enemy is a hazard. Touching its animation box knocks the hero down with
            // attack type 40, and this enemy's checks end for the tick. For kind 13 the box is the
            // special animation's box, with the first two values raised by 4 and the last two
            // lowered by 4.
            if (enemy.stunned) {
               int[] bounds;
               if (enemy.kind == 13) {
                  bounds = this.specialAnim.hitBox();
                  bounds[0] += 4;
                  bounds[1] += 4;
                  bounds[2] -= 4;
                  bounds[3] -= 4;
               } else {
                  bounds = enemy.animation.hitBox();
               }
               if (!this.hero.invulnerable && this.hero.collides(bounds)) {
                  this.hero.state = GameConstants.stateRise;
                  this.hero.takeHit(enemy.attackPower, 40, enemy.direction, this.hitFlashFrames);
                  if (enemy.kind == 11) {
                     this.hitFx.start(19);
                     this.hitFx.setMotion(this.hero.posX, this.hero.posY - 30, this.hero.posX, this.hero.posY - 30);
                  }
                  // On death the list keeps only the killer, which prepareFrame readies;
                  // restartStage later takes it as element 0. Every fatal hit below follows the
                  // same steps.
                  if (this.hero.state == GameConstants.stateDead) {
                     this.enemies.removeAllElements();
                     this.enemies.addElement(enemy);
                     enemy.prepareFrame();
                     this.endGame();
                     break;
                  }
                  continue;
               }
            }
            // Melee damage lands on only one timer value per attack state, so each swing hits
            // once. Kind 1 hits at 5; kind 12 at 3; kind 3 at 2 in attacks 1 and 2; kind 11 at 3;
            // kind 4 at 2 and 4 in attack 1 and at 2 in attack 2; kind 5 at 4; kind 13 at 3 in
            // attack 4. Other kinds and states deal no melee damage here.
            if (enemy.state >= GameConstants.stateAttack1 && enemy.state <= GameConstants.stateAttack5) {
               if (!this.hero.invulnerable) {
                  boolean hitFrame = false;
                  if (enemy.kind == 1 && enemy.stateTimer == 5 || enemy.kind == 12 && enemy.stateTimer == 3) {
                     hitFrame = true;
                  } else if (enemy.kind == 3) {
                     if (enemy.state == GameConstants.stateAttack1 && enemy.stateTimer == 2) {
                        hitFrame = true;
                     } else if (enemy.state == GameConstants.stateAttack2 && enemy.stateTimer == 2) {
                        hitFrame = true;
                     }
                  } else if (enemy.kind == 11) {
                     if (enemy.stateTimer == 3) {
                        hitFrame = true;
                     }
                  } else if (enemy.kind == 4) {
                     if (enemy.state == GameConstants.stateAttack1 && (enemy.stateTimer == 2 || enemy.stateTimer == 4)) {
                        hitFrame = true;
                     } else if (enemy.state == GameConstants.stateAttack2 && enemy.stateTimer == 2) {
                        hitFrame = true;
                     }
                  } else if (enemy.kind == 5) {
                     if (enemy.stateTimer == 4) {
                        hitFrame = true;
                     }
                  } else if (enemy.kind == 13) {
                     if (enemy.state == GameConstants.stateAttack4 && enemy.stateTimer == 3) {
                        hitFrame = true;
                     } else if (enemy.state == GameConstants.stateAttack5 && enemy.stateTimer == 10) {
                        if (enemy.direction == GameConstants.dirLeft) {
                           this.specialAnim.start(2, enemy.posX - 30, enemy.posY - 55);
                        } else if (enemy.direction == GameConstants.dirRight) {
                           this.specialAnim.start(2, enemy.posX + 30, enemy.posY - 55);
                        }
                     }
                  }
                  if (hitFrame && this.hero.collides(enemy.animation.hitBox())) {
                     this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                     // Kind 12's fifth attack also fires the burst at the hero. The second start
                     // argument is signed against the enemy's facing.
                     if (enemy.kind == 12 && enemy.state == GameConstants.stateAttack5) {
                        this.burstEmitter.setOrigin(this.hero.posX, this.hero.posY);
                        if (enemy.direction == GameConstants.dirLeft) {
                           this.burstEmitter.start(10, 15, 2);
                        } else {
                           this.burstEmitter.start(10, -15, 2);
                        }
                     }
                     if (this.hero.state == GameConstants.stateDead) {
                        this.enemies.removeAllElements();
                        this.enemies.addElement(enemy);
                        enemy.prepareFrame();
                        this.endGame();
                        break;
                     }
                  }
               }
            } else if (enemy.state == GameConstants.stateSpecial) {
               // Kind 12 special: the special animation starts at timer 10. A right-facing enemy
               // starts it at posX + 316, because level 2's paint repeats it 14 times 20 px to the
               // left, so the copies run from posX + 316 back to posX + 36. A left-facing enemy
               // starts it at posX - 26, and the copies reach posX - 306.
               if (enemy.kind == 12) {
                  if (enemy.stateTimer == 10) {
                     GameUtils.playTrack(13);
                     if (enemy.direction == GameConstants.dirLeft) {
                        this.specialAnim.start(8, enemy.posX - 26, enemy.posY - 40);
                     } else if (enemy.direction == GameConstants.dirRight) {
                        this.specialAnim.start(8, enemy.posX + 26 + 290, enemy.posY - 40);
                     }
                  }
                  // From timer 11, the hero is hit when more than 20 px in front of the enemy and
                  // low on screen, below screenHeight - 89. For a 320 px screen that means a y
                  // over 231.
                  if (enemy.stateTimer > 10 && !this.hero.invulnerable) {
                     boolean inRange = false;
                     if (enemy.direction == GameConstants.dirLeft) {
                        if (this.hero.posX < enemy.posX - 20) {
                           inRange = true;
                        }
                     } else if (this.hero.posX > enemy.posX + 20) {
                        inRange = true;
                     }
                     if (inRange && this.hero.posY > this.screenHeight - 80 + 20 - 78 + 49) {
                        this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                        if (this.hero.state == GameConstants.stateDead) {
                           this.enemies.removeAllElements();
                           this.enemies.addElement(enemy);
                           enemy.prepareFrame();
                           this.endGame();
                           break;
                        }
                     }
                  }
               } else if (enemy.kind == 9) {
                  // Kind 9 special: the animation starts on the enemy at timer 2. After that, the
                  // hero takes a hit whenever it is within 20 px on either side of the enemy.
                  if (enemy.stateTimer == 2) {
                     this.specialAnim.start(8, enemy.posX, enemy.posY);
                  }
                  if (enemy.stateTimer > 2 && this.hero.posX > enemy.posX - 20 && this.hero.posX < enemy.posX + 20) {
                     this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                     if (this.hero.state == GameConstants.stateDead) {
                        this.enemies.removeAllElements();
                        this.enemies.addElement(enemy);
                        enemy.prepareFrame();
                        this.endGame();
                        break;
                     }
                  }
               } else if (enemy.kind == 5 && enemy.stateTimer >= 4 && this.hero.posY > 243) {
                  if (enemy.pathCounter < enemy.posX) {
                     if (this.hero.posX > enemy.pathCounter && this.hero.posX < enemy.posX) {
                        this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                        if (this.hero.state == GameConstants.stateDead) {
                           this.enemies.removeAllElements();
                           this.enemies.addElement(enemy);
                           enemy.prepareFrame();
                           this.endGame();
                           break;
                        }
                     }
                  } else if (this.hero.posX > enemy.posX && this.hero.posX < enemy.pathCounter) {
                     this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                     if (this.hero.state == GameConstants.stateDead) {
                        this.enemies.removeAllElements();
                        this.enemies.addElement(enemy);
                        enemy.prepareFrame();
                        this.endGame();
                        break;
                     }
                  }
               }
            } else if (enemy.kind > 10 && enemy.state == GameConstants.stateDead) {
               if (enemy.stateTimer == 1) {
                  this.bossActive = false;
                  if (enemy.kind == 13) {
                     this.enemies.removeAllElements();
                     this.enemies.addElement(enemy);
                     enemy.prepareFrame();
                  }
               } else if (enemy.stateTimer == 16) {
                  this.gameState = 1;
                  GameUtils.switchTrack(17);
                  if (this.levelId == 4) {
                     this.bannerImage = GameUtils.loadPng("pass");
                  } else {
                     this.bannerImage = GameUtils.loadPng("complete");
                  }
                  this.frameCounter = 0;
                  if (enemy.kind == 12) {
                     this.hitFx.start(19);
                     this.hitFx.setMotion(enemy.posX, enemy.posY - 40, enemy.posX, enemy.posY - 30);
                  }
               }
               // Each tick of the death plays an impact at a random index if that animation is
               // idle. Index 0 is anchored at its top right (24) for a right-facing boss and top
               // left (20) for a left-facing one.
               int index = GameUtils.randomInRange(0, this.impactAnims.length);
               if (this.impactAnims[index].frameIndex <= 0) {
                  if (index == 0) {
                     if (enemy.direction == GameConstants.dirRight) {
                        this.impactAnims[index].anchor = 24;
                     } else if (enemy.direction == GameConstants.dirLeft) {
                        this.impactAnims[index].anchor = 20;
                     }
                  }
                  this.impactAnims[index].start(4, enemy.posX, enemy.posY - 40);
               }
            } else if (enemy.kind == 9 && enemy.state == GameConstants.stateDead) {
               // Kind 9 death: a hitFx burst and a sound play at timer 6. Impact 2 restarts
               // whenever it is idle and stays on the enemy every tick.
               if (enemy.stateTimer == 6) {
                  this.hitFx.start(19);
                  GameUtils.playTrack(12);
                  this.hitFx.setMotion(enemy.posX, enemy.posY - 20, enemy.posX, enemy.posY - 20);
               }
               if (this.impactAnims[2].frameIndex <= 0) {
                  this.impactAnims[2].start(4, enemy.posX, enemy.posY - 20);
               }
               this.impactAnims[2].posX = enemy.posX;
               this.impactAnims[2].posY = enemy.posY - 20;
            }
         }
         if (this.hero.state == GameConstants.stateFall) {
            // Falling motion starts only at stateTimer 2.
            if (this.hero.stateTimer > 1) {
               // Fall distance grows by 10 px per tick: stateTimer 2 drops 10 px, 3 drops 20 and 4
               // drops 30. The whole segment from (pathCounter, posY) to (posX, nextY) is tested
               // against each platform top, not just its end point.
               int nextY = this.hero.posY + (this.hero.stateTimer - 1) * 10;
               int[] fall = {this.hero.pathCounter, this.hero.posY, this.hero.posX, nextY};
               boolean landed = false;
               for (int i = 0; i < this.platforms.length; i++) {
                  // Platforms are tested in screen space, and only those that overlap x 0 or start
                  // on screen are tested. Each top is shifted by the same -24 + 78 + 49 used for
                  // the scenery.
                  int left = this.platforms[i][0] + this.worldOffset;
                  int right = this.platforms[i][1] + this.worldOffset;
                  if (left <= 0 && right > 0 || left > 0 && left < this.screenWidth) {
                     int[] hit = GameUtils.intersectHorizontal(fall, left, right, this.platforms[i][2] - 24 + 78 + 49);
                     if (hit != null) {
                        this.hero.setPosition(hit[0], hit[1]);
                        // goalX 0 means a plain fall, which ends standing with no direction.
                        // Otherwise the hero was knocked back and lands in stateDown.
                        if (this.hero.goalX == 0) {
                           this.hero.direction = GameConstants.dirNone;
                           this.hero.setState(GameConstants.stateStand);
                        } else {
                           this.hero.setState(GameConstants.stateDown);
                        }
                        // Level 2 landings below y 283 splash.
                        if (this.levelId == 2 && hit[1] > 283) {
                           this.splashAnim.start(4, this.hero.posX, this.hero.posY - 8);
                           GameUtils.playTrack(11);
                        }
                        // The landed platform becomes the support span that onKey checks.
                        this.hero.pathOffset = this.platforms[i];
                        landed = true;
                        break;
                     }
                  }
               }
               // With no platform in reach, the hero keeps falling by the full step.
               if (!landed) {
                  this.hero.posY = nextY;
               }
            }
            // A knocked-back hero keeps being pushed toward hitSide while in the air.
            if (this.hero.goalX != 0) {
               this.onKey(this.hero.hitSide);
            }
         } else if (this.hero.state != GameConstants.stateDash) {
            // A stateHurt with attackType 6 pushes the hero toward hitSide each tick through
            // onKey, which in stateHurt skips the tap logic and goes straight to movement.
            if (this.hero.state == GameConstants.stateHurt && this.hero.attackType == 6) {
               this.onKey(this.hero.hitSide);
               this.hero.slowDown(6);
            } else if (this.hero.state >= GameConstants.stateAttack1 && this.hero.state <= GameConstants.stateStrike) {
               // Hero melee lands only at stateTimer 2. A target must not be down, must be kind 10
               // or less or still have health, must be in sight (kind 13 always counts), and must
               // lie inside the hero's hit box.
               if (this.hero.stateTimer == 2) {
                  for (int i = 0; i < this.enemies.size(); i++) {
                     EnemySprite enemy = (EnemySprite) this.enemies.elementAt(i);
                     if (enemy.state != GameConstants.stateDown && (enemy.kind <= 10 || enemy.health > 0) && (enemy.inSight || enemy.kind == 13)
                           && enemy.collides(this.hero.animation.hitBox())) {
                        // Kinds below 6 take damage without flash frames. They get a hit spark
                        // three quarters of attackRange2 above their feet, plus a blood burst.
                        // Kind 4 may block on a random roll while it still has health.
                        if (enemy.kind < 6) {
                           if (enemy.kind == 4 && enemy.health > 0 && GameUtils.randomInRange(0, 2) == 0) {
                              enemy.showHitFrame(this.hitFlashFrames);
                              GameUtils.playTrack(6);
                           } else {
                              enemy.takeDamage(this.hero.attackPower, this.hero.state, null);
                              GameUtils.playTrack(4);
                              this.hitAnims[GameUtils.randomInRange(0, this.hitAnims.length)].start(3, enemy.posX, enemy.posY - enemy.attackRange2 * 3 / 4);
                              // Outside level 4 the cap of two enemies keeps i at 0 or 1, one
                              // blood emitter each. Level 4 allows five enemies, which share
                              // emitters through i / 4: indexes 0 to 3 use emitter 0 and index 4
                              // uses emitter 1.
                              if (this.levelId == 4) {
                                 this.bloodEmitters[i / 4].setOffset(enemy.posX, enemy.posY - 40);
                                 if (enemy.direction == GameConstants.dirLeft) {
                                    // The blood's second start argument is signed against the
                                    // enemy's facing.
                                    this.bloodEmitters[i / 4].start(6, 10, 1);
                                 } else {
                                    this.bloodEmitters[i / 4].start(6, -10, 1);
                                 }
                              } else {
                                 this.bloodEmitters[i].setOffset(enemy.posX, enemy.posY - 40);
                                 if (enemy.direction == GameConstants.dirLeft) {
                                    this.bloodEmitters[i].start(6, 10, 1);
                                 } else {
                                    this.bloodEmitters[i].start(6, -10, 1);
                                 }
                              }
                           }
                        } else if (enemy.kind == 9) {
                           // Kind 9 takes damage with flash frames and plays impact 2 if it is
                           // idle.
                           if (this.impactAnims[2].frameIndex <= 0) {
                              this.impactAnims[2].start(4, enemy.posX, enemy.posY - 20);
                           }
                           enemy.takeDamage(this.hero.attackPower, this.hero.state, this.hitFlashFrames);
                           GameUtils.playTrack(7);
                        } else if (enemy.kind == 13 && GameUtils.randomInRange(0, 2) == 0) {
                           enemy.showHitFrame(this.hitFlashFrames);
                           GameUtils.playTrack(6);
                        } else {
                           // All remaining kinds get a random idle impact, anchored at top centre
                           // (17) when facing right and top left (20) when facing left, before
                           // taking damage.
                           int index = GameUtils.randomInRange(0, this.impactAnims.length);
                           if (this.impactAnims[index].frameIndex <= 0) {
                              if (index == 0) {
                                 if (enemy.direction == GameConstants.dirRight) {
                                    this.impactAnims[index].anchor = 17;
                                 } else if (enemy.direction == GameConstants.dirLeft) {
                                    this.impactAnims[index].anchor = 20;
                                 }
                              }
                              this.impactAnims[index].start(4, enemy.posX, enemy.posY - 40);
                           }
                           enemy.takeDamage(this.hero.attackPower, this.hero.state, this.hitFlashFrames);
                           GameUtils.playTrack(7);
                        }
                     }
                  }
               }
            } else if (this.hero.state == GameConstants.stateSpecial) {
               // The special attack tests the hero's strike line against each enemy's vertical
               // span at that enemy's x, from posY - attackRange2 to posY - bottomOffset. A hit
               // uses the same damage rules as melee and cuts the line end to the hit point. It
               // then sets stateTimer to 7 after damage, or to 8 after a block or once a kind 12
               // enemy's health is gone.
               if (this.hero.stateTimer > 1) {
                  this.hero.updateStrikeLine();
                  for (int i = 0; i < this.enemies.size(); i++) {
                     EnemySprite enemy = (EnemySprite) this.enemies.elementAt(i);
                     if (enemy.state != GameConstants.stateDown && (enemy.kind <= 10 || enemy.health > 0)) {
                        int[] hit = GameUtils.intersectSlanted(new int[]{this.hero.lineStartX, this.hero.lineEndX, this.hero.targetY2},
                              enemy.posY - enemy.attackRange2, enemy.posY - enemy.bottomOffset, enemy.posX);
                        if (hit != null) {
                           if (enemy.kind < 6) {
                              if (enemy.kind == 4 && enemy.health > 0 && GameUtils.randomInRange(0, 2) == 0) {
                                 enemy.showHitFrame(this.hitFlashFrames);
                                 GameUtils.playTrack(6);
                                 this.hero.stateTimer = 8;
                              } else {
                                 enemy.takeDamage(this.hero.attackPower, this.hero.state, null);
                                 GameUtils.playTrack(4);
                                 this.hitAnims[GameUtils.randomInRange(0, this.hitAnims.length)].start(3, enemy.posX, enemy.posY - enemy.attackRange2 * 3 / 4);
                                 if (this.levelId == 4) {
                                    this.bloodEmitters[i / 4].setOffset(enemy.posX, enemy.posY - 40);
                                    if (enemy.direction == GameConstants.dirLeft) {
                                       this.bloodEmitters[i / 4].start(6, 10, 1);
                                    } else {
                                       this.bloodEmitters[i / 4].start(6, -10, 1);
                                    }
                                 } else {
                                    this.bloodEmitters[i].setOffset(enemy.posX, enemy.posY - 40);
                                    if (enemy.direction == GameConstants.dirLeft) {
                                       this.bloodEmitters[i].start(6, 10, 1);
                                    } else {
                                       this.bloodEmitters[i].start(6, -10, 1);
                                    }
                                 }
                                 this.hero.stateTimer = 7;
                              }
                           } else if (enemy.kind == 13 && GameUtils.randomInRange(0, 2) == 0) {
                              enemy.showHitFrame(this.hitFlashFrames);
                              GameUtils.playTrack(6);
                              this.hero.stateTimer = 8;
                           } else {
                              int index = GameUtils.randomInRange(0, this.impactAnims.length);
                              if (this.impactAnims[index].frameIndex <= 0) {
                                 if (index == 0) {
                                    if (enemy.direction == GameConstants.dirRight) {
                                       this.impactAnims[index].anchor = 17;
                                    } else if (enemy.direction == GameConstants.dirLeft) {
                                       this.impactAnims[index].anchor = 20;
                                    }
                                 }
                                 this.impactAnims[index].start(4, enemy.posX, enemy.posY - 40);
                              }
                              enemy.takeDamage(this.hero.attackPower, this.hero.state, this.hitFlashFrames);
                              GameUtils.playTrack(7);
                              this.hero.stateTimer = 7;
                           }
                           this.hero.lineEndX = hit[0];
                           this.hero.lineEndY = hit[1];
                           if (enemy.kind == 12 && enemy.health <= 0) {
                              this.hero.stateTimer = 8;
                           }
                        } else if (this.hero.stateTimer == 8 && enemy.kind == 12) {
                           int choice = GameUtils.randomInRange(0, 3);
                           if (choice == 0) {
                              enemy.setState(GameConstants.stateEvade);
                           } else if (choice == 1) {
                              enemy.setState(GameConstants.stateSpecial);
                              GameUtils.playTrack(13);
                           }
                        }
                     }
                  }
               }
            } else if (this.hero.state == GameConstants.stateDown && this.levelId == 2 && this.hero.posY > 180 && this.hero.stateTimer == 1) {
               this.splashAnim.start(4, this.hero.posX, this.hero.posY - 8);
            }
         }
         // Enemies advance only while the hero lives, so the scene freezes on death.
         if (this.hero.state != GameConstants.stateDead) {
            for (int i = 0; i < this.enemies.size(); i++) {
               ((EnemySprite) this.enemies.elementAt(i)).advanceState();
            }
         }
         // An active blood emitter i follows enemy i, 40 px above its feet.
         for (int i = 0; i < this.bloodEmitters.length; i++) {
            if (this.bloodEmitters[i].flg && this.enemies.size() > i) {
               Actor enemy = (EnemySprite) this.enemies.elementAt(i);
               this.bloodEmitters[i].setOffset(enemy.posX, enemy.posY - 40);
            }
         }
         if (this.hitFx != null) {
            this.hitFx.update();
         }
         if (this.ambientEmitter != null) {
            this.ambientEmitter.update();
         }
         for (int i = 0; i < this.bloodEmitters.length; i++) {
            this.bloodEmitters[i].update();
         }
         // The burst drifts against the hero's speed, with the direction chosen by the sign of
         // spread.
         if (this.burstEmitter != null && this.burstEmitter.active) {
            this.burstEmitter.update();
            if (this.burstEmitter.spread < 0) {
               this.burstEmitter.moveOrigin(this.hero.speed, 0);
            } else {
               this.burstEmitter.moveOrigin(-this.hero.speed, 0);
            }
         }
      } else if (this.gameState == 1 && this.hitFx != null) {
         this.hitFx.update();
      }
      // The hero's animation steps every tick in every state.
      this.hero.advanceAnimation();
   }

   /**
    * Draws a composite as its parts, each part an image at (x + dx, y + dy) anchored top left.
    */
   public void drawComposite(Graphics graphics, int index, int x, int y) {
      int[][] parts = (int[][]) this.compositeSprites.elementAt(index);
      for (int i = 0; i < parts.length; i++) {
         graphics.drawImage(this.levelImages[parts[i][0]], x + parts[i][1], y + parts[i][2], 20);
      }
   }

   /**
    * Drops the level's data, stops its effects and returns gameState to -2. The hero and the hit,
    * impact and blood animations from the constructor and initHero stay, so another loadLevel can
    * follow. Of the hero's data, only its flash images are dropped.
    */
   public void release() {
      this.gameState = -2;
      this.frontLayer = null;
      this.midLayer = null;
      this.backLayer = null;
      this.skyImages = null;
      this.skyX = null;
      this.skyY = null;
      this.groundImages = null;
      this.groundX = null;
      this.groundY = null;
      this.decoImages = null;
      this.decoX = null;
      this.decoY = null;
      this.enemyTypes = null;
      this.platforms = null;
      GameUtils.clearVector(this.enemies);
      GameUtils.clearVector(this.pendingList);
      GameUtils.clearVector(this.enemyFrames);
      GameUtils.clearVector(this.enemyEffects);
      GameUtils.clearVector(this.compositeSprites);
      GameUtils.clearVector(this.bossParts);
      this.levelImages = null;
      this.helpImages = null;
      this.bannerImage = null;
      this.tileMap = null;
      if (this.hitFx != null) {
         this.hitFx.release();
         this.hitFx = null;
      }
      if (this.ambientEmitter != null) {
         this.ambientEmitter.stop();
         this.ambientEmitter = null;
      }
      if (this.burstEmitter != null) {
         this.burstEmitter.clear();
         this.burstEmitter = null;
      }
      if (this.splashAnim != null) {
         this.splashAnim.frames = null;
         this.splashAnim = null;
      }
      if (this.specialAnim != null) {
         this.specialAnim.frames = null;
         this.specialAnim = null;
      }
      if (this.hero != null && this.hero.flashImagesFront != null) {
         this.hero.flashImagesFront = null;
         this.hero.flashImagesBack = null;
         this.hero.flashEffect = null;
      }
      System.gc();
   }

   /**
    * Keeps a five-point history of hero positions and runs the kind 2 trap. If the camera has
    * moved since the last call, the stored points are first shifted by the camera change so they
    * stay on the same scenery. Then the oldest point drops out and the hero's current position is
    * appended.
    */
   private void drawTrail(Graphics graphics) {
      if (this.trailCameraX == this.cameraX && this.trailCameraY == this.layerY) {
         for (int i = 0; i < 4; i++) {
            this.trailX[i] = this.trailX[i + 1];
            this.trailY[i] = this.trailY[i + 1];
         }
         this.trailX[4] = this.hero.posX;
         this.trailY[4] = this.hero.posY;
      } else {
         for (int i = 0; i < 5; i++) {
            this.trailX[i] += this.cameraX - this.trailCameraX;
            this.trailY[i] += this.layerY - this.trailCameraY;
         }
         for (int i = 0; i < 4; i++) {
            this.trailX[i] = this.trailX[i + 1];
            this.trailY[i] = this.trailY[i + 1];
         }
         this.trailX[4] = this.hero.posX;
         this.trailY[4] = this.hero.posY;
         this.trailCameraX = this.cameraX;
         this.trailCameraY = this.layerY;
      }
      // Enemy i checks trail point i, which was recorded 4 - i calls ago. For enemy 0, the hero
      // must stand where it stood four calls ago. Each matching call adds one to phase; the tenth
      // match strikes the hero and resets phase, and any miss resets it to 0.
      for (int i = 0; i < this.enemies.size(); i++) {
         EnemySprite enemy = (EnemySprite) this.enemies.elementAt(i);
         if (enemy.kind == 2 && enemy.state == GameConstants.stateStand) {
            if (this.trailX[i] == this.hero.posX && this.trailY[i] == this.hero.posY) {
               enemy.phase++;
               if (enemy.phase >= 10) {
                  enemy.setState(GameConstants.stateAttack1);
                  GameUtils.playTrack(15);
                  this.hero.takeHit(enemy.attackPower, enemy.state, enemy.direction, this.hitFlashFrames);
                  enemy.phase = 0;
                  if (this.hero.state == GameConstants.stateDead) {
                     this.enemies.removeAllElements();
                     this.enemies.addElement(enemy);
                     enemy.prepareFrame();
                     this.endGame();
                     return;
                  }
               }
               // Frames 4 and 9, recoloured in loadLevel, alternate with each frameCounter value
               // while the trap is closing. Otherwise only frame 4 is drawn.
               if (this.frameCounter % 2 == 0) {
                  graphics.drawImage(enemy.sprites[9], this.trailX[i], this.trailY[i] - 40, 17);
               } else {
                  graphics.drawImage(enemy.sprites[4], this.trailX[i], this.trailY[i] - 40, 17);
               }
            } else {
               enemy.phase = 0;
               graphics.drawImage(enemy.sprites[4], this.trailX[i], this.trailY[i] - 40, 17);
            }
         }
      }
   }

   /**
    * Moves the camera by dx, where a negative dx scrolls toward higher world x. The new cameraX
    * must lie in [-rightWall, -leftLimit); otherwise the step is undone and the hero is blocked on
    * that side. Example: stage 1 has leftLimit 0 and rightWall 352, so cameraX may range from -352
    * to -1. An accepted step moves every on-screen object by dx and updates the visible ranges.
    */
   public void scrollWorld(int dx) {
      this.cameraX += dx;
      if (this.cameraX >= -this.leftLimit) {
         System.out.println("left edge");
         this.hero.blockedDirection = GameConstants.dirLeft;
         this.cameraX -= dx;
      } else if (this.cameraX < -this.rightWall) {
         System.out.println("right edge");
         // At the right wall of a cleared stage with more stages left, the step is still undone,
         // but the advance begins. The next stage's wall applies, and tick takes over the
         // scrolling.
         if (this.levelStage < this.stageCount && this.spawnedCount >= this.maxSpawns && this.enemies.size() <= 0) {
            if (this.hero.state != GameConstants.stateRise && this.hero.state != GameConstants.stateFall) {
               this.hero.setState(GameConstants.stateStand);
            }
            this.hero.advanceAnimation();
            this.advancingStage = true;
            GameCanvas.frameDelay = 50L;
            this.levelStage++;
            this.rightWall = this.stageBounds[this.levelStage - 1];
         } else {
            this.hero.blockedDirection = GameConstants.dirRight;
         }
         this.cameraX -= dx;
      } else {
         // Integer halving: a dx of -4 moves the back layer 2 px, while a 1 px step does not move
         // it at all.
         this.parallaxX += dx / 2;
         this.worldOffset += dx;
         if (this.tileMap != null) {
            this.tileMap.move(dx, 0);
         }
         // pathCounter is the start of the fall segment in tick, so it moves with the world.
         this.hero.pathCounter += dx;
         if (this.levelId == 2) {
            this.splashAnim.translate(dx, 0);
            this.ambientEmitter.scroll(dx / 2);
         } else if (this.levelId == 1) {
            this.ambientEmitter.scroll(dx);
         }
         if (this.burstEmitter != null) {
            this.burstEmitter.translate(dx, 0);
         }
         if (this.hitFx != null) {
            this.hitFx.shift(dx, 0);
         }
         if (this.specialAnim != null) {
            this.specialAnim.translate(dx, 0);
         }
         // Enemy x is kept in screen space, so enemies move with the world.
         for (int i = 0; i < this.enemies.size(); i++) {
            ((EnemySprite) this.enemies.elementAt(i)).posX += dx;
         }
         this.hero.blockedDirection = GameConstants.dirNone;
         // update the visible index ranges of each layer
         if (dx > 0) {
            if (this.levelId == 2) {
               this.waterOffset += dx;
               // The water offset wraps to stay within one image width left of 0. With a width of
               // 23, an offset of -2 plus 4 becomes 2, which wraps to -(23 - 2) = -21.
               if (this.waterOffset > 0) {
                  this.waterOffset = -(this.levelImages[24].getWidth() - this.waterOffset);
               }
            }
            if (this.levelId == 3) {
               if (this.skyX[this.skyFirst] + this.parallaxX / 2 + this.levelImages[this.skyImages[this.skyFirst]].getWidth() >= 0 && this.skyFirst > 0) {
                  this.skyFirst--;
               }
               if (this.skyX[this.skyLast] + this.parallaxX / 2 >= this.screenWidth && this.skyLast > 0) {
                  this.skyLast--;
               }
            }
            if (this.decoX[this.decoFirst] + this.cameraX + this.levelImages[this.decoImages[this.decoFirst]].getWidth() >= 0 && this.decoFirst > 0) {
               this.decoFirst--;
            }
            if (this.decoX[this.decoLast] + this.cameraX >= this.screenWidth && this.decoLast > 0) {
               this.decoLast--;
            }
            if (this.groundX[this.groundFirst] + this.cameraX + this.levelImages[this.groundImages[this.groundFirst]].getWidth() > 0 && this.groundFirst > 0) {
               this.groundFirst--;
            }
            if (this.groundX[this.groundLast] + this.cameraX >= this.screenWidth && this.groundLast > 0) {
               this.groundLast--;
            }
            if (this.levelId != 4) {
               // Backward scans walk down from the current first until an entry lies entirely left
               // of the screen, and that entry becomes the new first. last moves to the highest
               // entry that starts at or before the right edge. Level 2 uses a fixed 80 px width
               // for every entry instead of the image width.
               for (int i = this.backFirst; i >= 0; i--) {
                  int width;
                  if (this.levelId == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.backLayer[0][i]].getWidth();
                  }
                  if (this.backLayer[1][i] <= -this.parallaxX - width) {
                     this.backFirst = i;
                     break;
                  }
               }
               for (int i = this.backLast; i > 0; i--) {
                  if (this.backLayer[1][i] <= -this.parallaxX + this.screenWidth) {
                     this.backLast = i;
                     break;
                  }
               }
               for (int i = this.midFirst; i >= 0; i--) {
                  int width;
                  if (this.levelId == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.midLayer[0][i]].getWidth();
                  }
                  if (this.midLayer[1][i] <= -this.cameraX - width) {
                     this.midFirst = i;
                     break;
                  }
               }
               for (int i = this.midLast; i > 0; i--) {
                  if (this.midLayer[1][i] <= -this.cameraX + this.screenWidth) {
                     this.midLast = i;
                     break;
                  }
               }
            }
            if (this.levelId != 1) {
               for (int i = this.frontFirst; i >= 0; i--) {
                  int width = this.levelImages[this.frontLayer[0][i]].getWidth();
                  if (this.frontLayer[1][i] <= -this.cameraX - width) {
                     this.frontFirst = i;
                     break;
                  }
               }
               for (int i = this.frontLast; i > 0; i--) {
                  if (this.frontLayer[1][i] <= -this.cameraX + this.screenWidth) {
                     this.frontLast = i;
                     break;
                  }
               }
            }
         } else {
            if (this.levelId == 2) {
               this.waterOffset += dx;
               if (this.waterOffset < -this.levelImages[24].getWidth()) {
                  this.waterOffset += this.levelImages[24].getWidth();
               }
            }
            if (this.levelId == 3) {
               if (this.skyX[this.skyFirst] + this.parallaxX / 2 + this.levelImages[this.skyImages[this.skyFirst]].getWidth() <= 0 && this.skyFirst < this.skyX.length - 1) {
                  this.skyFirst++;
               }
               if (this.skyX[this.skyLast] + this.parallaxX / 2 < this.screenWidth && this.skyLast < this.skyX.length - 1) {
                  this.skyLast++;
               }
            }
            if (this.decoX[this.decoFirst] + this.cameraX + this.levelImages[this.decoImages[this.decoFirst]].getWidth() <= 0 && this.decoFirst < this.decoX.length - 1) {
               this.decoFirst++;
            }
            if (this.decoX[this.decoLast] + this.cameraX < this.screenWidth && this.decoLast < this.decoX.length - 1) {
               this.decoLast++;
            }
            if (this.groundX[this.groundFirst] + this.cameraX + this.levelImages[this.groundImages[this.groundFirst]].getWidth() <= 0 && this.groundFirst < this.groundX.length - 1) {
               this.groundFirst++;
            }
            if (this.groundX[this.groundLast] + this.cameraX < this.screenWidth && this.groundLast < this.groundX.length - 1) {
               this.groundLast++;
            }
            if (this.levelId != 4) {
               // Forward scans: first becomes the first entry whose right end passes the left
               // edge, and last becomes the entry before the first one that starts past the right
               // edge.
               for (int i = this.backFirst; i < this.backLayer[0].length; i++) {
                  int width;
                  if (this.levelId == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.backLayer[0][i]].getWidth();
                  }
                  if (this.backLayer[1][i] > -this.parallaxX - width) {
                     this.backFirst = i;
                     break;
                  }
               }
               for (int i = this.backLast; i < this.backLayer[0].length; i++) {
                  if (this.backLayer[1][i] > -this.parallaxX + this.screenWidth) {
                     this.backLast = i - 1;
                     break;
                  }
               }
               for (int i = this.midFirst; i < this.midLayer[0].length; i++) {
                  int width;
                  if (this.levelId == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.midLayer[0][i]].getWidth();
                  }
                  if (this.midLayer[1][i] > -this.cameraX - width) {
                     this.midFirst = i;
                     break;
                  }
               }
               for (int i = this.midLast; i < this.midLayer[0].length; i++) {
                  if (this.midLayer[1][i] > -this.cameraX + this.screenWidth) {
                     this.midLast = i - 1;
                     break;
                  }
               }
            }
            if (this.levelId != 1) {
               for (int i = this.frontFirst; i < this.frontLayer[0].length; i++) {
                  int width = this.levelImages[this.frontLayer[0][i]].getWidth();
                  if (this.frontLayer[1][i] > -this.cameraX - width) {
                     this.frontFirst = i;
                     break;
                  }
               }
               for (int i = this.frontLast; i < this.frontLayer[0].length; i++) {
                  if (this.frontLayer[1][i] > -this.cameraX + this.screenWidth) {
                     this.frontLast = i - 1;
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Fills all five slots with the current position so the trail starts on the hero, against the
    * current camera.
    */
   public void startTrail() {
      this.trailActive = true;
      this.trailCameraX = this.cameraX;
      this.trailCameraY = this.layerY;
      for (int i = 0; i < 5; i++) {
         this.trailX[i] = this.hero.posX;
         this.trailY[i] = this.hero.posY;
      }
   }

   /**
    * Handles the hero's death. gameOver turns on the red wash in paint, gameState 1 starts the
    * game-over banner rising from frameCounter 0, and the trail and boss bar are switched off. The
    * scenery images listed below for the current level are replaced in levelImages by
    * fillOpaquePixels versions, and later paints draw those versions.
    */
   public void endGame() {
      this.gameOver = true;
      this.gameState = 1;
      GameUtils.switchTrack(17);
      this.bannerImage = GameUtils.loadPng("over");
      this.frameCounter = 0;
      this.trailActive = false;
      this.bossActive = false;
      // darken the scenery images
      if (this.levelId == 2) {
         for (int i = 20; i < this.levelImages.length; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
      } else if (this.levelId == 1) {
         this.levelImages[18] = GameUtils.fillOpaquePixels(this.levelImages[18], -1124073472);
         for (int i = 1; i < 4; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
         for (int i = 10; i < 14; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
      } else if (this.levelId == 3) {
         for (int i = 0; i < 2; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
      } else if (this.levelId == 4) {
         for (int i = 0; i < 5; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
         for (int i = 7; i < 10; i++) {
            this.levelImages[i] = GameUtils.fillOpaquePixels(this.levelImages[i], -1124073472);
         }
      }
   }

   /**
    * Fills the rows from top to bottom - 1 in 2 px bands, moving each colour channel linearly from
    * fromColor toward toColor with integer division, so the last band stops short of toColor.
    * Example: blue going from 0 to 200 over 100 rows gives blue 100 at offset 50. If bottom is not
    * above top, nothing is drawn and no division happens. The graphics colour is left at the last
    * band's colour.
    */
   public void fillGradient(Graphics graphics, int fromColor, int toColor, int top, int bottom) {
      int height = bottom - top;
      int fromBlue = fromColor & 0xff;
      int fromGreen = fromColor >> 8 & 0xff;
      int fromRed = fromColor >> 16 & 0xff;
      int toBlue = toColor & 0xff;
      int toGreen = toColor >> 8 & 0xff;
      int toRed = toColor >> 16 & 0xff;
      int blueDelta = toBlue - fromBlue;
      int greenDelta = toGreen - fromGreen;
      int redDelta = toRed - fromRed;
      for (int y = top; y < bottom; y += 2) {
         int offset = y - top;
         // Each channel is computed and then shifted. + binds tighter than <<, so the green and
         // red sums are each shifted as a whole.
         graphics.setColor(blueDelta * offset / height + fromBlue + (greenDelta * offset / height + fromGreen << 8)
               + (redDelta * offset / height + fromRed << 16));
         graphics.fillRect(0, y, this.screenWidth, 2);
      }
   }

   /**
    * Drops the level images and the banner. paint reads levelImages, so loadLevel must run again
    * before the next paint.
    */
   public void unloadImages() {
      this.levelImages = null;
      this.bannerImage = null;
      System.gc();
   }

   /**
    * Resumes play at the current stage after a death. Element 0 is the enemy that killed the hero,
    * which the death paths leave alone in the list. The images held in its currentImages are put
    * back into sprites and the references dropped. A boss stage brings the boss back: a new one if
    * the killer was an ordinary enemy, or the same boss at full health. Other stages clear all
    * enemies. The hero drops in invulnerable from (100, 100).
    */
   public void restartStage() {
      this.gameState = 0;
      this.spawnedCount = 0;
      EnemySprite enemy = (EnemySprite) this.enemies.elementAt(0);
      if (enemy.kind < 10) {
         enemy.sprites[enemy.currentParts[0][0]] = enemy.currentImages[0];
      } else {
         for (int i = 0; i < enemy.currentImages.length; i++) {
            if (enemy.direction == GameConstants.dirLeft) {
               // Boss parts go back one slot below their stored index: in the first half when
               // facing left, and in the second half, offset by sprites.length / 2, when facing
               // right.
               enemy.sprites[enemy.currentParts[i][0] - 1] = enemy.currentImages[i];
            } else if (enemy.direction == GameConstants.dirRight) {
               enemy.sprites[enemy.currentParts[i][0] - 1 + enemy.sprites.length / 2] = enemy.currentImages[i];
            }
         }
      }
      enemy.currentImages = null;
      enemy.currentParts = null;
      System.gc();
      enemy.state = GameConstants.stateStand;
      if (this.levelStage == this.stageCount) {
         this.bossActive = true;
         if (this.specialAnim != null) {
            this.specialAnim.frameIndex = 0;
         }
         if (enemy.kind < 10) {
            this.enemies.removeAllElements();
            Image[] frames = (Image[]) this.enemyFrames.elementAt(2);
            Image[][] effects = (Image[][]) this.enemyEffects.elementAt(2);
            Actor boss = new EnemySprite(frames, effects, this.enemyTypes[2], this.screenWidth, this.bossParts);
            this.spawnedCount++;
            if (this.levelId == 4) {
               boss.setPosition(this.cameraX + 2410, 240);
               this.maxEnemies = 5;
            } else {
               // Outside level 4, the new boss enters from the left side at x -100.
               boss.setPosition(-100, 0);
            }
            this.enemies.addElement(boss);
         } else {
            enemy.health = enemy.startHealth;
         }
      } else {
         this.enemies.removeAllElements();
      }
      this.gameOver = false;
      this.hero.reset((Image[]) null);
      this.hero.setPosition(100, 100);
      this.hero.setState(GameConstants.stateFall);
      this.hero.pathCounter = 100;
      this.hero.invulnerable = true;
   }
}
