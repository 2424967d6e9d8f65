/*
 * Loads a record store's record into memory and hands back a DataInputStream over those bytes. The
 * store is closed before the stream is returned, so later reads come from memory only. close then
 * drops both stream references.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreReader
{
    private ByteArrayInputStream byteStream;
    private DataInputStream dataStream;

    public final DataInputStream openReader(final String s) throws RecordStoreException
    {
        // false means the store is not created, so a missing store raises
        // RecordStoreNotFoundException, which is a RecordStoreException.
        final RecordStore store = RecordStore.openRecordStore(s, false);
        try {
            this.byteStream = new ByteArrayInputStream(store.getRecord());
            this.dataStream = new DataInputStream(this.byteStream);
        }
        finally {
            // Runs even if reading the record fails; that exception still reaches the caller.
            store.closeRecordStore();
        }
        System.gc();
        return this.dataStream;
    }

    public final void close()
    {
        try {
            if (this.dataStream != null) {
                this.dataStream.close();
            }
            this.dataStream = null;
            this.byteStream = null;
        }
        catch (Exception ex) {}
        System.gc();
    }
}
