package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.SearchActivity;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.utils.AppRater;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Prefs;

/**
 * The navigator's host and launcher. Its tabs are pages of a pager: the vehicle classes and the
 * firm rubrics. What a page leads to (a rubric's firms, a firm's card, its proposals, the map, the
 * favourites, the call history) is shown over the pager in the container R.id.fragment1, one step
 * per back stack entry. The options menu shows the item set of what is on top (mMenuSet).
 */
public class FragmentLayoutSupport extends SherlockFragmentActivity implements
		StartupFragment.OnStartupFragmentSweepListener,
		StartupFragment2.OnStartupFragment2ActionListener,
		FirmsFragment.OnFirmsFragmentActionListener,
		FirmFragment.OnFirmFragmentActionListener,
		FirmProposalsFragment.OnFirmProposalsFragmentActionListener,
		FirmProposalFragment.OnFirmProposalFragmentActionListener,
		FirmsCallHistoryFragment.OnFirmsCallHistoryFragmentActionListener,
		FirmsFavoritesFragment.OnFirmsFavoritesFragmentActionListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	static final String TAG = "FragmentLayoutSupport";

	/** Sent by the favourites list; extra "action_required" tells what to do. */
	public static final String ACTION_REQUIRED = "ua.melrira.android.magazine.newdesign.FragmentLayoutSupport.ACTION_REQUIRED";

	// menu item sets (mMenuSet)
	static final int MENU_SET_NONE = 0;
	static final int MENU_SET_MAIN = 1;
	static final int MENU_SET_FIRMS = 2;
	static final int MENU_SET_FIRM = 3;
	static final int MENU_SET_FAVORITES = 4;
	static final int MENU_SET_MAP = 5;
	static final int MENU_SET_CALLS_HISTORY = 6;

	public static Activity this_activity;
	/** The open settings screen, if any: the screens that leave for elsewhere finish it. */
	public static Activity mPreferencesActivity;

	/** Where the firm card takes its firm from: 1 - firms list, 2 - call history, 3 - favourites. */
	public static int iFirmStartupMode = 1;
	public static boolean mMarkersUpdateMode = false;
	public static boolean mPager2isReady = false;
	/** False while the pager is being dragged or settles: list taps are ignored then. */
	public static boolean mPagerIdle = true;
	public static int mMenuSet = MENU_SET_MAIN;

	// firms filter
	/** Chosen radius text, e.g. "5 км"; R.string.radius_5 or "" sends no radius. */
	public static String sRadiusSelected = "";
	public static boolean blnOnlyWorkingFirms = false;

	/** Cover shown while the firm card is being opened. */
	public static View ll_hider;

	// location
	public static LocationManager mLocationManager;
	public static LocationClient mLocationClient;
	public static LocationListener mLocationListener;
	/** True when Google Play services are installed: the location then comes through mLocationClient. */
	public static boolean bGoogleAPI2_Ok = false;
	public static boolean gotFirstLocation = false;
	public static boolean mLocationTried = false;

	// menu items, toggled by the fragments too
	public static MenuItem menuItemAddToFavorites;
	public static MenuItem menuItemRemoveFromFavorites;
	public static MenuItem menuItemSelecteAllFromFavorites;
	public static MenuItem menuItemUnselecteAllFromFavorites;
	public static MenuItem menuItemRemoveSelectedFromFavorites;
	public static MenuItem menuItemSelecteAllFromCallsHistory;
	public static MenuItem menuItemUnselecteAllFromCallsHistory;
	public static MenuItem menuItemRemoveSelectedFromCallsHistory;
	public static MenuItem menuItemShowFirm;
	/** True once a firm is picked on the map. */
	public static boolean menuItemShowFirm_activated = false;
	/** The firms table row of the firm picked on the map. */
	public static Integer FirmsOnMapFragment_currentCheckPosition = -1;

	/** Text appearance of the action bar's menu items, -1 when the theme has none, and its size in sp. */
	public static int mMenuTextAppearance = -1;
	public static float mMenuTextSize = 18;

	private ViewPager mPager;
	private View mDetails;
	private ActionBar mActionBar;

	/**
	 * Opens the firm card for a favourite tapped in the favourites list.
	 */
	private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action_required");
			MyLog.v(TAG, "---- ACTION_REQUIRED, action_required=" + action);
			if ("onFirmsFavoritesFragmentAction.showFirm".equals(action)) {
				onFirmsFavoritesFragmentAction();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (MyApp.mTheme == 1)
			setTheme(R.style.Theme_Melrira1);
		else
			setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		this_activity = this;
		setContentView(R.layout.navigator_main);
		AppRater.app_launched(this, this);

		FirmsFavoritesFragment.listItemsSelected = new ArrayList<Integer>();
		FirmsCallHistoryFragment.listItemsSelected = new ArrayList<Integer>();
		readMenuTextAppearance();

		ll_hider = findViewById(R.id.navigator_mainLinearLayoutHider);
		mDetails = findViewById(R.id.fragment1);
		mDetails.setBackgroundResource(MyApp.mTheme == 1 ? R.drawable.background_list : R.drawable.background_black);
		mPager = (ViewPager) findViewById(R.id.navigator_mainViewPager);
		mPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));

		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (mPager.getCurrentItem() != tab.getPosition())
					showTab(tab.getPosition());
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				showTab(tab.getPosition());
			}
		};
		mActionBar.addTab(mActionBar.newTab().setText(R.string.navigator_tab_classes).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.navigator_tab_firms).setTabListener(tabListener));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mActionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mPagerIdle = (state == ViewPager.SCROLL_STATE_IDLE);
			}
		});

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				showTopOfBackStack();
			}
		});
		showTopOfBackStack();

		startLocation();
		registerReceiver(mActionReceiver, new IntentFilter(ACTION_REQUIRED));
		MyLog.v(TAG, "---- onCreate()");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mActionReceiver);
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(mLocationListener);
			mLocationClient.disconnect();
		}
		if (this_activity == this)
			this_activity = null;
		ll_hider = null;
		super.onDestroy();
	}

	/**
	 * Size of the action bar's menu texts, for the screens that draw a menu of their own.
	 */
	private void readMenuTextAppearance() {
		TypedValue value = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionMenuTextAppearance, value, true) && value.resourceId != 0) {
			mMenuTextAppearance = value.resourceId;
			TypedArray a = obtainStyledAttributes(mMenuTextAppearance, new int[] { android.R.attr.textSize });
			mMenuTextSize = a.getDimension(0, mMenuTextSize * getResources().getDisplayMetrics().scaledDensity)
					/ getResources().getDisplayMetrics().scaledDensity;
			a.recycle();
		}
	}

	/**
	 * Leaves whatever is shown over the pager and turns to the tab's page.
	 */
	private void showTab(int position) {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		mPager.setCurrentItem(position, false);
	}

	/**
	 * Shows a step over the pager; Back returns to the previous one.
	 */
	private void showDetails(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment1, fragment)
				.addToBackStack(title)
				.commit();
	}

	/**
	 * Makes the action bar and the menu fit what is on top: the pager, or the last step shown over it.
	 */
	private void showTopOfBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count == 0) {
			mDetails.setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setTitle(R.string.app_name_navigator);
			mMenuSet = MENU_SET_MAIN;
		} else {
			mDetails.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.INVISIBLE);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle(fm.getBackStackEntryAt(count - 1).getName());
			Fragment top = fm.findFragmentById(R.id.fragment1);
			if (top instanceof FirmsFragment)
				mMenuSet = MENU_SET_FIRMS;
			else if (top instanceof FirmFragment)
				mMenuSet = MENU_SET_FIRM;
			else if (top instanceof FirmsFavoritesFragment)
				mMenuSet = MENU_SET_FAVORITES;
			else if (top instanceof FirmsOnMapFragment)
				mMenuSet = MENU_SET_MAP;
			else if (top instanceof FirmsCallHistoryFragment)
				mMenuSet = MENU_SET_CALLS_HISTORY;
			else
				mMenuSet = MENU_SET_NONE;
		}
		if (ll_hider != null)
			ll_hider.setVisibility(View.GONE);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Shows the step on top again, with its data read anew.
	 */
	private void refreshDetails() {
		Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment1);
		if (top != null)
			getSupportFragmentManager().beginTransaction().detach(top).attach(top).commit();
	}

	/**
	 * Reloads the firms list after the filter has changed.
	 */
	void reloadFirms() {
		Statica.mCurCheckPosition = -1;
		refreshDetails();
	}

	/**
	 * Opens the card of the firm that FirmFragment takes by iFirmStartupMode.
	 */
	private void showFirm(String title) {
		Statica.firm_title = title;
		showDetails(new FirmFragment(), title);
	}

	// ---------------------------------------------------------------------------------------------
	// menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.navigator_menu, menu);
		menuItemAddToFavorites = menu.findItem(R.id.navigator_menuAddToFavorites);
		menuItemRemoveFromFavorites = menu.findItem(R.id.navigator_menuRemoveFromFavorites);
		menuItemSelecteAllFromFavorites = menu.findItem(R.id.navigator_menuSelectAllFromFavorites);
		menuItemUnselecteAllFromFavorites = menu.findItem(R.id.navigator_menuUnselectAllFromFavorites);
		menuItemRemoveSelectedFromFavorites = menu.findItem(R.id.navigator_menuRemoveSelectedFromFavorites);
		menuItemShowFirm = menu.findItem(R.id.navigator_menuShowFirm);
		menuItemSelecteAllFromCallsHistory = menu.findItem(R.id.navigator_menuSelectAllFromCallsHistory);
		menuItemUnselecteAllFromCallsHistory = menu.findItem(R.id.navigator_menuUnselectAllFromCallsHistory);
		menuItemRemoveSelectedFromCallsHistory = menu.findItem(R.id.navigator_menuRemoveSelectedFromCallsHistory);
		return true;
	}

	/**
	 * Shows the items of mMenuSet only; within a set, the items that apply.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.navigator_menuGroupMain, mMenuSet == MENU_SET_MAIN);
		menu.setGroupVisible(R.id.navigator_menuGroupFirms, mMenuSet == MENU_SET_FIRMS);
		menu.setGroupVisible(R.id.navigator_menuGroupFirm, mMenuSet == MENU_SET_FIRM);
		menu.setGroupVisible(R.id.navigator_menuGroupFavorites, mMenuSet == MENU_SET_FAVORITES);
		menu.setGroupVisible(R.id.navigator_menuGroupMap, mMenuSet == MENU_SET_MAP);
		menu.setGroupVisible(R.id.navigator_menuGroupCallsHistory, mMenuSet == MENU_SET_CALLS_HISTORY);
		if (mMenuSet == MENU_SET_FIRM) {
			boolean favorite = isFavorite();
			menuItemAddToFavorites.setVisible(!favorite);
			menuItemRemoveFromFavorites.setVisible(favorite);
		} else if (mMenuSet == MENU_SET_FAVORITES) {
			int count = countRows(FirmsProvider.CONTENT_URI_FAVORITES);
			int selected = FirmsFavoritesFragment.listItemsSelected.size();
			menuItemSelecteAllFromFavorites.setVisible(selected < count);
			menuItemUnselecteAllFromFavorites.setVisible(selected > 0);
			menuItemRemoveSelectedFromFavorites.setVisible(selected > 0);
		} else if (mMenuSet == MENU_SET_CALLS_HISTORY) {
			int count = countRows(FirmsProvider.CONTENT_URI_CALLS_HISTORY);
			int selected = FirmsCallHistoryFragment.listItemsSelected.size();
			menuItemSelecteAllFromCallsHistory.setVisible(selected < count);
			menuItemUnselecteAllFromCallsHistory.setVisible(selected > 0);
			menuItemRemoveSelectedFromCallsHistory.setVisible(selected > 0);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyLog.v(TAG, "---- onOptionsItemSelected, " + item.getTitle());
		switch (item.getItemId()) {
		case android.R.id.home:
			getSupportFragmentManager().popBackStack();
			return true;
		case R.id.navigator_menuFavorites:
			FirmsFavoritesFragment.listItemsSelected.clear();
			FirmsFavoritesFragment.startupMode = 1;
			showDetails(new FirmsFavoritesFragment(), getString(R.string.navigator_menu_favorites));
			return true;
		case R.id.navigator_menuCallsHistory:
			FirmsCallHistoryFragment.listItemsSelected.clear();
			FirmsCallHistoryFragment.startupMode = 1;
			showDetails(new FirmsCallHistoryFragment(), getString(R.string.navigator_menu_calls_history));
			return true;
		case R.id.navigator_menuSettings:
			startActivity(new Intent(this, Preferences_avtonavigator.class));
			return true;
		case R.id.navigator_menuFilter:
			new FirmsFilterFragment().show(getSupportFragmentManager(), "filter");
			return true;
		case R.id.navigator_menuMap:
			FirmsOnMapFragment_currentCheckPosition = -1;
			menuItemShowFirm_activated = false;
			showDetails(new FirmsOnMapFragment(), Statica.firm_rubric_title);
			return true;
		case R.id.navigator_menuAddPlace:
			showDetails(new AddPlaceFragment(), getString(R.string.navigator_menu_add_place));
			return true;
		case R.id.navigator_menuFirmOnMap:
			startActivity(new Intent(this, bGoogleAPI2_Ok ? GMapActivity_api2.class : GMapActivity.class));
			return true;
		case R.id.navigator_menuProposals:
			showDetails(new FirmProposalsFragment(), FirmFragment.firmTitle);
			return true;
		case R.id.navigator_menuAddToFavorites:
			addToFavorites();
			return true;
		case R.id.navigator_menuRemoveFromFavorites:
			getContentResolver().delete(FirmsProvider.CONTENT_URI_FAVORITES, "extra_id=? AND description=?",
					new String[] { String.valueOf(FirmFragment.firmId), String.valueOf(FirmFragment.str_CallDescription) });
			supportInvalidateOptionsMenu();
			return true;
		case R.id.navigator_menuSelectAllFromFavorites:
			selectAll(FirmsProvider.CONTENT_URI_FAVORITES, FirmsFavoritesFragment.listItemsSelected);
			FirmsFavoritesFragment.startupMode = 2;
			refreshDetails();
			return true;
		case R.id.navigator_menuUnselectAllFromFavorites:
			FirmsFavoritesFragment.listItemsSelected.clear();
			FirmsFavoritesFragment.startupMode = 3;
			refreshDetails();
			return true;
		case R.id.navigator_menuRemoveSelectedFromFavorites:
			removeSelected(FirmsProvider.CONTENT_URI_FAVORITES, FirmsFavoritesFragment.listItemsSelected);
			FirmsFavoritesFragment.startupMode = 1;
			refreshDetails();
			return true;
		case R.id.navigator_menuSelectAllFromCallsHistory:
			selectAll(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsCallHistoryFragment.listItemsSelected);
			FirmsCallHistoryFragment.startupMode = 2;
			refreshDetails();
			return true;
		case R.id.navigator_menuUnselectAllFromCallsHistory:
			FirmsCallHistoryFragment.listItemsSelected.clear();
			FirmsCallHistoryFragment.startupMode = 3;
			refreshDetails();
			return true;
		case R.id.navigator_menuRemoveSelectedFromCallsHistory:
			removeSelected(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsCallHistoryFragment.listItemsSelected);
			FirmsCallHistoryFragment.startupMode = 1;
			refreshDetails();
			return true;
		case R.id.navigator_menuShowFirm:
			if (menuItemShowFirm_activated && FirmsOnMapFragment_currentCheckPosition >= 0) {
				iFirmStartupMode = 1;
				Statica.mCurCheckPosition = FirmsOnMapFragment_currentCheckPosition;
				showFirm(FirmsOnMapFragment.selectedFirmTitle);
			} else {
				Toast.makeText(this, R.string.navigator_select_firm_on_map, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Whether the firm on the card is a favourite (matched as FirmFragment matches it).
	 */
	private boolean isFavorite() {
		Cursor c = getContentResolver().query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites,
				"extra_id=? AND description=?",
				new String[] { String.valueOf(FirmFragment.firmId), String.valueOf(FirmFragment.str_CallDescription) }, null);
		boolean favorite = c != null && c.getCount() > 0;
		if (c != null)
			c.close();
		return favorite;
	}

	private int countRows(Uri uri) {
		Cursor c = getContentResolver().query(uri, new String[] { FirmsDbConstants._ID }, null, null, null);
		int count = (c == null) ? 0 : c.getCount();
		if (c != null)
			c.close();
		return count;
	}

	private void selectAll(Uri uri, ArrayList<Integer> selected) {
		selected.clear();
		Cursor c = getContentResolver().query(uri, new String[] { FirmsDbConstants._ID }, null, null, null);
		while (c != null && c.moveToNext())
			selected.add(c.getInt(0));
		if (c != null)
			c.close();
	}

	private void removeSelected(Uri uri, ArrayList<Integer> selected) {
		for (Integer id : selected)
			getContentResolver().delete(uri, FirmsDbConstants._ID + "=?", new String[] { id.toString() });
		selected.clear();
	}

	/**
	 * Keeps the firm on the card in the favourites, under its rubric and description.
	 */
	private void addToFavorites() {
		if (FirmFragment.str_CallDescription == null)
			return;
		ContentValues values = new ContentValues(13);
		values.put("phone", "");
		values.put("rubric", FirmFragment.firmRubric);
		values.put("description", FirmFragment.str_CallDescription);
		values.put("extra_id", FirmFragment.firmId);
		values.put("object_id", FirmFragment.firmObjectId);
		values.put("www", FirmFragment.firmWWW);
		values.put("phones", FirmFragment.firmPhones);
		values.put("lat", FirmFragment.firmLat);
		values.put("lon", FirmFragment.firmLon);
		values.put("address", FirmFragment.firmAddress);
		values.put("logo", FirmFragment.firmLogoUrl);
		values.put("rubrics", FirmFragment.firmRubrics);
		values.put("title", FirmFragment.firmTitle);
		getContentResolver().insert(FirmsProvider.CONTENT_URI_FAVORITES, values);
		supportInvalidateOptionsMenu();
	}

	// ---------------------------------------------------------------------------------------------
	// the fragments' callbacks

	/**
	 * A vehicle class was tapped: the classifieds search opens with it.
	 */
	public void onSweepStartupTab(String tabtitle, ClassifierRecordSurrogate surrogate) {
		MyLog.v(TAG, "---- onSweepStartupTab, " + tabtitle);
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("class_preselected", tabtitle);
		intent.putExtra("class", (Parcelable) surrogate);
		startActivity(intent);
	}

	/**
	 * A rubric was tapped (FirmsFragment.classSelected is set): its firms are listed.
	 */
	public void onStartupFragment2Action(String data) {
		MyLog.v(TAG, "---- onStartupFragment2Action, " + data);
		showDetails(new FirmsFragment(), data);
	}

	/**
	 * A firm of the list was tapped (Statica.mCurCheckPosition is its row).
	 */
	public void onFirmsFragmentAction(String title, Integer position) {
		MyLog.v(TAG, "---- onFirmsFragmentAction, " + title + ", position=" + position);
		iFirmStartupMode = 1;
		showFirm(title);
	}

	/**
	 * "disable" while the card's street view panel is open, "enable" when it closes.
	 */
	public void onFirmFragmentAction(String command) {
		MyLog.v(TAG, "---- onFirmFragmentAction, " + command);
		Statica.firmFragmentPagingEnabled = !"disable".equals(command);
	}

	public void onFirmProposalsFragmentAction(String vehicleType) {
		MyLog.v(TAG, "---- onFirmProposalsFragmentAction, " + vehicleType);
		Statica.firm_proposal_title = vehicleType;
		showDetails(new FirmProposalFragment(), vehicleType);
	}

	public void onFirmProposalFragmentAction(String text) {
		MyLog.v(TAG, "---- onFirmProposalFragmentAction, " + text);
	}

	/**
	 * A call of the history was tapped (FirmsCallHistoryFragment.selected_* hold its firm).
	 */
	public void onFirmsCallHistoryFragmentAction(String title, Integer index) {
		MyLog.v(TAG, "---- onFirmsCallHistoryFragmentAction, " + title + ", index=" + index);
		iFirmStartupMode = 2;
		showFirm(title);
	}

	/**
	 * A favourite was tapped (FirmsFavoritesFragment.selected_* hold its firm).
	 */
	public void onFirmsFavoritesFragmentAction() {
		MyLog.v(TAG, "---- onFirmsFavoritesFragmentAction, " + FirmsFavoritesFragment.selected_firmTitle);
		iFirmStartupMode = 3;
		showFirm(FirmsFavoritesFragment.selected_firmTitle);
	}

	// ---------------------------------------------------------------------------------------------
	// location

	/**
	 * Prepares the location search that StartupFragment2 starts: through Google Play services when
	 * they are installed, else through the LocationManager.
	 */
	private void startLocation() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			getPackageManager().getPackageInfo("com.google.android.gms", 0);
			bGoogleAPI2_Ok = true;
		} catch (PackageManager.NameNotFoundException e) {
			bGoogleAPI2_Ok = false;
		}
		gotFirstLocation = false;
		if (bGoogleAPI2_Ok) {
			mLocationListener = new LocationListener() {
				public void onLocationChanged(Location loc) {
					String sLat = Double.toString(loc.getLatitude()).replace(",", ".");
					String sLng = Double.toString(loc.getLongitude()).replace(",", ".");
					MyLog.v(TAG, "---- got location /2/: lat = " + sLat + ", lng = " + sLng);
					// one fix is enough
					mLocationClient.removeLocationUpdates(mLocationListener);
					Statica.mLocationAccuracy = (int) loc.getAccuracy();
					Statica.myLatitude = sLat;
					Statica.myLongitude = sLng;
					Prefs appPrefs = new Prefs(FragmentLayoutSupport.this);
					appPrefs.setValue("MyLatitude", sLat);
					appPrefs.setValue("MyLongitude", sLng);
					appPrefs.save();
					hideLocationPanel();
					gotFirstLocation = true;
				}
			};
			mLocationClient = new LocationClient(this, this, this);
		}
	}

	private void hideLocationPanel() {
		if (StartupFragment2.la != null)
			StartupFragment2.la.stop();
		if (StartupFragment2.dialog_layout != null)
			StartupFragment2.dialog_layout.setVisibility(View.GONE);
	}

	public void onConnected(Bundle connectionHint) {
		MyLog.v(TAG, "---- mLocationClient onConnected");
		mLocationClient.requestLocationUpdates(
				LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000L),
				mLocationListener);
	}

	public void onDisconnected() {
		MyLog.v(TAG, "---- mLocationClient onDisconnected");
	}

	public void onConnectionFailed(ConnectionResult result) {
		MyLog.v(TAG, "---- mLocationClient onConnectionFailed, " + result.getErrorCode());
		hideLocationPanel();
		gotFirstLocation = false;
		Statica.myLatitude = "";
		Statica.myLongitude = "";
		Statica.mLocationAccuracy = 0;
		Toast.makeText(this, R.string.navigator_location_failed, Toast.LENGTH_LONG).show();
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The tab pages: vehicle classes and firm rubrics.
	 */
	private static class TabsAdapter extends FragmentPagerAdapter {
		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new StartupFragment();
			default:
				return new StartupFragment2();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Details of one list entry, for a two-pane layout holding R.id.fragment1.
	 */
	public static class DetailsFragment extends StubFragment2 {

		public static DetailsFragment newInstance(int index) {
			DetailsFragment f = new DetailsFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			f.setArguments(args);
			return f;
		}

		public int getShownIndex() {
			return getArguments().getInt("index", 0);
		}
	}

	/**
	 * The firms filter: "only working firms" and the search radius. The radius takes effect with
	 * the OK button, which reloads the list.
	 */
	public static class FirmsFilterFragment extends DialogFragment implements View.OnClickListener {
		/** Shown on the radius items as the list opens. */
		Animation fadeIn;
		private TextView tvRadius;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.navigator_filter_dialog, container, false);
			getDialog().setTitle(R.string.navigator_menu_filter);
			fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

			CheckBox cbOnlyWorking = (CheckBox) v.findViewById(R.id.navigator_filterCheckBoxOnlyWorking);
			cbOnlyWorking.setChecked(blnOnlyWorkingFirms);
			cbOnlyWorking.setOnClickListener(new OnlyWorkingFirmsClickListener(this));

			tvRadius = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius);
			tvRadius.setText(sRadiusSelected.length() > 0 ? sRadiusSelected : getString(R.string.radius_5));
			ImageView ivRadius = (ImageView) v.findViewById(R.id.navigator_filterImageViewRadius);
			LinearLayout llRadiiMenuList = (LinearLayout) v.findViewById(R.id.navigator_filterLinearLayoutRadii);
			TextView tvRadiiMenu1 = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius1);
			TextView tvRadiiMenu2 = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius2);
			TextView tvRadiiMenu3 = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius3);
			TextView tvRadiiMenu4 = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius4);
			TextView tvRadiiMenu5 = (TextView) v.findViewById(R.id.navigator_filterTextViewRadius5);
			TextView tvClose = (TextView) v.findViewById(R.id.navigator_filterTextViewClose);
			LinearLayout llButtons = (LinearLayout) v.findViewById(R.id.navigator_filterLinearLayoutButtons);

			tvRadius.setOnTouchListener(new RadiusRowHighlighter(this));
			tvRadius.setOnClickListener(new RadiusListToggle(this, llRadiiMenuList,
					tvRadiiMenu1, tvRadiiMenu2, tvRadiiMenu3, tvRadiiMenu4, tvRadiiMenu5, tvRadius, tvClose, llButtons));
			ivRadius.setOnClickListener(new RadiusArrowListToggle(this, llRadiiMenuList,
					tvRadiiMenu1, tvRadiiMenu2, tvRadiiMenu3, tvRadiiMenu4, tvRadiiMenu5, tvRadius, tvClose, llButtons));
			tvClose.setOnClickListener(this);
			v.findViewById(R.id.navigator_filterTextViewOk).setOnClickListener(this);
			v.findViewById(R.id.navigator_filterTextViewCancel).setOnClickListener(this);
			return v;
		}

		/**
		 * OK takes the radius shown and reloads the firms; Cancel and Close leave it as it was.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.navigator_filterTextViewOk) {
				sRadiusSelected = tvRadius.getText().toString();
				MyLog.v(TAG, "---- filter, sRadiusSelected=" + sRadiusSelected);
				((FragmentLayoutSupport) getActivity()).reloadFirms();
			}
			dismiss();
		}
	}
}
