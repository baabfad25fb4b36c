package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application values kept between runs (e.g. the last location found). Values set are written
 * only by save().
 */
public class Prefs {
	private static final String PREFS_NAME = "prefs";
	private SharedPreferences.Editor mEditor;

	public Prefs(Context context) {
		mEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	public void setValue(String key, String value) {
		mEditor.putString(key, value);
	}

	public void save() {
		mEditor.commit();
	}
}
