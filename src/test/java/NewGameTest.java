/*
 * Starts a new game from the main menu and checks that mission 1 opens in its tutorial (gameState
 * -1). Each help image, shown as frameCounter 20 to 23 and then 34, must hold until its key is
 * pressed. Answering the last image with 9 must start play (gameState 0).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: new game loads mission 1, whose tutorial waits for each move it asks for. */
public class NewGameTest {

  @Test
  public void newGameLoadsMissionOneAndItsTutorialRunsToPlay() {
    GameLevel level = Phone.newGame();
    assertEquals(1, level.levelId);
    assertEquals("the tutorial runs before play", -1, level.gameState);
    FightCharacter hero = level.hero;
    Phone.waitUntil("the hero walks in", 10000, () -> hero.posX > 40 && hero.posY == 289);
    // asked[step - 20] is the hero state that key 5 should give on help image step; for example,
    // step 20 gives stateAttack1 and step 23 gives stateStrike.
    int[] asked = {GameConstants.stateAttack1, GameConstants.stateAttack2, GameConstants.stateAttack3, GameConstants.stateStrike};
    for (int step = 20; step <= 23; step++) {
      final int shown = step;
      Phone.waitUntil("help image " + step, 20000, () -> level.tutorialStepDone && level.frameCounter == shown);
      // Frames keep running during the pause, so the next assertion shows that the image is held
      // and does not advance on its own.
      Phone.sleep(400);
      assertEquals("the help image waits for its key", shown, level.frameCounter);
      Phone.press(53);
      assertEquals("attack " + (step - 19), asked[step - 20], hero.state);
    }
    Phone.waitUntil("the special's help image", 20000, () -> level.tutorialStepDone && level.frameCounter == 34);
    Phone.sleep(400);
    assertEquals(-1, level.gameState);
    Phone.press(57);
    assertEquals(GameConstants.stateSpecial, hero.state);
    Phone.waitUntil("play", 5000, () -> level.gameState == 0);
  }
}
