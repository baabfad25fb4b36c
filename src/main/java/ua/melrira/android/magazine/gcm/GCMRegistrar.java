package ua.melrira.android.magazine.gcm;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Keeps the push registration state in the "gcm" preferences: the registration id and the
 * backoff before the next registration retry.
 */
class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_BACKOFF = "backoff_ms";
	private static final int DEFAULT_BACKOFF_MS = 3000;

	/**
	 * Action of the broadcast that retries a failed registration.
	 */
	private static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";

	private static GcmBroadcastReceiver sRetryReceiver;

	/**
	 * Registers, once per process, a receiver of the retry broadcasts of this package, so that a
	 * retry goes the same way as the push service's intents.
	 */
	static synchronized void setRetryBroadcastReceiver(Context context) {
		if (sRetryReceiver == null) {
			sRetryReceiver = new GcmBroadcastReceiver();
			IntentFilter filter = new IntentFilter(ACTION_RETRY);
			filter.addCategory(context.getPackageName());
			String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
			context.getApplicationContext().registerReceiver(sRetryReceiver, filter, permission, null);
			MyLog.v(TAG, "setRetryBroadcastReceiver: registered");
		}
	}

	/**
	 * Sets the retry backoff back to its start value, as after a registration answer.
	 */
	static void resetBackoff(Context context) {
		getPreferences(context).edit().putInt(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Forgets the registration id after the device was unregistered.
	 */
	static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
