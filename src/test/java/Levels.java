import javax.microedition.lcdui.Image;

/** Loads a mission's level on the test thread as the game does, and makes its enemies. */
class Levels {
  static GameLevel load(int mission) {
    Phone.boot();
    ImageLoader common = new ImageLoader();
    common.loadCommonImages();
    ImageLoader loader = new ImageLoader();
    loader.startLoad(mission);
    loader.setMode(2);
    loader.run();
    GameLevel level = new GameLevel(240, 320, common.bloodImages, common.interfaceImages);
    level.initHero(loader.maleImages);
    level.loadLevel(loader.loadTask.mission, loader.backgroundImages, loader.enemyTypes,
        loader.frameSets, loader.runwayImages, loader.otherImages);
    return level;
  }

  /** Index 0 and 1 are the regular kinds, 2 the boss. */
  static EnemySprite enemy(GameLevel level, int i) {
    Image[] frames = (Image[]) level.enemyFrames.elementAt(i);
    Image[][] effects = (Image[][]) level.enemyEffects.elementAt(i);
    return i == 2 ? new EnemySprite(frames, effects, level.enemyTypes[2], 240, level.bossParts)
        : new EnemySprite(frames, level.enemyMarkImages, effects, level.enemyTypes[i], 240);
  }
}
