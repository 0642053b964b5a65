import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best local scores, highest first, kept in a record store between runs.
 */
public final class ScoreTable {

    private static final String STORE = "scores";

    private Fama app;
    /**
     * Zeros when the store holds no record.
     */
    int[] scores = new int[5];

    public ScoreTable(Fama app) {
        this.app = app;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Record ids start at 1, and only record 1 is ever used: five ints, 20 bytes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // On a failed read, entries read so far keep their values and the rest stay as they
            // were.
            System.out.println("" + e);
        }
    }

    /**
     * Puts the finished game's score among the five when it beats one of them, and writes the
     * table to the record store.
     */
    final void save() {
        int score = app.barrel.score;
        for (int i = 0; i < scores.length; i++) {
            // Strictly greater, so a tie goes below the existing score, and a score beating none
            // is dropped. 35 into 50 40 30 20 10 gives 50 40 35 30 20.
            if (score > scores[i]) {
                // Shifts from the end down so no entry is overwritten before it is copied.
                for (int j = scores.length - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                }
                scores[i] = score;
                break;
            }
        }
        // The table is written even when the score did not enter it.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; i++) {
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds record 1; later ones overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            }
            else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    /**
     * Drops the game that Continue Game would resume.
     */
    final void clear() {
        // Only this flag is reset; the board itself is left as it is.
        app.barrel.quitRequested = false;
    }
}
