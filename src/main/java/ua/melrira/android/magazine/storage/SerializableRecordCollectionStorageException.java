/*
 * Exception type thrown by the record collection storage for read and write failures; every
 * constructor hands its arguments unchanged to the matching StorageException constructor.
 */
package ua.melrira.android.magazine.storage;

public class SerializableRecordCollectionStorageException extends
		StorageException {

	public SerializableRecordCollectionStorageException() {
		super();
	}

	public SerializableRecordCollectionStorageException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SerializableRecordCollectionStorageException(String detailMessage) {
		super(detailMessage);
	}

	public SerializableRecordCollectionStorageException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = -7681750030327248665L;
}
