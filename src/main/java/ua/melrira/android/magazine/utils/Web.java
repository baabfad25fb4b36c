package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an address in the browser.
 */
public class Web {

	private Context context;

	public Web(Context context) {
		this.context = context;
	}

	public void showUrl(String url) {
		showUrl(url, 0);
	}

	/**
	 * flags are added to the browser intent, e.g. Intent.FLAG_ACTIVITY_NEW_TASK.
	 */
	public void showUrl(String url, int flags) {
		MyLog.v("Web", "showUrl " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(flags);
		context.startActivity(intent);
	}
}
