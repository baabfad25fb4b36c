/*
 * Builds and shows an AlertDialog whose message depends on the scope given to the constructor, ALL
 * or SELECTED. The positive button dismisses the dialog and then calls the subclass's doDelete;
 * the negative button only dismisses it, so nothing is deleted.
 */
package ua.melrira.android.magazine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ua.melrira.android.magazine.R;

/**
 * Asks whether to delete the selected records or all of them; doDelete() runs only on "yes".
 */
public abstract class DeletionConfirmationDialog {

	public enum Scope {
		SELECTED, ALL
	}

	private Context context;
	private Scope scope;

	public DeletionConfirmationDialog(Context context, Scope scope) {
		this.context = context;
		this.scope = scope;
	}

	public void show() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.results_deletion_dialog_title)
			.setMessage(scope == Scope.ALL ? R.string.results_deletion_dialog_message_all : R.string.results_deletion_dialog_message_selected)
			.setPositiveButton(R.string.results_deletion_dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is closed before the deletion starts, so it is already gone
					// however long doDelete takes.
					dialog.dismiss();
					doDelete();
				}
			})
			.setNegativeButton(R.string.results_deletion_dialog_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * Deletes what the scope names.
	 */
	protected abstract void doDelete();
}
