/*
 * Shows a tonnage range as two display strings and names the screen that edits a single bound, as
 * the tonnage variant of RangeSelectionActivity. The range moves through the "tonnageRange" intent
 * extra, the same key that TonnageRangeBoundSelectionActivity reads and rewrites. setRange keeps
 * it in the field, putRange returns it, and setDisplayValues formats it, so a non-null range must
 * be present before formatting. onCreate labels the analytics screen and onStart sends an app-view
 * hit.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class TonnageRangeSelectionActivity extends RangeSelectionActivity {
	/**
	 * Becomes the tracker's screen field in onCreate, so each onStart hit is reported under this
	 * label.
	 */
	private final static String SCREEN_LABEL = "Tonnage Range (1) Selection Screen";

	private SelectableTonnageRange tonnageRange;

	/** Called when the activity is starting. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set screen name
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	@Override
	public void onStart() {
		super.onStart();
		// send a screenView event
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	protected void setRange(Intent data) {
		// When no intent is given, the current range is not replaced.
		if (data != null)
			tonnageRange = data.getParcelableExtra("tonnageRange");
	}

	@Override
	protected void putRange(Intent data) {
		data.putExtra("tonnageRange", (Parcelable) tonnageRange);
	}

	@Override
	protected void setDisplayValues(StringBuilder from, StringBuilder to) {
		// "from" and "to" are formatted on their own. For example, a concrete 3 appends "3.0",
		// while any other type appends the "any" text.
		switch (tonnageRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			from.append(String.format("%.1f", tonnageRange.getFrom().getValue()));
			break;
		default:
			from.append(getString(R.string.activity_tonnage_range_selectionTextAny));
			break;
		}

		switch (tonnageRange.getTo().getType()) {
		case CONCRETE_VALUE:
			to.append(String.format("%.1f", tonnageRange.getTo().getValue()));
			break;
		default:
			to.append(getString(R.string.activity_tonnage_range_selectionTextAny));
			break;
		}
	}

	@Override
	protected Class<?> getBoundSubactivityClass() {
		// The bound screen launched from here reads and writes the same "tonnageRange" extra.
		return TonnageRangeBoundSelectionActivity.class;
	}
}
