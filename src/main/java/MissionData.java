import java.util.Vector;

/**
 * One mission as MissionLoader reads it: the numbers of /mission/missionN.txt and the int[][]
 * blocks of /mission/gamedataN.c.
 */
public class MissionData {
  int missionId;
  int backgroundCount;
  /** The first cameraX. */
  int startX;
  int groundY;
  int stageCount;
  int compositeCount;
  int spriteTypeCount;
  /** Enemy frame sets: their types, archive names and image counts. Index 2 is the boss. */
  int imageSetCount;
  int[] specIds;
  String[] imageSetFiles;
  int[] imageSetSizes;
  /** int[][] parts {levelImage, dx, dy} per composite. */
  Vector compositeSprites;
  /** Tile-map regions {x1, y1, x2, y2}. */
  int[][] mapSource;
  /** Layers are int[3][n]: image, x, y, with x ascending. */
  int[][] midLayer;
  int[][] backLayer;
  int[][] frontLayer;
  /** {left, right, y} per platform. */
  int[][] platforms;
  /** int[][] parts {1-based sprite, dx, dy} per boss frame. */
  Vector bossParts;
}
