/*
 * Shows an AlertDialog holding an EditText filled with the text passed to show. OK passes the
 * edited text to onValueEntered and Cancel calls onCanceled; both are left to the subclass.
 */
package ua.melrira.android.magazine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ua.melrira.android.magazine.R;

/**
 * Asks for the name of a new subscription, offering the given text to start with.
 */
public abstract class SubscriptionNameEditor {

	private Context context;

	public SubscriptionNameEditor(Context context) {
		this.context = context;
	}

	public void show(String initialText) {
		// The field is final so the OK handler can read what the user typed when the button is
		// pressed, not the text passed in.
		final EditText editText = new EditText(context);
		editText.setText(initialText);
		new AlertDialog.Builder(context)
			.setTitle(R.string.results_subscription_name_title)
			.setView(editText)
			.setPositiveButton(R.string.results_subscription_name_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onValueEntered(editText.getText().toString());
				}
			})
			.setNegativeButton(R.string.results_subscription_name_cancel, new DialogInterface.OnClickListener() {
				// Only this button calls onCanceled; closing the dialog another way, such as with
				// the back key, calls neither callback.
				public void onClick(DialogInterface dialog, int which) {
					onCanceled();
				}
			})
			.show();
	}

	public abstract void onValueEntered(String editedText);

	public abstract void onCanceled();
}
