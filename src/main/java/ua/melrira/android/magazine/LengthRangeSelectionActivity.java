/*
 * Adapts the range-selection screen to length ranges. It reads a SelectableLengthRange from the
 * intent extra "lengthRange", writes it back under the same key, and shows each bound as its
 * number or the localized "any" text. It also reports the screen view to Google Analytics.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.data.SelectableLengthRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.newdesign.MyApp;

public class LengthRangeSelectionActivity extends RangeSelectionActivity {
	
	//Constants
	/**
	 * Screen label for Google Analytics
	 */
	private static final String SCREEN_LABEL = "Length Range Selection Activity";
		
	//Variables
	private SelectableLengthRange lengthRange;
	
	//Override Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen name is set on the shared tracker here so that the app-view hit sent in
		// onStart carries this label.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);	
	
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	    
	    MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	  }
	
	
	@Override
	protected void setRange(Intent data) {
		if  (data != null) {
			// With null data, the range already held is left unchanged.
			lengthRange = (SelectableLengthRange) data.getParcelableExtra("lengthRange"); 
		} 
	} 
	
	@Override
	protected void putRange(Intent data) {
		// Uses the same key as setRange, so the range passes between activities unchanged.
		data.putExtra("lengthRange", (Parcelable) lengthRange);
	}
	
	@Override
	protected void setDisplayValues(StringBuilder valueFrom, StringBuilder valueTo) {

		// A bound of any type other than CONCRETE_VALUE is shown as the "any" string. A concrete
		// bound of 120 appends "120".
		switch (lengthRange.getFrom().getType()) {
			case CONCRETE_VALUE:
				
				valueFrom.append(Integer.toString(lengthRange.getFrom().getValue()));
				
				break;
			default:
				valueFrom.append(getString(R.string.activity_length_range_selectionTextAny));
		}	
		
		switch (lengthRange.getTo().getType()) {
			case CONCRETE_VALUE:
				
				valueTo.append(Integer.toString(lengthRange.getTo().getValue()));
				
				break;
			default:
				valueTo.append(getString(R.string.activity_length_range_selectionTextAny));
		}
	}
	 
	@Override
	protected Class<?> getBoundSubactivityClass() {
		return LengthRangeBoundSelectionActivity.class;
	}
}
