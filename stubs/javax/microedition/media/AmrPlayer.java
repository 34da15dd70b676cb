/*
 * Stand-in for the phone's AMR playback device (see Manager): a Player that walks through the
 * MMAPI states and stays STARTED for the clip's length, 20 ms per AMR-NB frame, with no audio
 * output. It is its own VolumeControl.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

class AmrPlayer implements Player, VolumeControl {
  static final String MAGIC = "#!AMR\n";
  /** Speech bytes after the frame header, by frame type (AMR-NB, RFC 4867). */
  static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

  private final long duration;
  private int state = UNREALIZED;
  private long startedAt;
  private int level = 100;
  private boolean muted;

  AmrPlayer(byte[] clip) throws MediaException {
    for (int i = 0; i < MAGIC.length(); i++) {
      if (i >= clip.length || clip[i] != MAGIC.charAt(i)) {
        throw new MediaException("not an AMR-NB clip");
      }
    }
    int frames = 0;
    for (int i = MAGIC.length(); i < clip.length; i += 1 + FRAME_BYTES[(clip[i] >> 3) & 15]) {
      frames++;
    }
    duration = frames * 20000L;
  }

  public synchronized void realize() throws MediaException {
    checkOpen();
    if (state == UNREALIZED) {
      state = REALIZED;
    }
  }

  public synchronized void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  public synchronized void start() throws MediaException {
    prefetch();
    if (state == PREFETCHED) {
      state = STARTED;
      startedAt = System.currentTimeMillis();
    }
  }

  public synchronized void stop() throws MediaException {
    checkOpen();
    if (state == STARTED) {
      state = PREFETCHED;
    }
  }

  public synchronized void deallocate() {
    checkOpen();
    if (state == STARTED || state == PREFETCHED) {
      state = REALIZED;
    }
  }

  public synchronized void close() {
    state = CLOSED;
  }

  /** A started clip falls back to PREFETCHED once its length has passed. */
  public synchronized int getState() {
    if (state == STARTED && (System.currentTimeMillis() - startedAt) * 1000 >= duration) {
      state = PREFETCHED;
    }
    return state;
  }

  public long getDuration() {
    return duration;
  }

  public long setMediaTime(long now) throws MediaException {
    throw new MediaException("not seekable");
  }

  public long getMediaTime() {
    return TIME_UNKNOWN;
  }

  public String getContentType() {
    return "audio/amr";
  }

  public void setLoopCount(int count) {
  }

  public void addPlayerListener(PlayerListener listener) {
  }

  public void removePlayerListener(PlayerListener listener) {
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  public Control getControl(String type) {
    if ("javax.microedition.media.control.VolumeControl".equals(type)) {
      return this;
    }
    return null;
  }

  public int setLevel(int level) {
    this.level = Math.max(0, Math.min(100, level));
    return this.level;
  }

  public int getLevel() {
    return level;
  }

  public void setMute(boolean mute) {
    muted = mute;
  }

  public boolean isMuted() {
    return muted;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("closed");
    }
  }
}
