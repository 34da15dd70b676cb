import javax.microedition.rms.RecordStoreException;

/**
 * The game's save: three numbers in one record of an RMS record store. 0 is the highest mission
 * reached, 1 maxUnlocked and 2 the sound setting (0 on, 1 off).
 */
public class RecordStore {
  static final String NAME = "save";

  public boolean isEmpty() {
    try {
      javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(NAME, true);
      int count = store.getNumRecords();
      store.closeRecordStore();
      return count == 0;
    } catch (RecordStoreException e) {
      return true;
    }
  }

  /**
   * Returns the three numbers, or zeros when nothing is saved.
   */
  public int[] getProgress() {
    int[] progress = new int[3];
    try {
      javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(NAME, true);
      if (store.getNumRecords() > 0) {
        byte[] record = store.getRecord(1);
        for (int i = 0; i < 3; i++) {
          progress[i] = record[i];
        }
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    return progress;
  }

  public void saveProgress(int reached, int maxUnlocked, int sound) {
    byte[] record = {(byte) reached, (byte) maxUnlocked, (byte) sound};
    try {
      javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(NAME, true);
      if (store.getNumRecords() > 0) {
        store.setRecord(1, record, 0, record.length);
      } else {
        store.addRecord(record, 0, record.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }
}
