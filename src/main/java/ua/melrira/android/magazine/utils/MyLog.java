package ua.melrira.android.magazine.utils;

import android.util.Log;

/**
 * Logging of the whole application goes through here.
 */
public class MyLog {

	/**
	 * Verbose message.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
