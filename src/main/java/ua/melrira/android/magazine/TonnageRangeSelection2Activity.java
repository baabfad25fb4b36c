/*
 * Shows a tonnage range as two display strings and names the screen that edits a single bound, as
 * the tonnage variant of RangeSelectionActivity. The range travels in the "tonnageRange" intent
 * extra. setRange copies it into the field, putRange writes the field back, and setDisplayValues
 * formats both bounds from it, so a non-null range must have arrived before formatting. onCreate
 * sets the analytics screen label and each onStart sends an app-view hit.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class TonnageRangeSelection2Activity extends RangeSelectionActivity {
	/**
	 * Set as the tracker's screen field in onCreate, so the hit sent in onStart is counted under
	 * this label.
	 */
	private final static String SCREEN_LABEL = "Tonnage Range (2) Selection Screen";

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
		// A null intent leaves the previously held range unchanged.
		if (data != null)
			tonnageRange = data.getParcelableExtra("tonnageRange");
	}

	@Override
	protected void putRange(Intent data) {
		data.putExtra("tonnageRange", (Parcelable) tonnageRange);
	}

	@Override
	protected void setDisplayValues(StringBuilder from, StringBuilder to) {
		// Each bound is formatted separately. For example, a concrete 12 appends "12.0" and any
		// other type appends the localized "any" text.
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
		// Each of the three tonnage range screens opens its own numbered bound screen, and this
		// one opens the second.
		return TonnageRangeBoundSelection2Activity.class;
	}
}
