/*
 * Edits a capacity range by filling in the hooks of RangeSelectionActivity. setRange and putRange
 * move the SelectableCapacityRange in and out of the "capacityRange" extra, setDisplayValues
 * formats both ends, and getBoundSubactivityClass opens CapacityRangeBoundSelectionActivity to
 * pick one end. The screen name is set on the analytics tracker at creation, and a view hit is
 * sent on each start.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableCapacityRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class CapacityRangeSelectionActivity extends RangeSelectionActivity {
	private SelectableCapacityRange capacityRange;
    private static final String SCREEN_LABEL = "Capacity Range Selection Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The screen name is stored on the tracker here, so the app-view hits sent from onStart
		// are tagged with it.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
    }

    @Override
    public void onStart() {
       super.onStart();
		// This runs on every start, so coming back to the screen from the bound picker sends
		// another view hit.
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

	@Override
	protected void setRange(Intent data) {
		// A null intent leaves the range held so far untouched.
		if (data == null)
			return;
		capacityRange = data.getParcelableExtra("capacityRange");
	}

	@Override
	protected void putRange(Intent data) {
		data.putExtra("capacityRange", (Parcelable)capacityRange);
	}
	
	@Override
	protected void setDisplayValues(StringBuilder from, StringBuilder to) {
		
		// Any non-concrete end is shown with the "any" string, not with its value.
		switch (capacityRange.getFrom().getType()) {
		case CONCRETE_VALUE:
			from.append(Integer.toString(capacityRange.getFrom().getValue()));
			break;
		default:
			from.append(getString(R.string.activity_capacity_range_selectionTextAny));
			break;
		}

		switch (capacityRange.getTo().getType()) {
		case CONCRETE_VALUE:
			to.append(Integer.toString(capacityRange.getTo().getValue()));
			break;
		default:
			to.append(getString(R.string.activity_capacity_range_selectionTextAny));
			break;
		}
	}

	@Override
	protected Class<?> getBoundSubactivityClass() {
		return CapacityRangeBoundSelectionActivity.class;
	}
}
