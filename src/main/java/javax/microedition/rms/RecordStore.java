/*
 * Keeps at most one record per store name, as a private file of the app reached through
 * MIDlet.instance, so the activity's onCreate must have run first. Opening never creates the file;
 * it first appears on setRecord or addRecord, and both overwrite it whole. Each read or write
 * opens and closes its own stream, so closing the store has nothing to release.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

import javax.microedition.midlet.MIDlet;

/**
 * J2ME-style record store holding one record, kept as a private file of the app.
 */
public class RecordStore {
	private String name;

	private RecordStore(String name) {
		this.name = name;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		// With create true the store opens even with no file yet, and getNumRecords stays 0 until
		// the first write.
		if (!create && !MIDlet.instance.getFileStreamPath(name).exists()) {
			throw new RecordStoreException("Record store not found: " + name);
		}
		return new RecordStore(name);
	}

	public static RecordStore openRecordStore(String name) throws RecordStoreException {
		return openRecordStore(name, true);
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		if (!MIDlet.instance.deleteFile(name)) {
			throw new RecordStoreException("Record store not found: " + name);
		}
	}

	public void closeRecordStore() throws RecordStoreException {
	}

	public int getNumRecords() throws RecordStoreException {
		return MIDlet.instance.getFileStreamPath(name).exists() ? 1 : 0;
	}

	public byte[] getRecord() throws RecordStoreException {
		File file = MIDlet.instance.getFileStreamPath(name);
		// Sized from the file length; a missing file gives length 0, then openFileInput throws and
		// the error comes back as RecordStoreException.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(MIDlet.instance.openFileInput(name));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return data;
	}

	public void addRecord(byte[] data, int n) throws RecordStoreException {
		setRecord(data, n);
	}

	public void setRecord(byte[] data, int n) throws RecordStoreException {
		try {
			FileOutputStream out = MIDlet.instance.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(data, 0, n);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
