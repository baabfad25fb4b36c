package ua.melrira.android.magazine.data.provider.inet;

/**
 * A request to the server failed.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(Throwable throwable) {
		super(throwable);
	}
}
