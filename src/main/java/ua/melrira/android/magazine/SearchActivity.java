/*
 * Runs the advert search form. One SearchCriteria object, the criteria field, is edited through
 * buttons, checkboxes and dialogs, and updateCriteriaFields redraws the form from it. Each
 * criterion button registers a SubactivityCallback and starts a selection activity; the callback
 * copies the returned parcel into criteria and redraws. updateCriteriaFields matches the rubric
 * caption against the category list that initializeUi builds, and each match gives the shared
 * sub-criterion rows their meaning, handler and visibility. In SEARCH mode the primary button
 * records history and opens VehicleListActivity; in FILTER mode it saves the criteria as a named
 * subscription.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.data.Money;
import ua.melrira.android.magazine.data.SelectableCapacityRange;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableEngineCapacityRange;
import ua.melrira.android.magazine.data.SelectableLengthRange;
import ua.melrira.android.magazine.data.SelectableMileageRange;
import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableMoneyRange;
import ua.melrira.android.magazine.data.SelectableSeatsRange;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.SelectableYearRange;
import ua.melrira.android.magazine.data.Usd;
import ua.melrira.android.magazine.data.formatter.SearchCriteriaFormatter;
import ua.melrira.android.magazine.data.model.ClassesModel;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecordCollection;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecordCollection;
import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.StartupFragment;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.redesigned.ApplicationLayout;
import ua.melrira.android.magazine.storage.SearchCriteriaHistoryRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SearchCriteriaRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.ui.SubscriptionNameEditor;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.ui.control.SubactivityCallback;
import ua.melrira.android.magazine.utils.CurrentYear;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * The hooks overridden here (onReadyForInitialization, onSiblingTerminationBroadcast and doSearch)
 * come from ActivityBase. So does getSubactivityCaller, through which every selection launcher in
 * this class registers its result callback before calling startActivityForResult.
 */
public class SearchActivity extends ActivityBase {

    /**
     * Set as the &cd screen name on the shared analytics tracker in onCreate, so the app-view hit
     * that onStart sends is reported under this label until another screen name is set on the
     * tracker.
     */
    private static final String SCREEN_LABEL = "Advert Search Screen";

    // Activity was already started:
    public static boolean alreadyStarted = false;

    // Displays
    int display_width;
    /**
     * The display width, height and density are filled only in the first onCreate of the process,
     * and only when GlobalParameters.EPOM_BIG_ON is set. Otherwise they keep their default of 0.
     */
    int display_height;
    float dens;

    /**
     * The mode is chosen in onReadyForInitialization: FILTER when the intent extra startedAsFilter
     * is true, SEARCH otherwise. It decides the layout, the primary button's action, and whether
     * the clear, history and menu controls are wired. It also decides how Back and a sibling
     * termination broadcast are handled.
     */
    private enum StartedAs {
        SEARCH, FILTER
    }

    // -- new design
    Activity activity;
    View frame1;
    View frame2;
    TextView tv_Menu1;
    TextView tv_Menu2;
    TextView tv_Menu3;
    TextView tv_Menu4;
    TextView tv_Menu5;
    TextView tv_Menu6;   
    /**
     * A public static list declared alongside the new-design fields.
     */
    public static List<ClassifierRecord> recordList;
    
    // Persistent test mode parameters
    TestModeParams mTMParamsPersist;

    // Registry of test mode parameters
    TestModeParams mTMParams;    
    int client_width = 0;
    int client_height = 0;
    
    /**
     * Bound to the title image in initializeUi. A click on it sets Statica back to ads and
     * finishes this screen.
     */
    private ImageView buttonTestModeSwitch;    
    // Search button currently shows the "in progress" state
    private boolean mBtnDoSearchChanged = false;    
    // --

    Button button_closeBigAd;
    /**
     * The wait dialog shown by the history button. It is dismissed when this window loses focus,
     * when state is saved, and just before a search starts. Only the search path also sets the
     * field back to null.
     */
    WaitDialog dialog = null;
    /**
     * Holds the rubric caption taken just before a class selection, or the empty string at start.
     * When the caption after a rubric change differs from it, branch-specific criteria and tick
     * arrays are reset. Because it starts empty, the first preselected class on launch counts as a
     * change whenever its caption is non-empty.
     */
    private String category_before = "";
    
    private View layoutBase;
    /**
     * Hidden in onReadyForInitialization and in initializeAsynchronously. It is made visible by
     * the branch of updateCriteriaFields that matches the rubric caption, so a set-up that fails
     * before a match leaves the whole form hidden.
     */
    private ScrollView searchScrollView;

    // Criteria buttons
    private Button buttonCriteriaRubric;
    /**
     * Main criteria buttons. Their captions are rewritten from SearchCriteriaFormatter near the
     * end of each updateCriteriaFields pass that does not throw earlier, and each click opens the
     * matching selector.
     */
    private Button buttonCriteriaMakeModel;
    private Button buttonCriteriaPrice;
    private Button buttonCriteriaYear;
    private Button buttonCriteriaLocation;
    
    
    // Search button 
    private Button buttonDoSearch;

    // Extra criteria (main)
    private Button buttonExtraMainCriteria1;
    /**
     * Extra main row 1 becomes the subclass/type selector in branches 3 to 7 and is hidden in
     * branches 0 to 2. Row 2 and its label and image are hidden in initializeUi.
     */
    private Button buttonExtraMainCriteria2;
    private TextView textViewExtraMainCriteria1;
    private TextView textViewExtraMainCriteria2;
    private ImageView imageViewExtraMainCriteria1;
    private ImageView imageViewExtraMainCriteria2;
    
    // Extra criteria (under main - Env1 )
    private ViewGroup extraFilters;
    /**
     * Both filter groups are looked up in initializeUi, and each matching branch of
     * updateCriteriaFields sets them to visible.
     */
    private ViewGroup extraFilters_Env1;

    // Sub-criteria buttons
    private Button buttonSubCriteria1;
    /**
     * Sub-criterion rows 1 to 5 and 7 are slots rather than fixed fields. updateCriteriaFields
     * gives each slot a title, caption and click handler that depend on the branch. For example,
     * slot 3 is kyzov in branch 0, seats in branch 1 and tonnage in branch 2.
     */
    private Button buttonSubCriteria2;
    private Button buttonSubCriteria3;
    private Button buttonSubCriteria4;
    private Button buttonSubCriteria5;
    private Button buttonSubCriteria7;
    /**
     * Opens the single-choice period dialog. Its caption is set from mSubCriteria3 at the end of
     * updateCriteriaFields and again, directly, when an item is chosen in that dialog.
     */
    private Button buttonCriteriaPeriod;
    
    /**
     * Slot titles. Their text is replaced per branch from string resources, so a slot title shows
     * what the slot currently edits.
     */
    private TextView textViewSubCriteria1;
    private TextView textViewSubCriteria2;
    private TextView textViewSubCriteria3;
    private TextView textViewSubCriteria4;
    private TextView textViewSubCriteria5;
    private TextView textViewSubCriteria7;
    
    /**
     * Marker images next to each slot. Their visibility is switched together with the matching
     * title and button, so a slot is shown or hidden as one row.
     */
    private ImageView imageViewSubCriteria1;
    private ImageView imageViewSubCriteria2;
    private ImageView imageViewSubCriteria3;
    private ImageView imageViewSubCriteria4;
    private ImageView imageViewSubCriteria5;
    private ImageView imageViewSubCriteria7;
    

    // Checked sub-criteria
    private CheckedTextView checkedCriteriaNewOnly;
    /**
     * With-photo checkbox. Its handler is fixed in initializeUi, and its checked state is
     * re-synced from criteria by each branch of updateCriteriaFields.
     */
    private CheckedTextView checkedCriteriaWithPhoto;
    private ImageView imageViewMainCriteriaNew;
    /**
     * Summary checkboxes for the two feature dialogs. Each is checked when any tick in the
     * matching buffer array is set, and its click handler, rebound per branch, opens the dialog
     * variant for that branch.
     */
    private CheckedTextView checkedSubCriteria1;
    private CheckedTextView checkedSubCriteria2;

    // Main buttons
    private ImageView imageViewClear;
    /**
     * The clear and history icons are looked up only in SEARCH mode. In FILTER mode these fields
     * stay null.
     */
    private ImageView imageViewHistory;
    
    // History objects    
    SearchCriteriaHistoryRecordCollectionStorage searchCriteriaHistoryRecordCollectionStorage;
    /**
     * Set by addHistoryRecord. writeSearchCriteriaHistoryRecordCollection writes through the
     * storage field that addHistoryRecord creates, so it relies on addHistoryRecord having run
     * first.
     */
    SearchCriteriaHistoryRecordCollection searchCriteriaHistoryRecordCollection;

    // Identification constants
    // Checked sub-criteria
    private final int IDD_SUBCRITERIA_CHECKED_1 = 8;
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog. Each button of these
     * dialogs calls removeDialog with its id, so the next showDialog builds a fresh dialog and
     * reloads its ticks from criteria.
     */
    private final int IDD_SUBCRITERIA_CHECKED_2 = 9;
    private final int IDD_SUBCRITERIA_CHECKED_3 = 10;
    private final int IDD_SUBCRITERIA_CHECKED_1_2 = 11;
    private final int IDD_SUBCRITERIA_CHECKED_2_2 = 12;
    private final int IDD_SUBCRITERIA_CHECKED_EKO = 13;

    // Data
    final CharSequence[] mRastamojennieVersions = { "растаможен", "не растаможен" };
    final CharSequence[] mDTPVersions = { "после ДТП", "не после ДТП" };
    final CharSequence[] mCreditVersions = { "кредитный", "не кредитный" };
    final CharSequence[] mObmenVersions = { "обмен", "не обмен" };
    final CharSequence[] mAkciyaVersions = { "акционные", "не акционные" };
    final CharSequence[] mArendaVersions = { "аренда", "не аренда" };
    final CharSequence[] mUkraineVersions = { "эксплуатир. в Украине", "не эксплуатир. в Украине" };
    /**
     * Labels for the Euro dialog. Index i maps to criteria flag Eko(i+1), so index 0 is Eko1 and
     * index 4 is Eko5.
     */
    final CharSequence[] mSubCriteriaEko = { "Euro I", "Euro II", "Euro III", "Euro IV", "Euro V" };
    /**
     * Tick buffer for the Euro dialog, written directly by its multi-choice listener.
     * getEkoBtnString copies it into criteria, and loadEkoCheckedItems copies criteria back into
     * it.
     */
    final boolean[] mSubCriteriaEko_CheckedItems = new boolean[5];

    // Sub-criteria
    final CharSequence[] mSubCriteria3 = { "Не ограничен", "1 час", "3 часа", "12 часов", "Сутки", "3 суток", "Неделя", "2 недели", "Месяц" };
    /**
     * The selected index into mSubCriteria3, with -1 meaning nothing chosen. It is reloaded from
     * criteria.isPeriod() when the period dialog opens and on restore. It is reset to -1 when the
     * rubric changes or the criteria are cleared.
     */
    int mSubCriteria3_CheckedItem = -1;
    int mSubCriteriaMileage_CheckedItem = -1;
    int mSubCriteria3_CheckedItem_tmp = -1;
        
    /**
     * Labels for dialog IDD_SUBCRITERIA_CHECKED_1, in the order its switch maps them: 0 DTP, 1
     * Credit, 2 NeUkraine, 3 Nerastamojennie, 4 Obmen, 5 Akciya, 6 Arenda.
     */
    final CharSequence[] mSubCriteria1 = { "после ДТП", "кредитный", "не эксплуатировался в Украине",
            "не растаможен", "обмен", "акционные", "аренда" };

    /**
     * Shared by the seven-item and the eight-item feature dialogs, hence length 8. The seven-item
     * dialog's switch reads and writes indexes 0 to 6, while the eight-item dialog uses 0 to 7
     * with each flag shifted up by one.
     */
    final boolean[] mSubCriteria1_CheckedItems = new boolean[8];
    
    /**
     * Labels for IDD_SUBCRITERIA_CHECKED_1_2. Index 0 maps to the NewOnly flag, and indexes 1 to 7
     * map to the same flags as indexes 0 to 6 of mSubCriteria1.
     */
    final CharSequence[] mSubCriteria1_2 = { "предложения автосалонов", "после ДТП", "кредитный", "не эксплуатировался в Украине",
            "не растаможен", "обмен", "акционные", "аренда" };
    
    /**
     * Labels for IDD_SUBCRITERIA_CHECKED_2, mapped by index to the NeDTP, NeCredit, Rastamojennie,
     * NeNew and NeArenda flags.
     */
    final CharSequence[] mSubCriteria2 = { "после ДТП", "кредитный", "не растаможен",
            "предложения автосалонов", "аренда" };
    /**
     * Four-entry list for IDD_SUBCRITERIA_CHECKED_2_2, mapped to NeDTP, NeCredit, Rastamojennie
     * and NeArenda. Unlike mSubCriteria2 it has no NeNew entry.
     */
    final CharSequence[] mSubCriteria2_2 = { "после ДТП", "кредитный", "не растаможен",
            "аренда" };
    /**
     * Tick buffer shared by both second-group dialogs. Length 5 fits the longer list; the
     * four-entry dialog loads and writes indexes 0 to 3.
     */
    final boolean[] mSubCriteria2_CheckedItems = new boolean[5];

    /**
     * Make/model count exchanged with the make selector. It is reset to 0 before each launch and
     * sent as the counter extra, and the returned value decides how many make/model pairs are
     * copied into criteria.
     */
    private int iMakesModelCounter;

    Long mTestSwitchCLickCounter = 0L;

    // ---------------------------------------------------------------------------------------------------
    //
    // Activity logic
    //
    // ---------------------------------------------------------------------------------------------------

    // Search criteria:
    private SearchCriteria criteria;
    /**
     * Rubric captions in branch order, rebuilt in initializeUi. A caption's position in this list
     * is the branch number passed to setBrunch, and it is the key updateCriteriaFields matches on.
     */
    private ArrayList<String> category = null;
    // Additional criteria buffers
    private SelectableMoneyRange moneyRange;
    /**
     * Buffers holding the last range each range selector returned. Each value is also pushed into
     * criteria, and searches and redraws read criteria rather than these fields.
     */
    private SelectableYearRange yearRange;
    private SelectableLengthRange lengthRange;
    private SelectableSeatsRange seatsRange;
    private SelectableTonnageRange tonnageRange;
    private SelectableCapacityRange capacityRange;
    private SelectableCapacityRange powerRange;
    private SelectableMileageRange mileageRange;
    private SelectableMileageRange mileageRange_Moto;
    private SelectableEngineCapacity2Range engineCapacity2Range;
    private SelectableEngineCapacityRange engineCapacityRange;
    // Startup procedure variables
    private StartedAs startedAs = StartedAs.SEARCH;
    /**
     * Two loaders raced by initializeAsynchronously. initializationStatus goes from 0 to 1 when
     * the first onPostExecute runs, and the other loader then sees 1 and does nothing.
     */
    private AsyncTask<Object, Object, Object> initializationTask;
    private AsyncTask<Object, Object, Object> initializationTask2;
    private Integer initializationStatus = 0;

    @Override
    protected void onDestroy() {
        MyLog.v("SearchActivity: ", " onDestroy()");
        super.onDestroy();
    }	
    
    /**
     * In FILTER mode a sibling termination broadcast closes this screen. In SEARCH mode the
     * broadcast is ignored and the search form stays open.
     */
    @Override
    protected void onSiblingTerminationBroadcast() {
        if (startedAs != StartedAs.SEARCH) {
            finish();
        }
    }

    /**
     * Restores the normal look of the search button after a search was started. The flag guard
     * turns repeated calls, one on each onResume, into no-ops when the button was not changed.
     */
    private void resetButtonDoSearch(){
	    if (mBtnDoSearchChanged){
        	buttonDoSearch.setBackgroundResource(R.drawable.button_primary);
	        buttonDoSearch.setText(R.string.activity_searchButtonDoSearch);
	        mBtnDoSearchChanged = false;
	    }    	
	}
    
    /**
     * Wires the bottom navigation bar. The search entry is highlighted and does nothing, since
     * this is the search screen. The favorites and filter-management entries each start their
     * activity and finish this one.
     */
    public void setupNavigatorBar() {
        Button buttonNavigateSearch = (Button) findViewById(R.id.activity_searchButtonNavigateSearch);
        buttonNavigateSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        buttonNavigateSearch.setBackgroundResource(R.drawable.btn_navigator_selected);

        Button buttonNavigateFavorites = (Button) findViewById(R.id.activity_searchButtonNavigateFavorites);
        buttonNavigateFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, FavoritesActivity.class);
                startActivity(intent);

                // Finishing right after startActivity replaces this screen with the favorites
                // screen instead of leaving it underneath on the back stack.
                SearchActivity.this.finish();
            }
        });

        Button buttonNavigateFilters = (Button) findViewById(R.id.activity_searchButtonNavigateFilters);
        buttonNavigateFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, FilterManagementActivity.class);
                startActivity(intent);

                // Same replacement for the filter-management screen: the new activity starts and
                // this one closes.
                SearchActivity.this.finish();
            }
        });
    }

    /**
     * Sends an app-view hit each time the screen becomes visible. The screen name comes from the
     * &cd value currently set on the shared tracker.
     */
    @Override
    public void onStart() {
        super.onStart();

        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

    /**
     * Sets analytics and navigation state only; the layout is built later, in
     * onReadyForInitialization, when ActivityBase calls it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
        
        // Statica is pointed back at ads, not at the avtonavigator. Otherwise onResume, which
        // finishes the screen when mGoToAvtonavigator is set, would close a freshly created search
        // screen.
        Statica.mGoToAvtonavigator = false;
        Statica.mGoToAds = true;

        MyLog.v("SearchActivity", "onCreate");


        // The static alreadyStarted flag is set here and not cleared anywhere in this class, so
        // the block below runs once per process rather than once per screen instance.
        if (!alreadyStarted) {
            alreadyStarted = true;

            initializationStatus = 0;
        
    	    if( GlobalParameters.EPOM_BIG_ON ){    		

    		    // When EPOM_BIG_ON is set, the display size and density are read into the fields
    		    // and logged.
    		    Display display = getDisplay();

    		    display_width = display.getWidth();
    		    display_height = display.getHeight();

    		    MyLog.v("Test", "width = " + display_width + ", height = "
    				    + display_height);

    		    DisplayMetrics metrics = new DisplayMetrics();
    		    display.getMetrics(metrics);
    		    dens = getResources().getDisplayMetrics().density;    		
    		    float h = metrics.heightPixels;
    		    float w = metrics.widthPixels;
    		    MyLog.v("Test", "h = " + h + ", w = " + w);
    		    MyLog.v("Test", "density = " + dens);

    		    float width_orig = display_width / dens;  
    		    float height_orig = display_height / dens;
    	    }


            // Check Internet speed mode 
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The pictures download preference is stored as a string. A missing preference reads
            // as 1. The values 1, 2 and 3 set mInetSpeed to the same number, and any other value
            // leaves GlobalParameters.mInetSpeed as it was. Example: a stored 2 gives mInetSpeed
            // 2, while a stored 4 matches no branch.
            String key = "pictures_download_list_preference";
            String defValue = "1";
            String inetSpeed = sharedPref.getString(key, defValue);        
            if( inetSpeed.equals("1") ){GlobalParameters.mInetSpeed = 1;}
            else if ( inetSpeed.equals("2") ){GlobalParameters.mInetSpeed = 2;}
            else if ( inetSpeed.equals("3") ){GlobalParameters.mInetSpeed = 3;}        
            MyLog.v("SearchActivity", " ---  mInetSpeed = " + GlobalParameters.mInetSpeed);
    
    
            // ------------------------------------------------
            // Report connection speed
            // ------------------------------------------------        
		    try{
			
			    // The speed code becomes an analytics label below: 0 is Disconnected, 1 is High
			    // and 2 is Low. Any other code sends an empty label.
			    int ret = perfInetSpeed();

			    // When no version number is set yet, it is taken from the version_saved int in the
			    // apprater preferences, with 0 as the default. String.valueOf then gives a
			    // non-null string such as 0.
			    if ( GlobalParameters.mVersionNumber==null) {

		          	SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		        	int currHash = prefs.getInt("version_saved", 0);     
		    	
		        	GlobalParameters.mVersionNumber = String.valueOf(currHash);
			    }
			    String content = "";
			    switch(ret){
				    case 0: {content = "Disconnected"; break;}
				    case 1: {content = "High"; break;}
				    case 2: {content = "Low"; break;}
				    default: break;
			    }
				
	            // Event category InetSpeed, action set to the version number, label set to the
	            // speed text, value 0. The ? suffix is appended for a null version; the block
	            // above has already set the version by this point.
	            MyApp.getGaTracker().send(MapBuilder.createEvent("InetSpeed", GlobalParameters.mVersionNumber+(GlobalParameters.mVersionNumber==null?"?":"") , content, 0L).build());
	        
		    } catch (Exception e1) {}
        }
	}

    /**
     * Opens SearchActivityNewFeatures_ either embedded or as a normal activity. With bMultiLayout
     * set, the shared LocalActivityManager starts it under the id announcement, and its decor view
     * is added to ApplicationLayout.frameLayout1_2.
     */
    private void showAnnouncement() {
        Intent intent = new Intent(SearchActivity.this, SearchActivityNewFeatures_.class);
        if (GlobalParameters.bMultiLayout) {
            View view1 = ApplicationLayout.localActivityManager.startActivity("announcement", intent).getDecorView();
            ApplicationLayout.frameLayout1_2.addView(view1);
        } else {
            SearchActivity.this.startActivity(intent);
        }
    }

    /**
     * Builds the screen once ActivityBase allows it. The EPOM make and rubric targeting values are
     * cleared first, so values from an earlier search do not carry over. The layout is then chosen
     * by mode.
     */
    @Override
    protected void onReadyForInitialization() {

        MyLog.v("Test", "onReadyForInitialization() 1");
        GlobalParameters.EPOM_MAKE = "";
        GlobalParameters.EPOM_RUBRIC = "";
        
        // Only a true startedAsFilter extra switches to FILTER; a missing extra reads as false.
        if (getIntent().getBooleanExtra("startedAsFilter", false)) {
            startedAs = StartedAs.FILTER;
        }

        switch (startedAs) {
            case SEARCH:
            	// SEARCH mode gets activity_search_no_epom whether or not EPOM_BIG_ON is set.
            	if( GlobalParameters.EPOM_BIG_ON ){            	
            		setContentView(R.layout.activity_search_no_epom);                            		
                    
            	}else{            		
            		setContentView(R.layout.activity_search_no_epom);                        	
            	}
            	
                break;

            case FILTER:
                // FILTER mode uses its own layout. initializeUi looks up the shared criteria views
                // in it without a mode check, so a missing view throws, and the catch below then
                // leaves the form hidden.
                setContentView(R.layout.activity_filter);
                break;

            default:
                break;
        }

    	if( startedAs != StartedAs.FILTER )
    	{
			if( GlobalParameters.EPOM_BIG_ON )
			{
		    	int tms = GlobalParameters.EPOM_BIG_TIMES;
			}
    	}
    	
        // The form stays invisible until updateCriteriaFields matches a rubric, so a half-built
        // form is not shown.
        searchScrollView = (ScrollView) findViewById(R.id.activity_searchScrollView1);
        searchScrollView.setVisibility(View.INVISIBLE);
        // A blank criteria object. The rubric and ranges are filled in by later steps, such as the
        // preselected class below or the selectors.
        criteria = new SearchCriteria();        

        try {
            // initializeUi binds the view fields and builds the category list that
            // updateCriteriaFields reads, so it has to run first.
            initializeUi();
            updateCriteriaFields();

            
            // A class preselected by the caller. Any non-null class_preselected extra triggers
            // this path, and the class parcel itself travels in the class extra.
            String class_preselected = getIntent().getStringExtra("class_preselected");
            
            if (class_preselected!=null) {
            	MyLog.v(getClass().getName(), "---- class_preselected = "+class_preselected);

                if (StartupFragment.getFragment()!=null) {
                	MyLog.v(getClass().getName(), "---- StartupFragment.removeSelection()");

                	// Clears the selection shown in the startup fragment, when that fragment
                	// exists.
                	StartupFragment.removeSelection();
                }            	
            	
	            // A missing class extra is only logged; setRubric below still receives the null
	            // value.
	            ClassifierRecordSurrogate classSurrogate = getIntent().getParcelableExtra("class");

                if (classSurrogate==null) {
	            	MyLog.v(getClass().getName(), "---- classSurrogate == null");
                    
                }
                	
                // Replaces the criteria created above. Listeners read the field each time rather
                // than capturing an instance, so they follow the new object.
                criteria = new SearchCriteria();
	            criteria.setRubric(classSurrogate);
		            
		            // Rubric caption for the chosen class. It is compared with category_before,
		            // which is still empty unless a class selection ran earlier, so any non-empty
		            // caption counts as a change here.
		            String category_now = SearchCriteriaFormatter.getRubricText(getApplicationContext(), criteria);

		            if( !category_before.equals(category_now) ){

		            	// Clears the criteria tied to the previous branch, together with the two
		            	// feature tick arrays and the period index. This keeps dialogs opened
		            	// later from showing ticks that belonged to another branch.
		            	criteria.reset_OnChangeBrunch();
		            	
		            	for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
		            		mSubCriteria1_CheckedItems[i] = false;
		            	}
		            	for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
		            		mSubCriteria2_CheckedItems[i] = false;
		            	}            	     	        
		            	mSubCriteria3_CheckedItem = -1;

		            	
		            	// Both arrays were just cleared, so checkIfHasTrue returns false and both
		            	// summary checkboxes end up unchecked.
		            	checkedSubCriteria1.setChecked(checkIfHasTrue(mSubCriteria1_CheckedItems));
		            	checkedSubCriteria2.setChecked(checkIfHasTrue(mSubCriteria2_CheckedItems));
		            	
		            }
		            
                    MyLog.v(getClass().getName(), "---- category_now="+category_now);
                    MyLog.v(getClass().getName(), "---- category.indexOf(category_now="+category.indexOf(category_now));
		            // The branch is the caption's position in category, and a caption not in the
		            // list gives -1. Example: a caption equal to category.get(3) sets branch 3.
		            criteria.setBrunch(category.indexOf(category_now));

		            // Redraws with the new rubric so the rows for its branch appear.
		            updateCriteriaFields();	
		            
            }

        } catch (Exception notInitialized) {
            // A failure anywhere in set-up is printed and swallowed. The scroll view may then stay
            // invisible.
            notInitialized.printStackTrace();
        }
    }
    
    /**
     * Loads the default rubric in the background while a second task tries the alternative source.
     * The first task's onPreExecute starts the second task. Whichever onPostExecute first finds
     * initializationStatus at 0 or below builds the UI and applies any preselected class.
     */
    private void initializeAsynchronously() {

        // Hides the form and starts from fresh criteria and status 0, so a previous run's state
        // cannot decide the race.
        searchScrollView = (ScrollView) findViewById(R.id.activity_searchScrollView1);
        searchScrollView.setVisibility(View.INVISIBLE);
        criteria = new SearchCriteria();
        initializationStatus = 0;

        initializationTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
            	// Starts the alternative loader from onPreExecute, on the main thread, before this
            	// task's background step is queued.
            	initializeAsynchronously_alternatively();
            }

            @Override
            protected Object doInBackground(Object... params) {
            	
                // Background step: loads the default classifier and stores it as the rubric. A
                // failure goes to handleConnectionOrCacheProblem.
                initializeCriteria();
                
                return null;
            }

            @Override
            protected void onCancelled() {
                // A cancelled task drops its own reference.
                initializationTask = null;
            }

            @Override
            protected void onPostExecute(Object result) {

            	// Both onPostExecute callbacks run on the main thread, so this check-and-set
            	// cannot interleave with the other task's. The second task to arrive finds status
            	// 1 and skips everything.
            	if ( initializationStatus <= 0 ){
                	
            		initializationStatus = 1;
            		// Cancelling the alternative loader keeps its onPostExecute from being
            		// delivered after this one.
            		if (initializationTask2 != null) {
            			initializationTask2.cancel(true);
            		}
                	MyLog.v(getClass().getName(), "---- initializeAsynchronously done");

            		try {
            			// Builds the UI only now, after the rubric is loaded, so the first redraw
            			// already matches the loaded rubric.
            			initializeUi();
            			updateCriteriaFields();	
            		} catch (Exception notInitialized) {
		            	notInitialized.printStackTrace();
		            }            
		            initializationTask = null;
		            
		            // The same preselected-class handling as in onReadyForInitialization. It is
		            // applied after the background rubric, so the caller's class overrides the
		            // loaded default.
		            String class_preselected = getIntent().getStringExtra("class_preselected");
		            
		            if (class_preselected!=null) {
		            	MyLog.v(getClass().getName(), "---- class_preselected = "+class_preselected);

		                if (StartupFragment.getFragment()!=null) {
		                	MyLog.v(getClass().getName(), "---- StartupFragment.removeSelection()");

		                	StartupFragment.removeSelection();
		                }            	
		            	
			            ClassifierRecordSurrogate classSurrogate = getIntent().getParcelableExtra("class");

                        
			            criteria.setRubric(classSurrogate);
			            
			            String category_now = SearchCriteriaFormatter.getRubricText(getApplicationContext(), criteria);

			            // A changed caption resets branch criteria, the feature tick arrays and
			            // the period index before the new branch is set.
			            if( !category_before.equals(category_now) ){

			            	criteria.reset_OnChangeBrunch();
			            	
			            	for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
			            		mSubCriteria1_CheckedItems[i] = false;
			            	}
			            	for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
			            		mSubCriteria2_CheckedItems[i] = false;
			            	}            	     	        
			            	mSubCriteria3_CheckedItem = -1;

			            	
			            	checkedSubCriteria1.setChecked(checkIfHasTrue(mSubCriteria1_CheckedItems));
			            	checkedSubCriteria2.setChecked(checkIfHasTrue(mSubCriteria2_CheckedItems));
			            	
			            }
			            
			            // Branch number from the caption's position in category, or -1 when the
			            // caption is not listed.
			            criteria.setBrunch(category.indexOf(category_now));

			            updateCriteriaFields();	
		            }            
            	}
            }
        };
        initializationTask.execute();
        
    }

    /**
     * Second loader: fetches the rubric from ClassesModel's first alternative source. Its
     * onPostExecute repeats the first task's winner logic but does not cancel the first task; that
     * task's later onPostExecute finds status 1 and returns.
     */
    private void initializeAsynchronously_alternatively() {        

        initializationTask2 = new AsyncTask<Object, Object, Object>() {
        @Override
        protected void onPreExecute() {
        	
        }
        @Override
        protected Object doInBackground(Object... params) {
        	// Background step, using getAlternative_1 through initializeCriteria_inet.
        	initializeCriteria_inet();
            
            return null;
        }

        @Override
        protected void onCancelled() {
            initializationTask2 = null;
        }

        @Override
        protected void onPostExecute(Object result) {

        	// The same status gate as the first loader, so whichever loader finishes first builds
        	// the form.
        	if ( initializationStatus <= 0 ) {
            	
        		initializationStatus = 1;
	        	MyLog.v(getClass().getName(), "---- initializeAsynchronously_alternatively() done");
	
	        	
        		try {
        			initializeUi();
        			updateCriteriaFields();	
        		} catch (Exception notInitialized) {
	            	notInitialized.printStackTrace();
	            }            
	            initializationTask = null;
	            
	            String class_preselected = getIntent().getStringExtra("class_preselected");
	            
	            if (class_preselected!=null) {
	            	MyLog.v(getClass().getName(), "---- class_preselected = "+class_preselected);

	                if (StartupFragment.getFragment()!=null) {
	                	MyLog.v(getClass().getName(), "---- StartupFragment.removeSelection()");

	                	StartupFragment.removeSelection();
	                }            	
	            	
		            ClassifierRecordSurrogate classSurrogate = getIntent().getParcelableExtra("class");
		            criteria.setRubric(classSurrogate);
		            
		            String category_now = SearchCriteriaFormatter.getRubricText(getApplicationContext(), criteria);

		            if( !category_before.equals(category_now) ){

		            	criteria.reset_OnChangeBrunch();
		            	
		            	for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
		            		mSubCriteria1_CheckedItems[i] = false;
		            	}
		            	for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
		            		mSubCriteria2_CheckedItems[i] = false;
		            	}            	     	        
		            	mSubCriteria3_CheckedItem = -1;

		            	
		            	checkedSubCriteria1.setChecked(checkIfHasTrue(mSubCriteria1_CheckedItems));
		            	checkedSubCriteria2.setChecked(checkIfHasTrue(mSubCriteria2_CheckedItems));
		            	
		            }
		            
		            criteria.setBrunch(category.indexOf(category_now));

		            updateCriteriaFields();	
	            }            
        	}
        }
    };
    initializationTask2.execute();    
}    

    /**
     * Looks up the view fields, builds the category list and installs the fixed listeners. It
     * hides the branch-specific rows so updateCriteriaFields can reveal the right ones. It needs
     * setContentView to have run. The asynchronous loaders call it again, which rebuilds the list
     * and re-registers the listeners on the same views.
     */
    protected void initializeUi() {
        // Extra criteria
        extraFilters = (ViewGroup)findViewById(R.id.tableLayout2);
        extraFilters_Env1 = (ViewGroup)findViewById(R.id.LinearLayout_Subfilters_1);
        
        Resources res = getApplicationContext().getResources();

        // The old list is cleared and dropped before a new one is built, so repeated calls do not
        // grow the list.
        if ( category != null ){
        	category.clear();
        	category = null;
        }
        // Rubric names; the index in this list is the rubric branch
        category = new ArrayList<String>();        
        // Position 0 is the default rubric caption. updateCriteriaFields compares against it, and
        // startMakeAndModelSelection uses it to choose its selector.
        category.add(res.getString(R.string.activity_class_selectionDefault));
        category.add(res.getString(R.string.activity_class_selection_1));
        category.add(res.getString(R.string.activity_class_selection_2));
        category.add(res.getString(R.string.activity_class_selection_3));
        category.add(res.getString(R.string.activity_class_selection_4));
        category.add(res.getString(R.string.activity_class_selection_5));
        category.add(res.getString(R.string.activity_class_selection_6));
        category.add(res.getString(R.string.activity_class_selection_7));
        
        // Main buttons:
        // Search button
        buttonDoSearch = (Button) findViewById(R.id.activity_searchButtonDoSearch);
        // Primary button. In SEARCH mode it logs and, after a short delay, records history and
        // starts the search. In FILTER mode it logs and opens the subscription name editor.
        buttonDoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Context cont = SearchActivity.this.getApplicationContext();
            	// Analytics label: the rubric caption and the make/model caption joined by a
            	// space, with every occurrence of the substring " Все" removed. Example: captions
            	// X and Все give "X Все", which becomes "X".
            	String x = ( SearchCriteriaFormatter.getRubricText( cont ,criteria)+" "+SearchCriteriaFormatter.getMakeModelText( cont , criteria)).replace(" Все", "");
            	
            	// A shared action counter, incremented on each press in either mode and sent as
            	// the event value.
            	GlobalParameters.mActionsCounter++;

                // The same version fallback as in onCreate: the version_saved preference,
                // defaulting to 0.
                if ( GlobalParameters.mVersionNumber==null ) {
                	
			      	SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
			    	int currHash = prefs.getInt("version_saved", 0);

			    	GlobalParameters.mVersionNumber = String.valueOf(currHash);

                }
                
                
            	switch (startedAs) {
                case SEARCH:
                	
                	// The flag blocks a second search while the button shows its in-progress
                	// state. resetButtonDoSearch clears it on resume.
                	if ( mBtnDoSearchChanged == false ){
                		
                		// Count of "Search" clicks in the current version
                		MyApp.getGaTracker().send(MapBuilder.createEvent("Search",GlobalParameters.mVersionNumber+(GlobalParameters.mVersionNumber==null?"?":""), x , (long) GlobalParameters.mActionsCounter).build());                        	
                		MyLog.v("SearchActivity: ", " ------ "+GlobalParameters.mVersionNumber+(GlobalParameters.mVersionNumber==null?"?":""));
                		
                        // Dismisses and nulls the wait dialog left by the history screen before
                        // navigating away.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                		
                		((Button)v).setBackgroundResource(R.drawable.button_primary_normal_bw);
                		((Button)v).setText("... выполняется ...");
                		// Marks the in-progress state so resetButtonDoSearch knows to restore the
                		// button later.
                		mBtnDoSearchChanged= true;
                		
                		v.refreshDrawableState();
                	
        		        // A one-shot Timer fires after 100 ms on its own thread. It then posts the
        		        // work to the main thread through this Handler, which was created on the
        		        // main thread in this click handler. The delay lets the in-progress look
        		        // be drawn before the history I/O and the next activity start.
        		        final Timer timer_changing_1 = new Timer(); 
        		        final Handler handler = new Handler();

        		        timer_changing_1.schedule(new TimerTask() {
        		            @Override
        		            public void run() {    
        		                // Cancelling inside run ends the timer's thread after its single
        		                // task.
        		                timer_changing_1.cancel();
        		                handler.post(new Runnable() { 
	        		                public void run() { 
	        		                	try {

	    	                        		// History is written before the search starts. Any
	    	                        		// exception from either call is swallowed, and the
	    	                        		// button keeps its in-progress look until the next
	    	                        		// onResume.
	    	                        		addHistoryRecord();
	    	                        		startDoSearch();

	    	                            } catch (Exception e) {
	    	                            	
	    	                            }	        		                	
        		                }	});}}, 100);
	                		        		
                	}
                    break;
                    
                case FILTER:             	
                	// FILTER mode has no in-progress guard. Each press logs Subscription_add and
                	// opens the name editor.
                	MyApp.getGaTracker().send(MapBuilder.createEvent("Subscription_add",GlobalParameters.mVersionNumber+(GlobalParameters.mVersionNumber==null?"?":""), x, (long) GlobalParameters.mActionsCounter).build());                        	
                    addSubscriptionFilter();
                    
                    break;

                default:
                    break;
                }
            }
        });

        // Main criteria:
        // Class/Subclass/Brand Button
        buttonCriteriaRubric = (Button) findViewById(R.id.activity_searchCriteriaButtonClass);
        buttonCriteriaRubric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current rubric caption so that a change of class can be detected when
                // the result comes back.
                startClassSelection(v, SearchCriteriaFormatter.getRubricText(getApplicationContext(), criteria));
            }
        });

        // Make/Model Button
        buttonCriteriaMakeModel = (Button) findViewById(R.id.activity_searchCriteriaButtonMakeModel);
        buttonCriteriaMakeModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make/model is opened with the view that was clicked, which the
                // SubactivityCallback receives along with the activity.
                startMakeAndModelSelection(v);
            }
        });

        // Price Range button
        buttonCriteriaPrice = (Button) findViewById(R.id.activity_searchCriteriaButtonPrice);
        buttonCriteriaPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMoneyRangeSelection(v);
            }
        });

        // Year Range button
        buttonCriteriaYear = (Button) findViewById(R.id.activity_searchCriteriaButtonYear);
        buttonCriteriaYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startYearRangeSelection(v);
            }
        });

        // Location button
        buttonCriteriaLocation = (Button) findViewById(R.id.activity_searchCriteriaButtonLocation);
        buttonCriteriaLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegionSelection(v);
            }
        });

        // "Extra" criteria buttons
        buttonExtraMainCriteria1 = (Button)findViewById(R.id.activity_searchCriteriaButtonExtraMainCriteria1);
        // The extra main rows start hidden; updateCriteriaFields shows row 1 for branches 3 to 7.
        buttonExtraMainCriteria1.setVisibility(View.GONE);
        
        buttonExtraMainCriteria2 = (Button)findViewById(R.id.activity_searchCriteriaButtonExtraMainCriteria2);
        buttonExtraMainCriteria2.setVisibility(View.GONE);

        // "Extra" criteria TextView
        textViewExtraMainCriteria1 = (TextView)findViewById(R.id.TextViewExtraMainCriteria1);
        textViewExtraMainCriteria1.setVisibility(View.GONE);

        textViewExtraMainCriteria2 = (TextView)findViewById(R.id.TextViewExtraMainCriteria2);
        textViewExtraMainCriteria2.setVisibility(View.GONE);

        // Extra criteria (additional for main filters)
        imageViewExtraMainCriteria1 = (ImageView)findViewById(R.id.imageViewExtraMainCriteria1);
        imageViewExtraMainCriteria1.setVisibility(View.GONE);

        imageViewExtraMainCriteria2 = (ImageView)findViewById(R.id.imageViewExtraMainCriteria2);
        imageViewExtraMainCriteria2.setVisibility(View.GONE);
        
        
        // Subcriteria :
        // buttons  
        buttonSubCriteria1 = (Button)findViewById(R.id.activity_searchSubCriteria1Button);
        // All sub-criterion slots start hidden. The branch chosen in updateCriteriaFields then
        // sets the visibility of each slot explicitly.
        buttonSubCriteria1.setVisibility(View.GONE);
        buttonSubCriteria2 = (Button)findViewById(R.id.activity_searchSubCriteria2Button);
        buttonSubCriteria2.setVisibility(View.GONE);
        buttonSubCriteria3 = (Button)findViewById(R.id.activity_searchSubCriteria3Button);
        buttonSubCriteria3.setVisibility(View.GONE);
        buttonSubCriteria4 = (Button)findViewById(R.id.activity_searchSubCriteria4Button);
        buttonSubCriteria4.setVisibility(View.GONE);
        buttonSubCriteria5 = (Button)findViewById(R.id.activity_searchSubCriteria5Button);
        buttonSubCriteria5.setVisibility(View.GONE);
        buttonSubCriteria7 = (Button)findViewById(R.id.activity_searchSubCriteria7Button);
        buttonSubCriteria7.setVisibility(View.GONE);

        // Text views (descriptors of sub criterias)
        textViewSubCriteria1 = (TextView)findViewById(R.id.textView_searchSubCriteria1);
        textViewSubCriteria1.setVisibility(View.GONE);
        textViewSubCriteria2 = (TextView)findViewById(R.id.textView_searchSubCriteria2);
        textViewSubCriteria2.setVisibility(View.GONE);
        textViewSubCriteria3 = (TextView)findViewById(R.id.textView_searchSubCriteria3);
        textViewSubCriteria3.setVisibility(View.GONE);
        textViewSubCriteria4 = (TextView)findViewById(R.id.textView_searchSubCriteria4);
        textViewSubCriteria4.setVisibility(View.GONE);
        textViewSubCriteria5 = (TextView)findViewById(R.id.textView_searchSubCriteria5);
        textViewSubCriteria5.setVisibility(View.GONE);
        textViewSubCriteria7 = (TextView)findViewById(R.id.textView_searchSubCriteria7);
        textViewSubCriteria7.setVisibility(View.GONE);

        // Additional signs for sub criteria 
        imageViewSubCriteria1 = (ImageView)findViewById(R.id.imageViewSubCriteria1);
        imageViewSubCriteria1.setVisibility(View.GONE);
        imageViewSubCriteria2 = (ImageView)findViewById(R.id.imageViewSubCriteria2);
        imageViewSubCriteria2.setVisibility(View.GONE);
        imageViewSubCriteria3 = (ImageView)findViewById(R.id.imageViewSubCriteria3);
        imageViewSubCriteria3.setVisibility(View.GONE);
        imageViewSubCriteria4 = (ImageView)findViewById(R.id.imageViewSubCriteria4);
        imageViewSubCriteria4.setVisibility(View.GONE);
        imageViewSubCriteria5 = (ImageView)findViewById(R.id.imageViewSubCriteria5);
        imageViewSubCriteria5.setVisibility(View.GONE);
        imageViewSubCriteria7 = (ImageView)findViewById(R.id.imageViewSubCriteria7);
        imageViewSubCriteria7.setVisibility(View.GONE);

        
        // Special criteria : "Period"
        buttonCriteriaPeriod = (Button) findViewById(R.id.activity_searchSubCriteriaButtonPeriod);
        buttonCriteriaPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the period dialog through onCreateDialog. The screen name then
                // set on the tracker stays for later hits until something sets it again.
                showDialog(IDD_SUBCRITERIA_CHECKED_3);
	    		MyApp.getGaTracker().set("&cd", "Period Selection Screen");
	    		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
            }
        });

        // Checked criteria:
        // New-Only
        checkedCriteriaNewOnly = (CheckedTextView) findViewById(R.id.activity_searchCriteriaCheckedTextNew);
        checkedCriteriaNewOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The criteria flag is the source of truth: it is flipped first, and the checkbox
                // mirrors it. The eight-item feature dialog used in branch 3 writes the same flag.
                boolean newOnly = !criteria.isNewOnly();
                criteria.setNewOnly(newOnly);

                ((CheckedTextView) v).setChecked(newOnly);
            }
        });
        checkedCriteriaNewOnly.setVisibility(View.GONE);
        // Image next to the new-only checkbox
        imageViewMainCriteriaNew = (ImageView)findViewById(R.id.imageViewMainCriteriaNew);
        imageViewMainCriteriaNew.setVisibility(View.GONE);
        
        // Photo available
        checkedCriteriaWithPhoto = (CheckedTextView) findViewById(R.id.activity_searchCriteriaCheckedWithPhoto);
        checkedCriteriaWithPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle pattern for the with-photo flag.
                boolean withPhotoOnly = !criteria.isWithPhotoOnly();
                criteria.setWithPhotoOnly(withPhotoOnly);

                ((CheckedTextView) v).setChecked(withPhotoOnly);
            }
        });
        

        
        // Click handlers for these two checkboxes are bound later, per branch, in
        // updateCriteriaFields.
        checkedSubCriteria1 = (CheckedTextView) findViewById(R.id.activity_searchSubCriteria1CheckedTextNew);
        checkedSubCriteria2 = (CheckedTextView) findViewById(R.id.activity_searchSubCriteria2CheckedTextNew);

        // Additional criteria to be initialized for later use
        moneyRange = new SelectableMoneyRange(
                new SelectableMoney(SelectableValue.Type.LOW, new Money(0L, new Usd())),
                new SelectableMoney(SelectableValue.Type.HIGH, new Money(0L, new Usd())));
        // Default range buffers: price from LOW 0 to HIGH 0 in Usd, and year from LOW 0 to the
        // current year as a concrete value. They are not applied to criteria here; resetCriteria
        // builds the same values and applies them.
        yearRange = new SelectableYearRange(
                new SelectableYear(SelectableValue.Type.LOW, 0),
                new SelectableYear(SelectableValue.Type.CONCRETE_VALUE, CurrentYear.get()));

        // The clear and history controls are wired only in SEARCH mode.
        if (startedAs == StartedAs.SEARCH) {
            // Clear button
            imageViewClear = (ImageView) findViewById(R.id.activity_searchImageViewClear);
            imageViewClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the positive button calls resetCriteria,
                    // and both buttons dismiss the dialog.
                    new AlertDialog.Builder(SearchActivity.this).setTitle(R.string.activity_searchClearCriteriaDialogTitle)
                            .setMessage(R.string.activity_searchClearCriteriaDialogMessage)
                            .setPositiveButton(R.string.activity_searchClearCriteriaDialogYes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    resetCriteria();
                                }
                            }).setNegativeButton(R.string.activity_searchClearCriteriaDialogNo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });

            // History button
            imageViewHistory = (ImageView) findViewById(R.id.activity_searchImageViewHistory);
            // Shows a wait dialog, then opens SearchHistory2Activity with the current criteria.
            // The dialog is dismissed when this window loses focus.
            imageViewHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	MyLog.v("SearchActivity: ", " going to run HistoryActivity/HistroryListActivity");

                    dialog = new WaitDialog(SearchActivity.this);
                    dialog.show(R.string.wait_dialog_message_reading);
                	
                    Intent intent = null;
                    intent = new Intent(SearchActivity.this, SearchHistory2Activity.class);

                    // criteria is sent as a Parcelable extra under search_criteria, the same key
                    // that startDoSearch and the saved instance state use.
                    intent.putExtra("search_criteria", (Parcelable) criteria);
            		GlobalParameters.mActionsCounter++;                       	                    		
                	if ( GlobalParameters.mVersionNumber==null ) {
                      	SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
                    	int currHash = prefs.getInt("version_saved", 0);
                    	GlobalParameters.mVersionNumber = String.valueOf(currHash);                           		                                		
                		
                	}
                	// Event History, with an empty label and the incremented action counter as its
                	// value.
                	MyApp.getGaTracker().send(MapBuilder.createEvent("History",GlobalParameters.mVersionNumber+(GlobalParameters.mVersionNumber==null?"?":""), "", (long) GlobalParameters.mActionsCounter).build());                        	
                    
                    startActivity(intent);
                }
            });

        	mTMParams = new TestModeParams();

            mTMParams.setString1(getApplicationContext().getString(R.string.web_url_root) + getApplicationContext().getString(R.string.web_url_search));
            
            mTMParams.setString2(getApplicationContext().getString(R.string.web_url_partner_key));
        	mTMParams = null;            
        }
        	
		// A failure to build TestModeParams is logged and swallowed, so the rest of initializeUi
		// still runs.
		try {
        	mTMParamsPersist = new TestModeParams();	        	
		} catch (Exception e) {
	
			MyLog.v("SearchActivity: new TestModeParams()", "--- Exception thrown: " + e.getMessage());
        } 

        MyLog.v("SearchActivity", "--- initializeUi runs after TestModeParams load");

        // Title image closes the search screen
	        buttonTestModeSwitch = (ImageView)findViewById(R.id.activity_searchImageViewTitle);
	        // A click on the title image sets Statica back to ads, not to the avtonavigator, and
	        // finishes this screen.
	        buttonTestModeSwitch.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					Statica.mGoToAvtonavigator = false;
					Statica.mGoToAds = true;
					
					SearchActivity.this.finish();                			
				}
	    	});

	    // -- Menu buttons
        if (startedAs != StartedAs.FILTER) {
        	
	        // The menu icon toggles the drop-down menu between visible and gone. The menu is set
	        // up only outside FILTER mode.
	        View tv = findViewById(R.id.menu_ImageView);
	        
	        final LinearLayout llMenu = (LinearLayout)findViewById( R.id.linearLayoutMenu);  
	        
	        tv.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		if ( llMenu.getVisibility() == View.VISIBLE ){
	        			llMenu.setVisibility( View.GONE);
	        		}else{
	        			llMenu.setVisibility( View.VISIBLE);        		
	        		}
	        	}
	        });
	
	        tv_Menu1 = (TextView)findViewById( R.id.tv_Menu_1);
	        tv_Menu2 = (TextView)findViewById( R.id.tv_Menu_2);
	        
	        tv_Menu3 = (TextView)findViewById( R.id.tv_Menu_3);        
	        tv_Menu4 = (TextView)findViewById( R.id.tv_Menu_4);        
	        tv_Menu5 = (TextView)findViewById( R.id.tv_Menu_5);
	        tv_Menu6 = (TextView)findViewById( R.id.tv_Menu_6);        
	
	        // Menu font size
	        int menuTextSize = 18;

	        // setTextSize with a plain number uses scaled pixels, so 18 follows the user's font
	        // scale.
	        tv_Menu1.setTextSize(menuTextSize);
	                
	        tv_Menu2.setTextSize(menuTextSize);
	        tv_Menu3.setTextSize(menuTextSize);
	        tv_Menu4.setTextSize(menuTextSize);
	        tv_Menu5.setTextSize(menuTextSize);
	        tv_Menu6.setTextSize(menuTextSize);		                
	    	    
	        
	                
	        // Touch handling shared by the six items. ACTION_DOWN paints the pressed blue and
	        // returns true, so the rest of the gesture reaches this listener. ACTION_UP restores
	        // the light grey, hides the menu and runs the item's action without checking where the
	        // finger lifted. Other actions return false.
	        tv_Menu1.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            ((TextView)v).setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            ((TextView)v).setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            // Item 1 passes doMainMenu the id 12345; the other routed items pass
	    		            // R.id menu ids.
	    		            doMainMenu(null, 12345);
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });	
	        
	        tv_Menu2.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            ((TextView)v).setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            ((TextView)v).setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            doMainMenu(null, R.id.menu_main_options_favorites);
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });    

	        tv_Menu3.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            // Items 3 to 6 paint through their field instead of v; both refer to
	    		            // the same view.
	    		            tv_Menu3.setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            tv_Menu3.setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            doMainMenu(null, R.id.menu_main_options_add);
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });    

	        tv_Menu4.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            tv_Menu4.setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            tv_Menu4.setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            doMainMenu(null, R.id.menu_main_options_purchase);
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });    		        

	        tv_Menu5.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            tv_Menu5.setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            tv_Menu5.setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            doMainMenu(null, R.id.menu_main_options_subscriptions);
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });    

	        tv_Menu6.setOnTouchListener(new View.OnTouchListener() {		        	
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		boolean res=true;
	    		    switch (event.getAction()) {
	    		        case MotionEvent.ACTION_DOWN:
	    		            tv_Menu6.setBackgroundColor(Color.rgb(51, 181, 229));
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		            tv_Menu6.setBackgroundColor(Color.rgb(245, 245, 245));
	    		            llMenu.setVisibility( View.GONE);
	    		            
	    		            // Sets Statica to go to the avtonavigator. A search screen finishes in
	    		            // onResume when this flag is set.
	    		            Statica.mGoToAvtonavigator = true;
	    		            Statica.mGoToAds = false;
	    		            // Also closes the preferences activity when FragmentLayoutSupport
	    		            // still holds one.
	    		            if ( FragmentLayoutSupport.mPreferencesActivity != null ){
	    		            	
	    		            	FragmentLayoutSupport.mPreferencesActivity.finish();                			
	    					}
	    		            
	    		            finish();
	    		            break;
	    		        default:
	    		            res=false;
	    		            break;
	    		    }
	    		    return res;

	        	}        	
	        });
	        
	        // The menu starts hidden each time initializeUi runs.
	        llMenu.setVisibility( View.GONE);

        }
    }	

    /**
     * Loads the default classifier through ClassesModel and stores its surrogate as the rubric. It
     * runs on a background thread from initializeAsynchronously and on the main thread from
     * resetCriteria. An exception goes to handleConnectionOrCacheProblem, and the rubric is not
     * set.
     */
    private void initializeCriteria() {
    	try {
        	
    		ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) new ClassesModel(this).getDefault().getSurrogate();
    		
    		criteria.setRubric(surrogate);
    		
    	}catch (Exception e) {
    		
    		handleConnectionOrCacheProblem();
    	}    	
	}   

    /**
     * Same as initializeCriteria, but reads getAlternative_1; used by the second loader.
     */
    private void initializeCriteria_inet() {
    	try {
        	
    		ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) new ClassesModel(this).getAlternative_1().getSurrogate();
    		
    		criteria.setRubric(surrogate);
    		
    	}catch (Exception e) {
    		
    		handleConnectionOrCacheProblem();
    	}    	
	} 

    /**
     * Losing focus dismisses the wait dialog. Gaining focus may bind the close button, depending
     * on the EPOM settings and the mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);
    	
    	if ( hasFocus == false )
    	{   
    		// Covers the history button's path, where the history screen opens on top. The field
    		// keeps the dismissed dialog.
    		if (dialog != null) {
                dialog.dismiss();
            }    		
    		
    	}else
    	if ( hasFocus == true )
    	{
	    	// Focus gained: the close-button wiring below needs EPOM_BIG_ON, EPOM_BIG_TIMES at 0
	    	// and a mode other than FILTER. It is repeated on each focus gain, replacing the
	    	// previous listener.
	    	if( GlobalParameters.EPOM_BIG_ON ){
	    	
	    	    if( GlobalParameters.EPOM_BIG_TIMES == 0 ){
	    	    
		    	if(startedAs != StartedAs.FILTER){ 
		    		
		    	   button_closeBigAd= (Button)findViewById(R.id.button_close_big_ad);
				   button_closeBigAd.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {      	
				            	
				            	runOnUiThread( new Runnable(){
				   				@Override
				   					public void run(){
				   					}});
				            }
		    		   	});

					}
		    	}
			}
    	}			
    }	
    
    /**
     * In SEARCH mode the first Back press (repeat count 0) sets Statica back to ads, finishes and
     * consumes the key. FILTER mode, held-key repeats and other keys fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		    if( GlobalParameters.EPOM_BIG_ON ){
		    	int tms = GlobalParameters.EPOM_BIG_TIMES;
		    }
			if(startedAs != StartedAs.FILTER){
				Statica.mGoToAds = true;
				Statica.mGoToAvtonavigator = false;
				finish();
				return true;
			}
		}
        
		return super.onKeyDown(keyCode, event);
    }

    /**
     * If Statica.mGoToAvtonavigator is set, for example by menu item 6, this screen finishes as
     * soon as it resumes. super.onResume is still called, as the framework requires. The search
     * button is then restored for the next search.
     */
    @Override
    public void onResume() {
        if (Statica.mGoToAvtonavigator) {        	
            finish();
        }
        
        super.onResume();
        
    	resetButtonDoSearch();
    }

    /**
     * Starts the result list with the current criteria under search_criteria. It is called from
     * the delayed search handler after addHistoryRecord.
     */
    protected void startDoSearch() {
        
    	boolean bDevToast;
    	if( GlobalParameters.EPOM_BIG_ON )
    	{bDevToast = true;}
    	else
    	{bDevToast = false;}
    		    	
        MyLog.v("SearchActivity: ", " going to run VehicleListActivity");
        final Intent intent = new Intent(this, VehicleListActivity.class);

        intent.putExtra("search_criteria", (Parcelable) criteria);
        startActivity(intent);
    }

    /**
     * Only FILTER mode defers to the base doSearch. In SEARCH mode the call does nothing, because
     * searches go through startDoSearch.
     */
    @Override
    protected void doSearch() {
        if (startedAs != StartedAs.SEARCH) {
            super.doSearch();
        }
    }

    /**
     * Returns true at the first set element. Example: {false, true, false} stops at index 1 and
     * returns true; an empty or all-false array returns false.
     */
    protected boolean checkIfHasTrue(boolean[] array) {
        boolean check = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == true) {
                check = true;
                break;
            }
        }
        return check;
    }
    
    /**
     * Only logs; criteria changes are made directly by the handlers and dialogs.
     */
    protected void updateCriteria() {
        MyLog.v("SearchActivity: ", " updateCriteria");
        MyLog.v("SearchActivity: ", " updateCriteria done");

    }

    /**
     * Prepares saving the current criteria as a new subscription. It loads the subscription list
     * and its companion saved-data list; each falls back to a new empty collection when the
     * storage read fails. It pads the companion list, then asks for a name. Nothing is written
     * until a non-blank name is entered.
     */
    protected void addSubscriptionFilter() {
        SearchCriteriaRecordCollection searchCriteriaRecordCollection;
        try {
            final SearchCriteriaRecordCollectionStorage searchCriteriaRecordCollectionStorage = new SearchCriteriaRecordCollectionStorage(this);
            searchCriteriaRecordCollection = (SearchCriteriaRecordCollection) searchCriteriaRecordCollectionStorage.readSerializableRecordCollection();
        } catch (final SerializableRecordCollectionStorageException e) {
            searchCriteriaRecordCollection = new SearchCriteriaRecordCollection();
        }

        SearchCriteriaRecordSavedDataCollection searchCriteriaRecordSavedDataCollection;	
        try {
            final SearchCriteriaRecordSavedDataCollectionStorage subScriptionsCountersStorage = new SearchCriteriaRecordSavedDataCollectionStorage(this);
            searchCriteriaRecordSavedDataCollection = (SearchCriteriaRecordSavedDataCollection) subScriptionsCountersStorage
                    .readSerializableRecordCollection();
            MyLog.v(getClass().getName(), "---- saveDataCollection read");
        } catch (final SerializableRecordCollectionStorageException e) {
            searchCriteriaRecordSavedDataCollection = new SearchCriteriaRecordSavedDataCollection();
            MyLog.v(getClass().getName(), "---- saveDataCollection created new");
        }
        


        // Pads until the saved-data list has one more entry than there are subscriptions, so the
        // subscription appended on save has a companion at the same index. Example: 3
        // subscriptions and 2 saved-data entries add entries with index 2 and 3, stopping at size
        // 4.
        while (true) {
            // Fill in auxiliary record-data for every subscription, including the new one
            if (searchCriteriaRecordSavedDataCollection.size() >= searchCriteriaRecordCollection.size() + 1) {
                break;
            }
              
            // Each new entry gets its own position as the first argument and 0 as the second.
            searchCriteriaRecordSavedDataCollection.add(new SearchCriteriaSavedDataRecord(searchCriteriaRecordSavedDataCollection.size(), 0));
            MyLog.v(getClass().getName(), "---- initializeView() initializeControls() done  - 4");

        }

        // Final copies so the anonymous editor can use them.
        final SearchCriteriaRecordSavedDataCollection collectionSavedDataCopy = searchCriteriaRecordSavedDataCollection;
        // The summary of the current criteria is shown as the suggested text in the name editor.
        final String summaryText = SearchCriteriaFormatter.getSummaryText(criteria, this);
        final SearchCriteriaRecordCollection collectionCopy = searchCriteriaRecordCollection;
        new SubscriptionNameEditor(this) {
            @Override
            public void onValueEntered(String editedText) {
                try {
                    // A blank or whitespace-only name writes nothing and keeps the screen open.
                    if (!editedText.trim().equals("")) {
                        // Subscriptions are written before the saved-data list, and the screen
                        // closes only after both writes return. A storage exception is printed and
                        // the screen stays open.
                        writeSearchCriteriaRecordCollection(collectionCopy, editedText);
                        writeSearchCriteriaRecordSavedDataCollection(collectionSavedDataCopy);
                        SearchActivity.this.finish();
                    }
                } catch (SerializableRecordCollectionStorageException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCanceled() {
                // Do nothing
            }
        }.show(summaryText);
    }

    /**
     * Appends the current criteria to the search history. An older identical entry is removed
     * first, so a repeated search moves to the end instead of being stored twice.
     */
    protected void addHistoryRecord() {    	
        MyLog.v("SearchActivity: ", " starting addHistoryRecord()");
        MyLog.v("SearchActivity: ", " addHistoryRecord, criteria.size="+criteria.getUrlParamsArray().size());

        searchCriteriaHistoryRecordCollectionStorage = new SearchCriteriaHistoryRecordCollectionStorage(this);

        // Starts with an empty collection, so a failed read (swallowed below) still leaves
        // something to append to.
        searchCriteriaHistoryRecordCollection = new SearchCriteriaHistoryRecordCollection();
        try {
        	searchCriteriaHistoryRecordCollection = (SearchCriteriaHistoryRecordCollection) searchCriteriaHistoryRecordCollectionStorage.readSerializableRecordCollection();
        } catch (final SerializableRecordCollectionStorageException e) {
        }

        SearchCriteria criteria_tmp=new SearchCriteria();
         
        // The scan runs from the newest entry, at the last index, backwards.
        int curr_pos = searchCriteriaHistoryRecordCollection.size()-1; 
        MyLog.v("SearchActivity: ", " addHistoryRecord, HistoryRecordCollection.size()="+curr_pos);

        boolean bDoubled = false;
        
        // Look for an existing record with the same criteria
        for (  ; curr_pos>=0; curr_pos--){
        	
        	
        	// Each stored entry's criteria are compared through their URL parameter lists.
        	criteria_tmp = ((SearchCriteriaHistoryRecord) searchCriteriaHistoryRecordCollection.get(curr_pos)).getSearchCriteria();

            MyLog.v("SearchActivity: ", " addHistoryRecord, "+"criteria_tmp.size="+criteria_tmp.getUrlParamsArray().size());

        	// Two entries match when their URL parameter lists have the same size and are equal
        	// element by element in order, and their rubric translit strings are equal.
        	if (criteria_tmp.getUrlParamsArray().size()==criteria.getUrlParamsArray().size()){
            	bDoubled = true;
                for (int i = 0; i < criteria_tmp.getUrlParamsArray().size(); i++ ){
                	
                	if (!criteria_tmp.getUrlParamsArray().get(i).equals(criteria.getUrlParamsArray().get(i))) {
                        MyLog.v("SearchActivity: ", " addHistoryRecord, "+"tmp="+criteria_tmp.getUrlParamsArray().get(i));
                        MyLog.v("SearchActivity: ", " addHistoryRecord, "+"cur="+criteria.getUrlParamsArray().get(i));


                		bDoubled = false;
                	 	break;
                	}        	
                }
                MyLog.v("SearchActivity: ", " addHistoryRecord, "+"after for() - " + bDoubled);

                if (bDoubled){
                    MyLog.v("SearchActivity: ", " addHistoryRecord, "+"getRubrics: " + criteria_tmp.getRubric().getValue().getTranslit());

                	// Equal parameters with a different rubric do not count as a match, and the
                	// scan continues. A full match breaks out with curr_pos at that entry.
                	if (!criteria_tmp.getRubric().getValue().getTranslit().equals(criteria.getRubric().getValue().getTranslit()))
                			bDoubled=false;
                	else
                	 break;
                		
                }
            }
        }

        MyLog.v("SearchActivity: ", " addHistoryRecord, "+"after while() - " + bDoubled);
        
        // Only the newest matching entry is removed. Example: with 3 entries where index 1
        // matches, the scan checks index 2, breaks at index 1 and removes it, and the append
        // brings the size back to 3. With no match the loop ends at -1 with bDoubled false.
        if (bDoubled) searchCriteriaHistoryRecordCollection.remove(curr_pos);
        
        
        final String summaryText = SearchCriteriaFormatter.getSummaryText(criteria, this);
        // The history text is the summary, the separator ^^^, then the current time in
        // milliseconds. Example: summary S gives S^^^ followed by the millisecond digits.
        final String compoundText = summaryText + "^^^" + Long.toString(System.currentTimeMillis());

        try {
            if (!compoundText.trim().equals("")) {
                // Appends the new record and writes the collection back.
                writeSearchCriteriaHistoryRecordCollection(searchCriteriaHistoryRecordCollection, compoundText);
                MyLog.v("SearchActivity: ", " addHistoryRecord() done");

            }
        } catch (final SerializableRecordCollectionStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps criteria and the entered name in a new active record, appends it, and rewrites the
     * whole subscription collection through a new storage object.
     */
    protected void writeSearchCriteriaRecordCollection(SearchCriteriaRecordCollection searchCriteriaRecordCollection, String summaryText)
            throws SerializableRecordCollectionStorageException {
        final SearchCriteriaRecord searchCriteriaRecord = new SearchCriteriaRecord(criteria, summaryText, false, false, 0);
        searchCriteriaRecord.setActive(true);
        searchCriteriaRecordCollection.add(searchCriteriaRecord);

        final SearchCriteriaRecordCollectionStorage searchCriteriaRecordCollectionStorage = new SearchCriteriaRecordCollectionStorage(this);
        searchCriteriaRecordCollectionStorage.writeSerializableRecordCollection(searchCriteriaRecordCollection);
    }

    /**
     * Rewrites the padded saved-data list as a whole.
     */
    protected void writeSearchCriteriaRecordSavedDataCollection(SearchCriteriaRecordSavedDataCollection searchCriteriaRecordSavedDataCollection)
            throws SerializableRecordCollectionStorageException {
        final SearchCriteriaRecordSavedDataCollectionStorage searchCriteriaRecordSavedDataCollectionStorage = new SearchCriteriaRecordSavedDataCollectionStorage(
                this);
        searchCriteriaRecordSavedDataCollectionStorage.writeSerializableRecordCollection(searchCriteriaRecordSavedDataCollection);
    }

    /**
     * Appends an active record for criteria with the compound text and writes through the storage
     * field set by addHistoryRecord. That field is null until addHistoryRecord has run.
     */
    protected void writeSearchCriteriaHistoryRecordCollection(SearchCriteriaHistoryRecordCollection searchCriteriaHistoryRecordCollection, String compoundText)
            throws SerializableRecordCollectionStorageException {
    	final SearchCriteriaHistoryRecord searchCriteriaHistoryRecord = new SearchCriteriaHistoryRecord(criteria, compoundText, false, false, 0);
    	        MyLog.v("SearchActivity: ", " writeSearchCriteriaHistoryRecordCollection() size before = "+searchCriteriaHistoryRecordCollection.size());

        searchCriteriaHistoryRecord.setActive(true);        
        searchCriteriaHistoryRecordCollection.add(searchCriteriaHistoryRecord);

        searchCriteriaHistoryRecordCollectionStorage.writeSerializableRecordCollection(searchCriteriaHistoryRecordCollection);
        MyLog.v("SearchActivity: ", " writeSearchCriteriaHistoryRecordCollection() size after = "+searchCriteriaHistoryRecordCollection.size());

    }

    // ---------------------------------------------------------------------------------------------------
    //
    // Checked sub-criteria handling
    //
    // ---------------------------------------------------------------------------------------------------

    protected String getEkoBtnString() {
    	// Builds the Euro caption from mSubCriteriaEko_CheckedItems. As a side effect it writes
    	// each tick into the Eko1 to Eko5 flags of criteria, so calling it commits the buffer.
    	// Example: ticks at 0, 2 and 4 give I,III,V and set Eko1, Eko3 and Eko5. No ticks give an
    	// empty string, which callers replace with the any-Euro resource.
    	String btnText = "";
    	// Turns true at the first tick, so later labels get a leading comma.
    	Boolean checked = false;
        for (int i = 0; i < mSubCriteriaEko_CheckedItems.length; i++) {
            switch (i) {
                case 0:
                    if (mSubCriteriaEko_CheckedItems[i] == true) {
                        criteria.setEko1(true);
                        checked = true;
                        btnText += "I";
                    } else {
                        criteria.setEko1(false);
                    }
                    break;
                case 1:
                	if (mSubCriteriaEko_CheckedItems[i] == true) {
                        criteria.setEko2(true);
                        // A comma is added only when an earlier label was already appended.
                        btnText += (checked?",":"") + "II";
                        checked = true;
                    } else {
                        criteria.setEko2(false);
                    }
                    break;
                case 2:
                	if (mSubCriteriaEko_CheckedItems[i] == true) {
                        criteria.setEko3(true);
                        btnText += (checked?",":"") + "III";
                        checked = true;
                    } else {
                        criteria.setEko3(false);
                    }
                    break;
                case 3:
                	if (mSubCriteriaEko_CheckedItems[i] == true) {
                        criteria.setEko4(true);
                        btnText += (checked?",":"") + "IV";
                        checked = true;
                    } else {
                        criteria.setEko4(false);
                    }
                    break;
                case 4:
                	if (mSubCriteriaEko_CheckedItems[i] == true) {
                        criteria.setEko5(true);
                        btnText += (checked?",":"") + "V";
                        checked = true;
                    } else {
                        criteria.setEko5(false);
                    }
                    break;
                default:
                    break;
            }
        }
		return btnText;
    }

    // ---------------------------------------------------------------------------------------------------
    //
    // Criteria buttons handling
    //
    // ---------------------------------------------------------------------------------------------------
    //
    
    private void startClassSelection(View v, final String category) {
    	// Remembers the caption before the change. The callback compares the new caption with it
    	// to decide whether branch-specific criteria must be reset.
    	category_before = category; 
    	
        // The callback unregisters itself first. A cancelled or empty result changes nothing.
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate classSurrogate = data.getParcelableExtra("class");
                    criteria.setRubric(classSurrogate);
                    
                    String category_now = SearchCriteriaFormatter.getRubricText(getApplicationContext(), criteria);

                    if( !category_before.equals(category_now) ){

                    	// On a real change, the branch criteria, all three tick arrays and the
                    	// period index are cleared, so nothing from the old branch stays selected.
                    	criteria.reset_OnChangeBrunch();
                    	
                    	for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
                    		mSubCriteria1_CheckedItems[i] = false;
                    	}
                    	for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
                    		mSubCriteria2_CheckedItems[i] = false;
                    	}            	     	        
                    	for (int i = 0; i < mSubCriteriaEko_CheckedItems.length; i++) {
                    		mSubCriteriaEko_CheckedItems[i] = false;
                    	}
                    	mSubCriteria3_CheckedItem = -1;

                    	
                    	checkedSubCriteria1.setChecked(checkIfHasTrue(mSubCriteria1_CheckedItems));
                    	checkedSubCriteria2.setChecked(checkIfHasTrue(mSubCriteria2_CheckedItems));
                    	
                    }                    
    	            // The list is reached through SearchActivity.this because the method parameter
    	            // named category hides the field.
    	            criteria.setBrunch(SearchActivity.this.category.indexOf(category_now));
                    updateCriteriaFields();
                }
            }
        });

        // Each launcher in this class uses request code 1. The result is handled by the callback
        // registered just before the launch, not told apart by the code.
        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, ClassSelectionActivity.class);
        // The current rubric is sent so the selector can start from it.
        intent.putExtra("class", (Parcelable) criteria.getRubric());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Opens a make/model selector and copies up to three make/model pairs back. The default rubric
     * at category position 0 uses MakeSelection2Activity; any other rubric uses
     * MakeSelectionActivity. Both receive the rubric, the current make and model, and a counter of
     * 0.
     */
    private void startMakeAndModelSelection(View v) {
    	
    	// Reset before the launch, so the counter sent to the selector is 0.
    	iMakesModelCounter = 0;
    	String field = SearchCriteriaFormatter.getRubricText(this, criteria);

    	getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
    		@Override
    		public void onActivityResult(int requestCode, int resultCode, Intent data) {
    			MyLog.v("SearchActivity: ", " startMakeAndModelSelection..onActivityResult 1");
    			MyLog.v("SearchActivity: ", " startMakeAndModelSelection..onActivityResult 1 - "+(resultCode == Activity.RESULT_OK));
    			MyLog.v("SearchActivity: ", " startMakeAndModelSelection..onActivityResult 1 -- "+(data != null));

    			if (resultCode == Activity.RESULT_OK && data != null) {
    				MyLog.v("SearchActivity: ", " startMakeAndModelSelection..onActivityResult 2");

    				
    				// A counter of 0 copies one pair and clears pairs 2 and 3; 1 copies two pairs
    				// and clears pair 3; 2 copies three pairs. Any other value copies nothing but
    				// still redraws. Example: counter 1 reads make, model, make2 and model2, then
    				// resets make3 and model3.
    				iMakesModelCounter = data.getIntExtra( "counter", 0);
        			MyLog.v("SearchActivity: ", " startMakeAndModelSelection..onActivityResult - "+iMakesModelCounter);
    				
    				// The counter tells how many additional make/model pairs were chosen
    				switch( iMakesModelCounter){
    					case 0:
    						ClassifierRecordSurrogate make = data.getParcelableExtra("make");
    						criteria.setMake(make);

                            ClassifierRecordSurrogate model = data
                                    .getParcelableExtra("model");
                            criteria.setModel(model);
                            
                            boolean modelGroupHeader = data.getBooleanExtra("modelGroupHeader", false);
                            criteria.setModelGroupHeader(modelGroupHeader);
                            
        		            // Clearing the unused pairs keeps an earlier multi-make choice from
        		            // surviving a single-make result.
        		            criteria.resetMake2();
    		            	criteria.resetModel2();
    		            	
    		            	criteria.resetMake3();
    		            	criteria.resetModel3();    						

    						break;

    					case 1:
    						make = data.getParcelableExtra("make");
    						criteria.setMake(make);

                            model = data
                                    .getParcelableExtra("model");
                            criteria.setModel(model);
                            
                            modelGroupHeader = data.getBooleanExtra("modelGroupHeader", false);
                            criteria.setModelGroupHeader(modelGroupHeader);
                            
    		            	 make = data.getParcelableExtra("make2");
    		            	criteria.setMake2(make);

    		            	 model = data.getParcelableExtra("model2");
    		            	criteria.setModel2(model);    		            	
    		            	
    		            	boolean model2GroupHeader = data.getBooleanExtra("model2GroupHeader", false);
    		            	criteria.setModel2GroupHeader(model2GroupHeader);
    		            	
		            	criteria.resetMake3();
		            	criteria.resetModel3();    						

		            	break;

					case 2:
						make = data.getParcelableExtra("make");
						criteria.setMake(make);

                        model = data
                                .getParcelableExtra("model");
                        criteria.setModel(model);
                        
                        modelGroupHeader = data.getBooleanExtra("modelGroupHeader", false);
                        criteria.setModelGroupHeader(modelGroupHeader);
                        
		            	 make = data.getParcelableExtra("make2");
		            	criteria.setMake2(make);

		            	 model = data.getParcelableExtra("model2");
		            	criteria.setModel2(model);    		            	

                        model2GroupHeader = data.getBooleanExtra("model2GroupHeader", false);
    		        	criteria.setModel2GroupHeader(model2GroupHeader);		            	
		            	
    		        	 make = data.getParcelableExtra("make3");
		            	criteria.setMake3(make);

		            	 model = data.getParcelableExtra("model3");
		            	criteria.setModel3(model);
		    	            	
                        boolean model3GroupHeader = data.getBooleanExtra("model3GroupHeader", false);
    		        	criteria.setModel3GroupHeader(model3GroupHeader);        					

    						break;

    					default: break;					
    				}
    		    	//=================================================	
    				if ( criteria != null )
    				{
    					// A returned make whose type is not ANY stores the make and rubric ids in
    					// EPOM_MAKE and EPOM_RUBRIC. Both are cleared again in
    					// onReadyForInitialization and resetCriteria.
    					ClassifierRecordSurrogate recordSurrogate = data.getParcelableExtra("make");
    					
    					if ( recordSurrogate.getType() != SelectableValue.Type.ANY){

    						GlobalParameters.EPOM_MAKE = criteria.getMake().getValue().getId();
    						GlobalParameters.EPOM_RUBRIC = criteria.getRubric().getValue().getId();
    						MyLog.v("SearchActivity", "--> EPOM_MAKE = " + GlobalParameters.EPOM_MAKE);
    						MyLog.v("SearchActivity", "--> EPOM_RUBRIC = " + GlobalParameters.EPOM_RUBRIC);
    					}
    				}
    		    	//=================================================	
    				
                    updateCriteriaFields();

                    // Unlike the other launchers, this callback unregisters after processing the
                    // result, and on the success path it first checks the caller for null.
                    if (getSubactivityCaller() != null) {
                	    getSubactivityCaller().unregisterSubactivityCallback();
				    }
                } else {
                	getSubactivityCaller().unregisterSubactivityCallback();
                }
            }
        });
		    


		final int TEST_REQUEST = 1;

		final Intent intent;

		// The selector is chosen by rubric caption: the default caption at category position 0
		// opens MakeSelection2Activity.
		if (field.equals(category.get(0))) {

			intent = new Intent(this, MakeSelection2Activity.class);
		} else {
			intent = new Intent(this, MakeSelectionActivity.class);
		}

		intent.putExtra("rubric", (Parcelable) criteria.getRubric());
		intent.putExtra("make", (Parcelable) criteria.getMake());
		intent.putExtra("model", (Parcelable) criteria.getModel());
		
		intent.putExtra("counter", iMakesModelCounter);
		
		startActivityForResult(intent, TEST_REQUEST);		
	}

    /**
     * Bound to extra main row 1 in branches 3 to 7. It sends the rubric, subclass and type. On
     * RESULT_OK it copies the subclass, the type and the typeGroupHeader flag.
     */
    private void startSubclassAndTypeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate subclassSurrogate = data.getParcelableExtra("subclass");
                    ClassifierRecordSurrogate typeSurrogate = data.getParcelableExtra("type");
                    criteria.setSubclass(subclassSurrogate);
                    criteria.setType(typeSurrogate);

                    boolean typeGroupHeader = data.getBooleanExtra("typeGroupHeader", false);
                    criteria.setTypeGroupHeader(typeGroupHeader);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, SubclassSelectionActivity.class);
        intent.putExtra("rubric", (Parcelable) criteria.getRubric());
        intent.putExtra("subclass", (Parcelable) criteria.getSubclass());
        intent.putExtra("type", (Parcelable) criteria.getType());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Range selectors apply the returned range whenever data is present, without checking
     * resultCode, and they redraw even when nothing came back. The classifier selectors (region,
     * engine, KPP, kyzov, privod) require RESULT_OK.
     */
    private void startMoneyRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    // Kept in the buffer and pushed into criteria.
                    moneyRange = data.getParcelableExtra("moneyRange");
                    criteria.setMoneyRange(moneyRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, MoneyRangeSelectionActivity.class);
        intent.putExtra("moneyRange", (Parcelable) criteria.getMoneyRange());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * The same range pattern as price, for the yearRange extra.
     */
    private void startYearRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    yearRange = data.getParcelableExtra("yearRange");
                    criteria.setYearRange(yearRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, YearRangeSelectionActivity.class);
        intent.putExtra("yearRange", (Parcelable) criteria.getYearRange());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Needs RESULT_OK and data; the returned region surrogate replaces the current one.
     */
    private void startRegionSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate regionSurrogate = data.getParcelableExtra("region");
                    criteria.setRegion(regionSurrogate);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, RegionSelectionActivity.class);
        intent.putExtra("region", (Parcelable) criteria.getRegion());
        startActivityForResult(intent, TEST_REQUEST);
    }


    /**
     * Bound to slot 1 in branches 0 to 3. It sends the rubric alongside the current engine value.
     */
    private void startEngineSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate engineSurrogate = data.getParcelableExtra("engine");
                    criteria.setEngine(engineSurrogate);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, EngineSelectionActivity.class);
        intent.putExtra("rubric", (Parcelable) criteria.getRubric());
        intent.putExtra("engine", (Parcelable) criteria.getEngine());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 2 in branches 0 and 2.
     */
    private void startKppSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate kppSurrogate = data.getParcelableExtra("kpp");
                    criteria.setKPP(kppSurrogate);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, KppSelectionActivity.class);
        intent.putExtra("rubric", (Parcelable) criteria.getRubric());
        intent.putExtra("kpp", (Parcelable) criteria.getKPP());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 3 in branch 0 and slot 2 in branch 1.
     */
    private void startKyzovSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate kyzovSurrogate = data.getParcelableExtra("kyzov");
                    criteria.setKyzov(kyzovSurrogate);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, KyzovSelectionActivity.class);
        intent.putExtra("rubric", (Parcelable) criteria.getRubric());
        intent.putExtra("kyzov", (Parcelable) criteria.getKyzov());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 4 in branch 0 and slot 2 in branch 3.
     */
    private void startPrivodSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ClassifierRecordSurrogate privodSurrogate = data.getParcelableExtra("privod");
                    criteria.setPrivod(privodSurrogate);

                    updateCriteriaFields();
                }
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, PrivodSelectionActivity.class);
        intent.putExtra("rubric", (Parcelable) criteria.getRubric());
        intent.putExtra("privod", (Parcelable) criteria.getPrivod());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 3 in branch 1. It follows the range pattern, applying any returned data.
     */
    private void startSeatsRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    seatsRange = data.getParcelableExtra("seatsRange");
                    criteria.setSeatsRange(seatsRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, SeatsRangeSelectionActivity.class);
        intent.putExtra("seatsRange", (Parcelable) criteria.getSeatsRange());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Tonnage selector for slot 4 in branch 1. All three tonnage selectors write the same
     * tonnageRange field and criteria value, so the range one branch set is what the next branch's
     * selector receives.
     */
    private void startTonnageRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    tonnageRange = data.getParcelableExtra("tonnageRange");
                    criteria.setTonnageRange(tonnageRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, TonnageRangeSelectionActivity.class);
        intent.putExtra("tonnageRange", (Parcelable) criteria.getTonnageRange());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 5 in branches 0, 1 and 2, and to slot 3 in branch 3.
     */
    private void startMileageRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    mileageRange = data.getParcelableExtra("mileageRange");
                    criteria.setMileageRange(mileageRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, MileageRangeSelectionActivity.class);
        intent.putExtra("mileageRange", (Parcelable) criteria.getMileageRange());
        startActivityForResult(intent, TEST_REQUEST);
    }
    
    /**
     * Engine capacity for slot 7 in branch 0. It and the Bus and Truck variants share the
     * engineCapacity2Range value and the engineCapacityRange extra key; they differ in the
     * selector activity they open.
     */
    private void startEngineCapacityRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    engineCapacity2Range = data.getParcelableExtra("engineCapacityRange");
                    criteria.setEngineCapacity2Range(engineCapacity2Range);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, EngineCapacityRangeSelectionActivity.class);
        intent.putExtra("engineCapacityRange", (Parcelable) criteria.getEngineCapacity2Range());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bus variant, bound to slot 7 in branch 1.
     */
    private void startEngineCapacityRangeBusSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    engineCapacity2Range = data.getParcelableExtra("engineCapacityRange");
                    criteria.setEngineCapacity2Range(engineCapacity2Range);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, EngineCapacityRangeBusSelectionActivity.class);
        intent.putExtra("engineCapacityRange", (Parcelable) criteria.getEngineCapacity2Range());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Truck variant, bound to slot 7 in branch 2.
     */
    private void startEngineCapacityRangeTruckSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    engineCapacity2Range = data.getParcelableExtra("engineCapacityRange");
                    criteria.setEngineCapacity2Range(engineCapacity2Range);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, EngineCapacityRangeTruckSelectionActivity.class);
        intent.putExtra("engineCapacityRange", (Parcelable) criteria.getEngineCapacity2Range());
        startActivityForResult(intent, TEST_REQUEST);
    }    

    /**
     * Moto variant, bound to slot 7 in branch 3. It writes the separate engineCapacityRange value
     * of criteria, not engineCapacity2Range, although the extra key is the same.
     */
    private void startEngineCapacityRangeMotoSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                	engineCapacityRange = data.getParcelableExtra("engineCapacityRange");
                    criteria.setEngineCapacityRange(engineCapacityRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, EngineCapacityRangeMotoSelectionActivity.class);
        intent.putExtra("engineCapacityRange", (Parcelable) criteria.getEngineCapacityRange());
        startActivityForResult(intent, TEST_REQUEST);
    }
    

    /**
     * Bound to slot 1 in branch 4. It uses its own extra key, mileageRange_Moto, and its own
     * criteria value.
     */
    private void startMileageRangeSelection_Moto(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    mileageRange_Moto = data.getParcelableExtra("mileageRange_Moto");
                    criteria.setMileageRange_Moto(mileageRange_Moto);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, MileageRangeMotoSelectionActivity.class);
        intent.putExtra("mileageRange_Moto", (Parcelable) criteria.getMileageRange_Moto());
        startActivityForResult(intent, TEST_REQUEST);
    }
    
    /**
     * Bound to slot 1 in branch 5.
     */
    private void startCapacityRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                	capacityRange = data.getParcelableExtra("capacityRange");
                    criteria.setCapacityRange(capacityRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, CapacityRangeSelectionActivity.class);
        intent.putExtra("capacityRange", (Parcelable) criteria.getCapacityRange());
        startActivityForResult(intent, TEST_REQUEST);
    }

    /**
     * Bound to slot 1 in branch 6.
     */
    private void startLengthRangeSelection(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    lengthRange = data.getParcelableExtra("lengthRange");
                    criteria.setLengthRange(lengthRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, LengthRangeSelectionActivity.class);
        intent.putExtra("lengthRange", (Parcelable) criteria.getLengthRange());
        startActivityForResult(intent, TEST_REQUEST);
    }    
    
    /**
     * Second tonnage selector, bound to slot 2 in branch 5.
     */
    private void startTonnageRangeSelection2(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                    tonnageRange = data.getParcelableExtra("tonnageRange");
                    criteria.setTonnageRange(tonnageRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, TonnageRangeSelection2Activity.class);
        intent.putExtra("tonnageRange", (Parcelable) criteria.getTonnageRange());
        startActivityForResult(intent, TEST_REQUEST);
    }
    
    /**
     * Third tonnage selector, bound to slot 3 in branch 2.
     */
    private void startTonnageRangeSelection3(View v) {
        getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, v) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                getSubactivityCaller().unregisterSubactivityCallback();

                if (data != null) {
                	tonnageRange = data.getParcelableExtra("tonnageRange");
                    criteria.setTonnageRange(tonnageRange);
                }
                updateCriteriaFields();
            }
        });

        final int TEST_REQUEST = 1;

        final Intent intent = new Intent(this, TonnageRangeSelection3Activity.class);
        intent.putExtra("tonnageRange", (Parcelable) criteria.getTonnageRange());
        startActivityForResult(intent, TEST_REQUEST);
    }
        
    
    /**
     * Restores criteria saved under search_criteria, then rebuilds what derives from it: the Euro
     * ticks, the period index and the form. criteria has to be replaced first, because the
     * following calls read it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        criteria = savedInstanceState.getParcelable("search_criteria");
        loadEkoCheckedItems();
        // isPeriod returns the stored period index, which is reused as the selected item.
        mSubCriteria3_CheckedItem = criteria.isPeriod();
        updateCriteriaFields();
    }

    /**
     * Copies the Eko1 to Eko5 flags of criteria into the Euro tick buffer, discarding unconfirmed
     * ticks. It is used on restore and on Euro dialog cancel.
     */
    private void loadEkoCheckedItems() {
        mSubCriteriaEko_CheckedItems[0] = criteria.isEko1();
        mSubCriteriaEko_CheckedItems[1] = criteria.isEko2();
        mSubCriteriaEko_CheckedItems[2] = criteria.isEko3();
        mSubCriteriaEko_CheckedItems[3] = criteria.isEko4();
        mSubCriteriaEko_CheckedItems[4] = criteria.isEko5();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onRestoreInstanceState reads.
        outState.putParcelable("search_criteria", criteria);

        // Dismisses the wait dialog without clearing the field.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Redraws the form from criteria. The rubric caption is compared with category positions 0 to
     * 7. The matching branch gives each slot its title, caption and handler, picks the feature
     * dialog variants, and sets the visibility of each slot and of extra row 1, so switching
     * branches leaves no stale rows. A caption matching no entry skips the branches, and any
     * exception ends the refresh in the empty catch.
     */
    private void updateCriteriaFields() { 
   
        // The fallback period index, used when criteria holds no period.
        int i1 = 0;
        try {
            String field;
        	field = SearchCriteriaFormatter.getRubricText(this, criteria);
            buttonCriteriaRubric.setText(field);
            
			// Branch 0, the default rubric: engine, KPP, kyzov, privod, mileage and engine
			// capacity in slots 1 to 5 and 7, with feature dialogs 1 and 2. The new-only checkbox
			// is shown and extra row 1 is hidden.
			if (field.equals(category.get(0))) {
			    MyLog.v("--- updateCriteriaFields:"," category.get(0)");

	        	// Engine (kind)
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleEngine);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getEngineText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEngineSelection(v);
                    }
                });
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);

	        	// KPP
                textViewSubCriteria2.setText(R.string.activity_searchCriteriaListItemTitleKPP);
                buttonSubCriteria2.setText(SearchCriteriaFormatter.getKppText(this, criteria));
                buttonSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startKppSelection(v);
                    }
                });
                textViewSubCriteria2.setVisibility(View.VISIBLE);
                buttonSubCriteria2.setVisibility(View.VISIBLE);
                imageViewSubCriteria2.setVisibility(View.VISIBLE);
                
                
				// kyzov (kind)
                textViewSubCriteria3.setText(R.string.activity_searchCriteriaListItemTitleKyzov);
                buttonSubCriteria3.setText(SearchCriteriaFormatter.getKyzovText(this, criteria));
                buttonSubCriteria3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startKyzovSelection(v);
                    }
                });
                textViewSubCriteria3.setVisibility(View.VISIBLE);
                buttonSubCriteria3.setVisibility(View.VISIBLE);
                imageViewSubCriteria3.setVisibility(View.VISIBLE);

				// Privod
                textViewSubCriteria4.setText(R.string.activity_searchCriteriaListItemTitlePrivod);
                buttonSubCriteria4.setText(SearchCriteriaFormatter.getPrivodText(this, criteria));
                buttonSubCriteria4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPrivodSelection(v);
                    }
                });
                textViewSubCriteria4.setVisibility(View.VISIBLE);
                buttonSubCriteria4.setVisibility(View.VISIBLE);
                imageViewSubCriteria4.setVisibility(View.VISIBLE);
                
                // mileage
                textViewSubCriteria5.setText(R.string.activity_searchCriteriaListItemTitleMileage);
                buttonSubCriteria5.setText(SearchCriteriaFormatter.getMileageText(this, criteria));
                buttonSubCriteria5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMileageRangeSelection(v);
                    }
                });
                textViewSubCriteria5.setVisibility(View.VISIBLE);
                buttonSubCriteria5.setVisibility(View.VISIBLE);
                imageViewSubCriteria5.setVisibility(View.VISIBLE);

                // engine capacity
                textViewSubCriteria7.setText(R.string.activity_searchCriteriaListItemTitleEngineCapacity);
                buttonSubCriteria7.setText(SearchCriteriaFormatter.getEngineCapacity2Text(this, criteria));
                buttonSubCriteria7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startEngineCapacityRangeSelection(v);
                    }
                });
                textViewSubCriteria7.setVisibility(View.VISIBLE);
                buttonSubCriteria7.setVisibility(View.VISIBLE);
                imageViewSubCriteria7.setVisibility(View.VISIBLE);                

                // Checked sub-criteria
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });

                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2);
                    }
                });

                
                // Both checkboxes are re-synced from criteria. Branch 0 is the only branch that
                // makes the new-only checkbox visible.
                checkedCriteriaNewOnly.setChecked(criteria.isNewOnly());
                checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());
                
                checkedCriteriaNewOnly.setVisibility(View.VISIBLE);
                imageViewMainCriteriaNew.setVisibility(View.VISIBLE);            

                textViewExtraMainCriteria1.setVisibility(View.GONE);
                buttonExtraMainCriteria1.setVisibility(View.GONE);
                imageViewExtraMainCriteria1.setVisibility(View.GONE);

                extraFilters.setVisibility(View.VISIBLE);
                extraFilters_Env1.setVisibility(View.VISIBLE);
                
                searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(1))) { 
			    // Branch 1: engine, kyzov, seats, tonnage, mileage and the Bus engine capacity
			    // selector, with feature dialogs 1 and 2_2. The new-only checkbox is hidden.
			    MyLog.v("--- updateCriteriaFields:"," category.get(0)");

                
	        	// Engine (kind)
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleEngine);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getEngineText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEngineSelection(v);
                    }
                });
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);

				// kyzov (kind)
                textViewSubCriteria2.setText(R.string.activity_searchCriteriaListItemTitleKyzov);
                buttonSubCriteria2.setText(SearchCriteriaFormatter.getKyzovText(this, criteria));
                buttonSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startKyzovSelection(v);
                    }
                });
                textViewSubCriteria2.setVisibility(View.VISIBLE);
                buttonSubCriteria2.setVisibility(View.VISIBLE);
                imageViewSubCriteria2.setVisibility(View.VISIBLE);
                
				// seats
                textViewSubCriteria3.setText(R.string.activity_searchCriteriaListItemTitleSeats);
                buttonSubCriteria3.setText(SearchCriteriaFormatter.getSeatsText(this, criteria));
                buttonSubCriteria3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSeatsRangeSelection(v);
                    }
                });
                textViewSubCriteria3.setVisibility(View.VISIBLE);
                buttonSubCriteria3.setVisibility(View.VISIBLE);
                imageViewSubCriteria3.setVisibility(View.VISIBLE);

				// tonnage
                textViewSubCriteria4.setText(R.string.activity_searchCriteriaListItemTitleTonnage);
                buttonSubCriteria4.setText(SearchCriteriaFormatter.getTonnageText(this, criteria));
                buttonSubCriteria4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startTonnageRangeSelection(v);
                    }
                });
                textViewSubCriteria4.setVisibility(View.VISIBLE);
                buttonSubCriteria4.setVisibility(View.VISIBLE);
                imageViewSubCriteria4.setVisibility(View.VISIBLE);
                
                // mileage
                textViewSubCriteria5.setText(R.string.activity_searchCriteriaListItemTitleMileage);
                buttonSubCriteria5.setText(SearchCriteriaFormatter.getMileageText(this, criteria));
                buttonSubCriteria5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMileageRangeSelection(v);
                    }
                });
                textViewSubCriteria5.setVisibility(View.VISIBLE);
                buttonSubCriteria5.setVisibility(View.VISIBLE);
                imageViewSubCriteria5.setVisibility(View.VISIBLE);
                
                // engine capacity
                textViewSubCriteria7.setText(R.string.activity_searchCriteriaListItemTitleEngineCapacity);  
                buttonSubCriteria7.setText(SearchCriteriaFormatter.getEngineCapacity2Text(this, criteria));
                buttonSubCriteria7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startEngineCapacityRangeBusSelection(v);
                    }
                });
                textViewSubCriteria7.setVisibility(View.VISIBLE);
                buttonSubCriteria7.setVisibility(View.VISIBLE);
                imageViewSubCriteria7.setVisibility(View.VISIBLE);
                
                // Checked sub-criteria
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });

                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The four-entry second-group dialog, without the NeNew item.
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });

                
                // no new-only criteria here
                checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

                checkedCriteriaNewOnly.setVisibility(View.GONE);
                imageViewMainCriteriaNew.setVisibility(View.GONE);   

                
                
                textViewExtraMainCriteria1.setVisibility(View.GONE);
                buttonExtraMainCriteria1.setVisibility(View.GONE);
                imageViewExtraMainCriteria1.setVisibility(View.GONE);

                extraFilters.setVisibility(View.VISIBLE);
                extraFilters_Env1.setVisibility(View.VISIBLE);
                
                searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(2))) { 
			    // Branch 2: engine, KPP, tonnage through selector 3, Euro classes, mileage, and
			    // the Truck engine capacity selector, with dialogs 1 and 2_2.
			    MyLog.v("--- updateCriteriaFields:"," category.get(2)");

            	
            	// Engine (kind)
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleEngine);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getEngineText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEngineSelection(v);
                    }
                });
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);
                

            	// KPP
                textViewSubCriteria2.setText(R.string.activity_searchCriteriaListItemTitleKPP);
                buttonSubCriteria2.setText(SearchCriteriaFormatter.getKppText(this, criteria));
                buttonSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startKppSelection(v);
                    }
                });
                textViewSubCriteria2.setVisibility(View.VISIBLE);
                buttonSubCriteria2.setVisibility(View.VISIBLE);
                imageViewSubCriteria2.setVisibility(View.VISIBLE);
                
                
		        // tonnage
                textViewSubCriteria3.setText(R.string.activity_searchCriteriaListItemTitleTonnage);
                buttonSubCriteria3.setText(SearchCriteriaFormatter.getTonnageText(this, criteria));
                buttonSubCriteria3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startTonnageRangeSelection3(v);
                    }
                });
                textViewSubCriteria3.setVisibility(View.VISIBLE);
                buttonSubCriteria3.setVisibility(View.VISIBLE);
                imageViewSubCriteria3.setVisibility(View.VISIBLE);          
                
		        // Euro
                textViewSubCriteria4.setText(R.string.activity_searchCriteriaListItemTitleEko);
                // getEkoBtnString also commits the Euro buffer into criteria, so this redraw
                // writes the buffer's current ticks. An empty result shows the any-Euro string;
                // otherwise the caption is Euro plus the list, for example Euro I,III.
                String btnText = getEkoBtnString();
                if ( btnText.equals("") ){
                	btnText = getResources().getString(R.string.activity_searchCriteriaAnyEko);
                }else
                	btnText = "Euro " + btnText;
                buttonSubCriteria4.setText(btnText);
                buttonSubCriteria4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Euro ticks are edited in their own dialog rather than in a selector
                        // activity.
                        showDialog(IDD_SUBCRITERIA_CHECKED_EKO);
                    }
                });
                textViewSubCriteria4.setVisibility(View.VISIBLE);
                buttonSubCriteria4.setVisibility(View.VISIBLE);
                imageViewSubCriteria4.setVisibility(View.VISIBLE);                
		                
                
                // mileage
                textViewSubCriteria5.setText(R.string.activity_searchCriteriaListItemTitleMileage);
                buttonSubCriteria5.setText(SearchCriteriaFormatter.getMileageText(this, criteria));
                buttonSubCriteria5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMileageRangeSelection(v);
                    }
                });
                textViewSubCriteria5.setVisibility(View.VISIBLE);
                buttonSubCriteria5.setVisibility(View.VISIBLE);
                imageViewSubCriteria5.setVisibility(View.VISIBLE);

                // engine capacity
                textViewSubCriteria7.setText(R.string.activity_searchCriteriaListItemTitleEngineCapacity);
                buttonSubCriteria7.setText(SearchCriteriaFormatter.getEngineCapacity2Text(this, criteria));
                buttonSubCriteria7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startEngineCapacityRangeTruckSelection(v);
                    }
                });
                textViewSubCriteria7.setVisibility(View.VISIBLE);
                buttonSubCriteria7.setVisibility(View.VISIBLE);
                imageViewSubCriteria7.setVisibility(View.VISIBLE);                
                
                // Checked sub-criteria
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });

                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });
                
                
                // 'new' is not available
                checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

                textViewExtraMainCriteria1.setVisibility(View.GONE);
                buttonExtraMainCriteria1.setVisibility(View.GONE);
                imageViewExtraMainCriteria1.setVisibility(View.GONE);                

                checkedCriteriaNewOnly.setVisibility(View.GONE);
                imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
                textViewExtraMainCriteria1.setVisibility(View.GONE);
                buttonExtraMainCriteria1.setVisibility(View.GONE);
                imageViewExtraMainCriteria1.setVisibility(View.GONE);                
                
                extraFilters.setVisibility(View.VISIBLE);
                extraFilters_Env1.setVisibility(View.VISIBLE);
                searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(3))) { 
			    // Branch 3: extra row 1 becomes the subclass/type selector, and slots 1, 2, 3 and
			    // 7 hold engine, privod, mileage and Moto engine capacity. Slots 4 and 5 are
			    // hidden. It uses dialog 1_2, which carries the NewOnly flag, and dialog 2.
			    MyLog.v("--- updateCriteriaFields:"," category.get(2)");
            	// Subclass/class
                buttonExtraMainCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSubclassAndTypeSelection(v);
                    }
                });
                buttonExtraMainCriteria1.setText(SearchCriteriaFormatter.getSubclassTypeText(this, criteria));
                buttonExtraMainCriteria1.setVisibility(View.VISIBLE);
                textViewExtraMainCriteria1.setText(R.string.activity_searchCriteriaListItemTitleTypeGroup);
                textViewExtraMainCriteria1.setVisibility(View.VISIBLE);
                imageViewExtraMainCriteria1.setVisibility(View.VISIBLE);
            	
            	

	        	// Engine (kind)
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleEngine);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getEngineText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEngineSelection(v);
                    }
                });
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);

				// Privod
                textViewSubCriteria2.setText(R.string.activity_searchCriteriaListItemTitlePrivod);
                buttonSubCriteria2.setText(SearchCriteriaFormatter.getPrivodText(this, criteria));
                buttonSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPrivodSelection(v);
                    }
                });
                textViewSubCriteria2.setVisibility(View.VISIBLE);
                buttonSubCriteria2.setVisibility(View.VISIBLE);
                imageViewSubCriteria2.setVisibility(View.VISIBLE);        
                
                
                // mileage
                textViewSubCriteria3.setText(R.string.activity_searchCriteriaListItemTitleMileage);
                buttonSubCriteria3.setText(SearchCriteriaFormatter.getMileageText(this, criteria));
                buttonSubCriteria3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMileageRangeSelection(v);
                    }
                });
                textViewSubCriteria3.setVisibility(View.VISIBLE);
                buttonSubCriteria3.setVisibility(View.VISIBLE);
                imageViewSubCriteria3.setVisibility(View.VISIBLE);

                // engine capacity
                textViewSubCriteria7.setText(R.string.activity_searchCriteriaListItemTitleEngineCapacityMoto);
                buttonSubCriteria7.setText(SearchCriteriaFormatter.getEngineCapacityText(this, criteria));
                buttonSubCriteria7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startEngineCapacityRangeMotoSelection(v);	
                    }
                });
                textViewSubCriteria7.setVisibility(View.VISIBLE);
                buttonSubCriteria7.setVisibility(View.VISIBLE);
                imageViewSubCriteria7.setVisibility(View.VISIBLE);                

                // Checked sub-criteria
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1_2);
                    }
                });

                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2);
                    }
                });
                
                
                // 'new' is not available
                checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());
                checkedCriteriaNewOnly.setVisibility(View.GONE);
                imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
                
                
                textViewSubCriteria4.setVisibility(View.GONE);
                buttonSubCriteria4.setVisibility(View.GONE);
                imageViewSubCriteria4.setVisibility(View.GONE);                
                textViewSubCriteria5.setVisibility(View.GONE);
                buttonSubCriteria5.setVisibility(View.GONE);
                imageViewSubCriteria5.setVisibility(View.GONE);                

                extraFilters.setVisibility(View.VISIBLE);
                extraFilters_Env1.setVisibility(View.VISIBLE);                
                searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(4))) { 
			    // Branch 4: the subclass/type row plus a single moto mileage slot, with every
			    // other slot hidden, and dialogs 1 and 2_2.
			    MyLog.v("--- updateCriteriaFields:"," category.get(4)");
            	// Subclass/class
                buttonExtraMainCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSubclassAndTypeSelection(v);
                    }
                });
                buttonExtraMainCriteria1.setText(SearchCriteriaFormatter.getSubclassTypeText(this, criteria));
                buttonExtraMainCriteria1.setVisibility(View.VISIBLE);
                textViewExtraMainCriteria1.setText(R.string.activity_searchCriteriaListItemTitleTypeGroup);
                textViewExtraMainCriteria1.setVisibility(View.VISIBLE);
                imageViewExtraMainCriteria1.setVisibility(View.VISIBLE);
            	
            	
            	// mileage (moto)
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleMileageMoto);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getMileageMotoText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMileageRangeSelection_Moto(v);
                    }
                });
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);               
                
                // features
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });
                
                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });

              checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

              textViewSubCriteria2.setVisibility(View.GONE);
              buttonSubCriteria2.setVisibility(View.GONE);
              imageViewSubCriteria2.setVisibility(View.GONE);
              textViewSubCriteria3.setVisibility(View.GONE);
              buttonSubCriteria3.setVisibility(View.GONE);
              imageViewSubCriteria3.setVisibility(View.GONE);
                

              checkedCriteriaNewOnly.setVisibility(View.GONE);
              imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
              textViewSubCriteria4.setVisibility(View.GONE);
              buttonSubCriteria4.setVisibility(View.GONE);
              imageViewSubCriteria4.setVisibility(View.GONE);                
              textViewSubCriteria5.setVisibility(View.GONE);
              buttonSubCriteria5.setVisibility(View.GONE);
              imageViewSubCriteria5.setVisibility(View.GONE);                
              textViewSubCriteria7.setVisibility(View.GONE);
              buttonSubCriteria7.setVisibility(View.GONE);
              imageViewSubCriteria7.setVisibility(View.GONE);
              extraFilters.setVisibility(View.VISIBLE);
              extraFilters_Env1.setVisibility(View.VISIBLE);
              searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(5))) { 
			    // Branch 5: the subclass/type row, capacity in slot 1 and tonnage through selector
			    // 2 in slot 2. Slots 3, 4, 5 and 7 are hidden.
			    MyLog.v("--- updateCriteriaFields:"," category.get(5)");
            	// Subclass/class
                buttonExtraMainCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSubclassAndTypeSelection(v);
                    }
                });
                buttonExtraMainCriteria1.setText(SearchCriteriaFormatter.getSubclassTypeText(this, criteria));
                buttonExtraMainCriteria1.setVisibility(View.VISIBLE);
                textViewExtraMainCriteria1.setText(R.string.activity_searchCriteriaListItemTitleTypeGroup);
                textViewExtraMainCriteria1.setVisibility(View.VISIBLE);
                imageViewExtraMainCriteria1.setVisibility(View.VISIBLE);
            	
            	
            	// capacity
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleCapacity);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getCapacityText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCapacityRangeSelection(v);
                    }
                });                
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);
                
                // tonnage
                textViewSubCriteria2.setText(R.string.activity_searchCriteriaListItemTitleTonnage);
                buttonSubCriteria2.setText(SearchCriteriaFormatter.getTonnageText(this, criteria));
                buttonSubCriteria2.setOnClickListener(new View.OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                    	startTonnageRangeSelection2(v);
                    }
                });                
                textViewSubCriteria2.setVisibility(View.VISIBLE);
                buttonSubCriteria2.setVisibility(View.VISIBLE);
                imageViewSubCriteria2.setVisibility(View.VISIBLE);       
                
                
                // features
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });
                
                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });

              checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

              textViewSubCriteria3.setVisibility(View.GONE);
              buttonSubCriteria3.setVisibility(View.GONE);
              imageViewSubCriteria3.setVisibility(View.GONE);

              checkedCriteriaNewOnly.setVisibility(View.GONE);
              imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
              textViewSubCriteria4.setVisibility(View.GONE);
              buttonSubCriteria4.setVisibility(View.GONE);
              imageViewSubCriteria4.setVisibility(View.GONE);                
              textViewSubCriteria5.setVisibility(View.GONE);
              buttonSubCriteria5.setVisibility(View.GONE);
              imageViewSubCriteria5.setVisibility(View.GONE);                
              textViewSubCriteria7.setVisibility(View.GONE);
              buttonSubCriteria7.setVisibility(View.GONE);
              imageViewSubCriteria7.setVisibility(View.GONE);
              extraFilters.setVisibility(View.VISIBLE);
              extraFilters_Env1.setVisibility(View.VISIBLE);
              searchScrollView.setVisibility(View.VISIBLE);
                
            } 
            else if (field.equals(category.get(6))) { 
			    // Branch 6: the subclass/type row and length in slot 1, with the other slots
			    // hidden.
			    MyLog.v("--- updateCriteriaFields:"," category.get(6)");
            	// Subclass/class
                buttonExtraMainCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSubclassAndTypeSelection(v);
                    }
                });
                buttonExtraMainCriteria1.setText(SearchCriteriaFormatter.getSubclassTypeText(this, criteria));
                buttonExtraMainCriteria1.setVisibility(View.VISIBLE);
                textViewExtraMainCriteria1.setText(R.string.activity_searchCriteriaListItemTitleTypeGroup);
                textViewExtraMainCriteria1.setVisibility(View.VISIBLE);
                imageViewExtraMainCriteria1.setVisibility(View.VISIBLE);
            	
            	
            	// length
                textViewSubCriteria1.setText(R.string.activity_searchCriteriaListItemTitleLength);
                buttonSubCriteria1.setText(SearchCriteriaFormatter.getLengthText(this, criteria));
                buttonSubCriteria1.setOnClickListener(new View.OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                        startLengthRangeSelection(v);
                    }
                });                
                textViewSubCriteria1.setVisibility(View.VISIBLE);
                buttonSubCriteria1.setVisibility(View.VISIBLE);
                imageViewSubCriteria1.setVisibility(View.VISIBLE);         
                
                
                // features
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });
                
                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });

              checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

              textViewSubCriteria2.setVisibility(View.GONE);
              buttonSubCriteria2.setVisibility(View.GONE);
              imageViewSubCriteria2.setVisibility(View.GONE);
              textViewSubCriteria3.setVisibility(View.GONE);
              buttonSubCriteria3.setVisibility(View.GONE);
              imageViewSubCriteria3.setVisibility(View.GONE);
                

              checkedCriteriaNewOnly.setVisibility(View.GONE);
              imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
              textViewSubCriteria4.setVisibility(View.GONE);
              buttonSubCriteria4.setVisibility(View.GONE);
              imageViewSubCriteria4.setVisibility(View.GONE);                
              textViewSubCriteria5.setVisibility(View.GONE);
              buttonSubCriteria5.setVisibility(View.GONE);
              imageViewSubCriteria5.setVisibility(View.GONE);                
              textViewSubCriteria7.setVisibility(View.GONE);
              buttonSubCriteria7.setVisibility(View.GONE);
              imageViewSubCriteria7.setVisibility(View.GONE);
              extraFilters.setVisibility(View.VISIBLE);
              extraFilters_Env1.setVisibility(View.VISIBLE);
              searchScrollView.setVisibility(View.VISIBLE);
                
            }
            else if (field.equals(category.get(7))) { 
			    // Branch 7: the subclass/type row and the feature dialogs, with every
			    // sub-criterion slot hidden.
			    MyLog.v("--- updateCriteriaFields:"," category.get(6)");
	        	// Subclass/class
                buttonExtraMainCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSubclassAndTypeSelection(v);
                    }
                });
                buttonExtraMainCriteria1.setText(SearchCriteriaFormatter.getSubclassTypeText(this, criteria));
                buttonExtraMainCriteria1.setVisibility(View.VISIBLE);
                textViewExtraMainCriteria1.setText(R.string.activity_searchCriteriaListItemTitleTypeGroup);
                textViewExtraMainCriteria1.setVisibility(View.VISIBLE);
                imageViewExtraMainCriteria1.setVisibility(View.VISIBLE);
            	
            	
            	// features
                checkedSubCriteria1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });
                
                checkedSubCriteria2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });           	
            	

              checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());

              textViewSubCriteria1.setVisibility(View.GONE);
              buttonSubCriteria1.setVisibility(View.GONE);
              imageViewSubCriteria1.setVisibility(View.GONE);
              
              textViewSubCriteria2.setVisibility(View.GONE);
              buttonSubCriteria2.setVisibility(View.GONE);
              imageViewSubCriteria2.setVisibility(View.GONE);
              
              textViewSubCriteria3.setVisibility(View.GONE);
              buttonSubCriteria3.setVisibility(View.GONE);
              imageViewSubCriteria3.setVisibility(View.GONE);
                

              checkedCriteriaNewOnly.setVisibility(View.GONE);
              imageViewMainCriteriaNew.setVisibility(View.GONE);            
                
              textViewSubCriteria4.setVisibility(View.GONE);
              buttonSubCriteria4.setVisibility(View.GONE);
              imageViewSubCriteria4.setVisibility(View.GONE);                
              textViewSubCriteria5.setVisibility(View.GONE);
              buttonSubCriteria5.setVisibility(View.GONE);
              imageViewSubCriteria5.setVisibility(View.GONE);                
              textViewSubCriteria7.setVisibility(View.GONE);
              buttonSubCriteria7.setVisibility(View.GONE);
              imageViewSubCriteria7.setVisibility(View.GONE);
              extraFilters.setVisibility(View.VISIBLE);
              extraFilters_Env1.setVisibility(View.VISIBLE);
              searchScrollView.setVisibility(View.VISIBLE);
                
            }

            // The main captions are refreshed after the branch step, whichever branch matched.
            buttonCriteriaMakeModel.setText(SearchCriteriaFormatter.getMakeModelText(this, criteria));
            buttonCriteriaPrice.setText(SearchCriteriaFormatter.getPriceText(this, criteria));
            buttonCriteriaYear.setText(SearchCriteriaFormatter.getYearText(this, criteria));
            // After the location caption comes the period caption. A stored period above 0 shows
            // mSubCriteria3 at mSubCriteria3_CheckedItem; otherwise index 0 is shown. Example: a
            // stored period of 3 with selected item 3 shows the fourth entry.
            buttonCriteriaLocation.setText(SearchCriteriaFormatter.getLocationText(criteria, this));
            
            // Period
            buttonCriteriaPeriod.setText(mSubCriteria3[criteria.isPeriod() > 0 ? mSubCriteria3_CheckedItem : i1]);
            
        } catch (Exception e1) {
        }
    }

    /**
     * Puts criteria back to its defaults. It resets criteria, reloads the default rubric through
     * initializeCriteria on this thread, applies the default year and price ranges and redraws. It
     * then clears the checkboxes, tick arrays, period index and EPOM targeting.
     */
    protected void resetCriteria() {
        criteria.reset();
        
        // The default rubric is reloaded right after reset, so the redraw below can match a
        // category.
        initializeCriteria();
        
        // The same defaults as initializeUi: year from LOW 0 to the current year, then price from
        // LOW 0 to HIGH 0 in Usd.
        yearRange = new SelectableYearRange(new SelectableYear(SelectableValue.Type.LOW, 0), new SelectableYear(SelectableValue.Type.CONCRETE_VALUE, CurrentYear.get()));
        criteria.setYearRange(yearRange);
        moneyRange = new SelectableMoneyRange(new SelectableMoney(SelectableValue.Type.LOW, new Money(0L, new Usd())), new SelectableMoney(
                SelectableValue.Type.HIGH, new Money(0L, new Usd())));
        criteria.setMoneyRange(moneyRange);
        // Redraw runs before the clean-up below. The summary checkboxes are then set from the
        // cleared arrays.
        updateCriteriaFields();

        // Checked sub-criteria
        checkedCriteriaNewOnly.setChecked(criteria.isNewOnly());
        checkedCriteriaWithPhoto.setChecked(criteria.isWithPhotoOnly());
        
        for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
            mSubCriteria1_CheckedItems[i] = false;
        }
        for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
            mSubCriteria2_CheckedItems[i] = false;
        }
        for (int i = 0; i < mSubCriteriaEko_CheckedItems.length; i++) {
            mSubCriteriaEko_CheckedItems[i] = false;
        }
        mSubCriteria3_CheckedItem = -1;
        
        checkedSubCriteria1.setChecked(checkIfHasTrue(mSubCriteria1_CheckedItems));
        checkedSubCriteria2.setChecked(checkIfHasTrue(mSubCriteria2_CheckedItems));
        
        GlobalParameters.EPOM_MAKE = "";
        GlobalParameters.EPOM_RUBRIC = "";
    }

    /**
     * Builds the dialog for a showDialog id. The feature dialogs load their ticks from criteria,
     * let the user edit a buffer array, and on OK write each index back into criteria and set the
     * summary checkbox. Back cannot close them, and each button calls removeDialog, so every
     * opening starts again from criteria. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;

        switch (id) {
            case IDD_SUBCRITERIA_CHECKED_1: {
                MyLog.v("SearchActivity", "--- Create dialog IDD_SUBCRITERIA_CHECKED_1");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteria1CheckedTitle));
                // Preloads the seven-item dialog's buffer from the current flags. Index 7 falls to
                // the default case and keeps its value.
                for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
                    switch (i) {
                        case 0:
                            mSubCriteria1_CheckedItems[i] = criteria.isDTPOnly();
                            break;

                        case 1:
                            mSubCriteria1_CheckedItems[i] = criteria.isCreditOnly();
                            break;

                        case 2:
                            mSubCriteria1_CheckedItems[i] = criteria.isNeUkraineOnly();
                            break;
                        case 3:
                            mSubCriteria1_CheckedItems[i] = criteria.isNerastamojennieOnly();
                            break;

                        case 4:
                            mSubCriteria1_CheckedItems[i] = criteria.isObmenOnly();
                            break;

                        case 5:
                            mSubCriteria1_CheckedItems[i] = criteria.isAkciyaOnly();
                            break;

                        case 6:
                            mSubCriteria1_CheckedItems[i] = criteria.isArendaOnly();
                            break;

                        default:
                            break;
                    }
                }
                // Ticks change only the buffer; criteria changes when OK is pressed.
                builder.setMultiChoiceItems(mSubCriteria1, mSubCriteria1_CheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSubCriteria1_CheckedItems[which] = isChecked;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // checked becomes true when any buffer entry is set, and it drives the
                        // summary checkbox.
                        Boolean checked = false;
                        for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
                            if (mSubCriteria1_CheckedItems[i] == true) {
                                checked = true;
                            }

                            // Each mapped index is written, so unticked items clear their flag.
                            switch (i) {
                                case 0:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setDTPOnly(true);
                                    } else {
                                        criteria.setDTPOnly(false);
                                    }
                                    break;

                                case 1:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setCreditOnly(true);
                                    } else {
                                        criteria.setCreditOnly(false);
                                    }
                                    break;

                                case 2:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setNeUkraineOnly(true);
                                    } else {
                                        criteria.setNeUkraineOnly(false);
                                    }
                                    break;
                                case 3:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setNerastamojennieOnly(true);
                                    } else {
                                        criteria.setNerastamojennieOnly(false);
                                    }
                                    break;

                                case 4:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setObmenOnly(true);
                                    } else {
                                        criteria.setObmenOnly(false);
                                    }
                                    break;

                                case 5:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setAkciyaOnly(true);
                                    } else {
                                        criteria.setAkciyaOnly(false);
                                    }
                                    break;

                                case 6:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setArendaOnly(true);
                                    } else {
                                        criteria.setArendaOnly(false);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        checkedSubCriteria1.setChecked(checked);
                        dialog.dismiss();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves unconfirmed ticks in the buffer, but the next opening
                        // reloads it from criteria.
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_1);
                    }
                });

                // Back does not close it, so a button, which calls removeDialog, has to be chosen.
                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_1 created");

                alert = builder.create();
                break;
            }

            case IDD_SUBCRITERIA_CHECKED_2: {
                MyLog.v("SearchActivity", "--- Create dialog IDD_IDD_SUBCRITERIA_CHECKED_2");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteria2CheckedTitle));
                // The second-group buffer is loaded from NeDTP, NeCredit, Rastamojennie, NeNew and
                // NeArenda.
                for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
                    switch (i) {
                        case 0:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeDTPOnly();
                            break;

                        case 1:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeCreditOnly();
                            break;

                        case 2:
                            mSubCriteria2_CheckedItems[i] = criteria.isRastamojennieOnly();
                            break;
                            
                        case 3:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeNewOnly();
                            break;

                        case 4:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeArendaOnly();
                            break;

                        default:
                            break;
                    }
                }
                builder.setMultiChoiceItems(mSubCriteria2, mSubCriteria2_CheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSubCriteria2_CheckedItems[which] = isChecked;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Boolean checked = false;
                        for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
                            if (mSubCriteria2_CheckedItems[i] == true) {
                                checked = true;
                            }

                            switch (i) {
                                case 0:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeDTPOnly(true);
                                    } else {
                                        criteria.setNeDTPOnly(false);
                                    }
                                    break;

                                case 1:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeCreditOnly(true);
                                    } else {
                                        criteria.setNeCreditOnly(false);
                                    }
                                    break;

                                case 2:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setRastamojennieOnly(true);
                                    } else {
                                        criteria.setRastamojennieOnly(false);
                                    }
                                    break;
                                    
                                case 3:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeNewOnly(true);
                                    } else {
                                        criteria.setNeNewOnly(false);
                                    }
                                    break;

                                case 4:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeArendaOnly(true);
                                    } else {
                                        criteria.setNeArendaOnly(false);
                                    }
                                    break;
                                    
                                default:
                                    break;
                            }
                        }
                        checkedSubCriteria2.setChecked(checked);
                        dialog.dismiss();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_2);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_2);
                    }
                });

                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_2 created");

                alert = builder.create();
                break;
            }

            case IDD_SUBCRITERIA_CHECKED_3: {
                MyLog.v("SearchActivity", "--- Create dialog IDD_SUBCRITERIA_CHECKED_3");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteria3CheckedTitle));
                // Period dialog: preselects the stored period, or item 0 when the stored value is
                // below 0.
                mSubCriteria3_CheckedItem = criteria.isPeriod();
                builder.setSingleChoiceItems(mSubCriteria3, mSubCriteria3_CheckedItem < 0 ? 0 : mSubCriteria3_CheckedItem,
                        new DialogInterface.OnClickListener() {
                            // Choosing an item commits it at once; there is no OK button. Example:
                            // item 1 sets period 1 and the caption to entry 1, while item 0 sets
                            // period 0, which shows entry 0.
                            public void onClick(DialogInterface dialog, int item) {
                                mSubCriteria3_CheckedItem = item;
                                criteria.setPeriod(mSubCriteria3_CheckedItem);
                                buttonCriteriaPeriod.setText(mSubCriteria3[criteria.isPeriod() <= 0 ? 0 : mSubCriteria3_CheckedItem]);
                                dialog.dismiss();
                                removeDialog(IDD_SUBCRITERIA_CHECKED_3);
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_3);
                    }
                });
                

                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_3 created");

                alert = builder.create();
                break;
            }
            
            case IDD_SUBCRITERIA_CHECKED_1_2: {
                MyLog.v("SearchActivity", "--- Create dialog IDD_SUBCRITERIA_CHECKED_1_CLASS2");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteria1CheckedTitle));
                // Eight-item variant used in branch 3. Index 0 carries NewOnly, and the other
                // flags are shifted by one compared with the seven-item dialog.
                for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
                    switch (i) {
                        case 0:
                            mSubCriteria1_CheckedItems[i] = criteria.isNewOnly();
                            break;
                            
                        case 1:
                            mSubCriteria1_CheckedItems[i] = criteria.isDTPOnly();
                            break;

                        case 2:
                            mSubCriteria1_CheckedItems[i] = criteria.isCreditOnly();
                            break;

                        case 3:
                            mSubCriteria1_CheckedItems[i] = criteria.isNeUkraineOnly();
                            break;
                            
                        case 4:
                            mSubCriteria1_CheckedItems[i] = criteria.isNerastamojennieOnly();
                            break;

                        case 5:
                            mSubCriteria1_CheckedItems[i] = criteria.isObmenOnly();
                            break;

                        case 6:
                            mSubCriteria1_CheckedItems[i] = criteria.isAkciyaOnly();
                            break;

                        case 7:
                            mSubCriteria1_CheckedItems[i] = criteria.isArendaOnly();
                            break;

                        default:
                            break;
                    }
                }
                builder.setMultiChoiceItems(mSubCriteria1_2, mSubCriteria1_CheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSubCriteria1_CheckedItems[which] = isChecked;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Boolean checked = false;
                        for (int i = 0; i < mSubCriteria1_CheckedItems.length; i++) {
                            if (mSubCriteria1_CheckedItems[i] == true) {
                                checked = true;
                            }

                            switch (i) {
                                case 0:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        // This writes the same flag that the new-only checkbox
                                        // toggles.
                                        criteria.setNewOnly(true);
                                    } else {
                                        criteria.setNewOnly(false);
                                    }
                                    break;
                                    
                                case 1:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setDTPOnly(true);
                                    } else {
                                        criteria.setDTPOnly(false);
                                    }
                                    break;

                                case 2:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setCreditOnly(true);
                                    } else {
                                        criteria.setCreditOnly(false);
                                    }
                                    break;

                                case 3:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setNeUkraineOnly(true);
                                    } else {
                                        criteria.setNeUkraineOnly(false);
                                    }
                                    break;
                                    
                                case 4:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setNerastamojennieOnly(true);
                                    } else {
                                        criteria.setNerastamojennieOnly(false);
                                    }
                                    break;

                                case 5:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setObmenOnly(true);
                                    } else {
                                        criteria.setObmenOnly(false);
                                    }
                                    break;

                                case 6:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setAkciyaOnly(true);
                                    } else {
                                        criteria.setAkciyaOnly(false);
                                    }
                                    break;

                                case 7:
                                    if (mSubCriteria1_CheckedItems[i]) {
                                        criteria.setArendaOnly(true);
                                    } else {
                                        criteria.setArendaOnly(false);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        checkedSubCriteria1.setChecked(checked);
                        dialog.dismiss();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_1_2);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_1_2);
                    }
                });

                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_1 created");

                alert = builder.create();
                break;
            }
            
            case IDD_SUBCRITERIA_CHECKED_2_2: {
                MyLog.v("SearchActivity", "--- Create dialog IDD_IDD_SUBCRITERIA_CHECKED_2_2");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteria2CheckedTitle));
                // Four-entry variant: indexes 0 to 3 are loaded, and index 4 of the shared buffer
                // is left as it is.
                for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
                    switch (i) {
                        case 0:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeDTPOnly();
                            break;

                        case 1:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeCreditOnly();
                            break;

                        case 2:
                            mSubCriteria2_CheckedItems[i] = criteria.isRastamojennieOnly();
                            break;
                            
                        case 3:
                            mSubCriteria2_CheckedItems[i] = criteria.isNeArendaOnly();
                            break;

                        default:
                            break;
                    }
                }
                builder.setMultiChoiceItems(mSubCriteria2_2, mSubCriteria2_CheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSubCriteria2_CheckedItems[which] = isChecked;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Boolean checked = false;
                        for (int i = 0; i < mSubCriteria2_CheckedItems.length; i++) {
                            if (mSubCriteria2_CheckedItems[i] == true) {
                                checked = true;
                            }

                            switch (i) {
                                case 0:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeDTPOnly(true);
                                    } else {
                                        criteria.setNeDTPOnly(false);
                                    }
                                    break;

                                case 1:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeCreditOnly(true);
                                    } else {
                                        criteria.setNeCreditOnly(false);
                                    }
                                    break;

                                case 2:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setRastamojennieOnly(true);
                                    } else {
                                        criteria.setRastamojennieOnly(false);
                                    }
                                    break;
                                    
                                case 3:
                                    if (mSubCriteria2_CheckedItems[i]) {
                                        criteria.setNeArendaOnly(true);
                                    } else {
                                        criteria.setNeArendaOnly(false);
                                    }
                                    break;
                                    
                                default:
                                    break;
                            }
                        }
                        checkedSubCriteria2.setChecked(checked);
                        dialog.dismiss();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_2_2);
                    }
                });

                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_2 created");

                alert = builder.create();
                break;
            }            
            
            case IDD_SUBCRITERIA_CHECKED_EKO: {
            	
                MyLog.v("SearchActivity", "--- Create dialog IDD_IDD_SUBCRITERIA_CHECKED_EKO");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.activity_searchSubCriteriaEkoSelectionTitle));
                // The Euro dialog's ticks are loaded from Eko1 to Eko5.
                for (int i = 0; i < mSubCriteriaEko_CheckedItems.length; i++) {
                    switch (i) {
                        case 0:
                            mSubCriteriaEko_CheckedItems[i] = criteria.isEko1();
                            break;

                        case 1:
                            mSubCriteriaEko_CheckedItems[i] = criteria.isEko2();
                            break;

                        case 2:
                            mSubCriteriaEko_CheckedItems[i] = criteria.isEko3();
                            break;
                            
                        case 3:
                            mSubCriteriaEko_CheckedItems[i] = criteria.isEko4();
                            break;

                        case 4:
                            mSubCriteriaEko_CheckedItems[i] = criteria.isEko5();
                            break;

                        default:
                            break;
                    }
                }
                
                builder.setMultiChoiceItems(mSubCriteriaEko, mSubCriteriaEko_CheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSubCriteriaEko_CheckedItems[which] = isChecked;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    	// Button label follows the selection made in the dialog
                    	String btnText = getEkoBtnString();
                        // getEkoBtnString, called just above, has committed the ticks to criteria
                        // and built the caption for slot 4.
                        if ( btnText.equals("") ){
                        	btnText = getResources().getString(R.string.activity_searchCriteriaAnyEko);
                        }else
                        	btnText = "Euro " + btnText;
                        buttonSubCriteria4.setText(btnText);
                        
                        dialog.dismiss();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_EKO);
                    }
                });
                
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel restores the buffer from criteria. Without this, the next
                        // getEkoBtnString call, for example in a redraw, would commit the
                        // cancelled ticks.
                        loadEkoCheckedItems();
                        dialog.cancel();
                        removeDialog(IDD_SUBCRITERIA_CHECKED_EKO);
                    }
                });

                builder.setCancelable(false);

                MyLog.v("VehicleListActivity", "--- dialog IDD_IDD_SUBCRITERIA_CHECKED_EKO created");

                alert = builder.create();
                break;
            }
            
            default:
                break;
        }

        // null when the id has no case.
        return alert;
    }
}
