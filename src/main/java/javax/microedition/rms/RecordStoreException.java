package javax.microedition.rms;

/**
 * Thrown by RecordStore when a store cannot be opened, read, written or deleted.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
