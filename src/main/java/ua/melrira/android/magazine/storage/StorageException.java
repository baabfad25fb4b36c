/*
 * Checked exception: each constructor hands its message and cause straight to Exception, so
 * callers must catch or declare it.
 */
package ua.melrira.android.magazine.storage;

/**
 * Stored data could not be read or written.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageException() {
		super();
	}

	public StorageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StorageException(String detailMessage) {
		super(detailMessage);
	}

	public StorageException(Throwable throwable) {
		super(throwable);
	}
}
