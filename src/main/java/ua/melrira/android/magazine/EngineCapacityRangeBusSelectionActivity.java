/*
 * Shows both bounds of a bus engine capacity range and opens
 * EngineCapacityRangeBusBoundSelectionActivity to change one of them. The range is read from an
 * intent by setRange, written back by putRange, and turned into display text by setDisplayValues.
 * Each start also reports a screen view to Google Analytics under a fixed screen name.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.newdesign.MyApp;

public class EngineCapacityRangeBusSelectionActivity
    extends RangeSelectionActivity {

    /**
     * Screen name stored in the tracker's "&cd" field, so later hits are labelled with it.
     */
    private static final String SCREEN_LABEL =
            "Engine Capacity (Bus) Range Selection Screen";

    private SelectableEngineCapacity2Range engineCapacityRange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onStart sends the view hit, so that hit carries this label.
        MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so each return to the screen sends another view
        // hit.
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

    @Override
    protected void setRange(Intent intent) {
        // A null intent leaves the previously held range unchanged.
        if(intent != null) {
    	    engineCapacityRange = 
    		    intent.getParcelableExtra("engineCapacityRange");
        }
    }

    @Override
    protected void putRange(Intent intent) {
        // Stores the held range as is; if setRange never received one, null is stored.
        intent.putExtra(
                "engineCapacityRange",
                (Parcelable) engineCapacityRange);
    }

    /**
     * Appends to the builders the caller supplies, and needs a range with both bounds non-null.
     * For example, from 1.6 and to "any" give "1.6" (locale-dependent) and the "any" string.
     */
    @Override
    protected void setDisplayValues(
            StringBuilder displayValueFrom,
            StringBuilder displayValueTo) {
        //Set "displayValueFrom".
        switch(engineCapacityRange.getFrom().getType()) {
        case CONCRETE_VALUE:
            displayValueFrom.append(
                    String.format("%.1f", 
                            engineCapacityRange.getFrom()
                                    .getValue()));
            break;
        default:
        	displayValueFrom.append(
            	    getString(R.string.activity_engineCapacity_range_selectionTextAny));
        }

        //Set "displayValueTo".
        switch(engineCapacityRange.getTo().getType()) {
        case CONCRETE_VALUE:
            displayValueTo.append(
                    String.format("%.1f", 
                            engineCapacityRange.getTo()
                                    .getValue()));
            break;
        default:
        	displayValueTo.append(
            	    getString(R.string.activity_engineCapacity_range_selectionTextAny));
        }
    }

    @Override
    protected Class<?> getBoundSubactivityClass() {
        // The screen opened to edit a single bound.
        return EngineCapacityRangeBusBoundSelectionActivity.class;
    }
}
