/*
 * Loads game images on a background thread in one of two modes chosen with setMode before start.
 * Mode 1 reads the shared sets (fire, interface, blood, tool). Any other mode starts the
 * MissionLoader made by startLoad and polls its ready flag every 50 ms, then reads the male set
 * unless skipMale is set, and then the mission's own sets. Other threads watch the volatile
 * finished flag, which run clears first and sets only at the end.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageLoader extends Thread {
  Image[] fireImages;
  Image[] maleImages;
  Image[] interfaceImages;
  Image[] bloodImages;
  Image[] toolImages;
  Image[] runwayImages;
  Image[] otherImages;
  int[] enemyTypes;
  Vector frameSets;
  Image[] backgroundImages;
  MissionLoader loadTask;
  int loadMode;
  volatile boolean finished;
  boolean skipMale;
  DataReader reader;

  public void setMode(int mode) {
    loadMode = mode;
  }

  /**
   * Must run before start in any mode other than 1, since run then starts and reads loadTask.
   */
  public void startLoad(int level) {
    loadTask = new MissionLoader();
    loadTask.setLevel(level);
  }

  private void pause(int ms) {
    try {
      Thread.sleep(ms);
    } catch (Exception exception) {
    }
  }

  public void run() {
    finished = false;
    if (loadMode == 1) {
      loadCommonImages();
    } else {
      loadTask.start();
      while (!loadTask.ready) {
        pause(50);
      }
      if (!skipMale) {
        loadMaleImages();
      }
      loadLevelImages();
    }
    finished = true;
  }

  public void loadCommonImages() {
    fireImages = new Image[15];
    reader.readImages(fireImages, "fire.c", 0, fireImages.length);
    for (int i = 0; i < fireImages.length; ++i) {
      fireImages[i] = GameUtils.applyAlphaAverage(fireImages[i], 20);
    }
    interfaceImages = new Image[3];
    reader.readImages(interfaceImages, "interface.c", 0, interfaceImages.length);
    bloodImages = new Image[23];
    reader.readImages(bloodImages, "blood.c", 0, bloodImages.length);
    toolImages = new Image[6];
    reader.readImages(toolImages, "tool.c", 0, 6);
  }

  public void loadMaleImages() {
    maleImages = new Image[39];
    reader.readImages(maleImages, "male.c", 0, maleImages.length);
  }

  public void loadLevelImages() {
    frameSets = new Vector();
    enemyTypes = loadTask.mission.specIds;
    // Each mission image set becomes one Image[] in frameSets, in file-list order, sized by
    // imageSetSizes.
    for (int i = 0; i < loadTask.mission.imageSetCount; ++i) {
      Image[] images = new Image[loadTask.mission.imageSetSizes[i]];
      reader.readImages(images, loadTask.mission.imageSetFiles[i], 0, images.length);
      frameSets.addElement(images);
      // The 1 ms sleeps between reads give other threads a chance to run.
      pause(1);
    }
    backgroundImages = new Image[loadTask.mission.backgroundCount];
    // File names are built from missionId, so mission 2 reads back2.c, other2.c and runwater2.c.
    reader.readImages(backgroundImages, new StringBuffer().append("back").append(loadTask.mission.missionId).append(".c").toString(), 0, backgroundImages.length);
    pause(1);
    // Publishes the backdrop frame count to other classes through GameConstants.
    GameConstants.backdropFrames = backgroundImages.length;
    // Only missions 1 and 2 load otherImages, and only mission 2 loads runwayImages; other
    // missions leave both as they were.
    if (loadTask.mission.missionId == 2) {
      otherImages = new Image[10];
      reader.readImages(otherImages, new StringBuffer().append("other").append(loadTask.mission.missionId).append(".c").toString(), 0, otherImages.length);
      runwayImages = new Image[3];
      reader.readImages(runwayImages, new StringBuffer().append("runwater").append(loadTask.mission.missionId).append(".c").toString(), 0, runwayImages.length);
      pause(1);
    } else if (loadTask.mission.missionId == 1) {
      otherImages = new Image[3];
      reader.readImages(otherImages, new StringBuffer().append("other").append(loadTask.mission.missionId).append(".c").toString(), 0, otherImages.length);
    }
  }

  public ImageLoader() {
    reader = new DataReader();
  }
}
