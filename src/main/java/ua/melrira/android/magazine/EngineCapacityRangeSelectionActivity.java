/*
 * Shows a general engine-capacity range held as SelectableEngineCapacity2Range. The range is read
 * from and written back to the "engineCapacityRange" intent extra, and each bound is rendered with
 * one decimal place or the shared "any" text. onCreate tags the analytics tracker with the screen
 * name, so the app-view hit sent on every onStart is attributed to this screen.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.newdesign.MyApp;

public class EngineCapacityRangeSelectionActivity extends RangeSelectionActivity {
	private SelectableEngineCapacity2Range engineCapacityRange;

	private static final String SCREEN_LABEL = "Engine Capacity (General) Range Selection Screen";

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

	protected void setRange(Intent intent) {
		if (intent != null) {
			// A null intent leaves the stored range as it was, so a later putRange writes back the
			// last range seen.
			engineCapacityRange = intent.getParcelableExtra("engineCapacityRange");
		}
	}

	protected void putRange(Intent intent) {
		intent.putExtra("engineCapacityRange", (Parcelable) engineCapacityRange);
	}

	protected void setDisplayValues(StringBuilder from, StringBuilder to) {
		switch (engineCapacityRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			// One decimal in the default locale, so 1.6 shows as "1.6" or "1,6" depending on the
			// device language.
			from.append(String.format("%.1f", engineCapacityRange.getFrom().getValue()));
			break;
		case ANY:
		default:
			from.append(getString(R.string.activity_engineCapacity_range_selectionTextAny));
		}
		switch (engineCapacityRange.getTo().getType()) {
		case CONCRETE_VALUE:
			to.append(String.format("%.1f", engineCapacityRange.getTo().getValue()));
			break;
		case ANY:
		default:
			to.append(getString(R.string.activity_engineCapacity_range_selectionTextAny));
			break;
		}
	}

	protected Class<?> getBoundSubactivityClass() {
		return EngineCapacityRangeBoundSelectionActivity.class;
	}
}
