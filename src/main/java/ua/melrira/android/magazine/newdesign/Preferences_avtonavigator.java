/*
 * Runs the app's settings screen: it loads the preference XML, shows each stored value as a
 * summary, lets the user clear the cache, and marks the navigation target as it closes. Summaries
 * are filled once by setSummaries in onCreate. After that they are refreshed by
 * onSharedPreferenceChanged, which is registered only between onResume and onPause. Cache clearing
 * goes from a confirmation dialog to an AsyncTask and then to a result dialog. The static
 * FragmentLayoutSupport.mPreferencesActivity tracks the one live instance: onCreate finishes any
 * earlier one, and onDestroy clears the field only if it still points here.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.data.cache.CacheCleaner;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;

public class Preferences_avtonavigator extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set as the tracker's screen name in onCreate, so the app view hit sent in onStart is
     * attributed to this label.
     */
    private static final String SCREEN_LABEL = "Preferences Screen";
    /**
     * These keys must match the keys in R.xml.preferences, because findPreference looks them up.
     * setSummaries uses each result without a null check, so a key absent from the XML throws at
     * creation.
     */
    public static final String KEY_PREF_FAST_INET = "pictures_download_checkbox_preference";  
    public static final String KEY_PREF_FAST_INET_LIST = "pictures_download_list_preference";
    public static final String KEY_PREF_OPENGL = "opengl_checkbox_preference";
    public static final String KEY_PREF_THEME = "theme_preference";
    public static final String KEY_PREF_DOWNLOAD_ERRORS_CONTROL="download_errors_control_checkbox_preference"; 
    public static final String KEY_PREF_DOWNLOAD_TIMEOUT_LIST = "pictures_download_list2_preference";

    private int[] menu_set_ids = new int[9];
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    if (MyApp.mTheme==1) {}
	    // Every time the menu is built, the navigation target is reset to the Avtonavigator screen
	    // with ads off.
	    Statica.mGoToAvtonavigator=true;
	    Statica.mGoToAds=false;

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Настройки");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Records this instance again, the same as onCreate does.
        FragmentLayoutSupport.mPreferencesActivity=this;

	    return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Items are matched first by title text, comparing both toString and getTitle. Only when no
     * title matches is the item id used. Every path returns true, so no item is passed on to
     * super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.toString().equals("Избранное") || item.getTitle().equals("Избранное")) {
            doMainMenu(null, R.id.menu_main_options_favorites); 
            return true;
        } 
        
        if (item.toString().equals("Добавить") || item.getTitle().equals("Добавить")) {
            doMainMenu(null, R.id.menu_main_options_add); 
            return true;
        } 
        
        if (item.toString().equals("Покупки") || item.getTitle().equals("Покупки")) {
            doMainMenu(null, R.id.menu_main_options_purchase); 
            return true;
        } 
        if (item.toString().equals("Подписки") || item.getTitle().equals("Подписки")) {
            doMainMenu(null, R.id.menu_main_options_subscriptions); 
            return true;
        } 
        // Leaving through this item sets the same flags as the back key and the home button before
        // finishing.
        if (item.toString().equals("Автонавигатор") || item.getTitle().equals("Автонавигатор")) {
            Statica.mGoToAvtonavigator=true;
		    Statica.mGoToAds=false;
		    finish();
            return true;
        } 
        Integer id;
        
        if (item == null) {
            id = android.R.id.home;
        } else {
            id = item.getItemId();
        }

        switch (id) {

            case android.R.id.home: 
            	Statica.mGoToAvtonavigator=true;
        	    Statica.mGoToAds=false;
		        finish();
        		break; 
        }
        return true;
    }	 
		
	@Override
	public void onStart(){
		super.onStart();
		// The tracker keeps the SCREEN_NAME set in onCreate, so this hit carries that label.
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
		 
	}
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The theme must be set before super.onCreate so that views are built with it. An mTheme
	    // of 1 selects Theme_Melrira1, and any other value uses the plain Sherlock theme.
	    if (MyApp.mTheme==1 ) this.setTheme(R.style.Theme_Melrira1);
		else this.setTheme(R.style.Theme_Sherlock);
		
		super.onCreate(savedInstanceState);
		
        // Set screen name.
		MyApp.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

        addPreferencesFromResource(R.xml.preferences);
       	
       	// This preference must exist in the XML. Its clicks go to onPreferenceClick, which opens
       	// the cache-cleanup confirmation.
       	Preference	pref=findPreference("sd_card_dialog");
	   	pref.setOnPreferenceClickListener(this);

        // Needed because the change listener only reacts to later changes, and it is not
        // registered until onResume.
        setSummaries();        

        // Finishing the earlier instance leaves only the newest settings screen open. Because
        // onDestroy compares against this, the older screen's late destroy does not clear the
        // newer reference.
        if(FragmentLayoutSupport.mPreferencesActivity!=null) FragmentLayoutSupport.mPreferencesActivity.finish();
        FragmentLayoutSupport.mPreferencesActivity=this;
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // A repeat count of 0 limits this to the first press, ignoring auto-repeat while the key
        // is held. super still handles back, so the activity closes as usual.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {   
           MyLog.v("PreferencesActivity: "," onKeyDown()   KEYCODE_BACK"); 
           Statica.mGoToAvtonavigator=true;
		   Statica.mGoToAds=false;
        }
        return super.onKeyDown(keyCode, event);
    }
		
	
	/**
	 * Each block handles one key, and keys not listed here change nothing. The default values
	 * match those in setSummaries. Example: if the timeout list becomes "6", the summary switches
	 * to summary_preference_6; a value outside "1" to "6" keeps the previous summary.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
      Preference connectionPref;
        if (key.equals(KEY_PREF_OPENGL)){
          connectionPref = findPreference(key);
          Boolean ifOn;
          ifOn = sharedPreferences.getBoolean(KEY_PREF_OPENGL, false);
          if(ifOn) connectionPref.setSummary(R.string.opengl_checkbox_summary_preference);
          else connectionPref.setSummary(R.string.opengl_checkbox_summary2_preference);
        }
        
        // This checkbox's summary is set only here. setSummaries does not touch it, so it shows
        // the XML text until its first change.
        if (key.equals(KEY_PREF_FAST_INET)){
          connectionPref = findPreference(key);
          Boolean ifOn;
          ifOn = sharedPreferences.getBoolean(KEY_PREF_FAST_INET, true);
          if(ifOn) connectionPref.setSummary(R.string.pictures_download_checkbox_summary_preference);
          else connectionPref.setSummary(R.string.pictures_download_checkbox_summary2_preference);
        }
       
        if (key.equals(KEY_PREF_FAST_INET_LIST)){
           connectionPref = findPreference(key);
           String Speed;
           Speed = sharedPreferences.getString(KEY_PREF_FAST_INET_LIST, "1");
           // Only this handler copies the speed choice into GlobalParameters.mInetSpeed;
           // setSummaries does not. The global therefore changes only when the user picks a value
           // while this screen is resumed. Example: picking "2" sets mInetSpeed to 2.
           if (Speed.equals("1"))    {connectionPref.setSummary(R.string.pictures_download_list_summary_preference_1);GlobalParameters.mInetSpeed=1;}
           else if (Speed.equals("2")) {connectionPref.setSummary(R.string.pictures_download_list_summary_preference_2);GlobalParameters.mInetSpeed=2;}
                else if (Speed.equals("3")) {connectionPref.setSummary(R.string.pictures_download_list_summary_preference_3);GlobalParameters.mInetSpeed=3;}
        }
        
        if (key.equals(KEY_PREF_THEME)){
            connectionPref = findPreference(key);
            String theme;
            theme = sharedPreferences.getString(KEY_PREF_THEME, "1");
            if (theme.equals("1"))    connectionPref.setSummary(R.string.theme_summary_preference_1);
            else if (theme.equals("2")) connectionPref.setSummary(R.string.theme_summary_preference_2);
         }    
        
        if (key.equals(KEY_PREF_DOWNLOAD_ERRORS_CONTROL)){
          connectionPref = findPreference(key);
          Boolean ifOn;
          ifOn = sharedPreferences.getBoolean(KEY_PREF_DOWNLOAD_ERRORS_CONTROL, true);
          MyLog.v("PreferencesActivity: "," ifOn = "+ifOn);
          // A checked box shows the summary2 text, which is the opposite pairing from the OpenGL
          // checkbox.
          if(ifOn) connectionPref.setSummary(R.string.download_errors_control_checkbox_summary2_preference);
          else connectionPref.setSummary(R.string.download_errors_control_checkbox_summary_preference);
        }
        
        if (key.equals(KEY_PREF_DOWNLOAD_TIMEOUT_LIST)){
            connectionPref = findPreference(key);
            String timeout;
            timeout=sharedPreferences.getString(key, "4");
            if (timeout.equals("1"))    connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_1);
            else if (timeout.equals("2")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_2);
            	 else if (timeout.equals("3")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_3);
            	      else if (timeout.equals("4")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_4);
            	    	   else if (timeout.equals("5")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_5);
            	    		     else if (timeout.equals("6")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_6);
         }
        
      
    }

	/**
	 * Reads the default SharedPreferences, which the preference screen writes to by default. It
	 * sets summaries for the speed list, theme, OpenGL, timeout list and error-control checkbox.
	 */
	private void setSummaries(){
	   Preference connectionPref;
       connectionPref = findPreference(KEY_PREF_FAST_INET_LIST);
       SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
       String Speed;
       Speed = myPref.getString(KEY_PREF_FAST_INET_LIST, "1");
       // A stored value other than "1" to "3" leaves the summary from the XML.
       if (Speed.equals("1"))    connectionPref.setSummary(R.string.pictures_download_list_summary_preference_1);
       else if (Speed.equals("2")) connectionPref.setSummary(R.string.pictures_download_list_summary_preference_2);
            else if (Speed.equals("3")) connectionPref.setSummary(R.string.pictures_download_list_summary_preference_3);
       
	   connectionPref = findPreference(KEY_PREF_THEME);
       String theme;
       theme = myPref.getString(KEY_PREF_THEME, "1");
       if (theme.equals("1"))    connectionPref.setSummary(R.string.theme_summary_preference_1);
       else if (theme.equals("2")) connectionPref.setSummary(R.string.theme_summary_preference_2);
       
       connectionPref = findPreference(KEY_PREF_OPENGL);
       Boolean ifOn;
       ifOn = myPref.getBoolean(KEY_PREF_OPENGL, false);
       if(ifOn) connectionPref.setSummary(R.string.opengl_checkbox_summary_preference);
       else connectionPref.setSummary(R.string.opengl_checkbox_summary2_preference);
       
       connectionPref = findPreference(KEY_PREF_DOWNLOAD_TIMEOUT_LIST);
       String timeout;
       // When nothing is stored yet, "4" is assumed, so summary_preference_4 is shown.
       timeout=myPref.getString(KEY_PREF_DOWNLOAD_TIMEOUT_LIST, "4");
       if (timeout.equals("1"))    connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_1);
       else if (timeout.equals("2")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_2);
      	 else if (timeout.equals("3")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_3);
      	      else if (timeout.equals("4")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_4);
       	          else if (timeout.equals("5")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_5);
       	    		    else if (timeout.equals("6")) connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_6);
	  
       connectionPref = findPreference(KEY_PREF_DOWNLOAD_ERRORS_CONTROL);
       Boolean ifOn2;
       ifOn2 = myPref.getBoolean(KEY_PREF_DOWNLOAD_ERRORS_CONTROL, true);
       if(ifOn2) connectionPref.setSummary(R.string.download_errors_control_checkbox_summary2_preference);
       else connectionPref.setSummary(R.string.download_errors_control_checkbox_summary_preference);
       
	}
		
	@Override
	protected void onResume() {
	   super.onResume(); 
       // Pairs with the unregister call in onPause, so summaries are only updated while the screen
       // is in the foreground.
       getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	   super.onPause();
	   getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onDestroy() {
		MyLog.v("Prefernces: "," onDestroy() entered");
	    // The field is cleared only when it still refers to this instance, so a newer screen that
	    // replaced it stays recorded.
	    if (FragmentLayoutSupport.mPreferencesActivity==this) FragmentLayoutSupport.mPreferencesActivity=null;
	    super.onDestroy();
	}
	
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		// Only the cache entry is handled here. Returning false leaves default click handling for
		// any other preference.
		if (arg0.getKey().equals("sd_card_dialog")){	  
			   cleanCache();
			   return true; 
		}
		else return false;
	}
	
	
	/**
	 * A dialog preference whose title, message and button texts all come from the cache-cleanup
	 * string resources.
	 */
	public class MyDialogPreference extends DialogPreference{ //диалоговое окно
		  public MyDialogPreference(Context context, String title,String message){
		      super(context, null);
		      this.setTitle(R.string.activity_more_cleaning_up_title);
  		      this.setDialogMessage(R.string.activity_more_cleaning_up_message);
	          this.setPositiveButtonText(R.string.activity_more_cleaning_up_yes);
	          this.setNegativeButtonText(R.string.activity_more_cleaning_up_no);

		   }
	 }
		
	   /**
	    * Shows a yes/no confirmation. "Yes" starts an AsyncTask: the wait dialog opens on the UI
	    * thread, eraseCacheContent runs on a background thread, and then the wait dialog closes
	    * and a "cleaned up" dialog is shown. "No" just dismisses.
	    */
	   private void cleanCache(){
		   new AlertDialog.Builder(this).setTitle(R.string.activity_more_cleaning_up_title).setMessage(R.string.activity_more_cleaning_up_message)
	         .setPositiveButton(R.string.activity_more_cleaning_up_yes, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int whichButton) {
	          	  MyLog.v("cleanCache: "," PositiveButton onClick...");

	          	  new AsyncTask<Object, Object, Object>(){
	          		  
		          	   // These fields are built when the task is created inside the click handler,
		          	   // so each confirmation gets a new cleaner and a new wait dialog.
		          	   CacheCleaner cacheCleaner=new CacheCleaner(Preferences_avtonavigator.this);
			           private WaitDialog waitDialog=new WaitDialog(Preferences_avtonavigator.this);
		          	  
					   protected void onPreExecute() {
		   					waitDialog.show(R.string.wait_dialog_message_deletion);
					   }
					   
						@Override
						protected Object doInBackground(Object... params) { 
							MyLog.v("cleanCache: "," to doInBackground...");
		    		        cacheCleaner.eraseCacheContent();
			    		    return null;
						}
						
						// Runs instead of onPostExecute if the task is cancelled. It stops the
						// cleaner and closes the wait dialog without showing the result dialog.
						protected void onCancelled(){
		    		    	cacheCleaner.stop();
		    		        waitDialog.dismiss();
						}
		
						protected void onPostExecute(Object result) {
			    		    waitDialog.dismiss();
		    		        new AlertDialog.Builder(Preferences_avtonavigator.this).setTitle(R.string.activity_more_cleaned_up_title).setMessage(R.string.activity_more_cleaned_up_message)
			    		          .setNeutralButton(R.string.activity_more_cleaned_up_ok, new DialogInterface.OnClickListener(){
			    		        	  public void onClick(DialogInterface dialog, int which){
			    		        		   dialog.dismiss();
			    		          }
			    		          }).show();
						}
		
	          	  }.execute();
	          }
	      }).setNegativeButton(R.string.activity_more_cleaning_up_no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	dialog.dismiss();
	            }
	          }).show();

	      }     
	   
			  protected void doMainMenu (MenuItem item, Integer id) {
					if (id != null) {

				} else {
					id = item.getItemId();
				} 
	       }
	   
}
