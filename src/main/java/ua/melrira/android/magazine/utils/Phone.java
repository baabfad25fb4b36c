package ua.melrira.android.magazine.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * Dials a number or sends a typed text message to it.
 */
public class Phone {

	private Context context;

	public Phone(Context context) {
		this.context = context;
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public void call(String number) {
		MyLog.v("Phone", "call " + number);
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
	}

	/**
	 * Sends the text through SmsManager; the intents report its sending and delivery.
	 */
	public void sendSms(String number, String message, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		MyLog.v("Phone", "sendSms " + number);
		SmsManager.getDefault().sendTextMessage(number.trim(), null, message, sentIntent, deliveryIntent);
	}
}
