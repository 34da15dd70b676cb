/*
 * Stores a grid of tile numbers and draws the part of it that falls inside a fixed clip area,
 * offset by the actor position. Value 0 marks an empty cell and value n draws tileImages[n - 1].
 * setTile and getTile check bounds and throw IndexOutOfBoundsException on bad input, and
 * Creature.onTile reads cells through getTile to test for ground under its probe.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Actor {
  int cellHeight;
  int cellWidth;
  int rowCount;
  int columnCount;
  int[][] grid;
  protected Image[] tileImages;
  int tileCount;
  int clipWidth;
  int clipHeight;

  public TileMap(int columnCount, int rowCount, Image[] tileImages, int cellWidth, int cellHeight, int clipWidth, int clipHeight) {
    super(cellWidth, cellHeight);
    this.clipWidth = clipWidth;
    this.clipHeight = clipHeight;
    this.columnCount = columnCount;
    this.rowCount = rowCount;
    grid = new int[rowCount][columnCount];
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.tileImages = tileImages;
    // One more than the image count because 0 is empty, so valid values run from 0 to
    // tileImages.length.
    tileCount = tileImages.length + 1;
  }

  public void setTile(int column, int row, int tile) {
    if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
      throw new IndexOutOfBoundsException();
    }
    if (tile > 0) {
      if (tile >= tileCount) {
        throw new IndexOutOfBoundsException();
      }
    } else if (tile < 0) {
      throw new IndexOutOfBoundsException();
    }
    grid[row][column] = tile;
  }

  public int getTile(int column, int row) {
    if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
      throw new IndexOutOfBoundsException();
    }
    return grid[row][column];
  }

  public int getCellWidth() {
    return cellWidth;
  }

  public int getCellHeight() {
    return cellHeight;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public int getRowCount() {
    return rowCount;
  }

  public int getPixelWidth() {
    return columnCount * width;
  }

  public int getPixelHeight() {
    return rowCount * height;
  }

  public void draw(Graphics graphics) {
    if (graphics == null) {
      throw new NullPointerException();
    }
    if (!visible) {
      return;
    }
    int right = posX + columnCount * width;
    int bottom = posY + rowCount * height;
    int clipRight = this.clipWidth;
    int clipBottom = this.clipHeight;
    // only the cells inside the clip area are drawn
    int startCol = 0 > posX ? (0 - posX) / cellWidth : 0;
    int startRow = 0 > posY ? (0 - posY) / cellHeight : 0;
    int endCol = clipRight >= right ? columnCount - 1 : (clipRight - 1 - posX) / cellWidth;
    int endRow = clipBottom >= bottom ? rowCount - 1 : (clipBottom - 1 - posY) / cellHeight;
    for (int row = startRow; row <= endRow; ++row) {
      for (int col = startCol; col <= endCol; ++col) {
        if (grid[row][col] > 0) {
          // Anchor 20 is TOP | LEFT, so each cell is drawn from its top-left corner.
          graphics.drawImage(tileImages[grid[row][col] - 1], posX + col * cellWidth, posY + row * cellHeight, 20);
        }
      }
    }
    graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
  }
}
