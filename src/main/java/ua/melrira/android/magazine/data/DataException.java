package ua.melrira.android.magazine.data;

/**
 * Data could not be loaded or parsed.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(Throwable throwable) {
		super(throwable);
	}

	public DataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
