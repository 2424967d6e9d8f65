/*
 * Buffers data written through a DataOutputStream in memory, then writes the whole buffer into a
 * named record store. Calls go openWriter, then writes to the returned stream, then save, then
 * close. save must come before close, because close discards the buffer.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreWriter
{
    private String name;
    private DataOutputStream stream;
    private ByteArrayOutputStream buffer;
    private boolean open;

    public final DataOutputStream openWriter(final String name)
    {
        this.name = name;
        this.open = true;
        // The buffer starts at 1024 bytes and grows as data is written; nothing reaches storage
        // until save.
        this.buffer = new ByteArrayOutputStream(1024);
        this.stream = new DataOutputStream(this.buffer);
        return this.stream;
    }

    public final void save() throws RecordStoreException
    {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.name);
            final byte[] byteArray = this.buffer.toByteArray();
            // An empty store receives the bytes as a new record; otherwise setRecord is given the
            // new bytes.
            if (store.getNumRecords() == 0) {
                store.addRecord(byteArray, byteArray.length);
            }
            else {
                store.setRecord(byteArray, byteArray.length);
            }
        }
        finally {
            // store stays null if opening failed, and then there is nothing to close; the
            // exception still propagates.
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    public final void close()
    {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
            this.stream = null;
            this.buffer = null;
        }
        catch (Exception ex) {}
        System.gc();
    }
}
