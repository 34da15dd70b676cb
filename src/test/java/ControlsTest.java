import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the hero's controls in play, and the platforms and tile map he moves on. */
public class ControlsTest {
  GameCanvas canvas;
  GameLevel level;
  FightCharacter hero;

  int levelX() {
    return hero.posX - level.worldOffset;
  }

  void waitStanding() {
    Phone.waitUntil("the hero standing", 10000, () -> hero.state == GameConstants.stateStand);
  }

  @Test
  public void walkScrollDashJumpComboSpecialAndPlatforms() {
    level = Phone.tutorial();
    canvas = Phone.canvas;
    hero = level.hero;
    Phone.clear(level); // the hero's own moves: no spawns in the way

    int x = levelX();
    canvas.keyPressed(54);
    Phone.waitUntil("walking right", 2000, () -> hero.state == GameConstants.stateWalk);
    Phone.waitUntil("the world scrolling", 10000, () -> level.cameraX <= -24);
    canvas.keyReleased(54);
    waitStanding();
    assertTrue("6 walks right", levelX() > x + 60);
    assertEquals(289, hero.posY);

    // 2 jumps straight up; coming down under the raised platform {150, 260, 150} lands on it
    assertTrue(levelX() > 150 && levelX() < 250);
    Phone.press(50);
    assertEquals("2 jumps", GameConstants.stateRise, hero.state);
    Phone.waitUntil("rising", 2000, () -> hero.posY < 260);
    Phone.waitUntil("landing on the platform", 5000, () -> hero.pathOffset == level.platforms[0]);
    assertEquals(253, hero.posY);

    // walking off its end drops the hero back to the ground
    canvas.keyPressed(54);
    Phone.waitUntil("falling off the platform", 10000, () -> hero.state == GameConstants.stateFall);
    canvas.keyReleased(54);
    Phone.waitUntil("landing on the ground", 5000, () -> hero.pathOffset == level.platforms[1]);
    assertEquals(289, hero.posY);
    waitStanding();

    // a quick second tap dashes
    Phone.doubleTap(level, 52);
    Phone.waitUntil("dashing", 2000, () -> hero.state == GameConstants.stateDash);
    assertEquals(9, hero.speed);
    canvas.keyReleased(52);
    waitStanding();
    assertEquals("the dash ends at walking speed", 4, hero.speed);

    // 3 jumps to the right
    x = levelX();
    Phone.press(51);
    assertEquals(GameConstants.stateRise, hero.state);
    Phone.waitUntil("landing", 5000, () -> hero.state == GameConstants.stateStand);
    assertTrue("3 jumps right", levelX() > x + 20);

    // 5 chains the four-hit combo, each hit inside the window of the one before
    int[] combo = {GameConstants.stateAttack1, GameConstants.stateAttack2, GameConstants.stateAttack3, GameConstants.stateStrike};
    int[] window = {3, 3, 4};
    Phone.press(53);
    for (int i = 0; i < 3; i++) {
      assertEquals(combo[i], hero.state);
      final int from = window[i];
      Phone.waitUntil("the combo window", 2000, () -> hero.stateTimer >= from);
      Phone.press(53);
    }
    assertEquals(combo[3], hero.state);
    waitStanding();

    // 9 draws the strike line
    Phone.press(57);
    assertEquals(GameConstants.stateSpecial, hero.state);
    Phone.waitUntil("the strike line", 2000, () -> hero.stateTimer == 6);
    assertTrue("the line reaches out", Math.abs(hero.lineEndX - hero.lineStartX) > 100);
    waitStanding();
  }
}
