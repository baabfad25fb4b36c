package ua.melrira.android.magazine.ui.control;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Receives the result of a subactivity started from the view v of the host activity.
 */
public abstract class SubactivityCallback {
	protected Activity host;
	protected View view;

	public SubactivityCallback(Activity host, View v) {
		this.host = host;
		this.view = v;
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
