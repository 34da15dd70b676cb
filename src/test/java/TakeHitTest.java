import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class TakeHitTest {
  static FightCharacter hero;
  static Image[] fx;
  static final int SIDE = GameConstants.dirRight;

  @BeforeClass
  public static void load() {
    hero = Levels.load(1).hero;
    fx = new Image[] {Image.createImage(4, 4)};
  }

  /** A fresh hero (health 50, speed 4) in the given state, hit for damage by hitKind. */
  static void hit(int state, int damage, int hitKind) {
    hero.reset(null);
    hero.setState(state);
    hero.attackType = -1;
    hero.ownerSide = 0;
    hero.takeHit(damage, hitKind, SIDE, fx);
  }

  @Test
  public void hitInANormalStateHurtsForALengthSetByTheHitKind() {
    int[][] cases = { // state, hitKind, attackType, speed
        {GameConstants.stateRun, GameConstants.codeSkip, 8, 4},
        {GameConstants.stateFast, GameConstants.codeWin, 6, 30},
        {GameConstants.rangeMid, GameConstants.stateEnd, 2, 4}};
    for (int[] c : cases) {
      hit(c[0], 10, c[1]);
      assertEquals(GameConstants.alertDown, hero.state);
      assertEquals(40, hero.prevX);
      assertEquals("attackType for hit kind " + c[1], c[2], hero.attackType);
      assertEquals(c[3], hero.speed);
      assertEquals(SIDE, hero.ownerSide);
      assertEquals(GameConstants.dirNone, hero.direction);
    }
    hit(GameConstants.stateHold, 50, GameConstants.codeSkip);
    assertEquals("health exactly 0 is still a normal hit", 0, hero.prevX);
    assertEquals(GameConstants.alertDown, hero.state);
    assertEquals(8, hero.attackType);
  }

  @Test
  public void airborneHitSlidesAndHealthBelowZeroKills() {
    for (int state : new int[] {GameConstants.stateIdle, GameConstants.rangeFar}) {
      hit(state, 10, GameConstants.codeWin);
      assertEquals("no hurt state when hit in state " + state, GameConstants.stateIdle, hero.state);
      assertEquals(38, hero.goalX);
      assertEquals(10, hero.goalY);
      assertEquals(5, hero.speed);
      assertEquals(-1, hero.attackType);
      assertEquals(40, hero.prevX);
      assertEquals(SIDE, hero.ownerSide);
    }
    for (int state : new int[] {GameConstants.stateRun, GameConstants.stateIdle}) {
      hit(state, 51, GameConstants.codeSkip);
      assertEquals(-1, hero.prevX);
      assertEquals("health below 0 from state " + state, GameConstants.codeAlt, hero.state);
      assertEquals(SIDE, hero.ownerSide);
    }
  }

  @Test
  public void healCapsAt50() {
    hero.reset(null);
    hero.prevX = 20;
    hero.heal(10);
    assertEquals(30, hero.prevX);
    hero.heal(25);
    assertEquals(50, hero.prevX);
  }
}
