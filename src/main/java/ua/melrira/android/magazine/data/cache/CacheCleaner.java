/*
 * Empties the app's cache folder on the SD card, either directly or after the user confirms an
 * explanatory dialog. The dialog's button erases the cache and then runs a callback from the
 * caller. The current FolderCleaner is kept in a field so stop can reach it while it runs.
 */
package ua.melrira.android.magazine.data.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.FolderCleaner;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SdCard;

public class CacheCleaner {
	private Context context;
    private FolderCleaner folderCleaner;

	public CacheCleaner(Context context) {
		this.context = context;
	}

	public void eraseCacheContent() {
    	// The cleaner is held in the field only while clean runs, so stop can reach it during that
    	// time. It is set back to null afterwards.
    	folderCleaner = new FolderCleaner();
		MyLog.v("CacheCleaner: ", " to run folderCleaner.clean()");
		folderCleaner.clean((new SdCard(context)).getCacheDir());
		MyLog.v("CacheCleaner: ", " folderCleaner.clean() done");
		folderCleaner = null;
	}
	
	/**
	 * The cache is erased only when the user presses the dialog's single button, and the callback
	 * runs after the erase. Any exception thrown by the callback or by showing the dialog is
	 * ignored.
	 */
	public void eraseAndExplain(final Runnable onDialogClosedCallback) {
		AlertDialog dialog = new AlertDialog.Builder(this.context)
					.setTitle(R.string.cache_cleaner_dialog_title)
					.setMessage(R.string.cache_cleaner_dialog_message)
					.setNeutralButton(R.string.cache_cleaner_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
                        eraseCacheContent();
                        try {
                            onDialogClosedCallback.run();
                        } catch (Exception e) {
                        }
					}
				}).create();

		try {
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * With no erase running the field is null. The resulting exception is caught along with any
	 * from the cleaner, so the call then does nothing.
	 */
	public void stop() {
		try {
			folderCleaner.stop();
		} catch (Exception e) {
		}
	}

}
