/*
 * The tests load a mission through setLevel and run, then check the header fields, the image sets
 * and the block order. The last remainder of the text is kept in the static text field. One test
 * uses the shipped mission 2. The other uses test mission 7, where a second type-1 section
 * overrides the first and a smaller composite count shifts every later block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MissionLoader: the sections of /mission/missionN.txt and the blocks of /mission/gamedataN.c. */
public class MissionLoaderTest {
  /**
   * text holds the mission text left unparsed after the last load.
   */
  static String text;

  static MissionData load(int level) {
    MissionLoader loader = new MissionLoader();
    loader.setLevel(level);
    loader.run();
    // The ready flag must be set by the time run returns.
    assertTrue("ready once loaded", loader.ready);
    text = loader.missionText;
    return loader.mission;
  }

  static int[][] block(MissionData m, int composite) {
    return (int[][]) m.compositeSprites.elementAt(composite);
  }

  /** Shipped mission 2: "2;29;0;160;5;2;11;" then 3 image sets, 2 composites and 11 boss layouts. */
  @Test
  public void shippedMissionFillsHeaderImageSetsAndBlocksInOrder() {
    MissionData m = load(2);
    assertArrayEquals("missionId, backgroundCount, startX, groundY, stageCount, compositeCount, spriteTypeCount",
        new int[] {2, 29, 0, 160, 5, 2, 11}, new int[] {m.missionId, m.backgroundCount, m.startX, m.groundY,
            m.stageCount, m.compositeCount, m.spriteTypeCount});
    assertEquals("nothing is left past the last section's line end", "", text);
    assertEquals(3, m.imageSetCount);
    assertArrayEquals(new int[] {2, 5, 12}, m.specIds);
    assertArrayEquals(new String[] {"shadow.c", "leaper.c", "gunner.c"}, m.imageSetFiles);
    assertArrayEquals(new int[] {15, 15, 12}, m.imageSetSizes);

    assertEquals(2, m.compositeSprites.size());
    // The blocks follow a fixed order: compositeCount composite blocks, then mapSource, midLayer,
    // platforms, backLayer and frontLayer, then spriteTypeCount boss layouts. With 2 composites,
    // the layers are blocks 3 to 7 and the boss layouts are blocks 8 to 18.
    assertArrayEquals("block 1", new int[][] {{5, 0, 0}, {6, 40, 0}}, block(m, 0));
    assertArrayEquals("block 2", new int[][] {{7, 0, 0}, {8, 0, 40}}, block(m, 1));
    assertArrayEquals("mapSource is block 3", new int[][] {{150, 0, 151, 1}, {160, 0, 160, 1}}, m.mapSource);
    // Only the first three entries of midLayer's row 2 are compared.
    assertArrayEquals("midLayer is block 4", new int[] {-90, -90, -80}, java.util.Arrays.copyOf(m.midLayer[2], 3));
    assertEquals("platforms is block 5", 8, m.platforms.length);
    assertArrayEquals(new int[] {-400, 4000, 185}, m.platforms[7]);
    assertArrayEquals("backLayer is block 6", new int[] {40, 20}, java.util.Arrays.copyOf(m.backLayer[2], 2));
    assertEquals("frontLayer is block 7", 15, m.frontLayer[0].length);
    assertEquals(11, m.bossParts.size());
    for (int i = 0; i < 11; i++) {
      // Layout i holds one part: sprite i + 1 at offset 0, 0.
      assertArrayEquals("boss layout " + i + " is block " + (8 + i), new int[][] {{i + 1, 0, 0}},
          (int[][]) m.bossParts.elementAt(i));
    }
  }

  /**
   * Test mission7.txt: a type-1 section "3;1;2;3;4;2;3;", a type-2 section "1;4;a.c;6;", then a second
   * "**@" header whose section "9;5;-40;150;7;1;2;" replaces the first. gamedata7.c holds blocks
   * {{k}} for k = 1..9.
   */
  @Test
  public void laterTypeOneHeaderOverridesWithNegativeFieldAndFewerComposites() {
    MissionData m = load(7);
    // Tracing mission 7: compositeCount 1 makes block 1 the composite, blocks 2 to 6 the five
    // layers and blocks 7 and 8 the two boss layouts, so block 9 is never read.
    assertArrayEquals("the second type-1 section wins, its id over setLevel's 7 and -40 parsed",
        new int[] {9, 5, -40, 150, 7, 1, 2}, new int[] {m.missionId, m.backgroundCount, m.startX, m.groundY,
            m.stageCount, m.compositeCount, m.spriteTypeCount});
    assertEquals(1, m.imageSetCount);
    assertArrayEquals(new int[] {4}, m.specIds);
    assertArrayEquals(new String[] {"a.c"}, m.imageSetFiles);
    assertArrayEquals(new int[] {6}, m.imageSetSizes);

    assertEquals("one composite", 1, m.compositeSprites.size());
    assertArrayEquals(new int[][] {{1}}, block(m, 0));
    int[][][] layers = {m.mapSource, m.midLayer, m.platforms, m.backLayer, m.frontLayer};
    for (int i = 0; i < 5; i++) {
      // The layers are listed in read order, so layer i is the single-entry block 2 + i.
      assertArrayEquals("layer " + i + " follows the single composite", new int[][] {{2 + i}}, layers[i]);
    }
    assertEquals("spriteTypeCount layouts, not the spare block 9", 2, m.bossParts.size());
    assertArrayEquals(new int[][] {{7}}, (int[][]) m.bossParts.elementAt(0));
    assertArrayEquals(new int[][] {{8}}, (int[][]) m.bossParts.elementAt(1));
  }
}
