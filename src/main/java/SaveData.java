/*
 * Keeps settings and best times as string key/value pairs in memory and saves them to a record
 * store as one record per pair, written as key|value. The constructor can load the store at once.
 * The setters and storeHighScores change only the in-memory table, so writeRecords must be called
 * to persist them. loadHighScores copies the stored times into GameState.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {
    private String storeName;
    private Hashtable values;

    public SaveData(String storeName, boolean load) throws RecordStoreException {
        this.storeName = storeName;
        this.values = new Hashtable();
        if (load) {
            this.readRecords();
        }
    }

    public final boolean isSoundOn() {
        // A stored 0 and a missing key both mean the sound is on. Any other value means it is off.
        return this.getInt("sound", 0) == 0;
    }

    public final void setSoundOn(int value) {
        this.putInt("sound", value);
    }

    public final void setVibrateOn(int value) {
        this.putInt("vibrate", value);
    }

    private String getValue(String key) {
        return (String) this.values.get(key);
    }

    public final int getInt(String key, int defaultValue) {
        String value = this.getValue(key);
        if (value == null) {
            return defaultValue;
        }
        // Throws NumberFormatException when the stored text is not a whole number.
        return Integer.parseInt(value);
    }

    public final void loadHighScores() {
        // When slot 0 is missing, nothing is loaded and GameState keeps its current times.
        if (this.getValue("high_score_0") == null) {
            return;
        }
        
        for (int i = 0; i < 8; ++i) {
            if (this.getValue("high_score_" + i) != null) {
                GameState.bestTimes[i] = Integer.parseInt(this.getValue("high_score_" + i));
                // Slots are scanned in order, so lastFinished ends as the highest index with a
                // positive time. For example, times 30, 45, 0, 0 and so on leave it at 1.
                if (GameState.bestTimes[i] > 0) {
                    GameState.lastFinished = i;
                }
            }
            System.out.println("scores[" + i + "]: " + GameState.bestTimes[i]);
        }
    }

    public final void storeHighScores(int[] scores) {
        for (int i = 0; i < 8; ++i) {
            this.values.put("high_score_" + i, Integer.toString(scores[i]));
            if (scores[i] > 0) {
                // As in loadHighScores, the last positive slot decides lastFinished. The scores
                // are only put in the table, not written to the store.
                GameState.lastFinished = i;
            }
        }
    }

    private void putValue(String key, String value) {
        this.values.put(key, value);
    }

    private void putInt(String key, int value) {
        this.putValue(key, Integer.toString(value));
    }

    private void readRecords() throws RecordStoreException {
        RecordStore store = null;
        RecordEnumeration enm = null;

        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            enm = store.enumerateRecords(null, null, false);
            while (enm.hasNextElement()) {
                byte[] record = enm.nextRecord();
                // Decoded with the default charset, which matches getBytes in writeRecords.
                String line = new String(record);
                // The record is split at the first '|', so a value may itself contain '|'. A
                // record with no '|' gives -1 here, substring then throws, and control passes to
                // the reset below.
                int sep = line.indexOf('|');
                String key = line.substring(0, sep);
                String value = line.substring(sep + 1);
                this.putValue(key, value);
                System.out.println("name: " + key + " value: " + value);
            }
        } catch (Exception ex) {
            // a store that can't be read is started over; the finally block below has nothing left to close
            if (store != null) {
                enm.destroy();
                enm = null;
                store.closeRecordStore();
                store = null;
                RecordStore.deleteRecordStore(this.storeName);
            }
        } finally {
            if (enm != null) {
                enm.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    public final void writeRecords() throws RecordStoreException {
        RecordStore store = null;
        RecordEnumeration enm = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            enm = store.enumerateRecords(null, null, false);
            // All old records are removed first, so keys dropped from the table do not survive a
            // save.
            while (enm.hasNextElement()) {
                store.deleteRecord(enm.nextRecordId());
            }

            Enumeration keys = this.values.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = this.getValue(key);
                String line = key + "|" + value;
                byte[] bytes = line.getBytes();
                store.addRecord(bytes, 0, bytes.length);
            }
        } finally {
            if (enm != null) {
                enm.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }
}
