/*
 * Stand-in for the phone's AMR playback device (not part of the game, not in its jar).
 * MicroEmulator's MMAPI gives no Player for "audio/amr", so this Manager, placed ahead of
 * microemu-midp on the class path of the run and of the tests, hands out AmrPlayer instead.
 * It plays nothing audible; it only keeps the MMAPI player states and the volume level.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("no stream");
    }
    if (!"audio/amr".equals(type)) {
      throw new MediaException("unsupported content type " + type);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
      bytes.write(buffer, 0, n);
    }
    return new AmrPlayer(bytes.toByteArray());
  }
}
