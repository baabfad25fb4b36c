/*
 * Shows the add-advert screen, where the user picks one of three ways to submit an advert: phone
 * call, email or web form. Each way reads its target from string resources, hands it to a helper
 * and then closes the screen. The class also runs the drop-down menu shared with other screens. It
 * coordinates with them only through the static flags in Statica: it sets mGoToAvtonavigator and
 * mGoToAds, and onResume closes the activity when mGoToAvtonavigator is already true. Views must
 * be bound by initializeControls before setUpButtons attaches listeners.
 */
package ua.melrira.android.magazine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.utils.Email;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Phone;
import ua.melrira.android.magazine.utils.Web;

public class SubmitActivity extends ActivityBaseWithoutExternalMemory {
	
	private static final String SCREEN_LABEL = "Add Advert Screen";
	
	@Override
	public void onStart() {
		super.onStart();
		// Builds an app-view hit on the shared tracker; it carries the screen name set in
		// onCreate, which runs before onStart.
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	private Button buttonCall;
	private Button buttonEmail;
	private LinearLayout linearLayout01;
	private LinearLayout linearLayout02;
	private TextView textView01;
	private TextView textView02;
	private ImageView imageView01;
	private ImageView imageView02;
	private TextView textView04;
	private Button buttonWeb;
	private LinearLayout linearLayoutHeader;
	private ImageView imageViewHeader;
	private TextView textViewHeader;
	private LinearLayout linearLayoutAd;
	private TextView textView1;
	private ImageView imageView2;
	private LinearLayout linearLayout2;
	private TextView textView2;
	private ImageView imageViewLogo;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "&cd" is the screen-name parameter, so later hits from this tracker report under
		// SCREEN_LABEL.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
		setContentView(R.layout.activity_submit);
		
		// Resets the shared navigation flags on entry: mGoToAvtonavigator false, so onResume does
		// not close this screen straight away, and mGoToAds true.
		Statica.mGoToAvtonavigator = false;
		Statica.mGoToAds = true;
		
        // Both steps need setContentView to have run first, and setUpButtons needs the fields that
        // initializeControls fills, or the listener calls fail on null views.
        initializeControls();
		setUpButtons();
	}
	
	@Override
	protected void onResume() {        
		MyLog.v("SubmitActivity", " --- executing onResume()");    
		// The flag lives in Statica and is shared between screens. If it is true when this
		// activity comes back to the foreground, the activity finishes at once so the stack
		// unwinds past it. The check runs before super.onResume.
		if (Statica.mGoToAvtonavigator) {
			finish();    
		}
		super.onResume();
	}

	
	/**
	 * Each button delegates to a protected do* method, so a subclass can change an action without
	 * rebinding listeners.
	 */
	private void setUpButtons( ) {
		
		buttonCall.setOnClickListener(new View.OnClickListener() {
            
		    public void onClick(View v) {
		    	doCall();
		    }
        });		
        
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            
		    public void onClick(View v) {
		    	doEmail();
		    }
        });

        buttonWeb.setOnClickListener(new View.OnClickListener() {
            
		    public void onClick(View v) {
		    	doWeb();
		    }
        });


	}

	/**
	 * Reads the number from resources and asks the Phone helper to call it. The activity then
	 * finishes, so it is no longer on the back stack when the user returns.
	 */
	protected void doCall() {
		
		String callNumber = getString(R.string.activity_submit_number);
		
		Phone phone = new Phone(this);
		
		phone.call(callNumber);
		
		finish();
		
	}
	
	/**
	 * Follows the same pattern as doCall: address, subject and body all come from string resources
	 * and go to the Email helper, then the activity finishes.
	 */
	protected void doEmail() {
		
		String emailAddress = getString(R.string.activity_submit_email);
		
		Email email = new Email(this);
		
		email.send(emailAddress, getString(R.string.activity_submit_email_subject), getString(R.string.activity_submit_email_body));
		
		finish();
		
	}
	
	/**
	 * Opens the form URL from resources through the Web helper, then finishes the activity.
	 */
	protected void doWeb() {
		
		String webUrl = getString(R.string.activity_submit_form_url);
		
		Web web = new Web(this);
		web.showUrl(webUrl);
		
		finish();
		
	}

	
	private void initializeControls() {
		
		linearLayoutHeader = (LinearLayout) findViewById(R.id.activity_submitLinearLayoutHeader);
		imageViewHeader = (ImageView) findViewById(R.id.activity_submitImageViewHeader);
		textViewHeader = (TextView) findViewById(R.id.activity_submitTextViewHeader);
		linearLayoutAd = (LinearLayout) findViewById(R.id.activity_submitLinearLayoutAd);
		textView1 = (TextView) findViewById(R.id.activity_submitTextView1);
		imageView2 = (ImageView) findViewById(R.id.activity_submitImageView2);
		linearLayout2 = (LinearLayout) findViewById(R.id.activity_submitLinearLayout2);
		textView2 = (TextView) findViewById(R.id.activity_submitTextView2);
		buttonCall = (Button) findViewById(R.id.activity_submitButtonCall);
		imageView02 = (ImageView) findViewById(R.id.activity_submitImageView02);
		linearLayout01 = (LinearLayout) findViewById(R.id.activity_submitLinearLayout01);
		textView01 = (TextView) findViewById(R.id.activity_submitTextView01);
		buttonEmail = (Button) findViewById(R.id.activity_submitButtonEmail);
		textView02 = (TextView) findViewById(R.id.activity_submitTextView02);
		imageView01 = (ImageView) findViewById(R.id.activity_submitImageView01);
		linearLayout02 = (LinearLayout) findViewById(R.id.activity_submitLinearLayout02);
		textView04 = (TextView) findViewById(R.id.activity_submitTextView04);
		buttonWeb = (Button) findViewById(R.id.activity_submitButtonWeb);
		// Uses the same ID as imageViewHeader, so both fields refer to the header image and the
		// click handler below is attached to it.
		imageViewLogo = (ImageView) findViewById(R.id.activity_submitImageViewHeader);
		
		
		// Tapping the header image restores the flag values onCreate sets and closes the screen.
		imageViewLogo.setOnClickListener(new View.OnClickListener() {
            
		    public void onClick(View v) {
		    	Statica.mGoToAvtonavigator = false;
				Statica.mGoToAds = true;
		    	SubmitActivity.this.finish();
		    }
		});

		final View imageViewMenu = findViewById(R.id.menu_ImageView);
		final LinearLayout llMenu = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		// Toggles the drop-down menu between VISIBLE and GONE; GONE also frees the space the menu
		// takes in the layout.
		imageViewMenu.setOnClickListener(new View.OnClickListener() {
            
		    public void onClick(View v) {
		    	if (llMenu.getVisibility() == LinearLayout.VISIBLE) llMenu.setVisibility(LinearLayout.GONE);
		    	else llMenu.setVisibility(LinearLayout.VISIBLE);
		    }
		});

		final TextView tv_Menu1 = (TextView) findViewById(R.id.tv_Menu_1);
		final TextView tv_Menu2 = (TextView) findViewById(R.id.tv_Menu_2);
		final TextView tv_Menu3 = (TextView) findViewById(R.id.tv_Menu_3);
		final TextView tv_Menu4 = (TextView) findViewById(R.id.tv_Menu_4);
		final TextView tv_Menu5 = (TextView) findViewById(R.id.tv_Menu_5);
		final TextView tv_Menu6 = (TextView) findViewById(R.id.tv_Menu_6);
		
		
		// A value of -1 keeps the text sizes declared in the layout; any other value applies the
		// shared menu text size to all six items.
		if (FragmentLayoutSupport.mMenuTextAppearance != -1) {
			tv_Menu1.setTextSize(FragmentLayoutSupport.mMenuTextSize);
			tv_Menu2.setTextSize(FragmentLayoutSupport.mMenuTextSize);
			tv_Menu3.setTextSize(FragmentLayoutSupport.mMenuTextSize);
			tv_Menu4.setTextSize(FragmentLayoutSupport.mMenuTextSize);
			tv_Menu5.setTextSize(FragmentLayoutSupport.mMenuTextSize);
			tv_Menu6.setTextSize(FragmentLayoutSupport.mMenuTextSize);
		}

		// Menu items use touch listeners so they can show a pressed colour. ACTION_DOWN paints the
		// item blue and returns true, which Android needs in order to keep delivering the
		// gesture's later events. ACTION_UP restores the light background, hides the menu and runs
		// the item's action. Other actions return false.
		tv_Menu1.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu1.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	tv_Menu1.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
		        	doMainMenu(null, R.id.menu_main_options_search);
		            return true;
		        }
		        }

		        return false;
		    }
		});
		
		tv_Menu2.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu2.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	tv_Menu2.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
		        	doMainMenu(null, R.id.menu_main_options_favorites);
		            return true;
		        }
		        }

		        return false;
		    }
		});
		tv_Menu3.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu3.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	tv_Menu3.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
		        	doMainMenu(null, 12345);
		            return true;
		        }
		        }

		        return false;
		    }
		});
		tv_Menu4.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu4.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	tv_Menu4.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
		        	doMainMenu(null, R.id.menu_main_options_purchase);
		            return true;
		        }
		        }

		        return false;
		    }
		});
		tv_Menu5.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu5.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	tv_Menu5.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
		        	doMainMenu(null, R.id.menu_main_options_subscriptions);
		            return true;
		        }
		        }

		        return false;
		    }
		});

		
		tv_Menu6.setOnTouchListener(new View.OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	tv_Menu6.setBackgroundColor(Color.rgb(51, 181, 229)); 
		            return true;
		        }
		        case MotionEvent.ACTION_UP: {
		        	// Unlike the other items, this one does not call doMainMenu. It sets
		        	// mGoToAvtonavigator, clears mGoToAds, closes the preferences activity if one
		        	// is registered, then finishes. Any activity that checks the flag on resume,
		        	// as onResume here does, will close as well.
		        	tv_Menu6.setBackgroundColor(Color.rgb(245, 245, 245));
		        	llMenu.setVisibility(LinearLayout.GONE);
					Statica.mGoToAvtonavigator = true;
					Statica.mGoToAds = false;
					if (FragmentLayoutSupport.mPreferencesActivity != null) {
						FragmentLayoutSupport.mPreferencesActivity.finish();
					}
					SubmitActivity.this.finish();

		            return true;
		        }
		        }

		        return false;
		    }
		});

		// The menu starts hidden whatever the layout declares; only the menu icon shows it.
		llMenu.setVisibility(LinearLayout.GONE);
	}


	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press (repeat count 0) sets mGoToAds; repeats from a held key do
		// not. The event still goes on to the base handling, so back behaves as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Statica.mGoToAds = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
