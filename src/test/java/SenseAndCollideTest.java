/*
 * Tests the Creature sensing and collision rules on hand-built creatures with blank images.
 * senseTarget returns -2 when the target is out of sight, dirNone when it is close or at the same
 * x, and otherwise a side, setting inSight as it goes. withinRange uses the straight-line
 * distance. collides tests a rectangle against a box centred on posX and ending at posY, sized
 * from the current frame or, for kinds 11 to 14, from a fixed size.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SenseAndCollideTest {
  /**
   * LEFT holds dirRight and RIGHT holds dirLeft: in these tests a target at larger x yields LEFT
   * and one at smaller x yields RIGHT.
   */
  static final int RIGHT = GameConstants.dirLeft, LEFT = GameConstants.dirRight, NONE = GameConstants.dirNone;

  @BeforeClass
  public static void boot() {
    Phone.boot();
  }

  /** At (100,100), sight 100, close 10; frame 1 is 40x60, unlike frame 0 (20x30). */
  static Creature creature(int kind) {
    // Two blank images of different sizes act as frames 0 and 1; the second argument is an array
    // of four null entries.
    Creature c = new Creature(new Image[] {Image.createImage(20, 30), Image.createImage(40, 60)}, new Image[4][]);
    c.kind = kind;
    c.sightRange = 100;
    c.closeRange = 10;
    c.setPosition(100, 100);
    return c;
  }

  static void sense(Creature c, int tx, int ty, int expected, boolean inSight) {
    // Preset to the opposite of the expected value, so the assertion catches senseTarget failing
    // to set inSight.
    c.inSight = !inSight;
    assertEquals("sensing (" + tx + "," + ty + ") from kind " + c.kind, expected, c.senseTarget(tx, ty));
    assertEquals("inSight after (" + tx + "," + ty + ") for kind " + c.kind, inSight, c.inSight);
  }

  @Test
  public void senseReturnsOutOfSightCloseOrTheTargetSide() {
    Creature c = creature(1);
    sense(c, 201, 100, -2, false);
    sense(c, 180, 180, -2, false); // 80 and 80 apart: beyond 100 by the true distance
    sense(c, 200, 100, LEFT, false); // exactly sightRange is still in sight
    assertEquals(LEFT, c.lastDirection);
    sense(c, 40, 100, RIGHT, false);
    assertEquals(RIGHT, c.lastDirection);
    sense(c, 100, 160, NONE, false); // same x: no side, lastDirection kept
    assertEquals(RIGHT, c.lastDirection);
    sense(c, 110, 100, NONE, true); // exactly closeRange counts as close
    sense(c, 95, 97, NONE, true);
  }

  @Test
  public void kinds5And9SeeTargetsInBetweenAndKind9MeasuresOnlyHorizontally() {
    // Kind 5 reports inSight true for a target 50 to the right, beyond closeRange, where kind 1
    // would report false.
    sense(creature(5), 150, 100, LEFT, true);
    sense(creature(5), 180, 180, -2, false);
    Creature flyer = creature(9);
    // Kind 9 ignores y: (180,180) is 80 away in x and so within sight, though its straight-line
    // distance is about 113.
    sense(flyer, 180, 180, LEFT, true);
    sense(flyer, 30, 900, RIGHT, true);
    sense(flyer, 105, 300, NONE, true);
    // 201 is 101 away in x, one past sightRange, so even kind 9 loses the target.
    sense(flyer, 201, 100, -2, false);
  }

  @Test
  public void withinRangeMeasuresTheDistanceBetweenPositions() {
    Creature a = creature(1), b = creature(1);
    b.setPosition(160, 180); // 60 and 80 apart: 100 by the true distance
    assertTrue(a.withinRange(b, 100));
    assertFalse(a.withinRange(b, 99));
  }

  /** Boxes just inside each edge of the hw/h box at the creature's bottom centre overlap; touching ones do not. */
  static void assertBox(Creature c, int hw, int h) {
    int x = c.posX, y = c.posY;
    String k = "kind " + c.kind + " ";
    // Each pair tests one edge: a rectangle reaching one pixel into the box collides, and one that
    // only touches it does not.
    assertTrue(k + "left", c.collides(new int[] {0, y - 1, x - hw + 1, y}));
    assertFalse(k + "left edge", c.collides(new int[] {0, y - 1, x - hw, y}));
    assertTrue(k + "right", c.collides(new int[] {x + hw - 1, y - 1, 999, y}));
    assertFalse(k + "right edge", c.collides(new int[] {x + hw, y - 1, 999, y}));
    assertTrue(k + "top", c.collides(new int[] {x - 1, 0, x + 1, y - h + 1}));
    assertFalse(k + "top edge", c.collides(new int[] {x - 1, 0, x + 1, y - h}));
    assertTrue(k + "bottom", c.collides(new int[] {x - 1, y - 1, x + 1, 999}));
    assertFalse(k + "bottom edge", c.collides(new int[] {x - 1, y, x + 1, 999}));
  }

  @Test
  public void collisionBoxComesFromTheCurrentSpriteOrTheBossSize() {
    Creature c = creature(1);
    // Frame 1 is 40x60, giving half-width 20 and height 60; frame 0 gives 10 and 30.
    c.frame = 1;
    assertBox(c, 20, 60);
    c.frame = 0;
    assertBox(c, 10, 30);
    // Each row is kind, half-width and height. With frame 1 set, these kinds still get their own
    // fixed size, so their box does not follow the sprite.
    int[][] sizes = {{11, 15, 40}, {12, 26, 50}, {13, 20, 60}, {14, 25, 60}};
    for (int[] s : sizes) {
      Creature boss = creature(s[0]);
      boss.frame = 1;
      assertBox(boss, s[1], s[2]);
    }
    c.visible = false;
    assertFalse("an invisible creature never collides", c.collides(new int[] {-999, -999, 999, 999}));
  }
}
