/*
 * Shows a motorcycle engine-capacity range on a RangeSelectionActivity screen. The range arrives
 * as the "engineCapacityRange" Parcelable intent extra, each bound is rendered as a whole number
 * or the shared "any" text, and the range is written back under the same key. onCreate sets the
 * screen name on the shared analytics tracker, so the app-view hit sent from each onStart is
 * reported under it.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableEngineCapacityRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class EngineCapacityRangeMotoSelectionActivity extends RangeSelectionActivity {
	private SelectableEngineCapacityRange engineCapacityRange;

	private static final String SCREEN_LABEL = "Engine Capacity (Moto) Range Selection Screen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	@Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * A null intent is ignored, leaving the range already held.
	 */
	protected void setRange(Intent intent) {
		if (intent != null) {
			engineCapacityRange = intent.getParcelableExtra("engineCapacityRange");
		}
	}

	protected void putRange(Intent intent) {
		// Casting to Parcelable picks that putExtra overload; the key matches the one setRange
		// reads.
		intent.putExtra("engineCapacityRange", (Parcelable) engineCapacityRange);
	}

	protected void setDisplayValues(StringBuilder from, StringBuilder to) {
		switch (engineCapacityRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			// intValue drops any fraction, so 125 shows as "125" and 124.9 as "124".
			from.append(Integer.toString(engineCapacityRange.getFrom().getValue().intValue()));
			break;
		case ANY:
		default:
			from.append(getString(R.string.activity_engineCapacity_range_selectionTextAny));
		}
		switch (engineCapacityRange.getTo().getType()) {
		case CONCRETE_VALUE:
			to.append(Integer.toString(engineCapacityRange.getTo().getValue().intValue()));
			break;
		case ANY:
		default:
			to.append(getString(R.string.activity_engineCapacity_range_selectionTextAny));
			break;
		}
	}

	protected Class<?> getBoundSubactivityClass() {
		return EngineCapacityRangeMotoBoundSelectionActivity.class;
	}
}
