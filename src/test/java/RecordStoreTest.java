/*
 * Checks the game's save against the emulator's RMS: reading an empty store gives three zeros, a
 * save reads back as written, and a later save replaces the first in place, keeping one record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's save in the emulator's in-memory RMS, empty at the start of this JVM. */
public class RecordStoreTest {

  /**
   * Opens the raw MIDP store under the same name that the game's RecordStore wrapper uses, counts
   * its records and closes it again.
   */
  static int records() throws Exception {
    javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(RecordStore.NAME, true);
    int n = store.getNumRecords();
    store.closeRecordStore();
    return n;
  }

  @Test
  public void emptyThenSavedThenReplaced() throws Exception {
    // The booted emulator, started with --rms memory, supplies the store.
    Phone.boot();
    RecordStore save = new RecordStore();
    assertTrue("nothing saved yet", save.isEmpty());
    assertArrayEquals("zeros before any save", new int[] {0, 0, 0}, save.getProgress());

    save.saveProgress(2, 3, 1);
    assertFalse(save.isEmpty());
    assertArrayEquals(new int[] {2, 3, 1}, save.getProgress());

    save.saveProgress(4, 1, 0);
    assertArrayEquals("the second save replaces the first", new int[] {4, 1, 0}, save.getProgress());
    assertEquals("still one record", 1, records());
  }
}
