package ua.melrira.android.magazine.newdesign;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.Tracker;

/**
 * The application: reads the theme chosen in the settings and holds the analytics tracker.
 */
public class MyApp extends Application {

	/**
	 * 1 - light theme, 2 - dark theme ("theme_preference").
	 */
	public static int mTheme = 1;

	private static Tracker mGaTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_preference", "1");
		mTheme = theme.equals("2") ? 2 : 1;
	}

	public static Tracker getGaTracker() {
		if (mGaTracker == null) {
			mGaTracker = new Tracker();
		}
		return mGaTracker;
	}
}
