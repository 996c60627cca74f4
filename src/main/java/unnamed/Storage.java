package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Saved games kept as the single record of a record store, and string tables read from streams.
public final class Storage {

	// Writes data as the only record of the store, creating the store or replacing the record.
	// A failing record store is reported as an IOException.
	public static void save(String record, ByteArrayOutputStream data) throws IOException {
		byte[] bytes = data.toByteArray();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(record, true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (records.hasNextElement()) {
				store.setRecord(records.nextRecordId(), bytes, 0, bytes.length);
			} else {
				store.addRecord(bytes, 0, bytes.length);
			}
			records.destroy();
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			close(store);
		}
	}

	// The saved record as a stream, or null when there is none.
	public static DataInputStream open(String record) {
		RecordStore store = null;
		byte[] bytes = null;
		try {
			store = RecordStore.openRecordStore(record, false);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (records.hasNextElement()) {
				bytes = records.nextRecord();
			}
			records.destroy();
		} catch (RecordStoreException e) {
		} finally {
			close(store);
		}
		return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
	}

	// Reads count strings written by writeUTF and closes the stream. If reading fails (or the
	// stream is missing) the strings not read stay null.
	public static String[] readStrings(DataInputStream in, int count) {
		String[] strings = new String[count];
		try {
			for (int i = 0; i < count; i++) {
				strings[i] = in.readUTF();
			}
		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		return strings;
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}
