/*
 * Checks Mid's record helpers by reflection on a started MIDlet: opening a store that does not
 * exist gives null, and two saves to one store leave a single record holding the second value. The
 * record is read back with openRecord and counted with the RecordStore API.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Mid's record stores: a missing store reads as null, a save replaces the single record.
 */
public class MidRecordsTest {
	@Test
	public void aSaveReplacesTheRecordAndAMissingStoreIsNull() throws Exception {
		Midlet.clearRecords();
		Midlet m = Midlet.start();
		try {
			Class<?>[] open = {String.class};
			Class<?>[] save = {String.class, ByteArrayOutputStream.class};
			assertNull(m.call("z.playw.template.Mid.openRecord", open, "none"));
			for (int value = 1; value <= 2; value++) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Four bytes read back as one int, 1 and then 2.
				bytes.write(new byte[]{0, 0, 0, (byte) value});
				m.call("z.playw.template.Mid.saveRecord", save, "t", bytes);
			}
			assertEquals(2, ((DataInputStream) m.call("z.playw.template.Mid.openRecord", open, "t")).readInt());
			RecordStore store = RecordStore.openRecordStore("t", false);
			assertEquals(1, store.getNumRecords());
			store.closeRecordStore();
		} finally {
			m.stop();
		}
	}
}
