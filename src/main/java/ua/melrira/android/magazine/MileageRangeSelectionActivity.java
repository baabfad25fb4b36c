/*
 * Holds the plain mileage range for the generic range selection screen and labels the screen for
 * Google Analytics. Its overrides move the range between the mileageRange extra and a field and
 * render each end as text. They also name MileageRangeBoundSelectionActivity as the picker that
 * edits one bound under that same key.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableMileageRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class MileageRangeSelectionActivity extends RangeSelectionActivity {

    private static final String SCREEN_LABEL = "Mileage Range (Not Moto) Selection Screen";

	
	private SelectableMileageRange mileageRange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		// The screen name set here is attached to later hits from the shared tracker, including
		// the onStart app view.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }
	
	@Override
	protected void setRange(Intent data) {
		// A null intent keeps the range already stored in the field.
		if (data != null) {
			this.mileageRange = data.getParcelableExtra("mileageRange");
		}
	}

	@Override
	protected void putRange(Intent data) {
		data.putExtra("mileageRange", (Parcelable) this.mileageRange);
	}

	@Override
	protected void setDisplayValues(StringBuilder from, StringBuilder to) {

		// A concrete bound prints its number; any other type prints the 'any' text, for example
		// 'any'..50000.
		switch (this.mileageRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			from.append(Integer.toString(this.mileageRange.getFrom().getValue()));
			break;
		default:
			from.append(getString(R.string.activity_mileage_range_selectionTextAny));
			break;
		}

		switch (this.mileageRange.getTo().getType()) {
		case CONCRETE_VALUE:
			to.append(Integer.toString(this.mileageRange.getTo().getValue()));
			break;
		default:
			to.append(getString(R.string.activity_mileage_range_selectionTextAny));
			break;
		}
	}

	@Override
	protected Class<?> getBoundSubactivityClass() {
		return MileageRangeBoundSelectionActivity.class;
	}

}
