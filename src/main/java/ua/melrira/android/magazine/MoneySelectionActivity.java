/*
 * Shows the money selection layout. On every start, it sets the analytics screen name to
 * SCREEN_LABEL and then sends an app-view hit.
 */
package ua.melrira.android.magazine;

import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.newdesign.MyApp;

public class MoneySelectionActivity extends ActivityBaseWithoutExternalMemory {

	private static final String SCREEN_LABEL = "Money Selection Screen";

	@Override
	public void onStart() {
		super.onStart();
		// The screen name is set on the shared tracker first, so the app-view hit sent next
		// carries it.
		MyApp.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_selection);
    }


}
