/*
 * Builds an ACTION_SEND intent of type message/rfc822 with one recipient, a subject and a body,
 * and starts it through the stored context; the system then picks the app that handles it.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a letter to the user's mail application.
 */
public class Email {

	private Context context;

	public Email(Context context) {
		this.context = context;
	}

	public void send(String to, String subject, String body) {
		MyLog.v("Email", "send to " + to);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}
}
