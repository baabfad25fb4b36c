package ua.melrira.android.magazine;

import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.newdesign.MyApp;

/**
 * Shows the money selection layout and reports an app view to analytics.
 */
public class MoneySelectionActivity extends ActivityBaseWithoutExternalMemory {

	private static final String SCREEN_LABEL = "Money Selection Screen";

	@Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_selection);
    
        // onStart sends an app view as well, so a newly created screen sends two hits.
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }


}
