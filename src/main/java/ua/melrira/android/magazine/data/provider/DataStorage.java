/*
 * Declares a key-addressed store that takes output streams and returns input streams.
 */
package ua.melrira.android.magazine.data.provider;

import java.io.InputStream;
import java.io.OutputStream;

public interface DataStorage {
	public void put(String key, OutputStream stream);
	public InputStream get(String key);
}
