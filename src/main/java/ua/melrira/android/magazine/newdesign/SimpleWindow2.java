/*
 * Builds the floating navigator window from StandOutWindow's static client texts. The address is
 * always shown; the coordinates and their copy button appear only when clientText2 is non-empty.
 * Copy buttons put their clipboard text on the primary clip and show a toast. Close removes this
 * window id, and the service stops with its last window.
 */
package ua.melrira.android.magazine.newdesign;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.standout.StandOutWindow;

/**
 * Floating window with the firm's address and coordinates, shown over a navigator app. Its buttons
 * copy them to the clipboard for pasting into the navigator, and close it.
 */
public class SimpleWindow2 extends StandOutWindow {

	@Override
	protected View createView(final int id) {
		// Inflated with no parent, since StandOutWindow adds the view to the window manager with
		// its own layout params.
		View v = LayoutInflater.from(this).inflate(R.layout.navigator_window, null);
		((TextView) v.findViewById(R.id.navigator_windowTextViewAddress)).setText(clientText);
		TextView tvCoordinates = (TextView) v.findViewById(R.id.navigator_windowTextViewCoordinates);
		View btnCopyCoordinates = v.findViewById(R.id.navigator_windowButtonCopyCoordinates);
		// clientText2 is empty when the firm has no coordinates.
		if (clientText2.length() > 0) {
			// Both parts are HTML, so they are joined with a line break and parsed instead of set
			// as plain text.
			tvCoordinates.setText(Html.fromHtml(clientText2 + "<br>" + clientText3));
		} else {
			tvCoordinates.setVisibility(View.GONE);
			btnCopyCoordinates.setVisibility(View.GONE);
		}
		v.findViewById(R.id.navigator_windowButtonCopyAddress).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				copyToClipboard(clientText_clipboard);
			}
		});
		btnCopyCoordinates.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				copyToClipboard(clientText2_clipboard);
			}
		});
		v.findViewById(R.id.navigator_windowButtonClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The id captured from createView makes the button close exactly the window it
				// belongs to.
				close(id);
			}
		});
		return v;
	}

	private void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The same text serves as the clip's label and its content.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
		Toast.makeText(this, R.string.navigator_window_copied, Toast.LENGTH_SHORT).show();
	}
}
