/*
 * Loads binary tables into 16 static slots and decodes one record at a time into lists of Values.
 * The constructor checks a leading int of 100, then reads a string pool, per-subtable type lists,
 * an index of (id, offset) short pairs and a raw data block wrapped in a resettable stream.
 * loadItem and loadFiltered seek to a record through findOffset and read one byte count per
 * subtable. They then decode each chosen subtable by cycling its type list through readItem until
 * that count is used up. Values come from a 128-slot ring unless isolateThread is set, so pooled
 * results are reused after 128 more acquisitions.
 */
package engine;

import app.util.ObjectVector;
import app.util.Util;
import engine.runtime.Value;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Data table loaded from a resource file.
 */
public final class DataTable {

    private String[] strings;

    /**
     * One list of type codes per subtable; a record repeats the list until the subtable's byte
     * count is consumed.
     */
    private short[][] subTables;

    /**
     * Pairs of id then byte offset into data, ascending by id for findOffset.
     */
    private short[] index;

    private byte[] data;

    private ByteArrayInputStream byteStream;

    private DataInputStream dataStream;

    /**
     * Ring of reusable Values that acquire hands out in order.
     */
    private static Value[] pool;

    private static int poolIndex = 0;

    private static DataTable[] tables;

    /**
     * Byte counts of the current record's subtables; static and shared by all tables, with room
     * for 16.
     */
    private static short[] counts;

    static {
        pool = new Value[128];
        for ( int i = 0; i < pool.length; i++ ) {
            pool[i] = new Value((byte) 0);
        }
        tables = new DataTable[16];
        counts = new short[16];
    }

    private DataTable(String path) {
        try {
            DataInputStream r = Util.openResource(path);

            // Any other header throws, and the catch below reports it as a failed load.
            if (r.readInt() != 100) {
                throw new RuntimeException();
            }

            strings = new String[r.readShort()];

            for (int i = 0; i < strings.length; i++) {
                strings[i] = r.readUTF();
            }

            subTables = new short[r.readShort()][];

            for (int i = 0; i < subTables.length; i++) {
                short[] t = new short[r.readShort()];

                for (int j = 0; j < t.length; j++) {
                    t[j] = r.readShort();
                }

                subTables[i] = t;
            }

            index = new short[r.readShort()];

            for (int i = 0; i < index.length; i++) {
                index[i] = r.readShort();
            }

            data = new byte[r.readShort()];

            for (int i = 0; i < data.length; i++) {
                data[i] = r.readByte();
            }

            // The stream is reset at the start of every load, so each skip counts from the start
            // of data, even after a load that failed.
            byteStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(byteStream);

            r.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Every read error ends as this RuntimeException, so a bad file stops load.
            throw new RuntimeException("Don't load table " + path);
        }
    }

    // Binary search over (id, offset) pairs in the index
    private int findOffset(int id) {
        // h starts on the last id slot; ids sit at even positions and offsets at odd ones.
        for (int l = 0, h = index.length - 2, m; ;) {
            // Once h drops below l the range is empty and the id isn't in the index.
            if (h < l) {
                throw new EngineException(4, "Don't find item: " + id);
            }

            // This keeps m even, on an id slot. With l 0 and h 8, m is 4.
            m = l + ((h - l) >> 2 << 1);
            int t = index[m];

            if (id == t) {
                return index[m + 1];
            }

            if (id > t) {
                l = m + 2;
            }
            else {
                h = m - 2;
            }
        }
    }

    // Reads one value of the given type into the entry and returns the number of bytes read
    private int readItem(int dataType, ObjectVector entry, boolean isolateThread) throws IOException {
        Value e;

        // A fresh Value here can't be overwritten by later use of the pool.
        if (isolateThread) {
            e = new Value((byte) 0);
        }
        else {
            e = acquire();
        }

        switch (dataType) {
            case 0:
                // Strings are stored as a short index into the string pool.
                e.setString(strings[dataStream.readShort()]);
                entry.addElement(e);
                return 2;

            case 1:
                e.setNumber(dataStream.readInt());
                entry.addElement(e);
                return 4;

            case 2:
                e.setNumber(dataStream.readShort());
                entry.addElement(e);
                return 2;

            case 3:
                e.setNumber(dataStream.readByte());
                entry.addElement(e);
                return 1;

            default:
                // Unknown type codes add an empty value and consume no bytes.
                e.reset();
                entry.addElement(e);
                return 0;
        }
    }

    private static Value acquire() {
        int i = poolIndex++;

        // Wraps at 128, so the 129th call returns the first Value again.
        if (poolIndex == pool.length) {
            poolIndex = 0;
        }

        return pool[i];
    }

    /**
     * Decodes only the subtables listed in indices, which must be non-empty and ascending, since
     * the last one is taken as the maximum and matches are checked in order; each match adds one
     * array Value to out.
     */
    public static void loadFiltered(int tableId, int itemId, ObjectVector out, ObjectVector indices, boolean isolateThread) {
        try {
            DataTable t = tables[tableId];
            t.dataStream.reset();
            // The offset from findOffset counts from the start of data, which reset restores.
            t.dataStream.skip(t.findOffset(itemId));

            out.removeAllElements();

            for (int i = 0; i < t.subTables.length; i++) {
                counts[i] = t.dataStream.readShort();
            }

            int numIndices = indices.size();
            int maxIndex = ((Value) indices.elementAt(numIndices - 1)).getNumber();

            for (int i = 0, index = 0; i <= maxIndex; i++) {
                if (((Value) indices.elementAt(index)).getNumber() == i) {
                    Value n;

                    if (isolateThread) {
                        n = new Value((byte) 0);
                    }
                    else {
                        n = acquire();
                    }

                    // Create the entry
                    ObjectVector entry = n.getArray();
                    // Cleared because a pooled Value may still hold an earlier record's elements.
                    entry.removeAllElements();

                    short[] subTable = t.subTables[i];

                    for (int j = 0; j < t.counts[i]; ) {
                        for (int k = 0; k < subTable.length; k++) {
                            int s = t.readItem(subTable[k], entry, isolateThread);
                            j += s;
                        }
                    }

                    out.addElement(n);

                    index++;
                }
                else {
                    // Subtables not asked for are skipped by their byte count to reach the next
                    // one.
                    t.dataStream.skip(t.counts[i]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Don't load item " + tableId + ":" + itemId);
        }
    }

    /**
     * Decodes every subtable of the record, adding one array Value per subtable to vec in subtable
     * order.
     */
    public static void loadItem(int tableId, int itemId, ObjectVector vec, boolean isolateThread) {
        try {
            DataTable t = tables[tableId];
            t.dataStream.reset();
            t.dataStream.skip(t.findOffset(itemId));

            vec.removeAllElements();

            for (int i = 0; i < t.subTables.length; i++) {
                counts[i] = t.dataStream.readShort();
            }

            // Reading a single table
            for (int i = 0; i < t.subTables.length; i++) {
                Value n;

                if (isolateThread) {
                    n = new Value((byte) 0);
                }
                else {
                    n = acquire();
                }

                // Create the entry
                ObjectVector entry = n.getArray();
                entry.removeAllElements();

                short[] subTable = t.subTables[i];

                for (int j = 0; j < t.counts[i]; ) {
                    for (int k = 0; k < subTable.length; k++) {
                        int s = t.readItem(subTable[k], entry, isolateThread);
                        j += s;
                    }
                }

                vec.addElement(n);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Don't load item " + tableId + ":" + itemId);
        }
    }

    /**
     * Must run for a table id before loadItem or loadFiltered use it; ids range from 0 to 15 given
     * the 16 slots.
     */
    public static void load(int tableId, String path) {
        DataTable table = new DataTable(path);
        tables[tableId] = table;
    }
}
