/*
 * Shows a range as two buttons, one per bound, and returns the range when the ready button is
 * pressed. Subclasses hold the range: setRange loads it from an intent, putRange writes it,
 * setDisplayValues formats both ends, and getBoundSubactivityClass names the screen that edits one
 * bound. Tapping a bound button registers a callback, then starts that screen with the current
 * range and a flag naming the bound. On return, the callback reloads the range from the result and
 * redraws both buttons.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.ui.control.SubactivityCallback;
import ua.melrira.android.magazine.utils.MyLog;

public abstract class RangeSelectionActivity extends ActivityBaseWithoutExternalMemory {
	private Button buttonReady;
	private TextView buttonFrom;
	private TextView buttonTo;


	@Override
	protected void onResume() {
		super.onResume();
		
		// Recomputed on every resume; for example, a 720-pixel-wide display gives the content a
		// minimum width of 648.
		adjustWindowSize();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_range_selection);
						
        // The range is loaded from the launching intent before the buttons are first labelled.
        setRange(getIntent());
        
		// initializeControls must run before initializeReadyButton, which uses the buttonReady
		// field that initializeControls assigns.
		initializeControls();
		initializeReadyButton();
		displayRangeValues();
	}


	private void adjustWindowSize() {
        LinearLayout body = (LinearLayout) findViewById(R.id.rangeSelectionActivityLinearLayoutContent2);        
        ScreenSize screenSize = new ScreenSize(this);
        body.setMinimumWidth(screenSize.getWidth() * 90 / 100);
        body.requestLayout();
	}
	
	private class ScreenSize {
		private int width;
		private int height;
		public ScreenSize(Context context) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
		public int getWidth() { return width; }
		public int getHeight() { return height; }
	}
	
	private void initializeReadyButton() {
		buttonReady.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // Put selected range value into returned intent
		        Intent intent = new Intent();
		        putRange(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});		
	}


	protected void initializeControls() {
		buttonReady = (Button) findViewById(R.id.activity_range_selectionButtonReady);
					
		buttonFrom = (Button) findViewById(R.id.activity_rangeSelectionFromButton);				
		buttonTo = (Button) findViewById(R.id.activity_rangeSelectionToButton);
		
		buttonFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Registered before the subactivity starts; on the first result it unregisters
				// itself and passes the result data to setRange whatever the result code.
				getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(RangeSelectionActivity.this, v) { 
					public void onActivityResult(int requestCode,
							int resultCode, Intent data) {
						getSubactivityCaller().unregisterSubactivityCallback();
						MyLog.v("RangeSelectionActivity: onActivityResult()", "--- going to setRange()");
						setRange(data);
						MyLog.v("RangeSelectionActivity: onActivityResult()", "--- going to displayRangeValues()");
						displayRangeValues();
						MyLog.v("RangeSelectionActivity: initializeControls", "--- displayRangeVapues() done");
					}
				});
		        int TEST_REQUEST = 1;
				Intent intent = new Intent(RangeSelectionActivity.this, getBoundSubactivityClass());
				// The current range goes along so the bound screen can mark the current value;
				// RangeBoundSelectionActivity itself reads only "startedAsTo" to pick the bound.
				putRange(intent);
				intent.putExtra("startedAsFrom", true);
				intent.putExtra("startedAsTo", false);
				MyLog.v("RangeSelectionActivity: initializeControls", "--- going to startActivityForResult()");
				startActivityForResult(intent, TEST_REQUEST);
				MyLog.v("RangeSelectionActivity: initializeControls", "--- startActivityForResult() done");
			}
		});
		buttonTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(RangeSelectionActivity.this, v) {					 
					public void onActivityResult(int requestCode,
							int resultCode, Intent data) {
						getSubactivityCaller().unregisterSubactivityCallback();
						setRange(data);
						displayRangeValues();
					}
				});
		        int TEST_REQUEST = 1;
				Intent intent = new Intent(RangeSelectionActivity.this, getBoundSubactivityClass());
				putRange(intent);
				// The same flow as the from button, with the flags reversed so the subactivity
				// edits the to bound.
				intent.putExtra("startedAsFrom", false);
				intent.putExtra("startedAsTo", true);
				startActivityForResult(intent, TEST_REQUEST);
			}
		});		
	}
	
	private void displayRangeValues() {
		
		// The subclass appends text to these fresh builders, and a builder it leaves empty shows
		// as a blank button.
		StringBuilder valueFrom = new StringBuilder();
		StringBuilder valueTo = new StringBuilder();
		setDisplayValues(valueFrom, valueTo);
		buttonFrom.setText(valueFrom);
		buttonTo.setText(valueTo);
	}


	protected abstract void setRange(Intent intent);
	protected abstract void putRange(Intent intent);
	protected abstract Class<?> getBoundSubactivityClass();
	protected abstract void setDisplayValues(StringBuilder valueFrom, StringBuilder valueTo);

}
