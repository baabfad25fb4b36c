/*
 * Seat-count range screen on top of the generic range-selection activity. It reads a
 * SelectableSeatsRange from the intent's "seatsRange" extra, shows each bound as a number or the
 * localized "any" text, writes the range back under the same key, names the bound-editing
 * activity, and reports the screen to analytics.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableSeatsRange;
import ua.melrira.android.magazine.newdesign.MyApp;

public class SeatsRangeSelectionActivity extends RangeSelectionActivity
{
	private SelectableSeatsRange seatsRange;
	private static final String SCREEN_LABEL = "Seats Range Selection Screen";
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// The screen name is set on the shared tracker here so that the app-view hit sent in
		// onStart carries it.
		MyApp.getGaTracker().set(Fields.SCREEN_NAME,SCREEN_LABEL);
	}
    
	@Override
    public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void setRange(Intent intent)
	{
		// A null intent keeps whatever range was held before.
		if (intent != null)
			seatsRange = (SelectableSeatsRange)intent.getParcelableExtra("seatsRange");
	}
	
	@Override
	protected void putRange(Intent intent)
	{
		// Uses the same key that setRange reads, so the range round-trips between screens.
		intent.putExtra("seatsRange", (Parcelable) seatsRange);
	}
	
    @Override
    protected void setDisplayValues(StringBuilder fromDisplayValue, StringBuilder toDisplayValue)
    {
    	// A CONCRETE_VALUE bound of 4 appends "4"; any other type falls through to the "any" text.
    	switch (seatsRange.getFrom().getType())
    	{
    		case CONCRETE_VALUE:
        		fromDisplayValue.append(Integer.toString(seatsRange.getFrom().getValue().intValue()));
        		break;
    		case ANY:
    		default:
    			fromDisplayValue.append(getString(R.string.activity_seats_range_selectionTextAny));
    			break;
    	}
    	switch (seatsRange.getTo().getType())
    	{
    		case CONCRETE_VALUE:
    			toDisplayValue.append(Integer.toString(seatsRange.getTo().getValue().intValue()));
    			break;
    		case ANY:
    		default:
    			toDisplayValue.append(getString(R.string.activity_seats_range_selectionTextAny));
    			break;
    	}
    }
	
    @Override
    protected Class<?> getBoundSubactivityClass()
    {
    	return SeatsRangeBoundSelectionActivity.class;
    }
}
