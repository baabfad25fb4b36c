package ua.melrira.android.magazine.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Receives the push service's intents (messages and registration results) and hands each on to
 * GcmIntentService while holding a wake lock. The service releases it with
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.v(TAG, "onReceive, action = " + intent.getAction());
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
	}
}
