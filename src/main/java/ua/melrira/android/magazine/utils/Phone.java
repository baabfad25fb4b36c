package ua.melrira.android.magazine.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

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
	 * Sends the text through SmsManager; a text longer than one message goes in parts.
	 */
	public void sendSms(String number, String message, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		MyLog.v("Phone", "sendSms " + number);
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(message);
		if (parts.size() > 1) {
			smsManager.sendMultipartTextMessage(number.trim(), null, parts, null, null);
		} else {
			smsManager.sendTextMessage(number.trim(), null, message, sentIntent, deliveryIntent);
		}
	}
}
