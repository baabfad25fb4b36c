package ua.melrira.android.magazine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ua.melrira.android.magazine.R;

public class ConnectionChecker {

	protected Context context;

	public ConnectionChecker (Context context) {
		this.context = context;
	}
	
	public boolean isConnectionPresent() {
		ConnectivityManager conmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, giving false. The
		// service is queried once so that all checks use the same result.
		NetworkInfo info = conmgr.getActiveNetworkInfo();
		return info != null &&
			info.isAvailable() && 
    		info.isConnected();
	}
	
	/**
	 * Show dialog notifying user that there is no connection to the Internet.
	 * The button dismisses dialog.
	 * @param onClosedCallback callback invoked after dialog is closed by pressing the button
	 */
	public void showNoConnectionDialog(final Runnable onClosedCallback) {
		new AlertDialog.Builder(context).setMessage(R.string.dialog_connection_check_no_connection)
			.setNeutralButton(R.string.dialog_connection_check_no_connection_ok, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// onClosedCallback must not be null. It runs only from the button, not when the
				// dialog is cancelled with the back key.
				onClosedCallback.run();
			}
		}).show();
	 
	}
}
