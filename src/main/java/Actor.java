/**
 * Base of Creature and TileMap: a rectangle placed by posX/posY. It is visible from the start,
 * and collides() and onTile() test that flag.
 */
public class Actor {
  int posX;
  int posY;
  int width;
  int height;
  boolean visible = true;

  public Actor(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  public void move(int dx, int dy) {
    posX += dx;
    posY += dy;
  }
}
