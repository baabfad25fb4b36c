/*
 * Satisfies DataStorage while holding nothing: put ignores its arguments and get returns null for
 * every key.
 */
package ua.melrira.android.magazine.data.provider;

import java.io.InputStream;
import java.io.OutputStream;

public class SdDataStorage implements DataStorage {

	public void put(String key, OutputStream stream) {
		
	}

	public InputStream get(String key) {
		
		return null;
	}

}
