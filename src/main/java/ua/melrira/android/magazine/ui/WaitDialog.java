package ua.melrira.android.magazine.ui;

import android.app.ProgressDialog;
import android.content.Context;

import ua.melrira.android.magazine.R;

/**
 * Modal "please wait" dialog shown while data is loading. It may be dismissed more than once.
 */
public class WaitDialog {
	private Context context;
	private ProgressDialog dialog;

	public WaitDialog(Context context) {
		this.context = context;
	}

	public void show() {
		show(R.string.wait_dialog_message_reading);
	}

	public void show(int messageResId) {
		dismiss();
		dialog = ProgressDialog.show(context, null, context.getString(messageResId), true, false);
	}

	public void dismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// the window may already be gone with its activity
		}
		dialog = null;
	}
}
