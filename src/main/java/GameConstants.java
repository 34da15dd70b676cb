/**
 * Holds game-wide static values: event codes, facing and direction values, creature state ids and
 * flags shared between classes. Opposites come in sign pairs, such as dirLeft 16 and dirRight -16
 * or stateWalk 22 and stateEvade -22. Fields without final can be reassigned at run time, and
 * ImageLoader writes backdropFrames.
 */
public class GameConstants {

  static int backdropFrames = 0;

  static final int codeSpawn = 8;
  static final int codeHit = 10;
  static final int codeWait = 9;
  static final int codeRun = 11;
  static final int codeAttack = 12;
  static final int codeDie = 13;
  static final int codeIdle = 14;

  static final int codeBack = -10;

  static int facingUp = 13;
  static int facingDown = -13;

  static int facingRight = 14;
  static int facingLeft = -14;

  static int dirUp = 15;
  static int dirDown = -15;
  static int dirLeft = 16;
  static int dirRight = -16;

  static int stateStand = 20;
  static int stateWalk = 22;
  static int stateEvade = -22;
  static int stateDash = 24;

  static int stateRise = 35;
  static int stateDown = -35;
  static int stateDead = 21;
  static int stateFall = 36;
  static int stateAttack1 = 40;
  static int stateAttack2 = 41;
  static int stateAttack3 = 42;
  static int stateStrike = 43;
  static int stateSpecial = 46;

  static int stateAttack4 = 44;
  static int stateAttack5 = 45;
  static int stateHurt = -40;
  static int stateHurtBack = -41;
  static int statePortrait = 50;
  static int stateThrow = 51;
  /**
   * Creature.senseTarget returns dirNone for an equal x or a close target, and -2, which has no
   * constant here, for a target out of sight.
   */
  static int dirNone = -1;

  static boolean leftHeld = false;
  static boolean rightHeld = false;
  static boolean isGameOver = false;
  static boolean isLoaded = false;
  static boolean isRunning = false;
  static boolean continueRequested = false;
  static boolean menuRequested = false;
}
