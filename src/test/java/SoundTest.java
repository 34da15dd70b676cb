/*
 * Replaces players 1 and 6 with short silent AMR clips and drives GameUtils through switchTrack,
 * playTrack and stopCurrentTrack, checking each player's MMAPI state. switchTrack stops and
 * deallocates the old track and starts the new one, and playTrack leaves a track unstarted while
 * another plays. With soundEnabled false, nothing starts.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 17: GameUtils starts, switches and stops its tracks through the phone's AMR player. */
public class SoundTest {

  /** A clip of silent AMR-NB frames (NO_DATA, 20 ms each). */
  static Player clip(int frames) throws Exception {
    // Six header bytes come first, then one byte per 20 ms frame, so 250 frames last 5 s, long
    // enough to still be playing during the checks.
    byte[] bytes = new byte[6 + frames];
    System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, bytes, 0, 6);
    for (int i = 6; i < bytes.length; i++) {
      bytes[i] = 0x7C;
    }
    Player player = Manager.createPlayer(new ByteArrayInputStream(bytes), "audio/amr");
    // Prefetched so the player starts in PREFETCHED, the state that the playTrack check compares
    // against.
    player.prefetch();
    return player;
  }

  @Test
  public void tracksStartSwitchAndStop() throws Exception {
    assertEquals("all 18 tracks get a player", 18, GameUtils.players.size());
    Player music = clip(250);
    Player effect = clip(250);
    GameUtils.players.setElementAt(music, 1);
    GameUtils.players.setElementAt(effect, 6);
    GameUtils.soundEnabled = true;

    GameUtils.switchTrack(1);
    assertEquals(Player.STARTED, music.getState());
    GameUtils.playTrack(6);
    assertEquals("a playing track is not cut off", Player.PREFETCHED, effect.getState());

    GameUtils.switchTrack(6);
    // Under MMAPI, deallocating a stopped player returns it to REALIZED.
    assertEquals("the old track is stopped and deallocated", Player.REALIZED, music.getState());
    assertEquals(Player.STARTED, effect.getState());

    GameUtils.stopCurrentTrack();
    assertEquals(Player.REALIZED, effect.getState());

    GameUtils.soundEnabled = false;
    GameUtils.switchTrack(1);
    assertEquals("sound off starts nothing", Player.REALIZED, music.getState());
  }
}
