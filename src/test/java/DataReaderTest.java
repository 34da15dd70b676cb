import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * DataReader on test resources: three.pak holds PNGs of 1x1, 2x3 and 4x5 (69, 87 and 133 bytes);
 * blocks.c holds {{1,2,3},{-4}}, an empty block and {{},{5,6},{7,-8,9}}.
 */
public class DataReaderTest {

  /** The sizes of into[0..2] after readImages(into, "three.pak", first, count), "-" for untouched. */
  static String sizes(int first, int count) {
    Image[] into = new Image[3];
    new DataReader().readImages(into, "three.pak", first, count);
    StringBuilder s = new StringBuilder();
    for (Image image : into) {
      s.append(image == null ? " -" : " " + image.getWidth() + "x" + image.getHeight());
    }
    return s.substring(1);
  }

  @Test
  public void readImagesMapsFirstAndCountToTheStartOfTheArray() {
    Phone.boot();
    assertEquals("all three in order", "1x1 2x3 4x5", sizes(0, 3));
    assertEquals("images 1 and 2 into slots 0 and 1", "2x3 4x5 -", sizes(1, 2));
    assertEquals("the last one alone, past two of different lengths", "4x5 - -", sizes(2, 1));
  }

  @Test
  public void readDataReturnsTheNumberedBlock() {
    DataReader reader = new DataReader();
    assertArrayEquals("block 1, rows of 3 and 1", new int[][] {{1, 2, 3}, {-4}}, reader.readData(1, "/blocks.c"));
    assertEquals("block 2 has no rows", 0, reader.readData(2, "/blocks.c").length);
    assertArrayEquals("block 3, an empty row first", new int[][] {{}, {5, 6}, {7, -8, 9}},
        reader.readData(3, "/blocks.c"));
  }
}
