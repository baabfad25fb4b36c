/*
 * Shows the app's settings screen from R.xml.preferences and keeps each preference's summary text
 * in step with its stored value: setSummaries fills them once in onCreate, and
 * onSharedPreferenceChanged updates them while the screen is resumed, also copying the picture
 * download speed into GlobalParameters.mInetSpeed. A cache-cleanup preference asks for
 * confirmation and then erases the cache on a background AsyncTask behind a wait dialog. The
 * options menu offers shortcuts to other screens through doMainMenu, which logs a Google Analytics
 * event before starting each one; up, back and one menu entry set Statica flags instead.
 * FragmentLayoutSupport.mPreferencesActivity holds the single live instance: a new instance
 * finishes the old one, and onDestroy clears the reference.
 */
package ua.melrira.android.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import ua.melrira.android.magazine.data.cache.CacheCleaner;
import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Acts as its own listener for stored-value changes, registered only between onResume and onPause,
 * and for clicks on the cleanup preference, registered in onCreate.
 */
public class PreferencesActivity
		extends
			SherlockPreferenceActivity
		implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			Preference.OnPreferenceClickListener {

	/**
	 * Each key is used both with findPreference on the loaded preference screen and with
	 * SharedPreferences reads, so it must match the key of a preference declared in
	 * R.xml.preferences.
	 */
	public static final String KEY_PREF_THEME = "theme_preference";
	public static final String KEY_PREF_OPENGL = "opengl_checkbox_preference";
	public static final String KEY_PREF_FAST_INET = "pictures_download_checkbox_preference";
	/**
	 * Holds the speed choice as the string "1", "2" or "3"; a missing value is read as "1".
	 */
	public static final String KEY_PREF_FAST_INET_LIST = "pictures_download_list_preference";
	public static final String KEY_PREF_DOWNLOAD_ERRORS_CONTROL = "download_errors_control_checkbox_preference";
	/**
	 * Holds the timeout choice as a string from "1" to "6"; a missing value is read as "4" in both
	 * places that read it.
	 */
	public static final String KEY_PREF_DOWNLOAD_TIMEOUT_LIST = "pictures_download_list2_preference";
	
    /**
     * Slots 0 to 5 receive the ids of the six items added in onCreateOptionsMenu; the remaining
     * slots stay 0.
     */
    private int[] menu_set_ids = new int[9];

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each time the menu is built the Statica flags go back to these defaults, so a choice
        // recorded on an earlier pass does not linger.
        Statica.mGoToAvtonavigator = false;
        Statica.mGoToAds = true;
        menu.add("Поиск").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // getItem(n) is read right after each add, so every slot takes the id of the item just
        // added, in order.
        menu_set_ids[0] = menu.getItem(0).getItemId();
        menu.add("Избранное").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu_set_ids[1] = menu.getItem(1).getItemId();
        menu.add("Добавить").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu_set_ids[2] = menu.getItem(2).getItemId();
        menu.add("Покупки").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu_set_ids[3] = menu.getItem(3).getItemId();
        menu.add("Подписки").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu_set_ids[4] = menu.getItem(4).getItemId();
        menu.add("Автонавигатор").setIcon(R.drawable.ic_menu_mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu_set_ids[5] = menu.getItem(5).getItemId();
    	// The first item is added but hidden, so it never appears in the menu.
    	menu.getItem(0).setVisible(false);
    	// With home-as-up enabled, pressing the up arrow reaches onOptionsItemSelected as
    	// android.R.id.home.
    	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Настройки");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        // Registers this instance as the live preferences screen, as onCreate also does.
        FragmentLayoutSupport.mPreferencesActivity = this;
        return super.onCreateOptionsMenu(menu);
	}
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The items are added with a title only, so each one is recognised by its title text
        // rather than by an id; a match on either toString() or getTitle() is enough.
        if (item.toString().equals("Избранное") || (item.getTitle().equals("Избранное"))) {
            doMainMenu(null, R.id.menu_main_options_favorites);
        } else if (item.toString().equals("Добавить") || (item.getTitle().equals("Добавить"))) {
            doMainMenu(null, R.id.menu_main_options_add);
        } else if (item.toString().equals("Покупки") || (item.getTitle().equals("Покупки"))) {
            doMainMenu(null, R.id.menu_main_options_purchase);
        } else if (item.toString().equals("Подписки") || (item.getTitle().equals("Подписки"))) {
            doMainMenu(null, R.id.menu_main_options_subscriptions);
        } else if (item.toString().equals("Автонавигатор") || (item.getTitle().equals("Автонавигатор"))) {
            // Records the choice in the Statica flags before finishing, the reverse of the
            // defaults set in onCreateOptionsMenu.
            Statica.mGoToAvtonavigator = true;
            Statica.mGoToAds = false;
            this.finish();
        }
        else {
            // A null item is treated as the up arrow; any other unmatched id falls through the
            // switch and is ignored, but the method still reports the event as handled.
            Integer idItem = 0;
            if (item == null) {
                idItem = android.R.id.home;
            } else {
                idItem = item.getItemId();
            }    
	         switch (idItem) {
	                case android.R.id.home: 
	                    Statica.mGoToAds = true;
	                    PreferencesActivity.this.finish();
	                    break;
	             }
        }
    	return true;
    }
    
    /**
     * Sends one app-view hit each time the screen becomes visible, tagged with the screen name set
     * in onCreate.
     */
    @Override
    public void onStart(){
    	super.onStart();
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is chosen before super.onCreate so that it applies to the views created from
	    // then on.
	    if (MyApp.mTheme == 1) {
	      setTheme(R.style.Theme_Melrira1);
	    } else {
	      setTheme(R.style.Theme_Sherlock);
	    }
	    
		super.onCreate(savedInstanceState);
		
		// Setting the screen name here, before onStart runs, makes the app-view hit sent there
		// carry SCREEN_LABEL.
		MyApp.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
        
		addPreferencesFromResource(R.xml.preferences);
		
		// This preference is not one of the KEY_PREF constants; its clicks go to
		// onPreferenceClick, which opens the cleanup dialog.
		Preference mCleanUpDialogPref = findPreference("sd_card_dialog");
		mCleanUpDialogPref.setOnPreferenceClickListener(this);

		
		// Setup the initial values
	    setSummaries();
	    
	    // Only one preferences screen may be open at a time
	    if (FragmentLayoutSupport.mPreferencesActivity != null) {
	    	// Finishes whichever instance was registered before this one, so at most one
	    	// preferences screen stays open.
	    	FragmentLayoutSupport.mPreferencesActivity.finish();
	    }
	    // Because the reference now points here, the old instance's later onDestroy fails its
	    // equality check and leaves this registration in place.
	    FragmentLayoutSupport.mPreferencesActivity = this;
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down of a held Back key; super still
        // runs, so Back keeps its normal behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MyLog.v("PreferencesActivity: ", " onKeyDown()   KEYCODE_BACK" );
            Statica.mGoToAds = true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key tests are separate ifs, but the keys are distinct, so at most one branch runs;
		// an unrecognised key changes nothing.
		Preference connectionPref ;
		if (key.equals(KEY_PREF_OPENGL)) {
			connectionPref = findPreference(key);
			// The defaults passed here must match those in setSummaries, or a missing value would
			// show different summaries at start and after a change.
			Boolean ifOn = sharedPreferences.getBoolean(KEY_PREF_OPENGL, false);
			if(ifOn) {
				connectionPref.setSummary(R.string.opengl_checkbox_summary_preference);
			}
			else {
				connectionPref.setSummary(R.string.opengl_checkbox_summary2_preference);
			}
		}
		if (key.equals(KEY_PREF_FAST_INET)) {
			connectionPref = findPreference(key);
			// This key is handled only here, so its summary is updated on a change but is not set
			// when the screen opens.
			Boolean ifOn = sharedPreferences.getBoolean(KEY_PREF_FAST_INET, true);
			if(ifOn) {
				connectionPref.setSummary(R.string.pictures_download_checkbox_summary_preference);
			}
			else {
				connectionPref.setSummary(R.string.pictures_download_checkbox_summary2_preference);
			}
		}
		if (key.equals(KEY_PREF_FAST_INET_LIST)) {
		    connectionPref = findPreference(key);
		    // Example: choosing "2" sets the second summary and GlobalParameters.mInetSpeed = 2;
		    // any other string leaves both the summary and mInetSpeed unchanged.
		    String inetSpeed = sharedPreferences.getString(KEY_PREF_FAST_INET_LIST, "1");
		    if (inetSpeed.equals("1")) {
		    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_1);
		    	GlobalParameters.mInetSpeed = 1;
		    } else if (inetSpeed.equals("2")) {
		    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_2);
		    	GlobalParameters.mInetSpeed = 2;
		    } else if (inetSpeed.equals("3")) {
		    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_3);
		    	GlobalParameters.mInetSpeed = 3;
		    }
		}
		if (key.equals(KEY_PREF_THEME)) {
		    connectionPref = findPreference(key);
		    // A theme value other than "1" or "2" leaves the summary as it was; the new theme is
		    // not applied to this open screen, since setTheme runs only in onCreate.
		    String theme = sharedPreferences.getString(KEY_PREF_THEME, "1");
		    if (theme.equals("1")) {
		    	connectionPref.setSummary(R.string.theme_summary_preference_1);
		    } else if (theme.equals("2")) {
		    	connectionPref.setSummary(R.string.theme_summary_preference_2);
		    }
		}
		
		if (key.equals(KEY_PREF_DOWNLOAD_ERRORS_CONTROL)) {
		    connectionPref = findPreference(key);
		    // The mapping is inverted compared with the other checkboxes: on shows the summary2
		    // string and off shows the plain one, the same mapping setSummaries uses.
		    Boolean ifOn = sharedPreferences.getBoolean(KEY_PREF_DOWNLOAD_ERRORS_CONTROL, true);
		    MyLog.v("PreferencesActivity: ", " ifOn = " + ifOn );
			if(ifOn) {
				connectionPref.setSummary(R.string.download_errors_control_checkbox_summary2_preference);
			}
			else {
				connectionPref.setSummary(R.string.download_errors_control_checkbox_summary_preference);
			}
		}
		
		if (key.equals(KEY_PREF_DOWNLOAD_TIMEOUT_LIST)) {
		    connectionPref = findPreference(key);
		    // Values "1" to "6" each select their own summary string; a missing value reads as
		    // "4", and anything else keeps the current summary.
		    String downloadTimeout = sharedPreferences.getString(key, "4");
		    if (downloadTimeout.equals("1")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_1);
		    } else if (downloadTimeout.equals("2")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_2);
		    } else if (downloadTimeout.equals("3")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_3);
		    } else if (downloadTimeout.equals("4")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_4);
		    } else if (downloadTimeout.equals("5")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_5);
		    } else if (downloadTimeout.equals("6")) {
		    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_6);
		    }
		}
	}
	
	/**
	 * Fills the summaries once when the screen opens for five keys: speed list, theme, OpenGL,
	 * timeout list and error control, reading the default shared preferences with the same
	 * defaults as the change listener. Unlike the listener, it does not write
	 * GlobalParameters.mInetSpeed.
	 */
	private void setSummaries() {
		String key = KEY_PREF_FAST_INET_LIST;
		Preference connectionPref = findPreference(key);
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    String inetSpeed = sharedPref.getString(KEY_PREF_FAST_INET_LIST, "1");
	    if (inetSpeed.equals("1")) {
	    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_1);
	    } else if (inetSpeed.equals("2")) {
	    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_2);
	    } else if (inetSpeed.equals("3")) {
	    	connectionPref.setSummary(R.string.pictures_download_list_summary_preference_3);
	    }
		key = KEY_PREF_THEME;
		connectionPref = findPreference(key);
	    String theme = sharedPref.getString(KEY_PREF_THEME, "1");
	    if (theme.equals("1")) {
	    	connectionPref.setSummary(R.string.theme_summary_preference_1);
	    } else if (theme.equals("2")) {
	    	connectionPref.setSummary(R.string.theme_summary_preference_2);
	    }
		key = KEY_PREF_OPENGL;
		connectionPref = findPreference(key);
		Boolean ifOn = sharedPref.getBoolean(KEY_PREF_OPENGL, false);
		if(ifOn) {
			connectionPref.setSummary(R.string.opengl_checkbox_summary_preference);
		}
		else {
			connectionPref.setSummary(R.string.opengl_checkbox_summary2_preference);
		}
		key = KEY_PREF_DOWNLOAD_TIMEOUT_LIST;
		connectionPref = findPreference(key);
	    String downloadTimeout = sharedPref.getString(key, "4");
	    if (downloadTimeout.equals("1")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_1);
	    } else if (downloadTimeout.equals("2")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_2);
	    } else if (downloadTimeout.equals("3")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_3);
	    }  else if (downloadTimeout.equals("4")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_4);
	    } else if (downloadTimeout.equals("5")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_5);
	    } else if (downloadTimeout.equals("6")) {
	    	connectionPref.setSummary(R.string.pictures_download_list2_summary_preference_6);
	    }
		key = KEY_PREF_DOWNLOAD_ERRORS_CONTROL;
		connectionPref = findPreference(key);
		ifOn = sharedPref.getBoolean(KEY_PREF_DOWNLOAD_ERRORS_CONTROL, true);
		if(ifOn) {
			connectionPref.setSummary(R.string.download_errors_control_checkbox_summary2_preference);
		}
		else {
			connectionPref.setSummary(R.string.download_errors_control_checkbox_summary_preference);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Registering only while resumed limits summary updates to changes made while the screen
	    // is visible, and pairs with the unregister in onPause so the preferences never hold a
	    // listener for a paused screen.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	  @Override
	  protected void onDestroy() {
	    MyLog.v("Prefernces: ", " onDestroy() entered");
	    // This clears the static reference, when it still points here, so that a finished activity
	    // is not finished again or kept alive through FragmentLayoutSupport.
	    if (FragmentLayoutSupport.mPreferencesActivity == this) {
	        // Runs only when the reference still names this instance; a newer instance that
	        // replaced it in onCreate keeps its own registration.
	        FragmentLayoutSupport.mPreferencesActivity = null;
	    }
	    super.onDestroy();
	  }
	  
	  @Override
	  public boolean onPreferenceClick(Preference preference) {
	    // Returning true for the cleanup key marks the click as handled here; any other key
	    // returns false.
	    boolean isHandled = false;
	    if (preference.getKey().equals("sd_card_dialog")) {
	        cleanCache();
	    	isHandled = true;
	    }
	    return isHandled;
	  }
	  
	  /**
	   * Asks for confirmation first; only the positive button starts the erase, and the negative
	   * button just closes the dialog.
	   */
	  private void cleanCache() {

            //Sending the user a confirmation dialog
            new AlertDialog.Builder(this)
                .setTitle(R.string.activity_more_cleaning_up_title)
                .setMessage(R.string.activity_more_cleaning_up_message)
                .setPositiveButton(R.string.activity_more_cleaning_up_yes, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        MyLog.v("cleanCache: ", " PositiveButton onClick...");
                        // The field initialisers run when the task is created inside onClick on
                        // the UI thread, so the cleaner and wait dialog exist before onPreExecute
                        // shows the dialog.
                        new AsyncTask<Object, Object, Object>() {
                              CacheCleaner cacheCleaner = new CacheCleaner(PreferencesActivity.this);
	                          private WaitDialog waitDialog = new WaitDialog(PreferencesActivity.this);
                                @Override
                              protected void onPreExecute() {
                                  waitDialog.show(R.string.wait_dialog_message_deletion);
                                }
                              
                                @Override
                                protected Object doInBackground(Object... params) {
	                                MyLog.v("cleanCache: ", " to doInBackground...");
                                    // Runs on a background thread, so a long erase does not block
                                    // the UI while the wait dialog is shown.
                                    cacheCleaner.eraseCacheContent();
                                    return null;
                                }
                                
                                @Override
                                protected void onCancelled() {
                                    // On cancellation onPostExecute does not run, so the wait
                                    // dialog is closed here and the cleaner is told to stop.
                                    cacheCleaner.stop();
                                    waitDialog.dismiss();
                                }
                                
                                @Override
                                protected void onPostExecute(Object result) {
                                    // Runs back on the UI thread after the erase finishes, so
                                    // dismissing the wait dialog and showing the completion dialog
                                    // can touch views directly.
                                    waitDialog.dismiss();
                                    //Sending the confirmation dialog that action has been completed
                                    new AlertDialog.Builder(PreferencesActivity.this)
                                    .setTitle(R.string.activity_more_cleaned_up_title)
                                    .setMessage(R.string.activity_more_cleaned_up_message)
                                    .setNeutralButton(R.string.activity_more_cleaned_up_ok, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();                                            
                                        } 
                                    })
                                    .show();
                                }
                            }.execute();
                    }
                })
                .setNegativeButton(R.string.activity_more_cleaning_up_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
	  }
	  
      /**
       * Screen name that onCreate sets on the tracker before any hit is sent from this screen.
       */
      private static final String SCREEN_LABEL = "Preferences Screen";
	  
      /**
       * An itemId, when given, takes precedence over item, so callers pass a null item with an
       * explicit id; an id that matches no case does nothing.
       */
      protected void doMainMenu(MenuItem item, Integer itemId) {
          Integer _itemId;
          if (itemId == null) {
              _itemId = item.getItemId();
          } else {
              _itemId = itemId;
          }

          switch (_itemId) {
              case R.id.menu_main_options_favorites:
                  // Each case follows the same steps: increment the shared action counter, load
                  // the version number once if it is still null, send an event, then start the
                  // screen.
                  GlobalParameters.mActionsCounter++;
                  if (GlobalParameters.mVersionNumber == null) {
                      // Reads "version_saved" from the "apprater" preferences, falling back to 0,
                      // and caches it as a string. Example: with nothing stored and the counter at
                      // 4, this branch sends the event ("Favorites", "0", "", 5).
                      GlobalParameters.mVersionNumber = String.valueOf( getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
                  }                  
                  MyApp.getGaTracker().send(MapBuilder.createEvent(
                          "Favorites",// Event category
                          GlobalParameters.mVersionNumber,// Event action
                          "",// Event label
                          (long) GlobalParameters.mActionsCounter//Event value
                          )
                          .build());
                  doFavorites();
                  break;
              case R.id.menu_main_options_add:
                  GlobalParameters.mActionsCounter++;
                  if (GlobalParameters.mVersionNumber == null) {
                      GlobalParameters.mVersionNumber = String.valueOf( getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
                  }                  
                  MyApp.getGaTracker().send(MapBuilder.createEvent(
                          "Advert_add",// Event category
                          GlobalParameters.mVersionNumber,// Event action
                                  "",// Event label
                          (long) GlobalParameters.mActionsCounter//Event value
                          )
                          .build());
                  doAddAd();
                  break;
              case R.id.menu_main_options_purchase:
                  GlobalParameters.mActionsCounter++;
                  if (GlobalParameters.mVersionNumber == null) {
                      GlobalParameters.mVersionNumber = String.valueOf( getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
                  }                  
                  MyApp.getGaTracker().send(MapBuilder.createEvent(
                          "Purchases",// Event category
                          GlobalParameters.mVersionNumber,// Event action
                                  "",// Event label
                          (long) GlobalParameters.mActionsCounter//Event value
                          )
                          .build());
                  doPurchases();
                  break;
              case R.id.menu_main_options_subscriptions:
                  GlobalParameters.mActionsCounter++;
                  if (GlobalParameters.mVersionNumber == null) {
                      GlobalParameters.mVersionNumber = String.valueOf( getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
                  }
                  MyApp.getGaTracker().send(MapBuilder.createEvent(
                          "Subscriptions",// Event category
                          GlobalParameters.mVersionNumber,// Event action
                                  "",// Event label
                          (long) GlobalParameters.mActionsCounter//Event value
                          )
                          .build());
                  doSubscriptions();
                  break;
          }

      }
      
      /**
       * Each of these starts its screen with an explicit intent and does not finish this activity,
       * so Back returns here.
       */
      protected void doFavorites() {
          Intent intent = new Intent(this, FavoritesActivity.class);
          startActivity(intent);
  }

      private void doAddAd() {
      
          Intent intent = new Intent(this, SubmitActivity.class);
          startActivity(intent);
  }

      
      protected void doPurchases() {
          Intent intent = new Intent(this, PurchasesActivity.class);
          startActivity(intent);
  }
      
      protected void doSubscriptions() {  
          Intent intent = new Intent(this, FilterManagementActivity.class);
          startActivity(intent);
  }
	  
      /**
       * A non-static inner class, so each instance needs an enclosing PreferencesActivity. Its
       * title, message and button labels come from the same string resources as the cleanCache
       * confirmation dialog.
       */
      public class MyDialogPreference extends DialogPreference {
      	 
          public MyDialogPreference(Context context, String title, String text) {
              super(context, null);
              setTitle(R.string.activity_more_cleaning_up_title);
              setDialogMessage(R.string.activity_more_cleaning_up_message);
              setPositiveButtonText(R.string.activity_more_cleaning_up_yes);
              setNegativeButtonText(R.string.activity_more_cleaning_up_no);
              
          }
      }
}
