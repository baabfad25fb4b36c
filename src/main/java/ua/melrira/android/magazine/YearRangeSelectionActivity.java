/*
 * Edits a year range on top of RangeSelectionActivity. It takes the range from the "yearRange"
 * extra and fills unset bounds with defaults. It renders both bounds as text and opens
 * YearRangeBoundSelectionActivity for each bound. On return it writes the range back, with a
 * non-concrete lower bound turned into ANY. It also reports the screen to Google Analytics.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.SelectableYearRange;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.utils.CurrentYear;

public class YearRangeSelectionActivity extends RangeSelectionActivity {

	private static final String SCREEN_LABEL = "Year Range Selection Screen";

	/**
	 * Only setRange assigns it; the display and put methods dereference it, so they need setRange
	 * to have supplied a non-null range first.
	 */
	private SelectableYearRange yearRange;

	/**
	 * Sets the screen name on the shared tracker, so that the app view sent in onStart is counted
	 * for this screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// /////////////////////////////////////////////////////////////////
		//
		// Google Analytics
		//
		// /////////////////////////////////////////////////////////////////

		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	/**
	 * Sends one app view hit each time the activity becomes visible, including on return from the
	 * bound picker.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// /////////////////////////////////////////////////////////////////
		//
		// Google Analytics
		//
		// /////////////////////////////////////////////////////////////////

		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * With null data the range held before is kept. A range with a null from or to bound would
	 * fail in the type checks below.
	 */
	@Override
	protected void setRange(Intent data) {

		//
		// Retrieve initial data

		if (data != null)
			yearRange = data.getParcelableExtra("yearRange");

		//
		// Check for undefined values and set them to default

		if (yearRange != null) {
			// For example, a from bound of type ANY becomes LOW with value 0, the low entry of the
			// picker list.
			if (yearRange.getFrom().getType() != SelectableValue.Type.CONCRETE_VALUE)
				yearRange.setFrom(new SelectableYear(SelectableValue.Type.LOW, 0));
			// A non-concrete to bound becomes the current year as a concrete value, so an open
			// range shows up to this year.
			if (yearRange.getTo().getType() != SelectableValue.Type.CONCRETE_VALUE)
				yearRange.setTo(new SelectableYear(SelectableValue.Type.CONCRETE_VALUE, CurrentYear.get()));
		}
	}

	@Override
	protected void putRange(Intent data) {
		// This undoes the LOW default from setRange: a lower bound left at LOW goes back to the
		// caller as ANY.
		adjustFinalYearRange();
		data.putExtra("yearRange", (Parcelable) yearRange);
	}

	private void adjustFinalYearRange() {
		if (yearRange.getFrom().getType() != SelectableValue.Type.CONCRETE_VALUE)
			yearRange.setFrom(new SelectableYear(SelectableValue.Type.ANY, 0));
	}

	/**
	 * Concrete bounds print their year; every other type prints the same "any" string resource.
	 */
	@Override
	protected void setDisplayValues(StringBuilder fromText, StringBuilder toText) {

		switch (yearRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			fromText.append(Integer.toString(yearRange.getFrom().getValue()));
			break;
		default:
			fromText.append(getString(R.string.activity_year_range_selectionTextAny));
			break;
		}

		switch (yearRange.getTo().getType()) {
		case CONCRETE_VALUE:
			toText.append(Integer.toString(yearRange.getTo().getValue()));
			break;
		default:
			toText.append(getString(R.string.activity_year_range_selectionTextAny));
			break;
		}
	}

	@Override
	protected Class<?> getBoundSubactivityClass() {
		return YearRangeBoundSelectionActivity.class;
	}

}
