/*
 * Shows stored call history from FirmsProvider as a list grouped into one section per calendar
 * day, with the newest entries first. onCreateView clears the static selected_* fields and applies
 * the theme. It then calls setListView, which queries the provider and fills a new static
 * SectionedListAdapter_CallHistory, and then initializeView, which attaches that adapter and
 * handles clicks. Clicks store the tapped position in Statica.mCurCheckPosition and in the static
 * selection_index, which restoreSelection later uses to scroll back. Many fields are static, so
 * their values are shared by every instance and outlive the view. getTableRecordsCount counts rows
 * with its own query, and onDestroy closes the cursor and detaches background drawables.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SectionedListAdapter_CallHistory;

public class FirmsCallHistoryFragment extends SherlockFragment {
	View v;
	public Activity activity;

	OnFirmsCallHistoryFragmentActionListener mCallbackFirmsCallHistoryFragmentAction;
	private static Fragment fragment;
	/**
	 * The row list of the day section currently being filled. The section's SimpleAdapter holds
	 * this same list, so rows added after addSection still show up under that section.
	 */
	static List<Map<String, ?>> hrecord = null;
	AnimationDrawable la;

	TransparentPanelRelative dialog_layout;
	TransparentPanelLinear dialog_linear;
	/**
	 * Replaced with a new adapter on every setListView call; it is shared statically by all
	 * instances.
	 */
	private static SectionedListAdapter_CallHistory adapter = null;
	private ListView listViewContent;
	ImageView locationSearchImage;
	
	// Does the user have two fragments side-by-side?
	boolean mDualPane;

	/**
	 * Passed unchanged to the SectionedListAdapter_CallHistory constructor.
	 */
	public static Integer startupMode = 1;

	Cursor mCursor;
	Cursor mCursor_callsHistory;

	/**
	 * The selected_* values are reset to empty strings in each onCreateView before the list is
	 * built.
	 */
	public static String selected_firmWWW = "";
	public static String selected_firmPhones = "";
	public static String selected_firmObjectId = "";
	public static String selected_firmLat = "";
	public static String selected_firmLon = "";
	public static String selected_firmAddress = "";
	public static String selected_firmLogoUrl = "";
	public static String selected_firmId = "";
	public static String selected_firmRubrics = "";
	public static String selected_phone = "";
	public static String selected_description = "";
	public static String selected_firmTitle = "";

	/**
	 * The map keys that createItem fills. Their order in the SimpleAdapter "from" array pairs each
	 * key with the hi_ view id at the same index.
	 */
	public static final String ITEM_TIME = "time";
	public static final String ITEM_DESCRIPTION = "description";
	public static final String ITEM_PHONE = "phone";
	public static final String ITEM_EXTRA_ID = "extra_id";
	public static final String ITEM_OBJECT_ID = "object_id";
	public static final String ITEM_WWW = "www";
	public static final String ITEM_PHONES = "phones";
	public static final String ITEM_LAT = "lat";
	public static final String ITEM_LON = "lon";
	public static final String ITEM_ADDRESS = "address";
	public static final String ITEM_LOGO = "logo";
	public static final String ITEM_RUBRICS = "rubrics";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_ID = "_id";
	
	/**
	 * Set to the tapped position on each click and read by restoreSelection; a value of -1
	 * disables restoring.
	 */
	public static int selection_index;
	public static ArrayList<Integer> listItemsSelected;
	public static String classSelected = "";
	public static String classSelected_title = "";
	private ContentResolver mContentResolver;
	private DisplayMetrics metrics_;
	private String hh_mm_ss = "";
	/**
	 * Day of the section being filled. setListView clears it and setDateFields never returns an
	 * empty string, so the first row always opens a section.
	 */
	private String dd_mm_yy = "";
	

	
	Animation animation = null;
	Integer lastPosition = -1;

	boolean addItemsMode = false;
	Animation rotateLoading;
	TextView tv_Footer;
	int pageNumber = 1;

	int scrollStatus = 0;
	int scrollBoundary = 0;

	boolean isFirmSelected = false;

	private AsyncTask<String, Integer, Boolean> firmsTableUpdateTask = null;
	private static int mSelectedItem;
	private View mSelectedView = null;

	// =============================================================================================
	public static Fragment getFragment() {
		return fragment;
	}

	// =============================================================================================
	public Map<String, ?> createItem(String time, String description,
			String phone, String extra_id, String object_id, String www,
			String phones, String lat, String lon, String address, String logo,
			String rubrics, String title, String id) {
		// Every value is stored as a string, including the row id. Null cursor values are put into
		// the map as null.
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TIME, time);
		item.put(ITEM_DESCRIPTION, description);
		item.put(ITEM_PHONE, phone);
		item.put(ITEM_EXTRA_ID, extra_id);
		item.put(ITEM_OBJECT_ID, object_id);
		item.put(ITEM_WWW, www);
		item.put(ITEM_PHONES, phones);
		item.put(ITEM_LAT, lat);
		item.put(ITEM_LON, lon);
		item.put(ITEM_ADDRESS, address);
		item.put(ITEM_LOGO, logo);
		item.put(ITEM_RUBRICS, rubrics);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_ID, id);

		return item;
	}

	// =============================================================================================

	/** Container Activity must implement this interface */
	public interface OnFirmsCallHistoryFragmentActionListener {
		public void onFirmsCallHistoryFragmentAction(String title, Integer index);
	}

	// =============================================================================================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.v(this.getClass().getName(), "---- onAttach 1");
		try {
			// The cast makes the host activity the receiver of this fragment's actions; a host
			// that does not implement the interface fails at attach.
			mCallbackFirmsCallHistoryFragmentAction = (OnFirmsCallHistoryFragmentActionListener) activity;
			MyLog.v(this.getClass().getName(), "---- onAttach 2");
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	// =============================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist. The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed.
			return null;
		}
		v = inflater.inflate(R.layout.fragment_firms_call_history, container,
				false);

		// init values
		selected_firmWWW = "";
		// Cleared on every view creation so that values chosen in an earlier instance do not carry
		// over into the new list.
		selected_firmPhones = "";
		selected_firmObjectId = "";
		selected_firmLat = "";
		selected_firmLon = "";
		selected_firmAddress = "";
		selected_firmLogoUrl = "";
		selected_firmId = "";
		selected_firmRubrics = "";
		selected_phone = "";
		selected_description = "";
		selected_firmTitle = "";

		// Must be set before setListView, which uses it for the query.
		mContentResolver = getActivity().getContentResolver();
		listViewContent = (ListView) v.findViewById(R.id.listView);

		// Theme
		if (MyApp.mTheme == 1) {
			listViewContent.setBackgroundResource(R.drawable.background_list);
		} else {
			listViewContent.setBackgroundResource(R.drawable.background_black);
		}

		// Must be assigned before setListView, because the section adapter and each SimpleAdapter
		// use it as their context.
		activity = getActivity();

		// The adapter has to be built before initializeView installs it on the ListView.
		setListView();

		initializeView(v, inflater);

		MyLog.v(this.getClass().getName(), "---- onCreateView()");

		fragment = this;

		return v;

	}

	private void setListView() {

		adapter = new SectionedListAdapter_CallHistory(activity, startupMode);
		dd_mm_yy = "";

		// The query sorts oldest first, and the loop below walks from the last row down to row 0,
		// so the newest call is listed first.
		String orderBy = "time ASC";
		// get the call history from FirmsProvider
		mCursor_callsHistory = mContentResolver.query(
				FirmsProvider.CONTENT_URI_CALLS_HISTORY,
				FirmsDbConstants.mContent_CallsHistory, null, null, orderBy);
		
		// For an empty cursor this is -1, so the loop below never runs and the three call-history
		// menu items are hidden.
		int curr_pos = mCursor_callsHistory.getCount()-1;
		if (curr_pos < 0) {
			FragmentLayoutSupport.menuItemSelecteAllFromCallsHistory.setVisible(false);
			FragmentLayoutSupport.menuItemUnselecteAllFromCallsHistory.setVisible(false);
			FragmentLayoutSupport.menuItemRemoveSelectedFromCallsHistory.setVisible(false);
		}
		// newest first; a new section starts whenever the day changes
		while (curr_pos >= 0) {
			MyLog.v("FirmsCallHistory", " --- 1, curr_pos=" + curr_pos);
			mCursor_callsHistory.moveToPosition(curr_pos);
			// Column 2 holds seconds and is multiplied by the long literal, so the product is
			// computed in long milliseconds; 86400 seconds becomes 86400000 ms.
			Long lTime = mCursor_callsHistory.getInt(2) * 1000L;
			MyLog.v("FirmsCallHistory", " --- 2, lTime=" + lTime);
			// Also writes hh_mm_ss as a side effect, so it must run before the createItem call
			// below, which reads that field.
			String searchDay = setDateFields(lTime);
			// Rows are sorted by time, so all rows of one day come in a single run. A matching day
			// appends to the current list; a new day opens a fresh list and section titled with
			// that day.
			if (searchDay.equals(dd_mm_yy)) {
			} else {
				hrecord = new LinkedList<Map<String, ?>>();
				adapter.addSection(
						searchDay,
						new SimpleAdapter(
								activity,
								hrecord,
								R.layout.fragment_firms_call_history_merged_list_item,
								new String[] { ITEM_TIME, ITEM_DESCRIPTION,
										ITEM_PHONE, ITEM_EXTRA_ID,
										ITEM_OBJECT_ID, ITEM_WWW, ITEM_PHONES,
										ITEM_LAT, ITEM_LON, ITEM_ADDRESS,
										ITEM_LOGO, ITEM_RUBRICS, ITEM_TITLE,
										ITEM_ID },
								new int[] { R.id.hi_time, R.id.hi_description,
										R.id.hi_phone, R.id.hi_extra_id,
										R.id.hi_object_id, R.id.hi_WWW,
										R.id.hi_phones, R.id.hi_lat,
										R.id.hi_lon, R.id.hi_address,
										R.id.hi_logo, R.id.hi_rubrics,
										R.id.hi_title, R.id.hi_id }));
				dd_mm_yy = searchDay;
			}
			// Cursor column 3 becomes the description, 1 the phone, 4 to 13 the remaining fields
			// in order, and 0 the id, converted from int to a string.
			hrecord.add(createItem(hh_mm_ss,
					mCursor_callsHistory.getString(3),
					mCursor_callsHistory.getString(1),
					mCursor_callsHistory.getString(4),
					mCursor_callsHistory.getString(5),
					mCursor_callsHistory.getString(6),
					mCursor_callsHistory.getString(7),
					mCursor_callsHistory.getString(8),
					mCursor_callsHistory.getString(9),
					mCursor_callsHistory.getString(10),
					mCursor_callsHistory.getString(11),
					mCursor_callsHistory.getString(12),
					mCursor_callsHistory.getString(13),
					Integer.valueOf(mCursor_callsHistory.getInt(0)).toString()));
			
			curr_pos--;
		}
		// The rows have been copied into maps, so the adapters no longer need the cursor.
		mCursor_callsHistory.close();

	}

	// =============================================================================================
	private String setDateFields(Long t) {
		Calendar calCurrDateTime;
		Date search_date;
		int yearDate = 0;
		int monthDate = 0;
		int dayDate = 0;
		int hoursDate = 0;
		int minutesDate = 0;
		int secondsDate = 0;
		hh_mm_ss = "";

		// set current fields
		// ------------------
		calCurrDateTime = new GregorianCalendar();
		search_date = new Date(t);
		if (search_date == null) {
			MyLog.v("FirmsCallHistory",
					"--- " + "search_date == null");
		}
		calCurrDateTime.setTime(search_date);

		// set date
		yearDate = calCurrDateTime.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
		monthDate = calCurrDateTime.get(Calendar.MONTH) + 1;
		dayDate = calCurrDateTime.get(Calendar.DAY_OF_MONTH);
		// set time
		hoursDate = calCurrDateTime.get(Calendar.HOUR_OF_DAY);
		minutesDate = calCurrDateTime.get(Calendar.MINUTE);
		secondsDate = calCurrDateTime.get(Calendar.SECOND);

		// Produces "HH:MM" with zero padding; for example 9 hours 5 minutes gives "09:05". Seconds
		// are computed but not included.
		hh_mm_ss += (hoursDate < 10 ? "0" : "") + Integer.toString(hoursDate)
				+ ":" + ((minutesDate < 10 ? "0" : "") + Integer.toString(minutesDate));

		// The day is padded with a space and the month with a zero, followed by the full year; day
		// 7 of month 3 gives " 7.03." and then the year.
		String date = (dayDate < 10 ? " " : "") + Integer.toString(dayDate)
				+ "."
				+ ((monthDate < 10 ? "0" : "") + Integer.toString(monthDate))
				+ "." + Integer.toString(yearDate);

		return date;
	}

	// =============================================================================================
	private void initializeView(View v, final LayoutInflater inflater) {
		MyLog.v(this.getClass().getName(), "---- getView() 1");
		listViewContent = (ListView) v.findViewById(R.id.listView);
		MyLog.v(this.getClass().getName(), "---- getView() 2");

		int position = Statica.mCurCheckPosition;

		listViewContent.setAdapter(adapter);
		listViewContent.setItemsCanFocus(true);
		// Single-choice mode with this selector drawable makes the list itself draw the highlight
		// on the tapped row.
		listViewContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewContent
				.setSelector(R.drawable.background_vehicle_list_item_selected);

		// Theme
		if (MyApp.mTheme != 1) {
			// Only non-light themes swap in the dark divider; the light theme keeps the default
			// divider.
			listViewContent.setDivider(getResources().getDrawable(R.drawable.divider_horizontal_1_1_dark2));
		}

		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				MyLog.v(this.getClass().getName(),
						"---- listViewContent  onItemClick");

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.firmsCallHistoryListItem_Layout);

				// Stored in the shared Statica field, which other code can read after this
				// fragment is gone; onDestroy logs it.
				Statica.mCurCheckPosition = position;

				int mTheme = MyApp.mTheme;

				MyLog.v(this.getClass().getName(), "---- 2 getView() position="
						+ position);

				MyLog.v(this.getClass().getName(), "---- 3 getView() position="
						+ position);
				if (mSelectedItem != position && mSelectedView != null) {
					int mTheme1 = MyApp.mTheme;
				}

				mSelectedItem = position;
				mSelectedView = view;

				// Copied to the static field that restoreSelection uses to bring the list back to
				// this row.
				selection_index = mSelectedItem;
				final Timer timer = new Timer();
				final Handler handler = new Handler();
				// Fires once after 300 ms on the Timer's thread, and cancels its own timer so that
				// thread ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						handler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}, 300);
			}
		});
	}

	// =============================================================================================
	public int getTableRecordsCount() {
		int x = 0;
		// Requeries when no cursor exists yet or the previous one was closed; since the cursor is
		// closed after counting, each call runs a fresh query.
		if (mCursor == null) {
			mCursor = mContentResolver.query(
					FirmsProvider.CONTENT_URI_CALLS_HISTORY,
					FirmsDbConstants.mContent_CallsHistory, null, null, null);
		} else {
			if (mCursor.isClosed()) {
				mCursor = mContentResolver.query(
						FirmsProvider.CONTENT_URI_CALLS_HISTORY,
						FirmsDbConstants.mContent_CallsHistory, null, null,
						null);
			}
		}
		if (mCursor != null) {
			x = mCursor.getCount();
		}
		
		
		MyLog.v(this.getClass().getName(), "---- getCount()=" + x);

		mCursor.close();

		return x;
	}

	// =============================================================================================
	@Override
	public void onDestroy() {
		MyLog.v(this.getClass().getName(), " onDestroy(). mCurCheckPosition = "
				+ Statica.mCurCheckPosition);

		// setListView has usually closed this cursor already; setting the field to null afterwards
		// keeps a later call from touching it.
		if (mCursor_callsHistory != null) {
			mCursor_callsHistory.close();
		}
		mCursor_callsHistory = null;

		// Unbind drawables from layout
		if (v != null) {
			// Unbinding starts from R.id.firmsList_Layout, not from the root view.
			unbindDrawables(v.findViewById(R.id.firmsList_Layout));
		}
		System.gc();

		super.onDestroy();
	}

	private void unbindDrawables(View view) {
		// Works depth first: clears each background's callback, recurses into all children, and
		// only then removes the children from their parent.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				// some view groups (e.g. AdapterView) do not support removeAllViews
			}
		}
	}

	// =============================================================================================
	public void restoreSelection() {
		MyLog.v("***", "---- restoreSelection, selectedItem = "
				+ selection_index);
		// Does nothing when the list has not been built or the index is -1. It also does nothing
		// when the index is past the current row count, for example after rows were removed.
		if (listViewContent != null && (selection_index != -1)) {
			if ((listViewContent.getCount() > selection_index)) {
				mSelectedItem = selection_index;
				listViewContent.setSelection(selection_index);
				listViewContent.invalidate();
			}
		}
	}

	// =============================================================================================
	@Override
	public void setMenuVisibility(final boolean visible) {
		// Only forwards to the superclass; no menu state is changed here.
		super.setMenuVisibility(visible);
	}

} // FirmsCallHistoryFragment class
