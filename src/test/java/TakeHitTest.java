import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls takeHit and heal on mission 1's hero, resetting it before each case. A grounded hit sets
 * stateHurt with an attackType and speed picked by the hit kind, while a hit during stateFall or
 * stateRise slides the hero in stateFall instead. Health below 0 kills from either state, and heal
 * stops at 50.
 */
public class TakeHitTest {
  static FightCharacter hero;
  static Image[] fx;
  /**
   * Every hit comes from this side, so each case can check that hitSide was recorded.
   */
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
    // Preset so each case can tell whether takeHit changed them; airborne hits leave attackType at
    // -1.
    hero.attackType = -1;
    hero.hitSide = 0;
    hero.takeHit(damage, hitKind, SIDE, fx);
  }

  @Test
  public void hitInANormalStateHurtsForALengthSetByTheHitKind() {
    // Each row is start state, hit kind, expected attackType and expected speed: stateAttack5
    // gives attackType 6 and speed 30, and the other two rows keep speed 4.
    int[][] cases = { // state, hitKind, attackType, speed
        {GameConstants.stateStand, GameConstants.stateAttack4, 8, 4},
        {GameConstants.stateWalk, GameConstants.stateAttack5, 6, 30},
        {GameConstants.stateAttack1, GameConstants.stateSpecial, 2, 4}};
    for (int[] c : cases) {
      hit(c[0], 10, c[1]);
      assertEquals(GameConstants.stateHurt, hero.state);
      assertEquals(40, hero.health);
      assertEquals("attackType for hit kind " + c[1], c[2], hero.attackType);
      assertEquals(c[3], hero.speed);
      assertEquals(SIDE, hero.hitSide);
      assertEquals(GameConstants.dirNone, hero.direction);
    }
    // 50 damage on 50 health leaves 0, and death needs health below 0.
    hit(GameConstants.stateDash, 50, GameConstants.stateAttack4);
    assertEquals("health exactly 0 is still a normal hit", 0, hero.health);
    assertEquals(GameConstants.stateHurt, hero.state);
    assertEquals(8, hero.attackType);
  }

  @Test
  public void airborneHitSlidesAndHealthBelowZeroKills() {
    for (int state : new int[] {GameConstants.stateFall, GameConstants.stateRise}) {
      hit(state, 10, GameConstants.stateAttack5);
      assertEquals("no hurt state when hit in state " + state, GameConstants.stateFall, hero.state);
      // goalX 38, goalY 10 and speed 5 are the same whether the hero was falling or rising, and
      // health still drops by 10.
      assertEquals(38, hero.goalX);
      assertEquals(10, hero.goalY);
      assertEquals(5, hero.speed);
      assertEquals(-1, hero.attackType);
      assertEquals(40, hero.health);
      assertEquals(SIDE, hero.hitSide);
    }
    for (int state : new int[] {GameConstants.stateStand, GameConstants.stateFall}) {
      // 51 damage on 50 health gives -1, which kills whether the hero is standing or falling.
      hit(state, 51, GameConstants.stateAttack4);
      assertEquals(-1, hero.health);
      assertEquals("health below 0 from state " + state, GameConstants.stateDead, hero.state);
      assertEquals(SIDE, hero.hitSide);
    }
  }

  @Test
  public void healCapsAt50() {
    hero.reset(null);
    hero.health = 20;
    hero.heal(10);
    assertEquals(30, hero.health);
    // 20 + 10 = 30, then 30 + 25 = 55 is capped at 50.
    hero.heal(25);
    assertEquals(50, hero.health);
  }
}
