import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads missions 1 to 4 once and calls takeDamage and showHitFrame on fresh enemies from them,
 * checking how the resulting state follows from kind, hit state and health. At or below 0 health,
 * kinds 13 and 14 die and others take the knockdown arc (stateRise with goalX 1). Heavy and
 * special hits arc kind 1 and kind 11 but only make bosses 12 and 13 flinch. Light hits flinch at
 * random, kind 14 takes stateHurt from both light and heavy hits, and kind 13 in stateAttack5
 * keeps that state while losing health.
 */
public class TakeDamageTest {
  /**
   * Indexed by mission number 1 to 4; slot 0 stays null.
   */
  static GameLevel[] levels = new GameLevel[5];
  static final int HEAVY = GameConstants.stateStrike, SPECIAL = GameConstants.stateSpecial, LIGHT = GameConstants.stateAttack1;
  static final int DOWN = GameConstants.stateHurt, BACK = GameConstants.stateHurtBack;

  @BeforeClass
  public static void load() {
    for (int m = 1; m <= 4; m++) {
      levels[m] = Levels.load(m);
    }
  }

  /** An enemy of the given mission and index (0, 1 regular, 2 boss) in stateStand with the given health. */
  static EnemySprite enemy(int mission, int index, int kind, int health) {
    EnemySprite e = Levels.enemy(levels[mission], index);
    // Confirms that the mission and index really give the named kind, so each case tests the kind
    // it claims to.
    assertEquals(kind, e.kind);
    e.setState(GameConstants.stateStand);
    e.health = health;
    return e;
  }

  static void assertArc(EnemySprite e, String what) {
    assertEquals(what + ": knockdown arc", GameConstants.stateRise, e.state);
    assertEquals(what + ": goalX", 1, e.goalX);
  }

  static void assertFlinch(EnemySprite e, String what) {
    assertTrue(what + ": flinch, state " + e.state, e.state == DOWN || e.state == BACK);
  }

  @Test
  public void healthAtOrBelowZeroKillsKind13UpAndKnocksOthersDown() {
    EnemySprite grunt = enemy(1, 1, 1, 5);
    // 5 damage on 5 health leaves exactly 0, which already counts as a knockdown.
    grunt.takeDamage(5, LIGHT, null);
    assertEquals(0, grunt.health);
    assertArc(grunt, "kind 1 at 0");
    EnemySprite boss12 = enemy(2, 2, 12, 3);
    boss12.takeDamage(4, HEAVY, null);
    assertArc(boss12, "kind 12 below 0");
    for (int m = 3; m <= 4; m++) {
      EnemySprite boss = enemy(m, 2, 10 + m, 1);
      boss.takeDamage(1, LIGHT, null);
      assertEquals("kind " + boss.kind + " dies", GameConstants.stateDead, boss.state);
    }
  }

  @Test
  public void heavyHitsArcSmallKindsAndKind11ButBigBossesOnlyFlinch() {
    EnemySprite grunt = enemy(1, 1, 1, 5);
    // 1 damage leaves 4 health, well above zero, so the arc here comes from the stateStrike hit
    // itself.
    grunt.takeDamage(1, HEAVY, null);
    assertEquals(4, grunt.health);
    assertArc(grunt, "kind 1 combo hit 4");
    EnemySprite boss11 = enemy(1, 2, 11, 40);
    boss11.takeDamage(2, SPECIAL, null);
    assertArc(boss11, "kind 11 special");
    EnemySprite flyer = enemy(1, 0, 9, 2);
    flyer.takeDamage(1, SPECIAL, null);
    // Under a special hit, kind 9 goes to stateHurt instead of taking the arc.
    assertEquals(DOWN, flyer.state);
    EnemySprite boss12 = enemy(2, 2, 12, 200);
    boss12.takeDamage(2, HEAVY, null);
    assertFlinch(boss12, "kind 12 combo hit 4");
    EnemySprite boss13 = enemy(3, 2, 13, 20);
    boss13.takeDamage(2, SPECIAL, null);
    assertFlinch(boss13, "kind 13 special");
    EnemySprite boss14 = enemy(4, 2, 14, 500);
    boss14.takeDamage(2, HEAVY, null);
    // Kind 14 takes stateHurt even from a heavy hit.
    assertEquals(DOWN, boss14.state);
  }

  @Test
  public void lightHitsFlinchAtRandomKind14AlwaysHurtsAndKind13AttackGoesOn() {
    boolean down = false, back = false;
    // 200 tries give both random flinch states a chance to appear; each pass also checks that kind
    // 14 gets only stateHurt.
    for (int i = 0; i < 200; i++) {
      EnemySprite e = enemy(1, i % 2, i % 2 == 0 ? 9 : 1, 50);
      e.takeDamage(1, LIGHT, null);
      assertFlinch(e, "light hit");
      down |= e.state == DOWN;
      back |= e.state == BACK;
      EnemySprite boss14 = enemy(4, 2, 14, 500);
      boss14.takeDamage(1, LIGHT, null);
      assertEquals(DOWN, boss14.state);
    }
    assertTrue("light hits sometimes give stateHurt", down);
    assertTrue("light hits sometimes give stateHurtBack", back);
    EnemySprite boss13 = enemy(3, 2, 13, 20);
    boss13.setState(GameConstants.stateAttack5);
    boss13.takeDamage(2, LIGHT, null);
    boss13.takeDamage(2, SPECIAL, null);
    // Both hits count, 20 - 2 - 2 = 16, yet the state stays stateAttack5.
    assertEquals(16, boss13.health);
    assertEquals(GameConstants.stateAttack5, boss13.state);
    boss13.setState(GameConstants.stateAttack4);
    boss13.takeDamage(2, LIGHT, null);
    // In stateAttack4 the same kind 13 flinches, so only stateAttack5 carries on through a hit.
    assertFlinch(boss13, "kind 13 in stateAttack4");
  }

  @Test
  public void showHitFrameSendsOnlyKind4ToStateEndWithoutDamage() {
    // Kind 4 moves to stateSpecial with its health of 8 unchanged; kind 3 below stays in
    // stateStand.
    EnemySprite k4 = enemy(3, 1, 4, 8);
    k4.showHitFrame(null);
    assertEquals(GameConstants.stateSpecial, k4.state);
    assertEquals(8, k4.health);
    EnemySprite k3 = enemy(3, 0, 3, 4);
    k3.showHitFrame(null);
    assertEquals(GameConstants.stateStand, k3.state);
    assertEquals(4, k3.health);
  }
}
