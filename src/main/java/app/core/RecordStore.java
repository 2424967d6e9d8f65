/*
 * Saves each dataset to a persistent record store of the same name. write stores an int entry
 * count, then each key as UTF followed by a tagged value, and read rebuilds the dataset from that
 * layout. readValue and writeValue recurse for arrays, which carry a short element count. Errors
 * in read, write and delete are caught, so read and write report them only by returning false.
 */
package app.core;

import app.util.ObjectHashMap;
import app.util.ObjectVector;
import app.util.RecordStoreReader;
import app.util.RecordStoreWriter;

import engine.EngineException;
import engine.runtime.Value;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Keeps one in-memory dataset of named Values per data name; every public call except delete and
 * select needs a name selected by select first, or it throws.
 */
public final class RecordStore {
    /**
     * select sets this even when no stored data exists, so later calls do not throw.
     */
    private static String currentName;

    /**
     * Maps a data name to its ObjectHashMap of key to Value.
     */
    private static ObjectHashMap store = new ObjectHashMap();

    public static void delete() {
        // With nothing selected, checkSelected throws inside the try, so delete then does nothing
        // and raises nothing.
        try {
            checkSelected();
            store.remove(currentName);
            javax.microedition.rms.RecordStore.deleteRecordStore(currentName);
        } catch (Exception ignore) {
        }
    }

    // type tags: 1 boolean, 2 int, 3 string, 5 array, anything else empty
    private static void readValue(Value value, DataInputStream reader) throws IOException {
        switch (reader.readByte()) {
            case 1:
                value.setBoolean(reader.readBoolean());
                break;
            case 2:
                value.setNumber(reader.readInt());
                break;
            case 3:
                value.setString(reader.readUTF());
                break;
            case 5:
                // Elements are read with the same tags, so arrays can nest.
                ObjectVector vec = new ObjectVector();
                short count = reader.readShort();
                for (int i = 0; i < count; i++) {
                    Value item = new Value((byte) 0);
                    readValue(item, reader);
                    vec.addElement(item);
                }
                value.setArray(vec);
                break;
            default:
                value.reset();
        }
    }

    private static void writeValue(Value value, DataOutputStream writer) throws IOException {
        ObjectVector vec;
        switch (value.getType()) {
            case 1:
                writer.writeByte(1);
                writer.writeBoolean(value.isTrue());
                return;
            case 2:
                writer.writeByte(2);
                writer.writeInt(value.getNumber());
                return;
            case 3:
                writer.writeByte(3);
                writer.writeUTF(value.getString());
                return;
            case 5:
                writer.writeByte(5);
                vec = value.getArray();
                // The count is written as a short and read back as one by readValue.
                writer.writeShort(vec.size());
                for (int i = 0; i < vec.size(); i++) {
                    writeValue((Value) vec.elementAt(i), writer);
                }
                return;
            default:
                writer.writeByte(0);
                return;
        }
    }

    public static void put(String name, Value value) {
        checkSelected();
        ObjectHashMap dataset = (ObjectHashMap) store.get(currentName);
        if (dataset == null) {
            dataset = new ObjectHashMap();
            store.put(currentName, dataset);
        }
        dataset.put(name, new Value(value));
    }

    public static boolean select(String name) {
        if (name == null) {
            throw new EngineException(2, "Data name isn't null");
        }
        currentName = name;
        try {
            // Opening with creation disabled throws when no store of that name exists, so the
            // result tells whether data was saved before; the dataset in memory is left as it is.
            javax.microedition.rms.RecordStore.openRecordStore(currentName, false).closeRecordStore();
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Value get(String name) {
        checkSelected();
        // Needs a dataset that read or put has created for the selected name.
        return (Value) ((ObjectHashMap) store.get(currentName)).get(name);
    }

    public static boolean read() {
        checkSelected();
        return readFile(currentName);
    }

    public static void remove(String name) {
        checkSelected();
        ((ObjectHashMap) store.get(currentName)).remove(name);
    }

    public static boolean write() {
        checkSelected();
        return writeFile(currentName);
    }

    private static void checkSelected() {
        if (currentName == null) {
            throw new EngineException(2, "Haven't select data");
        }
    }

    private static boolean readFile(String filename) {
        // The new empty dataset replaces the one in memory before reading, so a failed read leaves
        // it empty or holding only the entries read before the error.
        ObjectHashMap container = new ObjectHashMap();
        store.put(filename, container);
        RecordStoreReader stream = new RecordStoreReader();
        try {
            DataInputStream reader = stream.openReader(filename);
            int size = reader.readInt();
            for (int i = 0; i < size; i++) {
                String key = reader.readUTF();
                Value val = new Value((byte) 0);
                readValue(val, reader);
                container.put(key, val);
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            stream.close();
        }
    }

    private static boolean writeFile(String filename) {
        ObjectHashMap container = (ObjectHashMap) store.get(filename);
        RecordStoreWriter stream = new RecordStoreWriter();
        try {
            DataOutputStream writer = stream.openWriter(filename);
            Enumeration keys = container.keys();
            // The count comes first so readFile knows how many entries follow.
            writer.writeInt(container.size());
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                writer.writeUTF(key);
                writeValue((Value) container.get(key), writer);
            }
            // save is reached only after every entry is written, so an error part way returns
            // false without it.
            stream.save();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            stream.close();
        }
    }
}
