/*
 * Checks that Storage keeps one record per named store: open gives null before any save, and each
 * save replaces the earlier bytes. Before each test a fresh in-memory store manager is placed
 * behind MIDletBridge, and the previous emulator is put back afterwards, so stores from one test
 * never reach the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class StorageTest {

    private MicroEmulator previous;

    /** RecordStore asks MIDletBridge's emulator for its store manager; here it keeps stores in memory. */
    @Before
    public void setUpRecordStores() {
        previous = MIDletBridge.getMicroEmulator();
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager; every other emulator method returns null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? manager : null));
    }

    @After
    public void restoreEmulator() {
        MIDletBridge.setMicroEmulator(previous);
    }

    @Test
    public void savedBytesReplaceTheRecordAndReadBack() throws Exception {
        // No store named "4x4" exists yet in the new manager, so open returns null rather than an
        // empty stream.
        assertNull(Storage.open("4x4"));
        Storage.save("4x4", bytes(1, 2, 3));
        Storage.save("4x4", bytes(4, 5));
        DataInputStream in = Storage.open("4x4");
        byte[] read = new byte[in.available()];
        in.readFully(read);
        assertArrayEquals(new byte[] {4, 5}, read);
        // Two saves leave a single record, so save overwrites instead of appending.
        assertEquals(1, RecordStore.openRecordStore("4x4", false).getNumRecords());
    }

    /**
     * Writes each int as its low byte, so bytes(4, 5) holds {4, 5}.
     */
    private static ByteArrayOutputStream bytes(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : values) {
            out.write(value);
        }
        return out;
    }
}
