import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's packed resources.
 * An image archive is: int count, then count ints giving each image's length, then the PNG bytes
 * of each image in turn.
 * A data file is a run of int[][] blocks, each: int rows, then per row int length and its ints.
 * All ints are big-endian, as DataInputStream reads them.
 */
public class DataReader {

  /**
   * Reads images first .. first + count - 1 of the archive "/" + name into into[0 .. count - 1].
   */
  public void readImages(Image[] into, String name, int first, int count) {
    try {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
      int[] lengths = new int[in.readInt()];
      for (int i = 0; i < lengths.length; i++) {
        lengths[i] = in.readInt();
      }
      for (int i = 0; i < first; i++) {
        in.skipBytes(lengths[i]);
      }
      for (int i = 0; i < count; i++) {
        byte[] png = new byte[lengths[first + i]];
        in.readFully(png);
        into[i] = Image.createImage(png, 0, png.length);
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns block number block (1 is the first) of the data file at path.
   */
  public int[][] readData(int block, String path) {
    int[][] data = null;
    try {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      for (int b = 1; b <= block; b++) {
        data = new int[in.readInt()][];
        for (int row = 0; row < data.length; row++) {
          data[row] = new int[in.readInt()];
          for (int i = 0; i < data[row].length; i++) {
            data[row][i] = in.readInt();
          }
        }
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return data;
  }
}
