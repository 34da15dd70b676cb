/**
 * Many codes come in +/- pairs for opposite directions. The fields that are not final can be
 * reassigned at run time.
 */
public class GameConstants {

  /**
   * Set by ImageLoader after loading the backgrounds, and stays 0 until then.
   */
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

  static int stateRun = 20;
  static int stateFast = 22;
  static int stateSlow = -22;
  static int stateHold = 24;

  static int rangeFar = 35;
  static int rangeNear = -35;
  static int codeAlt = 21;
  static int stateIdle = 36;
  static int rangeMid = 40;
  static int alertUp = 41;
  static int alertLeft = 42;
  static int alertRight = 43;
  static int stateEnd = 46;

  static int codeSkip = 44;
  static int codeWin = 45;
  static int alertDown = -40;
  static int alertBack = -41;
  static int codeLoad = 50;
  static int codeSave = 51;
  /**
   * Creature.senseTarget() returns this when the target is close or level. It returns -2
   * separately when the target is out of sight.
   */
  static int dirNone = -1;

  static boolean isPaused = false;
  static boolean soundOn = false;
  static boolean isGameOver = false;
  static boolean isLoaded = false;
  static boolean isRunning = false;
  static boolean isDebug = false;
  static boolean isFinished = false;
}
