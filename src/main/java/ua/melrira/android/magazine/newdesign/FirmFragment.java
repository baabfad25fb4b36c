/*
 * Shows one firm's card and carries out its actions: calling, SMS and e-mail, web, sharing,
 * navigation, and an embedded or external street view. onCreateView copies the firm's fields into
 * static strings from one of three sources and wires each action button only when its data is
 * present. It also starts an AsyncTask for opening hours, description and e-mail, and checks the
 * favorites table to toggle shared menu items. Action clicks build TableRow lists and post
 * onCreateDialog through activityHandler; the onPrepare* methods lay those rows out in
 * three-column tables and route taps to makePhoneCall, the message forms or navigation intents.
 * The rows, phones and icons fields carry each list from its show* method to the matching prepare
 * method, so a dialog must be built after its show* call has set them.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import java.util.ArrayList;
import java.util.HashMap;

import ua.melrira.android.magazine.ExtScrollView;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView.ScaleType;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;
import java.util.TimerTask;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.Web;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.view.ViewTreeObserver;
import android.content.Context;
import android.text.Layout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import ua.melrira.android.magazine.xml.MelriRaJson2DomConverter;
import ua.melrira.android.magazine.xml.NodeValueRetriever;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;
import java.io.ByteArrayInputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import ua.melrira.android.magazine.standout.StandOutWindow;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

/**
 * Detail screen for one firm. Its data comes from the firms list cursor, call history or
 * favorites, depending on FragmentLayoutSupport.iFirmStartupMode.
 * The card shows title, rubrics, distance, address, opening hours, description, action buttons,
 * a calling panel and a street view area. Table-style dialogs serve navigation, calling
 * (up to five numbers, with a call history kept in FirmsProvider) and messaging (e-mail and SMS);
 * the rows passed in are added directly into the dialog's layouts.
 */
public class FirmFragment extends SherlockFragment {
	/**
	 * The host activity must implement this. The card passes only the string "disable" when the
	 * embedded street view opens, and "enable" when it closes or the card is expanded again.
	 */
	public interface OnFirmFragmentActionListener {
		public void onFirmFragmentAction(String actionStr);
	}

	// Dialog ids passed to onCreateDialog()
	static final int TABLE_DIALOG = 0;
	/**
	 * onPrepareNavigationDialog switches on NAVIGATION_DIALOG, but the calling and messaging
	 * prepare methods test the literal values 2, 3, 4 and 5, so these numbers cannot be changed on
	 * their own.
	 */
	static final int NAVIGATION_DIALOG = 1;
	static final int CALLING_DIALOG = 2;
	static final int MESSAGING_DIALOG = 3;
	/**
	 * The e-mail form (4) and the SMS form (5) both end up in the messagingDialog2 field, which is
	 * what the cancel and send buttons of both forms dismiss.
	 */
	static final int MESSAGING_DIALOG2 = 4;
	static final int MESSAGING_DIALOG3 = 5;

	/**
	 * Assigned in onAttach. The street view toggles call it without a null check, so it must be
	 * set before those clicks can happen.
	 */
	OnFirmFragmentActionListener mCallbackFirmFragmentAction;
	private static final String SCREEN_LABEL = "FirmFragment";
	
	private static Fragment fragment;
	/**
	 * Returns the instance that last ran onCreateView far enough to record itself, which includes
	 * the early return for a missing list row; null until some instance has done so.
	 */
	public static Fragment getFragment() {
		return fragment;
		
	}
	
	
	/**
	 * Each is opened, read and closed within a single method: favorites in onCreateView, call
	 * history in makePhoneCall. onDestroy closes them again if still open.
	 */
	Cursor mCursor_favorites;
	Cursor mCursor_callsHistory;
	

	
	/**
	 * Passed to queryIntentActivities so the navigation dialog lists only activities that accept
	 * the default category.
	 */
	final int defaultFlag = PackageManager.MATCH_DEFAULT_ONLY;
	/**
	 * Firms list cursor, queried only in startup mode 1 and closed right after the selected row is
	 * read; a later onCreateView sees it closed and queries again.
	 */
	Cursor mCursor;
	Animation rotateLoading;

	ImageView ivFirmLogo;
	

	/**
	 * The inline calling panel offers five fixed rows. setupCallingDialog and
	 * setupNavigationDialog fill one row per number in order, and a sixth or later number gets no
	 * row.
	 */
	LinearLayout ll_1_calling;
	LinearLayout ll_2_calling;
	LinearLayout ll_3_calling;
	LinearLayout ll_4_calling;
	LinearLayout ll_5_calling;


	LinearLayout llHistory_calling;
	
	ImageView iv_1_calling;
	ImageView iv_2_calling;
	ImageView iv_3_calling;
	ImageView iv_4_calling;
	ImageView iv_5_calling;
	ImageView iv_Divider_0;
	ImageView iv_Divider_1;
	ImageView iv_Divider_2;
	ImageView iv_Divider_3;
	ImageView iv_Divider3h;
	ImageView iv_Divider3h_;
	ImageView iv_Divider4h;
	ImageView iv_Divider4h_;
	
	TextView tv_1_calling;
	TextView tv_2_calling;
	TextView tv_3_calling;
	TextView tv_4_calling;
	TextView tv_5_calling;


	TextView tv_calling_close;
	/**
	 * Cleared on each onCreateView.
	 */
	public static String str_CallDescription_saved = "";

	CheckBox cbHistory_calling;
	/**
	 * Null until onPrepareCallingDialog sets it to true. makePhoneCall unboxes it, so a call must
	 * not be placed before the calling dialog has been prepared at least once.
	 */
	Boolean bln_AddCallToHistory;

	/**
	 * Inline panel holding the five calling rows. showCalling, showMessaging and onCreateView keep
	 * it hidden; only the llCall click installed by setupNavigationDialog makes it visible.
	 */
	TransparentPanelRelative dialog_layout_calling;

	ExtScrollView esvBodyAll;
	/**
	 * Root view inflated by onCreateView. Many listener methods below take a parameter also named
	 * v, which shadows this field inside them.
	 */
	View v;


	LinearLayout ll_Distance;
	LinearLayout rl_AboutFirm;
	LinearLayout rl_OpenHours;
	LinearLayout ll_Buttons_1;
	LinearLayout ll_Rubrics;
	ImageView imageViewDivider_SV;
	ImageView ivOpenHours_MoreImage;
	ImageView ivAboutFirm_MoreImage;
	TextView tvShowStreetView;
	TextView btnShowStreetView;
	Button btnRefreshStreetView;
	TextView tvOpenHours;
	TextView tvRubrics;
	/**
	 * Cache for getExplicitIntents. onCreateView resets it to null so that a new firm's
	 * coordinates produce new intents.
	 */
	Intent[] explicitIntents;
	
	/**
	 * Builds the three navigation intents in a fixed order and caches them: a google.navigation
	 * URI for the firm, then launch intents for two package names. getLaunchIntentForPackage
	 * returns null for an absent package, and showNavigation skips null entries. The array index
	 * is what each dialog row stores and later hands to startActivity and trackNavigator. This
	 * order must therefore match the label switch in showNavigation and the event categories in
	 * trackNavigator.
	 */
	private Intent[] getExplicitIntents() {  
	    String coords = "";
		String latitude = firmLat;
		String longitude = firmLon;
	    // Coordinates win over the address: firmLat "50.45" and firmLon "30.52" give
	    // "50.45,30.52". If either is empty, the address text is used as the query.
	    if (latitude.length() > 0 && longitude.length() > 0) {
	    	coords = (new StringBuilder(latitude)).append(",").append(longitude).toString();
	    } else {
	    	coords = firmAddress;
	    }
	    // coords reaches the intents only on the first call after a reset; later calls return the
	    // array built with the earlier value.
	    if (explicitIntents == null){
	        PackageManager currentPM = getActivity().getPackageManager();
	        explicitIntents = new Intent[] {
	            // Try Google navigation if installed        	
	            new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coords)),
	            // Next choose Yandex.Navigator if exists
	            currentPM.getLaunchIntentForPackage("ru.yandex.yandexnavi"),
	            // Next choose Navitel.Navigator if exists
	            currentPM.getLaunchIntentForPackage("com.navitel")
	        };
	    }
	    return explicitIntents;
	}

	String openHours1 = "";
	String openHours2 = "";
	String firmDescription1 = "";
	String firmDescription2 = "";
	public static String str_CallDescription;
	
	/**
	 * openHours and firmDescription are reset before each fetch in downloadFirmInfo and written by
	 * the background thread. firmEmail keeps its previous value until a successful fetch replaces
	 * it.
	 */
	private String openHours = "";
	private String firmDescription = "";
	private String firmEmail = "";
	
	/**
	 * The running info fetch. onDestroy cancels it, and both onCancelled and the end of
	 * onPostExecute set it back to null.
	 */
	private AsyncTask<Object, Object, Object> loaderTask = null;
	
	/**
	 * Zero-length animations with fillAfter act as a state display: alphaTransp leaves an action
	 * at 40% alpha when its data is missing, and alphaOpaque keeps it fully opaque. Dimming
	 * changes only the look; dimmed actions simply get no listeners.
	 */
	AlphaAnimation alphaOpaque;
	AlphaAnimation alphaTransp;
	// flashing "loading" animations for the opening hours (c) and the firm description (c2)
	AnimationSet c;
	AnimationSet c2;
	/**
	 * The listeners of c and c2 read them as primitives, where true ends the flash loop.
	 */
	Boolean animationCStop = false;
	/**
	 * Set to true in onPostExecute once the fetch has finished. onCreateView resets both flags to
	 * false so a new view restarts both flash loops.
	 */
	Boolean animationC2Stop = false;
	/**
	 * Loads the logo into ivFirmLogo; onCreateView sets its mode and animation flag before each
	 * download.
	 */
	private ImageDownloader imageDownloader = new ImageDownloader();

	boolean mDualPane;

	/**
	 * Restored from the "curChoice" key in onCreateView and saved in onSaveInstanceState. The row
	 * actually shown comes from Statica.mCurCheckPosition instead.
	 */
	int mCurCheckPosition = 0;
	private int mSelectedItem = 0;
	private View mSelectedView = null;
	private boolean mGeocoderAvailable;

	/**
	 * Row index into mCursor. A negative value or a null cursor makes onCreateView return before
	 * any button is wired.
	 */
	Integer listFirmPosition = -1;
	
	/**
	 * Raw kilometre text from the cursor or from calcDistance2. onCreateView trims it to one
	 * decimal and adds the unit before display.
	 */
	String firmDistance = "";

	/**
	 * Header colour and icon stored by showTableDialog; onPrepareDialog applies the colour to the
	 * header view.
	 */
	int tableDialogTableHeaderColor;
	Drawable drawable_expand;
	Drawable drawable_collapse;
	int tableDialogTableHeaderIcon;
	String tableDialogTime;
	/**
	 * Numbers behind the rows of the current calling or messaging dialog; each row's content
	 * description is an index into this list.
	 */
	ArrayList<String> phones;
	/**
	 * Rows passed from a show* method to the matching onPrepare* method, which adds these same
	 * objects to the dialog's layouts.
	 */
	ArrayList<TableRow> rows;
	/**
	 * Icons for the navigation rows, stored at the same positions as the rows.
	 */
	ArrayList<Drawable> icons;
	/**
	 * Whatever onCreateDialog built last, for any id; makePhoneCall dismisses it before dialing.
	 */
	Dialog dialog;
	/**
	 * The posted runnables set these from onCreateDialog's return value, and close buttons and row
	 * clicks dismiss the dialogs through these fields.
	 */
	Dialog callingDialog;
	Dialog messagingDialog;
	Dialog messagingDialog2;
	Dialog navigationDialog;
	/**
	 * Created anew by each downloadLogoImage call and used only to post its runnable.
	 */
	Handler mHandler;
	/**
	 * Created in onCreateView on the main thread. The show* methods post onCreateDialog through
	 * it, so dialogs are built on a later pass of the main loop rather than inside the click
	 * handler.
	 */
	Handler activityHandler;
	
	/**
	 * Display width from onCreateView; makePoiTableRowWithText sizes its cells as a percentage of
	 * it.
	 */
	int screenWidth;

	public static Location thisLocation;

	/**
	 * Hold the last view built by the makePoiTableRow helpers; each call replaces them with a new
	 * view.
	 */
	private TextView recyclableTextView;
	private ImageView recyclableImageView;
	private TextView textView_1;
	private TextView textView_1_full;

	EditText etSubject;
	EditText etText;

	/**
	 * Snapshot of the latest edit from beforeTextChanged, shared by the subject and body watchers
	 * of both message forms. afterTextChanged uses it to strip the placeholder on the first
	 * keystroke.
	 */
	Integer etStart = -1;
	Integer etCount = -1;
	Integer etAfter = -1;
	String etOldText = "";

	/**
	 * 1 while the matching field still shows its placeholder, 0 once the user has typed; the send
	 * handlers treat 1 as an empty field.
	 */
	Integer intSubjectStart = 0;
	Integer intTextStart = 0;

	// Streetview design
	Boolean touchSVMenuProcessing = false;
	/**
	 * Plain Handler created in initializeStreetViewWebView on the main thread and passed to
	 * StreetViewJSController, whose StreetViewHandler sends heading results to it.
	 */
	private Handler mtHandler = null;
	
	LinearLayout llStreetViewMenu;
	LinearLayout llStreetViewMenu_3;
	LinearLayout llStreetViewRegion;

	TextView tvStreetViewTitle;
	TextView tvStreetViewMenu_1;
	TextView tvStreetViewMenu_2;
	TextView tvStreetViewMenu_3;

	ImageView ivStreetViewMenu_3;

	ImageView ivDivider_menu1;
	ImageView ivDivider_menu2;

	ImageView ivStreetView_Up;
	

	TextView tvDistance;
	
	ImageView ivChatStatusImage;
	
	LinearLayout llAddress;
	LinearLayout llWWW;
	LinearLayout llCall;
	LinearLayout llNavigate;
	LinearLayout llChat;
	LinearLayout llShare;
	TextView tv_AboutFirmTitle;
	TextView tv_OpenHoursTitle;
	
	TextView tv_Address;
	TextView tvAboutFirm;
	TextView tvAboutFirm_More;
	TextView tvOpenHours_More;
	TextView tvAboutFirm2;
	TextView tvOpenHours2;
	/**
	 * One-shot guards for the global layout listeners: each listener stays registered but acts
	 * only on its first pass, then sets its flag. onCreateView resets all three for a new view.
	 */
	private Boolean onSVDispalyDone = false;
	private Boolean onTVAboutFirmDone = false;
	private Boolean onTVOpenHoursDone = false;
	
	/**
	 * The firm now shown. Static, so every instance shares them. Each onCreateView overwrites them
	 * before downloadFirmInfo runs; they are copied into each new call history row and read when
	 * the navigation window is built. An empty string means the value is absent and dims the
	 * matching action.
	 */
	public static String firmLogoUrl = "";
	public static String firmPhones = "";
	public static String firmAddress= "";
	public static String firmId = "";
	public static String firmObjectId = "";
	public static String firmWWW = "";
	/**
	 * Decimal-degree strings. onCreateView parses them with Double.parseDouble and
	 * showStandOutWindow with Float.valueOf, so a non-empty value must be numeric or those calls
	 * throw.
	 */
	public static String firmLat = "";
	public static String firmLon = "";
	public static String firmRubrics = "";
	
	/**
	 * Guard that makes a downloadLogoImage run do nothing while another one is active; reset in
	 * onCreateView.
	 */
	Boolean downloadInProgress = false;
	Boolean streetViewInitialized = false;
	Bitmap logoBitmap = null;
	Boolean streetViewOff = true;
	private static boolean updateRequested = false;

    /**
     * gets data from StreetViewJSController, using StreetViewHandler
     *
     */
    public class StreetViewHandler {
        /**
         * fetchHeading exposes this bridge object to the page's JavaScript under the name
         * streetView. The page calls setLatLngStr with its result, which is sent on as a Message
         * to this handler, with what set to ACTION_STREET_VIEW_RESULT and the text under key
         * "heading". putDebug and putError only log.
         */
        private Handler viewHandler = null;
		public static final int ACTION_STREET_VIEW_RESULT = 2001; 

		public static final String STREETVIEW_HEADING = "heading"; 
		public static final String STREETVIEW_BAD_STATUS = "BAD_STATUS"; 

		public StreetViewHandler(Handler handler) {
			viewHandler = handler;
		}

        public void putDebug(String msg){
      	  MyLog.v("StreetViewTest", msg);
        }
        
        public void putError(String msg){
      	  MyLog.v("StreetViewTest", msg);
        }
        
        /**
         * JavaScript interface methods are called on a WebView background thread, so the result is
         * handed to viewHandler as a message instead of touching views here. With a null handler
         * the result is only logged.
         */
        public void setLatLngStr(String s){
      	  if (viewHandler != null){
      		Message msg = new Message();
      		msg.what =  ACTION_STREET_VIEW_RESULT;
      		Bundle bundle = new Bundle();
      		bundle.putString(STREETVIEW_HEADING, s);
      		msg.setData(bundle);
      		viewHandler.sendMessage(msg);
      	  } else {
      		  MyLog.v("StreetViewTest", "viewHandler is null");
      	  }
        }
    } 

    /**
     * svController is created on the first layout pass after street view is opened; svHandler is
     * only cleared in onDestroy.
     */
    private StreetViewJSController svController = null;
    private StreetViewHandler svHandler = null;
    /**
     * Static, so each onCreateView of any instance replaces it with its own WebView; onDestroy
     * destroys whichever WebView it holds at that moment.
     */
    public static WebView webView_StreetView;

	/**
	 * Built in onPostExecute of the info fetch. The street view region and menu start it on touch,
	 * so it is null until that fetch has finished.
	 */
	Intent streetViewIntent;
	/**
	 * Runs before onCreateView, so the listener field is set before any street view click can
	 * reach it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.v(getClass().getName(),"---- onAttach 1");
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mCallbackFirmFragmentAction = (OnFirmFragmentActionListener) activity;
			MyLog.v(getClass().getName(),"---- onAttach 2");
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Adds nothing beyond logging; the card itself is built in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(getClass().getName(), "FirmFragment onCreate");
	}
    private ContentResolver mContentResolver;

	/**
	 * Releases what the card may still hold: the three cursors, the running fetch, both WebViews
	 * and the handler references. It then strips drawable callbacks from the content tree. Each
	 * step is null-checked because parts may never have been created, for example when
	 * onCreateView got no container.
	 */
	@Override
	public void onDestroy() {
		MyLog.v(getClass().getName()," onDestroy(). mCurCheckPosition = " + Statica.mCurCheckPosition);
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		
		if (mCursor_favorites != null) {
			mCursor_favorites.close();
		}
		mCursor_favorites = null;
		if (mCursor_callsHistory != null) {
			mCursor_callsHistory.close();
		}
		mCursor_callsHistory = null;
		if (loaderTask != null) {
			// cancel(true) also interrupts the fetch thread if it is running. onCancelled then
			// runs instead of onPostExecute, so no view is filled after destruction.
			loaderTask.cancel(true);
		}
		if (webView_StreetView != null){
			webView_StreetView.destroy();
		}
		if (svController != null){
			// The controller's browser is the WebView that initializeStreetViewWebView passed in,
			// normally the same object as webView_StreetView.
			if (svController.browser != null){
				svController.browser.destroy();
			}
		}
		svController = null;
		if (svHandler != null){
			svHandler = null;
		}
		if (mtHandler != null){
			mtHandler = null;
		}
		
		// Relies on v holding the fragment's root view. It stays null when no view was inflated.
		if (v != null)
			unbindDrawables(v.findViewById(R.id.firmFragmentLinearLayoutContent));
		// Only a hint to the VM to collect; it may be ignored.
		System.gc();		
		super.onDestroy();
	}
	
	/**
	 * Walks the tree depth first. It clears each background drawable's callback so the drawable no
	 * longer refers to its view, then recurses into every child. Only after that are the children
	 * removed, so the loop over the child count runs before the count drops to zero.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					if (((ViewGroup) view).getChildAt(i) != null){
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
				}
				// AdapterView subclasses throw UnsupportedOperationException from removeAllViews.
				// Both exceptions are swallowed so that one such group does not stop the walk.
				try {
					((ViewGroup) view).removeAllViews();	
				} catch (UnsupportedOperationException e){
					
				} catch (NullPointerException e){

				}
			}
		}
	}

	/**
	 * Splits firmPhones on commas into one TableRow per number and hands the rows and numbers to
	 * showCallingDialog; each row's content description is its zero-based index into phones. For
	 * "044 123, 067 456" the entries are "044 123" and " 067 456", with the space after the comma
	 * kept. makePhoneCall strips spaces before dialing.
	 */
	private void showCalling(){
        HashMap<String,ArrayList<TableRow>> rows=new HashMap<String,ArrayList<TableRow>>();
        ArrayList<TableRow> tableRows=new ArrayList<TableRow>();
        ArrayList<String> phones=new ArrayList<String>();
        
        TableRow tableRowDB = null;
        TextView textViewDB = null;
        String key = "Available phones";
        int count=0;
        String x = firmPhones; // all phones, separated with commas
        String y = "";
		dialog_layout_calling.setVisibility(View.GONE);
        // Each pass takes the text before the first comma and keeps the rest. The loop ends when
        // nothing is left, so an empty firmPhones yields no rows and an empty dialog.
        while (x.length() > 0){
        	int cut = x.indexOf(",");
        	// cut <= 0 also catches a comma at the very start: ",123" is taken whole as one entry,
        	// comma included.
        	if (cut <= 0){
        		y = x;
        		x = "";
        	} else {
        		y = x.substring(0, cut);
        		x = x.substring(cut+1, x.length());
        	}
        	MyLog.v("setupCallingDialog()","--- y="+y);
        	MyLog.v("setupCallingDialog()","--- x="+x);
            tableRowDB=new TableRow(getActivity());
            count++;
            textViewDB=new TextView(getActivity());
            textViewDB.setGravity(Gravity.CENTER_VERTICAL);
            tableRowDB.setGravity(Gravity.CENTER_VERTICAL);
            // Raw pixels here; onPrepareCallingDialog later sets a 60 dp minimum and a 48 dp
            // layout height on the same row.
            tableRowDB.setMinimumHeight(48);
    		// MyApp.mTheme 1 selects the light palette and any other value the dark one, here and
    		// in every themed branch below.
    		if (MyApp.mTheme == 1) {
   		  	  tableRowDB.setBackgroundColor(Color.rgb(255, 255, 255));
    		} else {
   		  	  tableRowDB.setBackgroundColor(Color.rgb(40, 40, 40));
    		}
            textViewDB.setPadding(10, 0, 10, 0);
            textViewDB.setTypeface(Typeface.DEFAULT);
    		if (MyApp.mTheme == 1) {
    			textViewDB.setTextColor(Color.BLACK);
    		} else {
    			textViewDB.setTextColor(Color.WHITE);
    		}
            textViewDB.setTextSize(16);
            textViewDB.setText(y);
            tableRowDB.addView(textViewDB);
            tableRowDB.setContentDescription(""+(count-1));
            tableRows.add(tableRowDB);
            phones.add(y);
        }
        rows.put(key, tableRows);
        showCallingDialog(tableRows, phones);
	}
	
	/**
	 * Same splitting as showCalling, but each number loses its spaces and parentheses before it is
	 * stored and shown as "SMS (...)": "(044) 123 45" becomes "04412345". onPrepareMessagingDialog
	 * adds the e-mail row later, so only phone rows are built here.
	 */
	private void showMessaging(){
        HashMap<String,ArrayList<TableRow>> rows=new HashMap<String,ArrayList<TableRow>>();
        ArrayList<TableRow> tableRows=new ArrayList<TableRow>();
        ArrayList<String> phones=new ArrayList<String>();
        
        TableRow tableRowDB = null;
        TextView textViewDB = null;
        String key = "Available phones2";
        int count=0;
        String x = firmPhones; // all phones, separated with commas
        String y = "";
		dialog_layout_calling.setVisibility(View.GONE);
        while (x.length() > 0){
        	int cut = x.indexOf(",");
        	if (cut <= 0){
        		y = x;
        		x = "";
        	} else {
        		y = x.substring(0, cut);
        		x = x.substring(cut+1, x.length());
        	}
        	MyLog.v("setupMessagingDialog()","--- y="+y);
        	MyLog.v("setupMessagingDialog()","--- x="+x);
            tableRowDB=new TableRow(getActivity());
            count++;
            textViewDB=new TextView(getActivity());
            textViewDB.setGravity(Gravity.CENTER_VERTICAL);
            tableRowDB.setGravity(Gravity.CENTER_VERTICAL);
            tableRowDB.setMinimumHeight(48);
    		if (MyApp.mTheme == 1) {
   		  	  tableRowDB.setBackgroundColor(Color.rgb(255, 255, 255));
    		} else {
   		  	  tableRowDB.setBackgroundColor(Color.rgb(40, 40, 40));
    		}
            textViewDB.setPadding(10, 0, 10, 0);
            textViewDB.setTypeface(Typeface.DEFAULT);
    		if (MyApp.mTheme == 1) {
    			textViewDB.setTextColor(Color.BLACK);
    		} else {
    			textViewDB.setTextColor(Color.WHITE);
    		}
            textViewDB.setTextSize(16);
            y = y.replace(" ", "");
        	y = y.replace("(", "");
        	y = y.replace(")", "");
            textViewDB.setText("SMS ("+ y +")");
            tableRowDB.addView(textViewDB);
            tableRowDB.setContentDescription(""+(count-1));
            tableRows.add(tableRowDB);
            phones.add(y);
        }
        rows.put(key, tableRows);
        showMessagingDialog(tableRows, phones);
	}
	
	/**
	 * For each non-null intent from getExplicitIntents, builds one row per activity that resolves
	 * it, with its icon at the same position in tableRowsIcons, then posts the navigation dialog.
	 * The content description is the intent's index in the array, not the row's position. A click
	 * therefore still picks the right intent when earlier intents were skipped. An intent that
	 * resolves to several activities yields several rows with the same index.
	 */
	protected void showNavigation(){
        HashMap<String, ArrayList<TableRow>> rows = new HashMap<String, ArrayList<TableRow>>();
        ArrayList<TableRow> tableRows = new ArrayList<TableRow>();
        ArrayList<Drawable> tableRowsIcons = new ArrayList<Drawable>();
        
        PackageManager currentPM = getActivity().getPackageManager();
        
        Drawable dbp = null;
        
        TableRow tableRowDB = null;
        TextView textViewDB = null;
        ImageView imageViewDB = null;

        String key = "Compatible apps";

        MyLog.v(getClass().getName(),"---- showNavigation(), getExplicitIntents().length="+getExplicitIntents().length);
        // The first call builds and caches the array; the explicitIntents read on the next line
        // relies on that call having run.
        for (int in=0; in<getExplicitIntents().length; in++) {
            MyLog.v(getClass().getName(),"---- showNavigation(), i="+in);
        	Intent navigationAppIntent = explicitIntents[in];
        	if (navigationAppIntent == null) {
                MyLog.v(getClass().getName(),"---- showNavigation(), navigationAppIntent = null");
        	} else {
                MyLog.v(getClass().getName(),"---- showNavigation(), navigationAppIntent != null");
        		try {
        			// Two try blocks: a failure while building one row drops only that row, and a
        			// failure in queryIntentActivities drops that intent's rows.
        			for (ResolveInfo explicitActivityInfo : currentPM.queryIntentActivities(navigationAppIntent, defaultFlag)) {
        				try {
        					if (explicitActivityInfo == null) {
        						MyLog.v(getClass().getName(),"---- showNavigation(), explicitActivityInfo = null");        						
        					} else {
        						MyLog.v(getClass().getName(),"---- showNavigation(), explicitActivityInfo != null");
        						tableRowDB = new TableRow(getActivity());
        						textViewDB = new TextView(getActivity());
        						imageViewDB = new ImageView(getActivity());
        						textViewDB.setGravity(Gravity.CENTER_VERTICAL);
        						tableRowDB.setGravity(Gravity.CENTER_VERTICAL);
        						tableRowDB.setMinimumHeight(48);
        						if (MyApp.mTheme == 1) {
        							tableRowDB.setBackgroundColor(Color.rgb(255, 255, 255));
        						} else {
        							tableRowDB.setBackgroundColor(Color.rgb(40, 40, 40));
        						}
        						textViewDB.setPadding(10, 0, 10, 0);
        						textViewDB.setTypeface(Typeface.DEFAULT);
        						if (MyApp.mTheme == 1) {
        							textViewDB.setTextColor(Color.BLACK);
        						} else {
        							textViewDB.setTextColor(Color.WHITE);
        						}
        						textViewDB.setTextSize(16);
        						
        						// The intent index picks a fixed label. For indexes 1 and 2 the
        						// icon comes from the installed application record rather than
        						// from the resolved activity.
        						switch (in) {
        						case 0:
        							dbp = explicitActivityInfo.loadIcon(currentPM);        							
        							textViewDB.setText("Гугл навигация");
        							break;
        						case 1:
        							dbp = currentPM.getApplicationIcon(currentPM.getApplicationInfo("ru.yandex.yandexnavi", 8388608));        							
        							textViewDB.setText("Яндекс навигатор");
        							break;
        						case 2:
        							dbp = currentPM.getApplicationIcon(currentPM.getApplicationInfo("com.navitel", 8388608));        							
        							textViewDB.setText("Навител навигатор");
        							break;
        						default:
									textViewDB.setText(explicitActivityInfo.loadLabel(currentPM) + " (" + explicitActivityInfo.activityInfo.applicationInfo.packageName + ")");
        							break;
        						}
        						tableRowDB.addView(textViewDB);
        						tableRowDB.setContentDescription("" + (in));
        						tableRows.add(tableRowDB);
        						tableRowsIcons.add(dbp);
        					}
        				} catch (Exception e1) {
        					e1.printStackTrace();
        				}
        			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}
        }
        rows.put(key, tableRows);
        showNavigationDialog(tableRows, tableRowsIcons);
	}
	
	/**
	 * Replaces the stored rows and icons with the new lists and posts creation of the navigation
	 * dialog. The old lists are cleared first, which empties them for anyone else still holding
	 * them.
	 */
	private void showNavigationDialog(ArrayList<TableRow> rows, ArrayList<Drawable> icons) {
		if (this.rows != null)
			this.rows.clear();
		this.rows = rows;

		if (this.icons != null)
			this.icons.clear();
		this.icons = icons;
		
		MyLog.v(getClass().getName(),"---- showNavigationDialog()");
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- showDialog()");
		          navigationDialog = onCreateDialog(NAVIGATION_DIALOG);
		}
		});
	}
	
	/**
	 * The posted runnable reads this.rows and this.phones when it runs, not when it is posted, so
	 * another show* call before then changes what this dialog shows.
	 */
	private void showCallingDialog(ArrayList<TableRow> rows, ArrayList<String> phones) {
		if (this.rows != null)
			this.rows.clear();
		this.rows = rows;

		if (this.phones != null)
			this.phones.clear();
		this.phones = phones;
		
		MyLog.v(getClass().getName(),"---- showCallingDialog()");
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- showDialog()");
		          callingDialog = onCreateDialog(CALLING_DIALOG);
		}
		});
	}
	
	/**
	 * Same hand-off as showCallingDialog. The result goes to messagingDialog, which this dialog's
	 * row clicks and cancel button dismiss.
	 */
	private void showMessagingDialog(ArrayList<TableRow> rows, ArrayList<String> phones) {
		if (this.rows != null)
			this.rows.clear();
		this.rows = rows;

		if (this.phones != null)
			this.phones.clear();
		this.phones = phones;
		
		MyLog.v(getClass().getName(),"---- showMessagingDialog()");
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- showDialog()");
				messagingDialog = onCreateDialog(MESSAGING_DIALOG);
		}
		});
	}
	
	/**
	 * Title and rubric title of the current firm, copied from Statica in onCreateView; firmTitle
	 * is written into each new call history row.
	 */
	public static String firmTitle = "";
	public static String firmRubric = "";
	
	/**
	 * Stores mode and address in the shared msgDialog2_* fields and posts creation of the e-mail
	 * form. The form's Send button reads msgDialog2_address at click time, so a later call changes
	 * the recipient of a form that is already open.
	 */
	private void showMessagingDialog2(Integer mode, String address) {
		MyLog.v(getClass().getName(),"---- showMessagingDialog2()");
		msgDialog2_mode = mode;
		msgDialog2_address = address;
		
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- run showMessagingDialog2()");
				messagingDialog2 = onCreateDialog(MESSAGING_DIALOG2);
		}
		});
	}
	
	Integer msgDialog2_mode = -1;
	String  msgDialog2_address = "";
	/**
	 * Like showMessagingDialog2 but posts the SMS form. The address is the phone number the SMS
	 * goes to, and this dialog is also stored in messagingDialog2.
	 */
	private void showMessagingDialog3(Integer mode, String address) {
		MyLog.v(getClass().getName(),"---- showMessagingDialog2()");
		msgDialog2_mode = mode;
		msgDialog2_address = address;
		
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- run showMessagingDialog2()");
				messagingDialog2 = onCreateDialog(MESSAGING_DIALOG3);
		}
		});
		
	}
 
 /**
  * Inflates the card, resets per-view flags, and takes the firm's data from the source chosen by
  * FragmentLayoutSupport.iFirmStartupMode. Each action is wired only when its data is present. It
  * then starts the info fetch, sizes the street view area, and finally checks favorites to toggle
  * the shared menu items. Returns null without a container, and returns the bare view early when
  * mode 1 has no cursor or a negative list position.
  */
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  // Without a container nothing is inflated, so v keeps any earlier value.
  if (container == null) {
    MyLog.v(getClass().getName(), "---- onCreateView, container = null");
    return null;
  }
  v = inflater.inflate(R.layout.fragment_firm, container, false);
  
  // These fields outlive a view, so each new view must restart the flash loops, rebuild the
  // navigation intents for the new firm, and redo the street view setup.
  str_CallDescription_saved = ""; 
  animationCStop = false;
  animationC2Stop = false;
  streetViewInitialized = false;
  explicitIntents = null;
  
  if (savedInstanceState != null)
   mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
  mContentResolver = getActivity().getContentResolver();
  
  
  streetViewOff = true;

  onSVDispalyDone = false; 
  
  
  onTVAboutFirmDone = false;
  onTVOpenHoursDone = false;
  
  // A zero duration with fillAfter applies the alpha at once and keeps it, so the view stays
  // dimmed until another animation replaces it.
  alphaTransp = new AlphaAnimation(0.4F, 0.4F);
  alphaTransp.setDuration(0); //---set the duration to 0 seconds---
  alphaTransp.setFillAfter(true);
  

  alphaOpaque = new AlphaAnimation(1F, 1F);
  alphaOpaque.setDuration(0); //---set the duration to 0 seconds---
  alphaOpaque.setFillAfter(true);

  
  // The expand and collapse icons are chosen once per view for the current theme and reused by
  // both More toggles and the street view collapse button.
  if(MyApp.mTheme==1)
  {
   drawable_collapse = getActivity().getResources().getDrawable(R.drawable.navigation_collapse);
   drawable_expand = getActivity().getResources().getDrawable(R.drawable.navigation_expand);
  } else
  {
   drawable_collapse = getActivity().getResources().getDrawable(R.drawable.navigation_collapse_dark);
   drawable_expand = getActivity().getResources().getDrawable(R.drawable.navigation_expand_dark);   
  }
  
  
  downloadInProgress = false;

  // Bound to the thread running onCreateView, which is the main thread, so dialogs posted through
  // it are created there.
  activityHandler = new Handler();

  // Initialize UI controls
  //
  initializeControls(v);
  

  // load firm detailed info into text Views and onto logotype
  String title;

  // The title comes from Statica in every startup mode, unlike the fields set below.
  title = Statica.firm_title;
  firmTitle = title;
  
  MyLog.v(getClass().getName(), "---- title = "+title);

  
  textView_1.setText(title);
  textView_1_full.setText(title);
  

  firmRubric = Statica.firm_rubric_title;
  
  // Clears the previous firm's logo before the new one is requested.
  logoBitmap = null;
  ivFirmLogo.setImageBitmap(logoBitmap);

  
  /// -----------------------------------------------------------------------------------------
  /// get firm parameters depending on the startup mode:
  /// 1 - from the firms list Cursor, 2 - from call history, 3 - from favorites
  /// -----------------------------------------------------------------------------------------
  if (mCursor == null)
  {
   // In mode 1 a missing or closed cursor is queried again. Because the cursor is closed after
   // reading below, every new mode-1 view runs a fresh query.
   if (FragmentLayoutSupport.iFirmStartupMode==1)
    mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null); 
  } else if (mCursor.isClosed())
  {
   if (FragmentLayoutSupport.iFirmStartupMode==1)
    mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    
  }

  listFirmPosition = Statica.mCurCheckPosition;

  
  // Mode 1 reads the list row at Statica.mCurCheckPosition; modes 2 and 3 read the static
  // selected_* fields set by the history and favorites lists.
  if (FragmentLayoutSupport.iFirmStartupMode==1)
  {
  if ((listFirmPosition >= 0)&&(mCursor!= null))
  {
   // moving Cursor to selected firm in list
   mCursor.moveToPosition(listFirmPosition); 

   mCursor.getString(3);

   // fetching to global variables current firm parameters
   firmDistance = mCursor.getString(1);
   // Column indexes follow FirmsDbConstants.mContent: 1 distance, 2 www, 4 phones, 5 object id, 6
   // lat, 7 lon, 8 address, 9 logo, 10 id, 11 rubrics.
   firmWWW = mCursor.getString(2);
   firmPhones = mCursor.getString(4);
   firmObjectId = mCursor.getString(5);
   firmLat = mCursor.getString(6);
   firmLon = mCursor.getString(7);
   firmAddress = mCursor.getString(8); 
   firmLogoUrl = mCursor.getString(9);
   firmId = mCursor.getString(10);
   firmRubrics = mCursor.getString(11);

   mCursor.close();
   
   if (FragmentLayoutSupport.mMarkersUpdateMode)
   {
   
   }
  } else
  {
   // Early return: fragment is still recorded, but no listener, fetch or street view setup runs,
   // and the static firm fields keep the previous firm's values.
   fragment = this;
   return v;
  }
  }
  else if (FragmentLayoutSupport.iFirmStartupMode==2){
	  // fragment start from FirmsCallHistoryFragment
	  firmDistance = "";
	  // Values come from the static fields the call history list filled before opening the card.
	  // Distance is recomputed because the rows that makePhoneCall inserts carry no distance.
	  firmWWW = FirmsCallHistoryFragment.selected_firmWWW;
	  firmPhones = FirmsCallHistoryFragment.selected_firmPhones;
	  firmObjectId = FirmsCallHistoryFragment.selected_firmObjectId;
	  firmLat = FirmsCallHistoryFragment.selected_firmLat;
	  firmLon = FirmsCallHistoryFragment.selected_firmLon;
	  firmAddress = FirmsCallHistoryFragment.selected_firmAddress;
	  firmLogoUrl = FirmsCallHistoryFragment.selected_firmLogoUrl;
	  firmId = FirmsCallHistoryFragment.selected_firmId;
	  firmRubrics = FirmsCallHistoryFragment.selected_firmRubrics;	 
	  // The saved description is reused as the key for the favorites lookup and for any new call
	  // history entry.
	  str_CallDescription = FirmsCallHistoryFragment.selected_description;
	  
	  
	  if ((!firmLat.equals(""))&&(!firmLon.equals(""))){
	   // A non-empty coordinate must parse as a double, or parseDouble throws here.
	   LatLng marker_point = new LatLng(Double.parseDouble(firmLat), Double.parseDouble(firmLon));
	   firmDistance = calcDistance2(marker_point);	
	  } else
	   firmDistance = "";	 
  }
  else if (FragmentLayoutSupport.iFirmStartupMode==3){
	  // fragment start from FirmsFavoritesFragment
	  firmDistance = "";
	  // Same as mode 2, but from the fields the favorites list filled.
	  firmWWW = FirmsFavoritesFragment.selected_firmWWW;
	  firmPhones = FirmsFavoritesFragment.selected_firmPhones;
	  firmObjectId = FirmsFavoritesFragment.selected_firmObjectId;
	  firmLat = FirmsFavoritesFragment.selected_firmLat;
	  firmLon = FirmsFavoritesFragment.selected_firmLon;
	  firmAddress = FirmsFavoritesFragment.selected_firmAddress;
	  firmLogoUrl = FirmsFavoritesFragment.selected_firmLogoUrl;
	  firmId = FirmsFavoritesFragment.selected_firmId;
	  firmRubrics = FirmsFavoritesFragment.selected_firmRubrics;	 
	  str_CallDescription = FirmsFavoritesFragment.selected_description;
	  
	  
	  if ((!firmLat.equals(""))&&(!firmLon.equals(""))){
	   LatLng marker_point = new LatLng(Double.parseDouble(firmLat), Double.parseDouble(firmLon));
	   firmDistance = calcDistance2(marker_point);	
	  } else
	   firmDistance = "";	 
  }
  else
  {
   // Any other mode clears every field. Call, WWW and Share are then dimmed, the logo is hidden,
   // and the info fetch does nothing because firmId is empty.
   firmDistance = "";
   firmWWW = "";
   firmPhones = "";
   firmObjectId = "";
   firmLat = "";
   firmLon = "";
   firmAddress = ""; 
   firmLogoUrl = "";
   firmId = "";
   firmRubrics = ""; 
  }

  // hide 'calling dialog' view
  tv_Address.setText(firmAddress);
  dialog_layout_calling.setVisibility(View.GONE);


  // Calling processing
  // --------------------

  if (firmPhones.length() > 0)
  {
   // A non-empty phone string turns Call on; the click builds the popup through showCalling.
   MyLog.v("FirmFragment", " --- firmPhones="+firmPhones);
   llCall.startAnimation(alphaOpaque);
   // Lights the button on press and clears it on any action except up. Up is left alone because
   // the click handler, which runs after it, clears the colour. Returning false keeps the click
   // working. The other buttons below use the same pattern.
   llCall.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
       switch (event.getAction()) {
       case MotionEvent.ACTION_DOWN:
        v.setBackgroundColor(Color.rgb(51, 181, 229));
        break;
       case MotionEvent.ACTION_UP:
        break;
       default:
        v.setBackgroundColor(Color.TRANSPARENT);
        break;
       }
       
     return false;
      }
     });   
   
   llCall.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     // Calling processing
     // -------------------
     showCalling();
     v.setBackgroundColor(Color.TRANSPARENT);
    }
   });
  } 
  else
  {
   MyLog.v("FirmFragment", " --- firmPhones.length()=0");
   llCall.startAnimation(alphaTransp);
  }



  // WWW processing
  // -----------------
  if (firmWWW.length() > 0)
  {
   llWWW.startAnimation(alphaOpaque);
   llWWW.setOnTouchListener(new OnTouchListener() {
       public boolean onTouch(View v, MotionEvent event) {
       switch (event.getAction()) {
       case MotionEvent.ACTION_DOWN:
        v.setBackgroundColor(Color.rgb(51, 181, 229));
        break;
       case MotionEvent.ACTION_UP:
        break;
       default:
        v.setBackgroundColor(Color.TRANSPARENT);
        break;
       }
       
     return false;
      }
     });
   
   llWWW.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     String webAddress = firmWWW;
     String label="";
     int flags;
     
     // Each tracked action increments the shared counter and sends it as the event value. The
     // version text is read from the "apprater" preferences only while it is still null.
     GlobalParameters.mActionsCounter++;  
     if (GlobalParameters.mVersionNumber==null)
      GlobalParameters.mVersionNumber=String.valueOf(getActivity().getApplicationContext()
          .getSharedPreferences("apprater", 0).getInt("version_saved",0));     
     MyApp.getGaTracker().send(MapBuilder.createEvent("Firm_WWW", // Category
         GlobalParameters.mVersionNumber+"", // Action
         label, // Label
         (long)GlobalParameters.mActionsCounter)         // Value
         .build());     
     
     flags = Intent.FLAG_ACTIVITY_NEW_TASK;
     Web web = new Web(getActivity());
     web.showUrl(webAddress, flags);
     v.setBackgroundColor(Color.TRANSPARENT);
    }
   });
  } 
  else
  {    
   llWWW.startAnimation(alphaTransp);
  }

  
  // Share processing
  // -----------------
  if (firmObjectId.length() > 0)
  {
   // Share needs only firmObjectId, which shareAdvert puts into the link it sends.
   llShare.startAnimation(alphaOpaque);
   llShare.setOnTouchListener(new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
     v.setBackgroundColor(Color.rgb(51, 181, 229));
     break;
    case MotionEvent.ACTION_UP:
     break;
    default:
     v.setBackgroundColor(Color.TRANSPARENT);
     break;
    }
    
    return false;
   }
  });   
   
   llShare.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     String label="";
     GlobalParameters.mActionsCounter++;      
     if (GlobalParameters.mVersionNumber==null)
      GlobalParameters.mVersionNumber=String.valueOf(getActivity().getApplicationContext()
          .getSharedPreferences("apprater", 0).getInt("version_saved",0));
     MyApp.getGaTracker().send(MapBuilder.createEvent("Firm_Share", // Category
         GlobalParameters.mVersionNumber+"", // Action
         label, // Label
         (long)GlobalParameters.mActionsCounter)         // Value
         .build());      
     
     shareAdvert();
     v.setBackgroundColor(Color.TRANSPARENT);
    }
   });
  }
  else
  {
   llShare.startAnimation(alphaTransp);
  }
  
  // Navigate is always wired. Without coordinates getExplicitIntents falls back to the address,
  // and when no app resolves, the dialog shows a warning instead of rows.
  llNavigate.setOnTouchListener(new OnTouchListener() {
   public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
     v.setBackgroundColor(Color.rgb(51, 181, 229));
     break;
    case MotionEvent.ACTION_UP:
     break;
    default:
     v.setBackgroundColor(Color.TRANSPARENT);
     break;
    }
    
    return false;
   }
  });
  
  llNavigate.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    String label="";
    GlobalParameters.mActionsCounter++; 
    if (GlobalParameters.mVersionNumber==null)
     GlobalParameters.mVersionNumber=String.valueOf(getActivity().getApplicationContext()
         .getSharedPreferences("apprater", 0).getInt("version_saved",0));
    MyApp.getGaTracker().send(MapBuilder.createEvent("Firm_Navigate", // Category
        GlobalParameters.mVersionNumber+"", // Action
        label, // Label
        (long)GlobalParameters.mActionsCounter)         // Value
        .build()); 
     
    showNavigation();
    v.setBackgroundColor(Color.TRANSPARENT);
   }
  });
  
  // Load firm logo
  if (firmLogoUrl.length()>0)
  {
   // The spinner drawable and rotation stay until ImageDownloader replaces the image; with no URL
   // the logo view is removed from the layout.
   ivFirmLogo.setImageBitmap(null);
   ivFirmLogo.setVisibility(View.VISIBLE);
   ivFirmLogo.setScaleType(ScaleType.CENTER_INSIDE); 
   ivFirmLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.ajax_loader_1));
   rotateLoading = AnimationUtils.loadAnimation(getActivity(), R.drawable.data_download_holo);
   rotateLoading.setDuration(1000);
   ivFirmLogo.startAnimation(rotateLoading);
   ivFirmLogo.postInvalidate();
   imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
   imageDownloader.setAnimationIsUsed(true);
   imageDownloader.download(firmLogoUrl, ivFirmLogo);
   
  } else
  {
   ivFirmLogo.setImageBitmap(null);
   ivFirmLogo.setVisibility(View.GONE);
  }


  // Handle firm distance to very point - you are
  //
  if (firmDistance.length() > 0)
  {
   // Keeps one digit after the separator and switches to a decimal comma: "3.14159" finds the dot
   // at 1, is cut to "3.1" and shown as "3,1 км". Values from calcDistance2 use a dot; the comma
   // fallback covers strings already written with a comma.
   int x = -1;
   x = firmDistance.indexOf(".");
   if (x == -1)
    x = firmDistance.indexOf(",");
   if ((x + 2) < firmDistance.length())
    firmDistance = firmDistance.substring(0, x + 2);
   firmDistance = firmDistance + " км";
   firmDistance = firmDistance.replace(".", ",");
  }
  tvDistance.setText(firmDistance);
  
  
  // fill in the rubric
  // --------------------
  if (FragmentLayoutSupport.iFirmStartupMode==1)
  {
   // Only mode 1 builds the description here; modes 2 and 3 take it from the saved row. With
   // rubric title "Tires" and title "Alpha" it becomes "Tires, Alpha", or "Tires..., Alpha" when
   // firmRubrics holds a bullet entity after its first character. It must match what was stored
   // earlier, since favorites and call history are looked up by it.
   str_CallDescription = "";
   if (firmRubrics.length() > 0)
   {
    tvRubrics.setText(Html.fromHtml(firmRubrics));
    int x = firmRubrics.indexOf("&#8226;", 1);
    if (x > 0)
    {
     str_CallDescription = Statica.firm_rubric_title + "...";
    } else
    {
     str_CallDescription = Statica.firm_rubric_title;
    }   
   }else
    str_CallDescription = Statica.firm_rubric_title;
   str_CallDescription = str_CallDescription + ", " + Statica.firm_title;  
  } 
  
  // onPostExecute runs on the main thread, so it cannot start before this method returns. By then
  // the street view branch below has looked up the menu views it uses.
  downloadFirmInfo(v);


  touchSVMenuProcessing = false;
  
  // The WebView is full width and four fifths as tall: a 720-pixel display gives 720 by 576.
  @SuppressWarnings("deprecation")
 int bodyWidth = getDisplay().getWidth();
  @SuppressWarnings("deprecation")
  int bodyHeight = getDisplay().getWidth()*4/5;
  screenWidth = bodyWidth;

  MyLog.v(getClass().getName(), "---- bodyWidth="+bodyWidth);
  MyLog.v(getClass().getName(), "---- bodyHeight="+bodyHeight);
 
  llStreetViewRegion = (LinearLayout) v.findViewById(R.id.linearLayoutStreetViewRegion);
  webView_StreetView =  (WebView) v.findViewById(R.id.webViewStreetView);

  MyLog.v(getClass().getName(), "---- hasStreetView?");
  // hasInstalledPackage returns 1 for an installed package and 0 otherwise.
  int hasStreetView = hasInstalledPackage("com.google.android.street");
  
  imageViewDivider_SV.setVisibility(View.INVISIBLE);

  // Pager processing
  // -----------------
  FragmentLayoutSupport.mPager2isReady = true;
  
  if (hasStreetView != 5)
  {
   llStreetViewRegion.setVisibility(View.VISIBLE);
   // Fixed pixel size taken from the display width above, replacing the layout's own parameters.
   webView_StreetView.setLayoutParams(new LinearLayout.LayoutParams(bodyWidth, bodyHeight));

   tvStreetViewMenu_1 = (TextView) v.findViewById(R.id.streetViewMenu_1);
   tvStreetViewMenu_2 = (TextView) v.findViewById(R.id.streetViewMenu_2);
   tvStreetViewMenu_3 = (TextView) v.findViewById(R.id.streetViewMenu_3);
   llStreetViewMenu_3 = (LinearLayout) v.findViewById(R.id.ll_streetViewMenu_3);
   ivStreetViewMenu_3 = (ImageView) v.findViewById(R.id.streetViewMenu3_icon);

   // The label doubles as the street view state that onClickStreetViewMenu_1 checks.
   tvStreetViewMenu_1.setText("Показать");
   imageViewDivider_SV.setVisibility(View.VISIBLE);

   // perform click on "Street View" button
   // ------------------------------------------
   llStreetViewRegion.setOnTouchListener(new OnTouchListener() {
       // Unlike the action buttons, this listener consumes down and up itself and starts the
       // street view intent on release. Any other action returns false and clears the highlight.
       public boolean onTouch(View v, MotionEvent event) {
       boolean result = true;
       switch (event.getAction()) {
       case MotionEvent.ACTION_DOWN:
        v.setBackgroundColor(Color.rgb(51, 181, 229));
        break;
       case MotionEvent.ACTION_UP:
        startActivity(streetViewIntent);
        v.setBackgroundColor(Color.TRANSPARENT);
        break;
       default:
        result = false;
        v.setBackgroundColor(Color.TRANSPARENT);  
        break;
       }
       
     return result;
      }
     });
   
  } else
  {
   llStreetViewRegion.setVisibility(View.GONE);   
  }
  
  fragment = this;
  
  //-------- set buttons "selected"/"not selected" for current firm ----------
  String FirmFavoritesTitle =  str_CallDescription;
  MyLog.v(getClass().getName(), "---- adding to firms Favorites, str_CallDescription="+FirmFavoritesTitle);
  
  // A firm counts as a favorite only when both the id and the current description match, so the
  // same firm saved under another description shows as not saved.
  String selection = "extra_id=? AND description=?";
  String[] selectionArgs = new String[] { String.valueOf(firmId), String.valueOf(FirmFavoritesTitle) };
  
  if (mCursor_favorites != null)
   mCursor_favorites.close();
  mContentResolver = getActivity().getContentResolver();
  mCursor_favorites = mContentResolver.query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites, selection,
    selectionArgs, null);
 
  // The menu items live in FragmentLayoutSupport and may not exist yet; the cursor is closed below
  // either way.
  if ((FragmentLayoutSupport.menuItemAddToFavorites!= null) && (FragmentLayoutSupport.menuItemRemoveFromFavorites!= null))
  { 
    if (mCursor_favorites.getCount() > 0)
    {
     MyLog.v(getClass().getName(), "---- mCursor_favorites.getCount()>0");
     FragmentLayoutSupport.menuItemAddToFavorites.setVisible(false);
     FragmentLayoutSupport.menuItemRemoveFromFavorites.setVisible(true);
    } else
    {
     MyLog.v(getClass().getName(), "---- !(mCursor_favorites.getCount()>0)");
     FragmentLayoutSupport.menuItemRemoveFromFavorites.setVisible(false);
     FragmentLayoutSupport.menuItemAddToFavorites.setVisible(true);
    }
  }
  // Closed right after the count is read; the cursor is not kept.
  mCursor_favorites.close();
  
  return v;
 }
 
 
 
 /**
  * Reset selection of the View after a small delay
  * @param v : View as a parameter
  */
 protected void resetSelection(final View v)
 {
  // The Timer fires on its own thread, so the reset goes back through a Handler created here on
  // the calling thread, which must have a Looper. timer.cancel ends the timer thread after its one
  // run. Any exception from the view is swallowed.
  final Timer timer = new Timer();
  final Handler handler = new Handler();
  timer.schedule(new TimerTask(){
   @Override
   public void run() {
       timer.cancel();
       handler.post(new Runnable() {
           public void run() {
               try {
                   v.setBackgroundColor(Color.TRANSPARENT);
               }catch(Exception e) {                  
               }
           }
       });
   }
  }, 200);
 }

 
 /**
  * Reset selection of the Street View menu button after a small delay
  * @param v : View as a parameter
  */
 private void resetSVButtonSelection(final View v)
 {
  // Same 200 ms delay as resetSelection. It also clears touchSVMenuProcessing so the street view
  // menu accepts the next press.
  final Timer timer = new Timer();
  final Handler handler = new Handler();
  timer.schedule(new TimerTask(){
   @Override
   public void run() {
       timer.cancel();
       handler.post(new Runnable() {
           public void run() {
               try {
                   touchSVMenuProcessing = false;
                   v.setBackgroundColor(Color.TRANSPARENT);
               }catch(Exception e) {                  
               }
           }
       });
   }
  }, 200);
 }
 
 /**
  * Find distance between your and marker location
  * @param marker marker location
  * @return Distance in km, or empty string if a location is unknown
  */
 private String calcDistance2(LatLng marker)
 {
  // The result is Double.toString text such as "3.14159". The marker side is never empty because
  // it comes from doubles, so "" is returned only when the own position in Statica is unknown.
  String result="";
  String latLong = Statica.myLatitude;
  String longLong = Statica.myLongitude;
  Double y = marker.latitude;
  Double x = marker.longitude;
  String StrDouble = y.toString();
  String StrLong = x.toString();
  if (!(StrLong.equals("")||StrDouble.equals("")||latLong.equals("")||longLong.equals(""))){
   Double dist = calculateDistance(Double.parseDouble(latLong), Double.parseDouble(longLong),y,x,"K");
   result=dist.toString();
  }
  return result;

 }
	
	/**
	 * Spherical law of cosines. The central angle in degrees times 60 nautical miles per degree
	 * times 1.1515 gives statute miles. "K" then multiplies by 1.609344 and "M" by 0.8684 for
	 * nautical miles; other units return statute miles. Two equator points one degree apart give
	 * 60 * 1.1515 * 1.609344 ≈ 111.19 km.
	 */
	private double calculateDistance(double lat1, double lon1, double lat2, double lon2,
	        String unit) {
	    double theta = lon1 - lon2;
	    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
	            + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
	            * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    dist = dist * 60 * 1.1515;
	    if (unit == "K") {
	        dist = dist * 1.609344;
	    } else if (unit == "M") {
	        dist = dist * 0.8684;
	    }
	    return (dist);
	}
	
	/**
	 * Degrees to radians: 180 gives π.
	 */
	private double deg2rad(double deg) {
	    return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad) {
	    return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * Toggles the embedded street view, using the menu label as the state: the show text means
	 * closed. Opening runs the WebView setup the first time and otherwise just shows the WebView.
	 * It also stops page scrolling, tells the host "disable", and gives the second menu item a
	 * touch listener that reloads the page. Closing hides the view and undoes those steps. The
	 * menu is hidden in both cases.
	 */
	private void onClickStreetViewMenu_1(View v){
		if (((String)tvStreetViewMenu_1.getText()).equals("Показать")) {
			MyLog.v("tvStreetViewMenu_1.onClick()", "--- Показать");
			
			if (!streetViewInitialized){
				MyLog.v("tvStreetViewMenu_1.onClick()", "--- !streetViewInitialized=true");
				initializeStreetViewWebView();
			}else{
				MyLog.v("tvStreetViewMenu_1.onClick()", "--- !streetViewInitialized=false");
				webView_StreetView.setVisibility(View.VISIBLE);
			}
			
			if (esvBodyAll!=null){
				esvBodyAll.setIsScrollable(false);
			}
			mCallbackFirmFragmentAction.onFirmFragmentAction("disable");
			
			tvStreetViewMenu_1.setText("Убрать");
			ivDivider_menu1.setVisibility(View.VISIBLE);
			tvStreetViewMenu_2.setVisibility(View.VISIBLE);
			// The listener is replaced at each opening. touchSVMenuProcessing makes it ignore
			// presses until resetSVButtonSelection or an up event on the third menu item clears
			// the flag.
			tvStreetViewMenu_2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (touchSVMenuProcessing==false){
						switch (event.getAction()) {
				        case MotionEvent.ACTION_DOWN:
				        	touchSVMenuProcessing = true;
				        	
				        	llStreetViewMenu.setVisibility(View.GONE);
							webView_StreetView.setVisibility(View.VISIBLE);
							if (webView_StreetView!=null){
								MyLog.v("onClick()", "--- webView_StreetView != null");
								if ( (firmLat.length()>0) && (firmLon.length()>0)){
									// Reloads the bundled page through the controller created by
									// the first layout pass, which also re-runs the page's startup
									// call with the stored coordinates.
									svController.fetchHeading( "file:///android_asset/streetview_js_check3.html" );
								}else{
									MyLog.v("onClick()", "--- thisLocation = null");
								}
							}
				            return true;
						}
					}
					return false;
				}
			});
		}else{
			MyLog.v("tvStreetViewMenu_1.onClick()", "--- Убрать");
			tvStreetViewMenu_1.setText("Показать");
			tvStreetViewMenu_2.setVisibility(View.GONE);
			ivDivider_menu1.setVisibility(View.GONE);
			webView_StreetView.setVisibility(View.GONE);
			mCallbackFirmFragmentAction.onFirmFragmentAction("enable");
			
			if (esvBodyAll!=null){
				esvBodyAll.setIsScrollable(true);
			}
		}
		llStreetViewMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Copies the numbers of the first three visible inline calling rows into extras phone1 to
	 * phone3, and adds firmEmail as email. Rows hidden with GONE are skipped, so the extras follow
	 * the last fill of the inline panel.
	 */
	private void setIntentContactParameters(Intent intent){
		if (ll_1_calling.getVisibility()!=View.GONE){
			intent.putExtra("phone1", tv_1_calling.getText().toString());
		}
		
		if (ll_2_calling.getVisibility()!=View.GONE){
			intent.putExtra("phone2", tv_2_calling.getText().toString());
		}
		
		if (ll_3_calling.getVisibility()!=View.GONE){
			intent.putExtra("phone3", tv_3_calling.getText().toString());
		}
		
		if (firmEmail.length()>0){
			MyLog.v("FirmFragment", "--- setIntentContactParameters, email=" + firmEmail);
			intent.putExtra("email", firmEmail);
		}
	}
	
	/**
	 * Fills the inline calling panel. It hides all five rows and their icons, then shows one row
	 * per comma-separated number in firmPhones, in order, each dialing its own text through
	 * makePhoneCall. When at least one number exists, the close label hides the panel and llCall
	 * is rebound to open the popup through showCalling.
	 */
	private void setupCallingDialog(){
		dialog_layout_calling.setVisibility(View.GONE);
		
		String x = firmPhones;
		String y = "";
		int count = 0;
		
		// Everything starts hidden so rows from a previous firm with more numbers do not remain.
		ll_1_calling.setVisibility(View.GONE);
		ll_2_calling.setVisibility(View.GONE);
		ll_3_calling.setVisibility(View.GONE);
		ll_4_calling.setVisibility(View.GONE);
		ll_5_calling.setVisibility(View.GONE);
		
		iv_1_calling.setVisibility(View.GONE);
		iv_2_calling.setVisibility(View.GONE);
		iv_3_calling.setVisibility(View.GONE);
		iv_4_calling.setVisibility(View.GONE);
		iv_5_calling.setVisibility(View.GONE);
		
		
		while (x.length() > 0){
			int pos = x.indexOf(",");
			if (pos<=0){
				y=x;
				x="";
			}else{
				y = x.substring(0, pos-1);
				x = x.substring(pos+1, x.length());
			}
			
			MyLog.v("setupCallingDialog()", "--- y=" + y);
			MyLog.v("setupCallingDialog()", "--- x=" + x);
			
			count ++;
			// count picks the row slot; past 5 no case matches and the number is dropped.
			switch (count){
			case 1:
				ll_1_calling.setVisibility(View.VISIBLE);
				
				tv_1_calling.setText(y);
				tv_1_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		 
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_1_calling.setVisibility(View.VISIBLE);
				break;
			case 2:
				ll_2_calling.setVisibility(View.VISIBLE);
				
				tv_2_calling.setText(y);
				tv_2_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_2_calling.setVisibility(View.VISIBLE);
				break;
			case 3:
				ll_3_calling.setVisibility(View.VISIBLE);
				
				tv_3_calling.setText(y);
				tv_3_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_3_calling.setVisibility(View.VISIBLE);
				break;
			case 4:
				ll_4_calling.setVisibility(View.VISIBLE);
				
				tv_4_calling.setText(y);
				tv_4_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_4_calling.setVisibility(View.VISIBLE);
				break;
			case 5:
				ll_5_calling.setVisibility(View.VISIBLE);
				
				tv_5_calling.setText(y);
				tv_5_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_5_calling.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		if (count>0){
			tv_calling_close.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if (dialog_layout_calling.getVisibility()==View.VISIBLE){
	            		dialog_layout_calling.setVisibility(View.GONE);
	            	}
	            }
	        });
			
			llCall.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	showCalling();
		        }
		    });
		}
	}
	
	/**
	 * Fills the inline panel exactly like setupCallingDialog. The only difference is its llCall
	 * binding, which reveals the inline panel instead of opening the popup.
	 */
	private void setupNavigationDialog(){
		dialog_layout_calling.setVisibility(View.GONE);
		
		String x = firmPhones;
		String y = "";
		int count = 0;
		
		ll_1_calling.setVisibility(View.GONE);
		ll_2_calling.setVisibility(View.GONE);
		ll_3_calling.setVisibility(View.GONE);
		ll_4_calling.setVisibility(View.GONE);
		ll_5_calling.setVisibility(View.GONE);
		
		iv_1_calling.setVisibility(View.GONE);
		iv_2_calling.setVisibility(View.GONE);
		iv_3_calling.setVisibility(View.GONE);
		iv_4_calling.setVisibility(View.GONE);
		iv_5_calling.setVisibility(View.GONE);
		
		
		while (x.length() > 0){
			int pos = x.indexOf(",");
			if (pos<=0){
				y=x;
				x="";
			}else{
				y = x.substring(0, pos-1);
				x = x.substring(pos+1, x.length());
			}
			
			MyLog.v("setupCallingDialog()", "--- y=" + y);
			MyLog.v("setupCallingDialog()", "--- x=" + x);
			
			count ++;
			switch (count){
			case 1:
				ll_1_calling.setVisibility(View.VISIBLE);
				
				tv_1_calling.setText(y);
				tv_1_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		 
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_1_calling.setVisibility(View.VISIBLE);
				break;
			case 2:
				ll_2_calling.setVisibility(View.VISIBLE);
				
				tv_2_calling.setText(y);
				tv_2_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_2_calling.setVisibility(View.VISIBLE);
				break;
			case 3:
				ll_3_calling.setVisibility(View.VISIBLE);
				
				tv_3_calling.setText(y);
				tv_3_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_3_calling.setVisibility(View.VISIBLE);
				break;
			case 4:
				ll_4_calling.setVisibility(View.VISIBLE);
				
				tv_4_calling.setText(y);
				tv_4_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_4_calling.setVisibility(View.VISIBLE);
				break;
			case 5:
				ll_5_calling.setVisibility(View.VISIBLE);
				
				tv_5_calling.setText(y);
				tv_5_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String phone = (String)((TextView)v).getText();
		            	dialog_layout_calling.setVisibility(View.GONE);
		                makePhoneCall(phone);
		            }
		        });
				
				iv_5_calling.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		if (count>0){
			tv_calling_close.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if (dialog_layout_calling.getVisibility()==View.VISIBLE){
	            		dialog_layout_calling.setVisibility(View.GONE);
	            	}
	            }
	        });
			
			// Shows the inline panel if it is hidden; a second tap leaves it visible, and only the
			// close label hides it again.
			llCall.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	if (dialog_layout_calling.getVisibility()!=View.VISIBLE){
		        		dialog_layout_calling.setVisibility(View.VISIBLE);
		        	}
		        }
		    });
		}
	}
	
	/**
	 * Sends an analytics event, optionally records the call in the history table, then dials.
	 * History is keyed by description and the number as displayed. A match just gets a new time;
	 * otherwise a row with all firm fields is inserted. When the table already holds 20 or more
	 * rows, the twentieth newest row is deleted first. Only spaces and parentheses are stripped
	 * for the tel: URI, so stored numbers keep their formatting.
	 */
	private void makePhoneCall(String telNumber){
		MyLog.v(getClass().getName(), "---- makePhoneCall, telNumber=" + telNumber);
		
		// for Google Analytics
		 GlobalParameters.mActionsCounter++;
		 if (GlobalParameters.mVersionNumber == null) {
		 	SharedPreferences pref = this.getActivity().getApplicationContext().getSharedPreferences("apprater", 0);
		 	GlobalParameters.mVersionNumber = String.valueOf(pref.getInt("version_saved", 0));
		 }
	     MyApp.getGaTracker().send(MapBuilder.createEvent("Firm_Phone_call",
	    		 									 GlobalParameters.mVersionNumber +
	    		 									 (GlobalParameters.mVersionNumber==null?"?":""),
	    		 									 "",
	    		 									 (long)GlobalParameters.mActionsCounter).build());
		
		// start adding to Call History table
		String selection;
		String orderBy;
	  	
		String y = telNumber;
		
		// Only this copy, used for the tel: URI, is stripped; history keeps telNumber as shown, so
		// "(044) 123" and "044123" become separate history entries.
		y = y.replace(" ", "");
		y = y.replace("(", "");
		y = y.replace(")", "");
		
		MyLog.v(getClass().getName(), "---- bln_AddCallToHistory=" + bln_AddCallToHistory);
		if (bln_AddCallToHistory){
			MyLog.v(getClass().getName(), "---- adding to CallsHystory, str_CallDescription=" + str_CallDescription + ", phone=" + telNumber);
			// Seconds since the epoch, narrowed to int for the time column that the history is
			// ordered by.
			Long lTimeSeconds = (System.currentTimeMillis() / 1000L);
			Integer iTimeSeconds = lTimeSeconds.intValue();
		
			selection = "description=? AND phone=?";
			String[] selectionArgs = new String[] { String.valueOf(str_CallDescription), String.valueOf(telNumber) };
			mCursor_callsHistory = mContentResolver.query(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsDbConstants.mContent_CallsHistory, selection, selectionArgs, null);
			// A hit means this description and number were called before, so the entry moves to
			// the top by time instead of being duplicated.
			if (mCursor_callsHistory.getCount()>0){ // update "time"
				mCursor_callsHistory.moveToPosition(0);
				Integer _id = mCursor_callsHistory.getInt(0);
				MyLog.v(getClass().getName(), " - updating Firms CallsHistory table at _id=" + _id.toString() +
						", PHONE=" + telNumber + ", TIME=" + iTimeSeconds +
						", EXTRA_ID=" + firmId + ", OBJEXT_ID=" + firmObjectId);
				ContentValues values = new ContentValues(1);
			    values.put("time", iTimeSeconds);
			    selection = "_id=" + _id.toString();
			    // The update targets the matching row by the _id read from column 0.
			    mContentResolver.update(FirmsProvider.CONTENT_URI_CALLS_HISTORY, values, selection, null);
			}else{ // insert new
				mCursor_callsHistory.close();
				// check count of recordsets
				orderBy = "time DESC";
				// Newest first, so position 19 below is the twentieth most recent row.
				mCursor_callsHistory = mContentResolver.query(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsDbConstants.mContent_CallsHistory, null, null, orderBy);
				if (mCursor_callsHistory.getCount()<20){
					MyLog.v(getClass().getName(), " - insert into Firms CallsHistory table" +
							", PHONE=" + telNumber + ", TIME=" + iTimeSeconds +
							", EXTRA_ID=" + firmId + ", OBJEXT_ID=" + firmObjectId);
					
					// The stored columns mirror the fields that startup mode 2 reads back from the
					// history list's selection.
					ContentValues values = new ContentValues(13);
                    values.put("phone", telNumber);
                    values.put("time", iTimeSeconds);
                    values.put("description", str_CallDescription);
                    values.put("extra_id", firmId);
                    values.put("object_id", firmObjectId);
                    values.put("www", firmWWW);
                    values.put("phones", firmPhones);
                    values.put("lat", firmLat);
                    values.put("lon", firmLon);
                    values.put("address", firmAddress);
                    values.put("logo", firmLogoUrl);
                    values.put("rubrics", firmRubrics);
                    values.put("title", firmTitle);
                    mContentResolver.insert(FirmsProvider.CONTENT_URI_CALLS_HISTORY, values);
				}else{
					// With exactly 20 rows this deletes the oldest, and the insert brings the
					// count back to 20.
					mCursor_callsHistory.moveToPosition(19);
					Integer _id = mCursor_callsHistory.getInt(0);
					MyLog.v(getClass().getName(), " - delete from Firms CallsHistory table at _id=" + _id.toString());
					selection = "_id=" + _id.toString();
					mContentResolver.delete(FirmsProvider.CONTENT_URI_CALLS_HISTORY, selection, null);
					MyLog.v(getClass().getName(), " - insert into Firms CallsHistory table" +
							", PHONE=" + telNumber + ", TIME=" + iTimeSeconds +
							", EXTRA_ID=" + firmId + ", OBJEXT_ID=" + firmObjectId);
					
					ContentValues values = new ContentValues(13);
                    values.put("phone", telNumber);
                    values.put("time", iTimeSeconds);
                    values.put("description", str_CallDescription);
                    values.put("extra_id", firmId);
                    values.put("object_id", firmObjectId);
                    values.put("www", firmWWW);
                    values.put("phones", firmPhones);
                    values.put("lat", firmLat);
                    values.put("lon", firmLon);
                    values.put("address", firmAddress);
                    values.put("logo", firmLogoUrl);
                    values.put("rubrics", firmRubrics);
                    values.put("title", firmTitle);
                    mContentResolver.insert(FirmsProvider.CONTENT_URI_CALLS_HISTORY, values);
				}
			}
			// Closes whichever cursor the branch left open; in the insert branch the first query's
			// cursor was already closed before the second query.
			mCursor_callsHistory.close();
		}
		// end adding to Call History table
		
		
	  	String uri = "tel:" + y.trim() ;
	  	// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission;
	  	// without it startActivity throws a SecurityException.
	  	Intent intent = new Intent(Intent.ACTION_CALL);
	  	intent.setData(Uri.parse(uri));
	  	// Closes the dialog onCreateDialog built last, which is the calling dialog when the call
	  	// started there.
	  	if (dialog!=null){
    		dialog.dismiss();
    	}
	  	getActivity().startActivity(intent);
	}
	
	/**
	 * Prepares the embedded street view. It turns on zoom controls and registers a layout listener
	 * that, on its first pass, creates the JavaScript controller with the firm's coordinates and
	 * loads the bundled page. Without coordinates no controller is created. streetViewInitialized
	 * is set at once, so later openings only change visibility.
	 */
	private void initializeStreetViewWebView(){
			MyLog.v(getClass().getName(), "---- hasStreetView?");
			// Repeats the package check that onCreateView made before sizing the street view area.
			if (hasInstalledPackage("com.google.android.street")!=5){
				MyLog.v(getClass().getName(), "---- hasStreetView == 1");
				
					MyLog.v(getClass().getName(), "---- Geocoder is available");
	        		mtHandler = new Handler();
	        		webView_StreetView.setVisibility(View.VISIBLE);
	        		
	        		MyLog.v(getClass().getName(), "---- firmLat=" + firmLat);
					MyLog.v(getClass().getName(), "---- firmLon=" + firmLon);
					
					webView_StreetView.getSettings().setBuiltInZoomControls(true);
		            
					// Runs after layout, when the WebView has been measured. The listener stays
					// registered, and onSVDispalyDone turns every later pass into a no-op.
					webView_StreetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		                @Override
		                public void onGlobalLayout() {
		                	if (!onSVDispalyDone){
		                		MyLog.v("onGlobalLayout()", "--- webView_StreetView");
		                		
		                		if (webView_StreetView!=null){
		                			MyLog.v("onGlobalLayout()", "--- webView_StreetView != null");
		                			if ( (firmLat.length()>0) && (firmLon.length()>0)){
		                				svController = new StreetViewJSController(webView_StreetView, mtHandler);
		                				// Coordinates are passed as "lat,lon" text, which
		                				// StreetViewWebViewClient later inserts unquoted into the
		                				// page's startup call.
		                				svController.setLatLngInput(firmLat+","+firmLon);
		                				svController.fetchHeading( "file:///android_asset/streetview_js_check3.html" );
		                			}else{
		                				MyLog.v("onGlobalLayout()", "--- thisLocation = null");
		                			}
		                		}
	                			// Set on the first pass whether or not a controller was created,
	                			// so this listener does not try again for a firm without
	                			// coordinates.
	                			onSVDispalyDone = true;
		                	}
		                }
		            });
					streetViewInitialized=true;
			}else{
				MyLog.v(getClass().getName(), "---- hasStreetView == 0");
			}
	}
	
	
	/**
	 * Fetches the firm's info JSON on a background thread. doInBackground builds the URL from two
	 * string resources and the firm id, and reads the body only for status 200. It converts the
	 * body to a DOM and pulls downtime, description and email out of the response element.
	 * onPostExecute then fills both text blocks, adds More toggles where the text overflows, and
	 * wires Chat and the street view menu. A network or parse failure leaves both texts empty.
	 */
	private void downloadFirmInfo(View v) {

		// Captured so the request uses the id current at start, even if the static firmId changes
		// while the task runs.
		final String currentFirmId = firmId;
		
        openHours="";
        firmDescription="";		

		loaderTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// With no id nothing is requested; onPostExecute still runs and shows empty texts.
				if (currentFirmId.length() == 0) {
					MyLog.v("FF", "downloadFirmInfo, firmId_.length() = 0");
				} else {
					String request = "";
					Context cn = v.getContext();

					// The path is built as root, "firm.json/info/", the id, a slash and the
					// partner key: for id 42, the part after the root is firm.json/info/42/
					// followed by the key text.
					request += cn.getString(R.string.web_url_root); 
					request += "firm.json/info/"; 
					request += currentFirmId + "/"; 
					request += cn.getString(R.string.web_url_partner_key);
					String response = "";
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet();
					URI uri;
					try {
						uri = new URI(request);
						MyLog.v("FF", "uri.toASCIIString() -> " + uri.toASCIIString());
						httpGet.setURI(uri);
						try {
							HttpResponse responseV = client.execute(httpGet);
							// Only a 200 response is read; any other status leaves response empty,
							// and the parse below is skipped.
							if (responseV.getStatusLine().getStatusCode() == 200)
							{
								MyLog.v("FF", "responseV.getLocale(): " + responseV.getLocale().toString());
								org.apache.http.HttpEntity entity = responseV.getEntity();
								InputStream inputStream = entity.getContent();
								// InputStreamReader without a charset uses the platform default,
								// which is UTF-8 on Android.
								InputStreamReader isr = new InputStreamReader(inputStream);
								MyLog.v("FF", "isr.getEncoding(): " + isr.getEncoding().toString());
								BufferedReader bufferedReader = new BufferedReader(isr);
								StringBuffer buff = new StringBuffer();
								StringBuilder sBuilder = new StringBuilder(5000);
									try {
										Reader reader = new BufferedReader(isr);
										int ch;
										// Reads one character at a time into buff; the
										// BufferedReader keeps that from being one stream read per
										// character.
										while ((ch = reader.read()) > -1) {
										    buff.append((char)ch);
										}
										response = buff.toString();
										reader.close();

										// Marks the entity as consumed so the connection can be
										// released before the shutdown below.
										entity.consumeContent();
									} catch (IOException e) {
										
									}
								MyLog.v("FF", "got response: " + response);
							}
							else
							{
								MyLog.v("FF", "bad responseV:");
							}
						} catch (ClientProtocolException e) {
							MyLog.v("FF", "ClientProtocolException");
						} catch (IOException e) {
							MyLog.v("FF", "IOException");
						}
						// Reached after success and after the HTTP exceptions; a
						// URISyntaxException skips past it, before any request is sent.
						client.getConnectionManager().shutdown();
						
						if (response.length() > 0)
						{
				        	String response_refined = response;

							try {
								MelriRaJson2DomConverter conv = new MelriRaJson2DomConverter();
								org.w3c.dom.Document document = conv.jsonString2Dom(response_refined);
								MyLog.v(getClass().getName(), "refined responce parsed");

								// A missing element makes a value null, which is turned into an
								// empty string right after.
								openHours = NodeValueRetriever.getElementValue(document , "response", "downtime");
								firmDescription = NodeValueRetriever.getElementValue(document , "response", "description");
								firmEmail = NodeValueRetriever.getElementValue(document , "response", "email");
								if (openHours == null)
									openHours = "";
								if (firmDescription == null)
									firmDescription = "";
								if (firmEmail == null)
									firmEmail = "";
								
								MyLog.v(getClass().getName(), "openHours=" + openHours);
								MyLog.v(getClass().getName(), "firmDescription=" + firmDescription);
								MyLog.v(getClass().getName(), "firmEmail=" + firmEmail);

								// Both texts are later shown through Html.fromHtml, which ignores
								// raw line breaks. So "Mon-Fri 9-18\nSat 10-15" becomes "Mon-Fri
								// 9-18<br>Sat 10-15", carriage returns are dropped, and a tab
								// becomes four non-breaking spaces.
								openHours = openHours.replace("\n", "<br>").replace("\r", "").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
								firmDescription = firmDescription.replace("\n", "<br>").replace("\r", "").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
	
    		    		        	MyLog.v(getClass().getName(), "openHours1=" + openHours1);
    		    		        	MyLog.v(getClass().getName(), "openHours2=" + openHours2);
    		    		        	MyLog.v(getClass().getName(), "firmDescription1=" + firmDescription1);
    		    		        	MyLog.v(getClass().getName(), "firmDescription2=" + firmDescription2);

							} catch (JSONException e) {
								e.printStackTrace();
							}
		
						}
					
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					

				}
				return null;
			}

			// Runs instead of onPostExecute after onDestroy cancels the task, so no views are
			// updated.
			@Override
			protected void onCancelled() {
				loaderTask = null;

			}

			// Runs on the main thread after doInBackground. It fills the texts, sets up the More
			// toggles after layout, then enables Chat and the external street view item.
			@Override
			protected void onPostExecute(Object result) {
				
				if (openHours == null)
					openHours = "";
				if (firmDescription == null)
					firmDescription = "";
				if (firmEmail == null)
					firmEmail = "";

				// The stop flags end the flash loops; when its current run ends, the listener of c
				// also writes openHours into tvOpenHours.
				animationCStop = true;
				MyLog.v(getClass().getName(), "--- tvOpenHours, setText=" + openHours);
		        animationC2Stop = true;
				MyLog.v(getClass().getName(), "--- tvAboutFirm, setText=" + firmDescription);

				// Stops the flash animation on the opening hours before the real text is set.
				tvOpenHours.clearAnimation();
				openHours = (openHours == null) ? "" : openHours;
				tvOpenHours.setText(Html.fromHtml(openHours));
					        		 // After layout, decides whether the opening hours need a More
					        		 // toggle. With two lines or fewer and no ellipsis, the single
					        		 // text view is enough. Otherwise the collapsed view stays,
					        		 // tvOpenHours2 receives the full text, and the More label and
					        		 // icon appear.
					        		 ViewTreeObserver vto = tvOpenHours.getViewTreeObserver();
					        		 
					        		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
											
											@Override
											public void onGlobalLayout() {
												if (onTVOpenHoursDone == false) {
													MyLog.v("onGlobalLayout()", "--- tvOpenHours");

													if (tvOpenHours != null) {
														MyLog.v("onGlobalLayout()", "--- tvOpenHours != null");
														
														int lines = 0;
														Layout l = tvOpenHours.getLayout();
														if (l != null){
															lines = l.getLineCount();
															MyLog.v(getClass().getName(), "lines=" + lines);
	
															// An ellipsis on the last line means the view's line
															// limit cut the text, so lines is forced to 3 to
															// take the expandable branch even when only two
															// lines show.
															if ( lines > 0)
																if ( l.getEllipsisCount(lines-1) > 0)
																{
																	MyLog.v(getClass().getName(), "openHours");
																	// legit ellipsize
																	lines = 3;
																}
														}
														if (lines <= 2){
															tvOpenHours2.setText("");
															tvOpenHours.setVisibility(View.VISIBLE);
															tvOpenHours2.setVisibility(View.GONE);
															tvOpenHours_More.setVisibility(View.GONE);
															ivOpenHours_MoreImage.setVisibility(View.GONE);
														}
														else
														{
															tvOpenHours2.setText(Html.fromHtml(openHours));
															tvOpenHours.setVisibility(View.VISIBLE);
															tvOpenHours2.setVisibility(View.GONE);
															tvOpenHours_More.setVisibility(View.VISIBLE);
															ivOpenHours_MoreImage.setVisibility(View.VISIBLE);
															// The More label's visibility is the state: visible
															// means collapsed. Expanding shows tvOpenHours2 with
															// the collapse icon; collapsing shows the short view
															// with the expand icon.
															ivOpenHours_MoreImage.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	if (tvOpenHours_More.getVisibility() == View.VISIBLE)
																	{
																		tvOpenHours.setVisibility(View.GONE);
																		tvOpenHours2.setVisibility(View.VISIBLE);
																		tvOpenHours_More.setVisibility(View.GONE);
																		ivOpenHours_MoreImage.setImageDrawable(drawable_collapse);
																	}
																	else
																	{
																		tvOpenHours2.setVisibility(View.GONE);
																		tvOpenHours.setVisibility(View.VISIBLE);
																		tvOpenHours_More.setVisibility(View.VISIBLE);
																		ivOpenHours_MoreImage.setImageDrawable(drawable_expand);
																	}
																}
															});
														}
													}
													onTVOpenHoursDone = true;
												}
											}
										});
																							
								
								// Same treatment as the opening hours: stop the flash, set the
								// text, then decide on a More toggle after layout.
								tvAboutFirm.clearAnimation();
								
								firmDescription = (firmDescription == null) ? "" : firmDescription;
								 tvAboutFirm.setText(Html.fromHtml(firmDescription));
								        
								
								
									        		MyLog.v("onGlobalLayout()", "--- after tvAboutFirm.setText, firmDescription=" + firmDescription);
									        		 ViewTreeObserver firmvto = tvAboutFirm.getViewTreeObserver();
									        		 
									        		 // Same decision as for the opening hours. More than
									        		 // two lines, or an ellipsis on the last line, shows
									        		 // the More label and icon and fills tvAboutFirm2
									        		 // with the full description.
									        		 firmvto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
															
															@Override
															public void onGlobalLayout() {
																if (onTVAboutFirmDone == false) {
																	MyLog.v("onGlobalLayout()", "--- tvAboutFirm");
	
																	if (tvAboutFirm != null) {
																		MyLog.v("onGlobalLayout()", "--- tvAboutFirm != null");
																		
	
																		int lines = 0;
																		Layout l = tvAboutFirm.getLayout();
																		if (l != null){
																			lines = l.getLineCount();
																			MyLog.v(getClass().getName(), "lines=" + lines);
																			
																			if ( lines > 0)
																				if ( l.getEllipsisCount(lines-1) > 0)
																				{
																				// legit ellipsize
																					MyLog.v(getClass().getName(), "firmDescription is ellipsized");
																					lines = 3;
																				}
																		}
																		
																		if (lines <= 2) {
																			tvAboutFirm2.setText("");
																			tvAboutFirm.setVisibility(View.VISIBLE);
																			tvAboutFirm2.setVisibility(View.GONE);
																			tvAboutFirm_More.setVisibility(View.GONE);
																			ivAboutFirm_MoreImage.setVisibility(View.GONE);
																		}
																		else
																		{
																			tvAboutFirm2.setText(Html.fromHtml(firmDescription));
																			tvAboutFirm.setVisibility(View.VISIBLE);
																			tvAboutFirm2.setVisibility(View.GONE);
																			tvAboutFirm_More.setVisibility(View.VISIBLE);
																			ivAboutFirm_MoreImage.setVisibility(View.VISIBLE);
																			ivAboutFirm_MoreImage.setOnClickListener(new View.OnClickListener() {
																				
																				@Override
																				public void onClick(View v) {
																					// As in the opening hours toggle, a visible More
																					// label means the collapsed state.
																					if (tvAboutFirm_More.getVisibility() == View.VISIBLE)
																					{
																						tvAboutFirm.setVisibility(View.GONE);
																						tvAboutFirm2.setVisibility(View.VISIBLE);
																						tvAboutFirm_More.setVisibility(View.GONE);
																						ivAboutFirm_MoreImage.setImageDrawable(drawable_collapse);
																					}
																					else
																					{
																						tvAboutFirm2.setVisibility(View.GONE);
																						tvAboutFirm.setVisibility(View.VISIBLE);
																						tvAboutFirm_More.setVisibility(View.VISIBLE);
																						ivAboutFirm_MoreImage.setImageDrawable(drawable_expand);
																					}
																				}
																			});
																		}
																	}
																	onTVAboutFirmDone = true;
																}
															}
														});
									        		 
									        		 
									        		 
									        		 
									        		 // CHAT MESSAGING
									        			if ((firmEmail.length() > 0) || (firmPhones.length() > 0) ){
									        				
									        				// Chat is enabled when the fetch returned an e-mail
									        				// or the firm has phones, because the messaging
									        				// dialog offers SMS to each number plus an optional
									        				// e-mail row.
									        				llChat.startAnimation(alphaOpaque);
									        				
									        				llChat.setOnTouchListener(new android.view.View.OnTouchListener() {
																
																@Override
																public boolean onTouch(View v, MotionEvent event) {
																	switch(event.getAction()){    
																    case android.view.MotionEvent.ACTION_DOWN:  
																    	v.setBackgroundColor(Color.rgb(51, 181, 229));
																    break;
																    case android.view.MotionEvent.ACTION_UP:
																    	// no backrgound adjustment here
																    break;
																    default:                   
																	    	v.setBackgroundColor(Color.TRANSPARENT);
																	break;
																}	
																
																return false;
															}
														});
									        			
									        				llChat.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	GlobalParameters.mActionsCounter++;
																	
																	String vendorName = "";
																	if (GlobalParameters.mVersionNumber == null)
																		GlobalParameters.mVersionNumber = String.valueOf(getActivity()
					                                    .getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
																	MyApp.getGaTracker().send(MapBuilder
																		      .createEvent("Firm_Message_send",     // Event category (required)
																		                   GlobalParameters.mVersionNumber + "",  // Event action (required)
																		                   vendorName,   // Event label
																		                   (long)GlobalParameters.mActionsCounter)         // Event value
																		      .build()
																		  );
																	
																	showMessaging();
																	v.setBackgroundColor(Color.TRANSPARENT);
																}
															});
									        			}
									        			else
									        			{
									        				llChat.startAnimation(alphaTransp);
									        			}
						        		
									        			// Coordinates win over the address, as in
									        			// getExplicitIntents: "50.45" and "30.52" give the
									        			// URI google.streetview:cbll=50.45,30.52.
									        			String latitude = firmLat;
									        			String longitude = firmLon;
								        		 
									        			String StreetViewAddressOrCoords = firmAddress;
									        			if (latitude.length() > 0)
									        				if (longitude.length() > 0)
									        					StreetViewAddressOrCoords = latitude + "," + longitude;
									        					
									        			streetViewIntent = new Intent(android.content.Intent.ACTION_VIEW, 
					                                                  Uri.parse("google.streetview:cbll=" + StreetViewAddressOrCoords));
									        			if (streetViewIntent != null )
									        			{
									        				tvStreetViewMenu_3.setVisibility(View.VISIBLE);
									        				llStreetViewMenu_3.setVisibility(View.VISIBLE);
									                        PackageManager currentPM = getActivity().getPackageManager();
									                        streetViewIntent.resolveActivityInfo(currentPM, PackageManager.MATCH_DEFAULT_ONLY);
									                        
									                        // The menu item is shown only when some activity
									                        // handles the street view URI, and it uses the icon
									                        // of the first match.
									                        List<ResolveInfo> rilist = currentPM.queryIntentActivities(streetViewIntent, PackageManager.MATCH_DEFAULT_ONLY);
									                        if (rilist != null && rilist.size() > 0)
									                        {
									                        	ResolveInfo explicitActivityInfo = rilist.get(0);
									                        	Drawable icon = explicitActivityInfo.loadIcon(currentPM);
									                        	ivStreetViewMenu_3.setImageDrawable(icon);
									                        	
									                        	Drawable bkgrSel = getResources().getDrawable(R.drawable.btn_bkgr_semitransp12_sel);
								                        		
									            				// Both the label and its icon start street view on
									            				// press. The highlight goes to the grandparent, so
									            				// the whole menu entry lights up.
									            				// touchSVMenuProcessing blocks another press until
									            				// the delayed reset or the up event clears it.
									            				tvStreetViewMenu_3.setOnTouchListener(new android.view.View.OnTouchListener() {
																	
																	@Override
																	public boolean onTouch(View v, MotionEvent event) {
																		if (!touchSVMenuProcessing )
																		{
																			switch(event.getAction()){    
																		    case android.view.MotionEvent.ACTION_DOWN:
																		    	touchSVMenuProcessing = true;
																		    	((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
																		    	startActivity(streetViewIntent);
                                                                                resetSVButtonSelection((View)((View)v.getParent()).getParent());
																		    break;
																		    case android.view.MotionEvent.ACTION_UP:
																		    	touchSVMenuProcessing = false;
																    			((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
																		    break;
																		    default:                   
																		    break;
																			}	
																		}
																		return false;
																	}
																});

									            				ivStreetViewMenu_3.setOnTouchListener(new android.view.View.OnTouchListener() {
																	
																	@Override
																	public boolean onTouch(View v, MotionEvent event) {
																		if (!touchSVMenuProcessing )
																		{
																			switch(event.getAction()){    
																		    case android.view.MotionEvent.ACTION_DOWN:
																		    	touchSVMenuProcessing = true;
																		    	((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
																		    	startActivity(streetViewIntent);
                                                                                resetSVButtonSelection((View)((View)v.getParent()).getParent());
																		    break;
																		    case android.view.MotionEvent.ACTION_UP:
																		    	touchSVMenuProcessing = false;
																    			((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
																		    break;
																		    default:                   
																		    break;
																			}	
																		}
																		return false;
																	}
																});
									                        }
									                        else
									                        {
											        				tvStreetViewMenu_3.setVisibility(View.GONE);
											        				llStreetViewMenu_3.setVisibility(View.GONE);
									                        }
									        			}
									        			else
									        			{
									        				tvStreetViewMenu_3.setVisibility(View.GONE);
									        				llStreetViewMenu_3.setVisibility(View.GONE);
									        			}
		          // Cleared last, so onDestroy has nothing to cancel once the task has finished.
		          loaderTask = null;
			}
		};

		loaderTask.execute();


	}
	
	/**
	 * Downloads firmLogoUrl and shows the decoded bitmap in ivFirmLogo. The runnable is posted to
	 * a Handler created here, so the HTTP request runs on the thread that called this method. The
	 * body is read byte by byte into a buffer before decoding. With no content stream, the request
	 * is executed again and that stream is decoded directly. downloadInProgress keeps runs from
	 * overlapping; after any exception the trace is printed and the flag is cleared.
	 */
	private void downloadLogoImage(final ImageView iv) {
		Runnable updateThread = new Runnable() {
			public void run() {
				if (!downloadInProgress) {
					downloadInProgress = true;
					MyLog.v("FirmFragment", " --- downloading logo, url="+firmLogoUrl);
					MyLog.v("FirmFragment", " --- got downloader");
					
					HttpClient httpclient;
					try {
						httpclient = new DefaultHttpClient();
						// can change the user agent name, make it look like mobile device
						String user_agent = "Mozilla/5.0 (Linux; U; Android 2.2; ua-ua; U0101HA Build/FRF85B) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
						httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, user_agent);
						MyLog.v("FirmFragment", " --- got downloader 1");
						HttpGet request_get = new HttpGet();
						MyLog.v("FirmFragment", " --- got downloader 2");
						URI uri = new URI(firmLogoUrl);
						MyLog.v("FirmFragment", " --- got downloader 3");
						
						//set the uri to downloader
						request_get.setURI(uri);
						MyLog.v("FirmFragment", " --- got downloader 4");
						//get the reponse
						HttpResponse httpresponse = httpclient.execute(request_get);
						MyLog.v("FirmFragment", " --- got downloader 5");
						StatusLine statusline = httpresponse.getStatusLine();
						MyLog.v("FirmFragment", " --- got downloader 6");
						// The status is only logged; the entity is decoded whatever the code was.
						if (statusline.getStatusCode() == HttpStatus.SC_OK) {
							MyLog.v("FirmFragment", " --- got StatusCode OK");
						}
						HttpEntity entity = httpresponse.getEntity();
						MyLog.v("FirmFragment", " --- got downloader 7");
						
				        InputStream is = entity.getContent();
						MyLog.v("FirmFragment", " --- got input stream ");
						// convert input stream to byte array buffer
						if (is != null) {
							// The buffer grows as bytes arrive, starting from capacity 0;
							// Thread.yield between bytes lets other threads run during a long
							// read.
							ByteArrayBuffer bab = new ByteArrayBuffer(0);
						    int ic;
						    while ((ic = is.read()) != -1) {
							    bab.append(ic);
								Thread.yield();
						    }  
						    is.close();
						    // Decoding from the buffered copy hands BitmapFactory the complete
						    // image rather than the network stream.
						    InputStream is2 = new ByteArrayInputStream(bab.toByteArray());
							// BitmapFactory returns null for data it cannot decode, which the
							// check below handles.
							logoBitmap = BitmapFactory.decodeStream(is2);
							MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done");
							if (logoBitmap != null) {
								ivFirmLogo.clearAnimation();
								ivFirmLogo.setImageBitmap(logoBitmap);
							}
							else {
								logoBitmap = BitmapFactory.decodeStream(is2);
								MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done 2");
								if (logoBitmap != null) {
									ivFirmLogo.clearAnimation();
									ivFirmLogo.setImageBitmap(logoBitmap);
								}
							}
							ivFirmLogo.postInvalidate();
						}
						else {
							// no content stream: request the logo once more
							httpresponse = httpclient.execute(request_get);
							httpresponse.getStatusLine();
							entity = httpresponse.getEntity();            
							is = entity.getContent();
							MyLog.v("FirmFragment", " --- got input stream 2");
							// decoding stream to Bitmap
							if (is != null) {
								logoBitmap = BitmapFactory.decodeStream(is);
								MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done _");
								if (logoBitmap != null) {
									ivFirmLogo.clearAnimation();
									ivFirmLogo.setImageBitmap(logoBitmap);
								}
								else {
									logoBitmap = BitmapFactory.decodeStream(is);
									MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done 2_");
									if (logoBitmap != null) {
										ivFirmLogo.clearAnimation();
										ivFirmLogo.setImageBitmap(logoBitmap);
									}
								}
								ivFirmLogo.postInvalidate();
							}
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					downloadInProgress = false;
				} //if downloadInProgress
			}
		};
		mHandler = new Handler();
		// With a 1 ms delay, the download starts on a later pass of this thread's loop, not inside
		// the caller.
		mHandler.postDelayed(updateThread, 1);
	}	
	
	
	/**
	 * Sends plain text through the system chooser. The subject is the full title with a site
	 * suffix, and the body is a short sentence with the firm's page link built from firmObjectId.
	 */
	protected void shareAdvert(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String x = textView_1_full.getText()+" на сайте carmarket.example";
		String z = "Я нашел эту фирму здесь: ";
		z += "http://carmarket.example/firmy/"+firmObjectId+"/";
		MyLog.v( "FirmFragment", "shareAdvert, y = "+x+" ,z = "+z);
		sendIntent.putExtra(Intent.EXTRA_TEXT, z);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, x);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.activity_vehicleShareTo)));
	};	
	/**
	 * Default display from the activity's window manager; onCreateView sizes the street view area
	 * from its width.
	 */
	protected Display getDisplay(){
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}	
	

	
	/**
	 * Returns 1 when a package with exactly this name is installed and 0 otherwise, including for
	 * a null or empty name. The full installed list is scanned on every call.
	 */
	private int hasInstalledPackage(String package_name){
		int result=0;
		List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(0);  
		for(int i=0;i<packs.size();i++) {  
		    PackageInfo p = packs.get(i);  
		    if ((package_name!=null)&&(!"".equals(package_name))) {
				if (package_name.equals(p.packageName)) {
					result=1;
					break;
				}
		    }
		}
		return result;
	}

    /**
     * Looks up every view the card uses, sets loading placeholders, and starts the flash loops on
     * both info texts. It also installs the title and street view collapse toggles and paints the
     * current theme. Everything after it in onCreateView assumes these fields point into the view
     * just inflated.
     */
    private void initializeControls(View vvv) {

        // General part
        this.ivFirmLogo = (ImageView)vvv.findViewById(R.id.fragment_firmImageViewPicture);
        ivFirmLogo.setImageBitmap(null);

        this.textView_1 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewTitle);
        this.textView_1_full = (TextView)vvv.findViewById(R.id.fragment_firmTextViewTitle_full);
        this.textView_1.setTextColor(Color.BLACK);
        this.tvRubrics = (TextView)vvv.findViewById(R.id.fragment_firmTextViewRubrics);
        this.tvDistance = (TextView)vvv.findViewById(R.id.fragment_firm_TextViewDistance);
        this.ivChatStatusImage = (ImageView)vvv.findViewById(R.id.fragment_firm_chatStatus);

        this.tvOpenHours = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours);
        this.tvOpenHours2 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours2);
        this.tvOpenHours_More = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours_More);
        this.ivOpenHours_MoreImage = (ImageView)vvv.findViewById(R.id.fragment_firm_OpenHours_MoreImage);
        this.tvAboutFirm = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm);
        this.tvAboutFirm_More = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm_More);
        this.ivAboutFirm_MoreImage = (ImageView)vvv.findViewById(R.id.fragment_firm_AboutFirm_MoreImage);
        this.tvAboutFirm2 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm2);

        // Distance and rubrics start blank, and both info texts show a loading message until
        // onPostExecute replaces them. The second views and More controls stay hidden until layout
        // shows they are needed.
        tvDistance.setText("");
        tvRubrics.setText("");
        tvOpenHours.setText("... информация загружается ...");
        tvOpenHours.setVisibility(View.VISIBLE);
        tvOpenHours2.setText("");
        tvOpenHours2.setVisibility(View.GONE);
        tvOpenHours_More.setVisibility(View.GONE);
        ivOpenHours_MoreImage.setVisibility(View.GONE);
        tvAboutFirm.setText("... информация загружается ...");
        tvAboutFirm.setVisibility(View.VISIBLE);
        tvAboutFirm2.setText("");
        tvAboutFirm2.setVisibility(View.GONE);
        tvAboutFirm_More.setVisibility(View.GONE);
        ivAboutFirm_MoreImage.setVisibility(View.GONE);

        ivChatStatusImage.setVisibility(View.INVISIBLE);

        esvBodyAll = (ExtScrollView)vvv.findViewById(R.id.fragment_firmScrollViewScrollableBodyAll);

        this.llAddress = (LinearLayout)vvv.findViewById(R.id.LinearLayoutAddress);
        this.llAddress.setVisibility(View.VISIBLE);
        tv_Address = (TextView)vvv.findViewById(R.id.fragment_firm_TextViewAddress);
        tv_Address.setText("");

        this.textView_1.setVisibility(View.VISIBLE);
        this.textView_1_full.setVisibility(View.GONE);
        // The short title expands only when it already spans two or more lines; tapping the full
        // version always collapses it.
        this.textView_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLog.v("FirmFragment", " --- textView_1.onClick, getLineCount=" + ((TextView)v).getLineCount());
                if (((TextView)v).getLineCount() >= 2) {
                    ((TextView)v).setVisibility(View.GONE);
                    textView_1_full.setVisibility(View.VISIBLE);
                    v.postInvalidate();
                    textView_1_full.postInvalidate();
                }
            }
        });
        this.textView_1_full.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLog.v("FirmFragment", " --- textView_1_full.onClick, getLineCount=" + ((TextView)v).getLineCount());
                ((TextView)v).setVisibility(View.GONE);
                textView_1.setVisibility(View.VISIBLE);
                v.postInvalidate();
                textView_1.postInvalidate();
            }
        });

        this.llStreetViewMenu = (LinearLayout)vvv.findViewById(R.id.linearLayoutStreetViewMenu);
        this.llStreetViewMenu.setVisibility(View.GONE);
        this.tvStreetViewTitle = (TextView)vvv.findViewById(R.id.textViewStreetViewTitle);
        this.btnShowStreetView = (TextView)vvv.findViewById(R.id.buttonShowStreetView);
        this.ivDivider_menu1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider5h_menu1);
        this.ivDivider_menu1.setVisibility(View.GONE);
        this.ivDivider_menu2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider5h_menu2);
        this.ivDivider_menu2.setVisibility(View.GONE);

        this.llCall = (LinearLayout)vvv.findViewById(R.id.fragment_firm_callLayout);
        this.llChat = (LinearLayout)vvv.findViewById(R.id.fragment_firm_chatLayout);
        this.llNavigate = (LinearLayout)vvv.findViewById(R.id.fragment_firm_navigateLayout);
        this.llWWW = (LinearLayout)vvv.findViewById(R.id.fragment_firm_WWWLayout);
        this.llShare = (LinearLayout)vvv.findViewById(R.id.fragment_firm_shareLayout);

        // Separate instances for the two texts, each played once per run; the end listeners below
        // restart them until loading is done.
        c = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
        c.setRepeatCount(0);
        c.setRepeatMode(Animation.RESTART);
        c2 = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
        c2.setRepeatCount(0);
        c2.setRepeatMode(Animation.RESTART);
        tvOpenHours.clearAnimation();
        tvAboutFirm.clearAnimation();

        // restart the flash until loading is done, then show the opening hours
        c.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The restart is posted, so it begins after this end callback has returned. Once
                // animationCStop is set, the loop ends and the opening hours are set from
                // openHours, which also covers a fetch that finished during a run.
                if (!animationCStop) {
                    tvOpenHours.post(new Runnable() { public void run() {
                        tvOpenHours.startAnimation(c);    }
                    });
                }
                else {
                    tvOpenHours.post(new Runnable() { public void run() {
                        tvOpenHours.setText(Html.fromHtml(openHours));    }
                    });
                }
            }
        });
        // Unlike c, this listener sets no text when it stops; onPostExecute fills tvAboutFirm
        // directly.
        c2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationC2Stop) {
                    tvAboutFirm.post(new Runnable() { public void run() {
                        tvAboutFirm.startAnimation(c2);    }
                    });
                }
            }
        });
        // Both loops start here and keep restarting until onPostExecute sets the stop flags.
        tvOpenHours.startAnimation(c);
        tvAboutFirm.startAnimation(c2);
        MyLog.v("FF", "--- tvAboutFirm,  initializeControls() ... ");

        // Views of the inline calling panel, filled by setupCallingDialog and
        // setupNavigationDialog.
        this.dialog_layout_calling = (TransparentPanelRelative)vvv.findViewById(R.id.dialog_layout_calling);
        this.ll_1_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout01_calling);
        this.tv_1_calling = (TextView)vvv.findViewById(R.id.TextView01_calling);
        this.iv_1_calling = (ImageView)vvv.findViewById(R.id.ImageView1_calling);
        this.ll_2_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout02_calling);
        this.tv_2_calling = (TextView)vvv.findViewById(R.id.TextView02_calling);
        this.iv_2_calling = (ImageView)vvv.findViewById(R.id.ImageView2_calling);
        this.ll_3_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout03_calling);
        this.tv_3_calling = (TextView)vvv.findViewById(R.id.TextView03_calling);
        this.iv_3_calling = (ImageView)vvv.findViewById(R.id.ImageView3_calling);
        this.ll_4_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout04_calling);
        this.tv_4_calling = (TextView)vvv.findViewById(R.id.TextView04_calling);
        this.iv_4_calling = (ImageView)vvv.findViewById(R.id.ImageView4_calling);
        this.ll_5_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout05_calling);
        this.tv_5_calling = (TextView)vvv.findViewById(R.id.TextView05_calling);
        this.iv_5_calling = (ImageView)vvv.findViewById(R.id.ImageView5_calling);
        this.llHistory_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayoutHistory_calling);
        this.cbHistory_calling = (CheckBox)vvv.findViewById(R.id.checkBoxHistory_calling);
        this.tv_calling_close = (TextView)vvv.findViewById(R.id.TextView_calling_close);
        this.imageViewDivider_SV = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_2_SV);

        this.ll_Buttons_1 = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutButtons);

        this.rl_OpenHours = (LinearLayout)vvv.findViewById(R.id.fragment_firmRelativeLayout2OpenHours);
        this.rl_AboutFirm = (LinearLayout)vvv.findViewById(R.id.fragment_firmRelativeLayout2AboutFirm);
        this.ll_Distance  = (LinearLayout)vvv.findViewById(R.id.LinearLayout01);
        this.ll_Rubrics  = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutGeneral2);
        this.iv_Divider_0 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_before_buttons);
        this.iv_Divider_1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2h_after_buttons);
        this.iv_Divider_2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h);
        this.iv_Divider_3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h_);

        this.tv_OpenHoursTitle = (TextView)vvv.findViewById(R.id.textViewOpenHours);
        this.tv_AboutFirmTitle = (TextView)vvv.findViewById(R.id.textViewAboutFirm);
        this.iv_Divider3h = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h);
        this.iv_Divider3h_ = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h_);
        this.iv_Divider4h = (ImageView)vvv.findViewById(R.id.ImageViewDivider4h);
        this.iv_Divider4h_ = (ImageView)vvv.findViewById(R.id.ImageViewDivider4h_);


        // toggles between the full firm card and the collapsed street view mode
        this.ivStreetView_Up = (ImageView)vvv.findViewById(R.id.streetView_Up);
        // Uses ll_Buttons_1's visibility as the state. Collapsing hides the logo, buttons, texts,
        // titles and dividers, so the street view area takes the screen. Expanding shows them
        // again, closes the embedded street view, resets its menu label, and re-enables page
        // scrolling and the host.
        this.ivStreetView_Up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ll_Buttons_1.getVisibility() == View.VISIBLE) {
                    ivStreetView_Up.setImageDrawable(drawable_expand);
                    ivFirmLogo.setVisibility(View.GONE);
                    ll_Buttons_1.setVisibility(View.GONE);
                    rl_OpenHours.setVisibility(View.GONE);
                    rl_AboutFirm.setVisibility(View.GONE);
                    ll_Distance.setVisibility(View.GONE);
                    ll_Rubrics.setVisibility(View.GONE);
                    iv_Divider_1.setVisibility(View.GONE);
                    iv_Divider_2.setVisibility(View.GONE);
                    iv_Divider_3.setVisibility(View.GONE);
                    tv_OpenHoursTitle.setVisibility(View.GONE);
                    tv_AboutFirmTitle.setVisibility(View.GONE);
                    iv_Divider3h.setVisibility(View.GONE);
                    iv_Divider3h_.setVisibility(View.GONE);
                    iv_Divider4h.setVisibility(View.GONE);
                    iv_Divider4h_.setVisibility(View.GONE);
                }
                else {
                    ivStreetView_Up.setImageDrawable(drawable_collapse);
                    ivFirmLogo.setVisibility(View.VISIBLE);
                    ll_Buttons_1.setVisibility(View.VISIBLE);
                    rl_OpenHours.setVisibility(View.VISIBLE);
                    rl_AboutFirm.setVisibility(View.VISIBLE);
                    ll_Distance.setVisibility(View.VISIBLE);
                    ll_Rubrics.setVisibility(View.VISIBLE);
                    iv_Divider_1.setVisibility(View.VISIBLE);
                    iv_Divider_2.setVisibility(View.VISIBLE);
                    iv_Divider_3.setVisibility(View.VISIBLE);
                    tv_OpenHoursTitle.setVisibility(View.VISIBLE);
                    tv_AboutFirmTitle.setVisibility(View.VISIBLE);
                    iv_Divider3h.setVisibility(View.VISIBLE);
                    iv_Divider3h_.setVisibility(View.VISIBLE);
                    iv_Divider4h.setVisibility(View.VISIBLE);
                    iv_Divider4h_.setVisibility(View.VISIBLE);
                    tvStreetViewMenu_1.setText("Показать");
                    tvStreetViewMenu_2.setVisibility(View.GONE);
                    ivDivider_menu1.setVisibility(View.GONE);
                    webView_StreetView.setVisibility(View.GONE);

                    mCallbackFirmFragmentAction.onFirmFragmentAction("enable");
                    if (esvBodyAll != null) {  esvBodyAll.setIsScrollable(true);  }
                }
            }
        });


        LinearLayout ll1 = (LinearLayout)vvv.findViewById(R.id.firmFragmentLinearLayoutContent);
        RelativeLayout rl = (RelativeLayout)vvv.findViewById(R.id.adViewDisplay);
        LinearLayout ll = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutUnscrollable);
        LinearLayout ll2 = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutImageAndButtons);
        FrameLayout fl = (FrameLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutGeneral1);

        ImageView iv_divvert1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1);
        ImageView iv_divvert2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2);
        ImageView iv_divvert3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2_1);

        ImageView iv_div2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_2);
        ImageView iv_div3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2h_2);

        // apply theme
        if (MyApp.mTheme == 1) {
            // Light palette: grey 242 backgrounds, black text and light-variant icons and
            // dividers.
            ll1.setBackgroundColor(Color.argb(255, 242, 242, 242));
            rl.setBackgroundColor(Color.argb(255, 242, 242, 242));
            ll.setBackgroundColor(Color.argb(255, 242, 242, 242));
            ll2.setBackgroundColor(Color.argb(255, 242, 242, 242));
            fl.setBackgroundColor(Color.argb(255, 242, 242, 242));

            tv_Address.setTextColor(Color.argb(255, 0, 0, 0));
            textView_1_full.setTextColor(Color.BLACK);
            textView_1.setTextColor(Color.BLACK);
            tvOpenHours.setTextColor(Color.BLACK);
            tvOpenHours2.setTextColor(Color.BLACK);
            tvOpenHours_More.setTextColor(Color.BLACK);
            tvAboutFirm.setTextColor(Color.BLACK);
            tvAboutFirm_More.setTextColor(Color.BLACK);
            tvAboutFirm2.setTextColor(Color.BLACK);

            tv_OpenHoursTitle.setTextColor(Color.argb(255, 51, 51, 51));
            tv_AboutFirmTitle.setTextColor(Color.BLACK);

            TextView tv = (TextView)vvv.findViewById(R.id.streetViewMenu_3);
            tv.setTextColor(Color.BLACK);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_callLegend);
            ImageView iv = (ImageView)vvv.findViewById(R.id.fragment_firm_callImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.device_access_call);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_chatLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_chatImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.social_chat);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_navigateLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_navigateImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.location_directions_);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_wwwLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_wwwImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.location_web_site);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_shareLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_shareImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.social_share);

            ivAboutFirm_MoreImage.setImageResource(R.drawable.navigation_expand);
            ivOpenHours_MoreImage.setImageResource(R.drawable.navigation_expand);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_Divider_1.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_div2.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_div3.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_divvert1.setBackgroundResource(R.drawable.divider_vertical_1_1);
            iv_divvert2.setBackgroundResource(R.drawable.divider_vertical_1_1);
            iv_divvert3.setBackgroundResource(R.drawable.divider_vertical_1_1);
            imageViewDivider_SV.setBackgroundResource(R.drawable.divider_horizontal_1_1);
        }
        else {
            // Dark palette: black backgrounds, white text and dark-variant icons and dividers.
            ll1.setBackgroundColor(Color.argb(255, 0, 0, 0));
            rl.setBackgroundColor(Color.argb(255, 0, 0, 0));
            ll.setBackgroundColor(Color.argb(255, 0, 0, 0));
            ll2.setBackgroundColor(Color.argb(255, 0, 0, 0));
            fl.setBackgroundColor(Color.argb(255, 0, 0, 0));

            tv_Address.setTextColor(Color.argb(255, 255, 255, 255));
            textView_1_full.setTextColor(Color.WHITE);
            textView_1.setTextColor(Color.WHITE);
            tvOpenHours.setTextColor(Color.WHITE);
            tvOpenHours2.setTextColor(Color.WHITE);
            tvOpenHours_More.setTextColor(Color.WHITE);
            tvAboutFirm.setTextColor(Color.WHITE);
            tvAboutFirm_More.setTextColor(Color.WHITE);
            tvAboutFirm2.setTextColor(Color.WHITE);

            tv_OpenHoursTitle.setTextColor(Color.argb(255, 204, 204, 204));
            tv_AboutFirmTitle.setTextColor(Color.argb(255, 204, 204, 204));

            TextView tv = (TextView)vvv.findViewById(R.id.streetViewMenu_3);
            tv.setTextColor(Color.WHITE);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_callLegend);
            ImageView iv = (ImageView)vvv.findViewById(R.id.fragment_firm_callImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.device_access_call_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_chatLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_chatImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.social_chat_dark);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_navigateLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_navigateImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.location_directions_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_wwwLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_wwwImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.location_web_site_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_shareLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_shareImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.social_share_dark);

            ivAboutFirm_MoreImage.setImageResource(R.drawable.navigation_expand_dark);
            ivOpenHours_MoreImage.setImageResource(R.drawable.navigation_expand_dark);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_Divider_1.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_Divider_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.divider_horizontal_1_1_dark2));
            iv_div2.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_div3.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_divvert1.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            iv_divvert2.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            iv_divvert3.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            imageViewDivider_SV.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
        }
    }

    /**
     * Adds two fixed entries; onContextItemSelected only shows the chosen title in a toast and
     * reports the item as handled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        menu.add("Показать");
        menu.add("Обновить");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        Toast.makeText(getActivity(), "Got click: " + item.toString(), Toast.LENGTH_SHORT).show();
        return true;
    } 

    /**
     * Saves the position that onCreateView restores from "curChoice".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    
    /**
     * Stores the rows, header colour and header icon, then posts creation of the generic table
     * dialog. The rows list is used as passed, and onPrepareDialog needs at least two rows for its
     * header.
     */
    public void showTableDialog(ArrayList<TableRow> rows, String time, int headerColor, int headerIcon)
    {
        this.rows = rows;
        
        this.tableDialogTableHeaderColor = headerColor;
        this.tableDialogTableHeaderIcon  = headerIcon;
        
        MyLog.v(FirmFragment.this.getClass().getName(), "---- showTableDialog()");

        activityHandler.post(new Runnable()
        {
            public void run()
            {
                MyLog.v(getClass().getName(), "---- showDialog()");
                FirmFragment.this.onCreateDialog(TABLE_DIALOG);
            }
        });
    }

    
    /**
     * Called directly by this class, not by the framework. Each case creates a Dialog in the
     * TableDialog style, picks the light or dark layout, lets the matching onPrepare* fill it,
     * then shows and returns it. The field dialog holds the latest one; an unknown id sets it to
     * null and returns null.
     */
    public Dialog onCreateDialog(int id) 
    {
        
        switch (id) 
        {
        case TABLE_DIALOG:
            // The generic table uses the light layout in both themes.
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            dialog.setContentView(R.layout.table_dialog);
            
            onPrepareDialog(id, dialog);
            dialog.show();
            break;
            
            
        case NAVIGATION_DIALOG:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareNavigationDialog(id, dialog);
            dialog.show();
            break;

            
        case CALLING_DIALOG:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareCallingDialog(id, dialog);
            dialog.show();
            break;
 
            
        case MESSAGING_DIALOG:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareMessagingDialog(id, dialog);
            dialog.show();
            break;
 
            
            
        case MESSAGING_DIALOG2:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.messaging_dialog);
            else
                dialog.setContentView(R.layout.messaging_dialog_dark);
            onPrepareMessagingDialog2(id, dialog);
            dialog.show();
            break;
       
            
        case MESSAGING_DIALOG3:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.messaging_dialog);
            else
                dialog.setContentView(R.layout.messaging_dialog_dark);
            onPrepareMessagingDialog3(id, dialog);
            dialog.show();
            break;
            
            
        default:
            dialog = null;
        }
        return dialog;
    }
    

    /**
     * Fills the generic table: the header colour from showTableDialog, the first two rows in the
     * header table, and each further row in the body followed by a 2-pixel grey separator. It
     * needs at least two rows, or rows.get throws.
     */
    public void onPrepareDialog(int id, Dialog dialog) 
    {
        
        if (id == 0)
        {
            // custom dialog
            
            View header = dialog.findViewById(R.id.table_dialog_header);
            header.setBackgroundColor(tableDialogTableHeaderColor);
            
            TextView tv = (TextView)dialog.findViewById(R.id.table_dialog_title);
            tv.setText("Навигация");

            
            // the first two rows form the header
            TableLayout table1 = (TableLayout)dialog.findViewById(R.id.table_header);
            table1.removeAllViews();
            
            table1.addView(rows.get(0));
            table1.addView(rows.get(1));
            

            TableLayout table2 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row1);
            table2.removeAllViews();
            
            for (int i = 2; i<rows.size(); i++)
            {
                if (i % 2 == 0);
                
                TableRow row = rows.get(i);
                table2.addView(row);
                
                View separator = new View(dialog.getContext());
                separator.setBackgroundColor(Color.rgb(77, 77, 77));
                separator.setMinimumHeight(2);
                table2.addView(separator);
            }
            
            
        }

    }

    

    
    /**
     * Lays the calling popup out in three columns: the history header with its checkbox, the
     * number rows from showCalling in the middle table, and a matching divider and phone icon row
     * in the right table. Both cells of a line carry the same index and highlight together. A
     * click on either parses the index and calls makePhoneCall with that entry of phones.
     */
    public void onPrepareCallingDialog(int id, Dialog dialog) 
    {
        
        if (id == 2)
        {
            // custom dialog
            
            TextView tv_title = (TextView)dialog.findViewById(R.id.table_dialog_title);
            tv_title.setText("Позвонить");
            
            LinearLayout ll_all = (LinearLayout)dialog.findViewById(R.id.table_dialog_all);
            
            if (MyApp.mTheme == 1)
                ll_all.setBackgroundColor(Color.rgb(255, 255, 255));
            else
                ll_all.setBackgroundColor(Color.rgb(40, 40, 40));
             
            
            
            TableLayout table_1 = (TableLayout)dialog.findViewById(R.id.table_header);
            table_1.removeAllViews();
            table_1.setVisibility(View.VISIBLE);
            
            
            CheckBox cb_history = (CheckBox)dialog.findViewById(R.id.checkBoxHistory);
            
            
            // The checkbox and bln_AddCallToHistory are reset together on each opening, so history
            // recording starts on even if it was turned off the last time.
            cb_history.setChecked(true);
            bln_AddCallToHistory = true;
            

            
            
            // добавление в истроию
            cb_history.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    boolean checked = ((CheckBox)v).isChecked();
                    
                    if(checked)
                    {
                        bln_AddCallToHistory = true; 
                    }
                    else 
                    {
                        bln_AddCallToHistory = false; 
                    }
                    
                    MyLog.v(getClass().getName(), "---- onPrepareCallingDialog, onClick(), bln_AddCallToHistory=" + bln_AddCallToHistory);

                }
            });
            
            
            TableLayout table_2 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row1);
            TableLayout table_3 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row2);
            TableLayout table_4 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row3);

            
            table_2.removeAllViews();
            table_3.removeAllViews();
            table_4.removeAllViews();
            
            
            LinearLayout ll_close = (LinearLayout)dialog.findViewById(R.id.LinearLayout_dialog_close);
            
            ll_close.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    if (callingDialog != null)
                        callingDialog.dismiss();
                }
                
            });

            ll_close.setOnTouchListener(new View.OnTouchListener() 
            {
                public boolean onTouch(View v, MotionEvent event) { 
                    switch(event.getAction()) 
                    { 
                         case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(Color.rgb(51, 181, 229));
                            break;
                           
                         case MotionEvent.ACTION_UP:
                             break;
                             
                         default:
                             v.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    } 
                    return false; 
                }});

            
            
            // History visible|invisible
            LinearLayout LinearLayoutHistory = (LinearLayout)dialog.findViewById(R.id.LinearLayoutHistory);
            LinearLayoutHistory.setVisibility(View.VISIBLE);
            
            // warning visible|invisible
            TextView textViewWarning = (TextView)dialog.findViewById(R.id.TextViewWarning);
            textViewWarning.setVisibility(View.GONE);

            
            
            // Separator ids start at 101 and rise by one per separator, two per number line.
            Integer sepId = 100;
            
            for (int i = 0; i<rows.size(); i++)
            {
                MyLog.v(FirmFragment.this.getClass().getName(), "---- onPrepareCallingDialog, i=" + i);
                
                TableRow row_2 = rows.get(i);
                row_2.setPadding(10, 0, 20, 0);
                // The middle and right rows get the same 60 dp minimum and 48 dp layout height so
                // their lines stay aligned.
                row_2.setMinimumHeight(dpToPx(60));
                row_2.setGravity(Gravity.CENTER_VERTICAL);
                
                row_2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48)));
                table_3.addView(row_2);
                
                
                View separator_2 = new View(dialog.getContext());
                separator_2.setId(++sepId);
                
                if (MyApp.mTheme == 1)
                    separator_2.setBackgroundColor(Color.rgb(200, 200, 200));
                else
                    separator_2.setBackgroundColor(Color.rgb(72, 72, 72)); 
                
                separator_2.setMinimumHeight(1);
                separator_2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                table_3.addView(separator_2);
                
                ImageView iv_1 = new ImageView(getActivity());
                ImageView iv_2 = new ImageView(getActivity());

                if (MyApp.mTheme == 1)
                {
                    iv_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
                    iv_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.device_access_call));
                }
                else
                {
                    iv_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
                    iv_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.device_access_call_dark));
                }
                
                iv_2.setPadding(0, 0, dpToPx(14), 0);
                
                TableRow row_3 = new TableRow(getActivity());
                row_3.setPadding(dpToPx(0), 0, dpToPx(0), 0);
                row_3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48)));
                row_3.setMinimumHeight(dpToPx(60));
                row_3.setGravity(Gravity.CENTER_VERTICAL);
                
                table_4.addView(row_3);
                row_3.addView(iv_1);
                row_3.addView(iv_2);
                
                
                View separator_3 = new View(dialog.getContext());
                separator_3.setId(++sepId);
                
                if (MyApp.mTheme == 1)
                    separator_3.setBackgroundColor(Color.rgb(200, 200, 200));
                else
                    separator_3.setBackgroundColor(Color.rgb(72, 72, 72)); 
                
                separator_3.setMinimumHeight(1);
                separator_3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                table_4.addView(separator_3);
                
                
                
                final TableRow row_2_ = row_2;
                final TableRow row_3_ = row_3;
                
                // the content description holds the index into phones
                row_2.setContentDescription("" + i);
                // The index comes from the content description. An index outside phones throws
                // inside the try, and the click then does nothing beyond clearing the highlight.
                row_2.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        final String desc = "" + view.getContentDescription();
                        
                        if (desc == null)
                            return;
                        
                        try
                        {
                            Integer idesc =  Integer.parseInt(desc);
                            if (phones.get(idesc) != null)
                            {
                                String phone = phones.get(idesc);
                                makePhoneCall(phone);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        
                        
                        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        row_3_.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        
                    }
                    
                });
                
                
                
                // Lights this cell and its partner on press and clears both otherwise; returning
                // false lets the click through.
                row_2.setOnTouchListener(new View.OnTouchListener() 
                {
                    public boolean onTouch(View v, MotionEvent event) { 
                        switch(event.getAction()) 
                        { 
                             case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.rgb(51, 181, 229));
                                row_3_.setBackgroundColor(Color.rgb(51, 181, 229));
                                break;
                               
                             case MotionEvent.ACTION_UP:
                                 v.setBackgroundColor(Color.TRANSPARENT);
                                 row_3_.setBackgroundColor(Color.TRANSPARENT);
                             break;
                                 
                             default:
                                  v.setBackgroundColor(Color.TRANSPARENT);
                                  row_3_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        } 
                        return false; 
                    }
                    
                });
                
                
                row_3.setContentDescription("" + i);
                
                row_3.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        final String desc = "" + view.getContentDescription();
                        
                        if (desc == null)
                            return;
                        
                        try
                        {
                            Integer idesc =  Integer.parseInt(desc);
                            if (phones.get(idesc) != null)
                            {
                                String phone = phones.get(idesc);
                                makePhoneCall(phone);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        
                        
                        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        row_2_.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        
                    }
                    
                });
                
                
                row_3.setOnTouchListener(new View.OnTouchListener() 
                {
                    public boolean onTouch(View v, MotionEvent event) { 
                        switch(event.getAction()) 
                        { 
                             case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.rgb(51, 181, 229));
                                row_2_.setBackgroundColor(Color.rgb(51, 181, 229));
                                break;
                               
                             case MotionEvent.ACTION_UP:
                                 v.setBackgroundColor(Color.TRANSPARENT);
                                 row_2_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                            
                                 
                             default:
                                  v.setBackgroundColor(Color.TRANSPARENT);
                                  row_2_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        } 
                        return false; 
                    }
                    
                });

                

            }
        }

    }

/**
 * Builds the messaging list with the calling dialog's three-column layout and chat icons, but
 * without the history header. After one line per number it appends an e-mail line when firmEmail
 * is set. That line's content description is "^^^" plus the address, which the click handlers
 * detect to open the e-mail form; numeric descriptions open the SMS form for that entry of phones.
 * The last two separators are hidden at the end.
 */
public void onPrepareMessagingDialog(int id, final Dialog dialog) {
	if (id==3) {
		TextView labelTextView = (TextView) dialog.findViewById(R.id.table_dialog_title);
		labelTextView.setText("Написать");
		LinearLayout llAll =(LinearLayout) dialog.findViewById(R.id.table_dialog_all);
		if (MyApp.mTheme==1) {
			llAll.setBackgroundColor(Color.rgb(255, 255, 255));
		} else {
			llAll.setBackgroundColor(Color.rgb(40, 40, 40));
		}
		TableLayout tableHeader = (TableLayout) dialog.findViewById(R.id.table_header);
		tableHeader.removeAllViews();
		tableHeader.setVisibility(View.VISIBLE);
		TableLayout tableLayout1 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row1);
		TableLayout tableLayout2 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row2);
		TableLayout tableLayout3 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row3);
		tableLayout1.removeAllViews();
		tableLayout2.removeAllViews();
		tableLayout3.removeAllViews();
		LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.LinearLayout_dialog_close);
		TextView labelTextViewClose = (TextView) dialog.findViewById(R.id.TextView_close);
		labelTextViewClose.setText("Отмена");
		llClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (messagingDialog!=null)
					messagingDialog.dismiss();
			}
		});
		llClose.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.rgb(51, 181, 229));
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
				}
				return false;
			}
		});
		
		LinearLayout llHystory =(LinearLayout) dialog.findViewById(R.id.LinearLayoutHistory);
		llHystory.setVisibility(View.GONE);
		TextView tvWarning =(TextView) dialog.findViewById(R.id.TextViewWarning);
		tvWarning.setVisibility(View.GONE);
		// ids of the separators, so the last ones can be hidden afterwards
		Integer viewId = 100;
		TableRow tr;
		// Each pass adds a row and a separator to the middle table and an icon row and a separator
		// to the right table, so viewId rises by 2 per number.
		for (int i=0; i<rows.size(); i++) {
			MyLog.v(this.getClass().getName(), "---- onPrepareMessagingDialog, i="+i);
			tr = rows.get(i);
			tr.setPadding(10, 0, 20, 0);
			tr.setMinimumHeight(dpToPx(60));
            tr.setGravity(Gravity.CENTER_VERTICAL);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tr.setLayoutParams(lp);
			tableLayout2.addView(tr);
			View v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			int separatorColor = Color.rgb(72, 72, 72);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        TableRow.LayoutParams lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout2.addView(v);
			ImageView ivLeft = new ImageView(getActivity());
			ImageView ivRight = new ImageView(getActivity());
			if (MyApp.mTheme==1) {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.social_chat));
			} else {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.social_chat_dark));
			}
			ivRight.setPadding(0, 0, dpToPx(14), 0);
			TableRow tv = new TableRow(getActivity());
			tv.setPadding(dpToPx(0), 0, dpToPx(0), 0);
            lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tv.setLayoutParams(lp);
			tv.setMinimumHeight(dpToPx(60));
            tv.setGravity(Gravity.CENTER_VERTICAL);
			tableLayout3.addView(tv);
			tv.addView(ivLeft);
			tv.addView(ivRight);
			v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout3.addView(v);
			final TableRow trv = tr;
			final TableRow trvv = tv;
			tr.setContentDescription(""+i);
			tr.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// A description starting with "^^^" marks the e-mail line: the three-character
					// prefix is dropped and the rest goes to showMessagingDialog2. Anything else
					// is parsed as an index into phones and opens the SMS form.
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								// The form is only posted, so the list is dismissed before the
								// form is created.
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trvv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tr.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trvv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
					return false;
				}
			});
			tv.setContentDescription(""+i);
			tv.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);  
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
		}
		// The e-mail line is built here, so it comes after all phone lines and is not part of rows
		// or phones.
		if ((firmEmail).length()>0)
		{
            MyLog.v("FirmFragment", "--- setIntentContactParameters, email="+firmEmail);
            tr = new TableRow(getActivity());
            tr.setGravity(Gravity.CENTER_VERTICAL);
            tr.setMinimumHeight(48);
			if (MyApp.mTheme==1) {
				tr.setBackgroundColor(Color.rgb(255, 255, 255));
			} else {
				tr.setBackgroundColor(Color.rgb(40, 40, 40));
			}
            TextView tv2 = new TextView(getActivity());
            tv2.setGravity(Gravity.CENTER_VERTICAL);
            tv2.setPadding(10, 0, 10, 0);
            tv2.setTypeface(Typeface.DEFAULT);
            if (MyApp.mTheme ==1) {
                tv2.setTextColor(Color.BLACK);
            } else {
                tv2.setTextColor(Color.WHITE);
            }
            tv2.setTextSize(16f);
            tv2.setText("Email");
            tr.addView(tv2);
			// The address is carried in the content description with the "^^^" prefix, which the
			// click handlers strip off again.
			tr.setContentDescription("^^^"+firmEmail);
			tr.setPadding(10, 0, 20, 0);
			tr.setMinimumHeight(dpToPx(60));
            tr.setGravity(Gravity.CENTER_VERTICAL);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tr.setLayoutParams(lp);
			tableLayout2.addView(tr);
			View v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			int separatorColor = Color.rgb(72, 72, 72);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        TableRow.LayoutParams lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout2.addView(v);
			ImageView ivLeft = new ImageView(getActivity());
			ImageView ivRight = new ImageView(getActivity());
			if (MyApp.mTheme==1) {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_content_email));
			} else {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_content_email_dark));
			}

			ivRight.setPadding(0, 0, dpToPx(14), 0);
			TableRow tv = new TableRow(getActivity());
			tv.setPadding(dpToPx(0), 0, dpToPx(0), 0);
            lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tv.setLayoutParams(lp);
			tv.setMinimumHeight(dpToPx(60));
            tv.setGravity(Gravity.CENTER_VERTICAL);
			tableLayout3.addView(tv);
			tv.addView(ivLeft);
			tv.addView(ivRight);
			v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout3.addView(v);
			final TableRow trv = tr;
			final TableRow trvv = tv;
			tr.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trvv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tr.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trvv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
			tv.setContentDescription("^^^"+firmEmail);
			tv.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
		}
		// hide the two last separators
		Integer viewId1 = viewId-1;
		// Each line adds one separator to the middle table and then one to the right table, so the
		// two highest ids are the last separators of those two columns. With no lines at all,
		// viewId stays 100 and neither id belongs to a separator.
		View v = dialog.findViewById(viewId);
		if (v!=null) v.setVisibility(View.GONE);
		v = dialog.findViewById(viewId1);
		if (v!=null) v.setVisibility(View.GONE);
	}
}
    
    /**
     * Builds the e-mail form. Subject and body start with grey placeholder text, marked untouched
     * by intSubjectStart and intTextStart. The first real edit in each field drops the placeholder
     * and switches to the normal text colour. Send treats untouched fields as empty, dismisses the
     * form, and opens a chooser for a message/rfc822 ACTION_SEND intent to msgDialog2_address. If
     * no app is found, an alert is shown.
     */
    public void onPrepareMessagingDialog2(int id, Dialog dialog) {
        if (id == 4) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.table_dialog_title);
            tvTitle.setText("Отправить письмо");
            
            LinearLayout llAll = (LinearLayout) dialog.findViewById(R.id.table_dialog_all);
            if (MyApp.mTheme==1)
                llAll.setBackgroundColor(Color.rgb(255, 255, 255)); // #FFFFFF -> 255,255,255
            else
                llAll.setBackgroundColor(Color.rgb(40, 40, 40));

            // These locals shadow the fields of the same name; the watchers and listeners below
            // use the locals.
            EditText etSubject = (EditText) dialog.findViewById(R.id.editText_Subject);
            EditText etText = (EditText) dialog.findViewById(R.id.editText_Text);
            etSubject.setText("Тема");
            if (MyApp.mTheme==1)
                etSubject.setTextColor(Color.rgb(204,204,204)); // #CCCCCC -> 204,204,204
            else
                etSubject.setTextColor(Color.rgb(153,153,153));  // #999999 -> 153,153,153
            etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

            etText.setText("Текст сообщения");
            if (MyApp.mTheme==1)
                etText.setTextColor(Color.rgb(204,204,204));
            else
                etText.setTextColor(Color.rgb(153,153,153));
            etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            // Reset on each opening, so the placeholders of a reopened form are treated as
            // untouched again.
            intSubjectStart = 1;
            intTextStart = 1;

            etSubject.setVisibility(View.VISIBLE);
            
            etSubject.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- afterTextChanged, s="+s+", intSubjectStart="+intSubjectStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- afterTextChanged, etOldText="+etOldText);

                    // On the first edit the placeholder is dropped and only the typed characters are kept
                    if (intSubjectStart==1) {
                        // Example with the cursor at 0: typing "a" gives start 0 and after 1. The
                        // prefix before the cursor is empty, and "a" plus the placeholder is cut
                        // to its first character, leaving "a". With the cursor at the end, the
                        // prefix equals the placeholder and replaceFirst removes it, giving the
                        // same "a".
                        if (!y.equals("Тема")) {
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0, etAfter);
                            MyLog.v("FirmFragment", "--- afterTextChanged (3), s="+y);
                            if (MyApp.mTheme==1)
                                etSubject.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etSubject.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            // The flag is cleared before setText, so the change made by setText
                            // itself takes the else branch instead of being trimmed again.
                            intSubjectStart=0;
                            etSubject.setText(y);
                            etSubject.setSelection(y.length());
                        }
                    }
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });

            // While the placeholder is showing, each press and release moves the cursor to 0 and
            // removes the body's selection, so typing starts in front of the placeholder.
            etSubject.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Selection.removeSelection(etText.getText());
                        query = etSubject.getText().toString();
                        MyLog.v("FirmFragment", "--- onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Тема")) {
                                Selection.removeSelection(etSubject.getText());
                                Selection.setSelection(etSubject.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etSubject.getText().toString();
                        MyLog.v("FirmFragment", "--- onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Тема")) {
                                Selection.removeSelection(etSubject.getText());
                                Selection.setSelection(etSubject.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });

            etText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- etText, beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, s="+s+", intTextStart="+intTextStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, etOldText="+etOldText);

                    if (intTextStart==1) {
                        if (!s.toString().equals("Текст сообщения")) {
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0,etAfter);
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (3), s="+y);
                            if (MyApp.mTheme==1)
                                etText.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etText.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            intTextStart=0;
                            etText.setText(y);
                            etText.setSelection(y.length());
                        }
                    }                        
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });
            
            etText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Selection.removeSelection(etSubject.getText());
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });
            
            LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.fragment_firm_CancelLayout);
            TextView tvClose = (TextView) dialog.findViewById(R.id.fragment_firm_Cancel);
            tvClose.setText("Отмена");
            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                }
            });
            llClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            LinearLayout llSend = (LinearLayout) dialog.findViewById(R.id.fragment_firm_OkLayout);
            TextView tvSend = (TextView) dialog.findViewById(R.id.fragment_firm_Ok);
            tvSend.setText("Отправить");
            llSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgToSend = "";
                    String subj = "";
                    // A field still marked untouched sends an empty string, so a form sent
                    // untouched has an empty subject and body.
                    if (intSubjectStart != 1) {
                        subj = etSubject.getText().toString();
                    }
                    if (intTextStart != 1) {
                        msgToSend = etText.getText().toString();
                    }

                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();

                    // message/rfc822 narrows the chooser to apps that handle e-mail; EXTRA_EMAIL
                    // must be an array of addresses.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{msgDialog2_address});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subj);
                    intent.putExtra(Intent.EXTRA_TEXT, msgToSend);
                    try {
                        getActivity().startActivity(Intent.createChooser(intent, "Email"));
                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("На устройстве не найдено приложение для отправки email.")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            
            llSend.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Builds the SMS form on the messaging layout, with the subject field hidden and placeholder
     * handling only for the body. Send reads the body if it was edited, dismisses the form, and
     * stops when the body is empty. Otherwise it strips spaces and parentheses from the number and
     * sends the text through SmsManager, in parts when it needs more than one SMS.
     */
    public void onPrepareMessagingDialog3(int id, Dialog dialog) {
        if (id == 5) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.table_dialog_title);
            tvTitle.setText("Отправить сообщение");
            
            LinearLayout llAll = (LinearLayout) dialog.findViewById(R.id.table_dialog_all);
            if (MyApp.mTheme==1)
                llAll.setBackgroundColor(Color.rgb(255, 255, 255)); // #FFFFFF -> 255,255,255
            else
                llAll.setBackgroundColor(Color.rgb(40, 40, 40));

            EditText etSubject = (EditText) dialog.findViewById(R.id.editText_Subject);
            EditText etText = (EditText) dialog.findViewById(R.id.editText_Text);
            
            etSubject.setText("Тема");
            if (MyApp.mTheme==1)
                etSubject.setTextColor(Color.rgb(204,204,204)); // #CCCCCC -> 204,204,204
            else
                etSubject.setTextColor(Color.rgb(153,153,153));  // #999999 -> 153,153,153
            etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

            etText.setText("Текст сообщения");
            if (MyApp.mTheme==1)
                etText.setTextColor(Color.rgb(204,204,204));
            else
                etText.setTextColor(Color.rgb(153,153,153));
            etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            intSubjectStart = 1;
            intTextStart = 1;

            // The subject stays hidden; this form's Send reads only intTextStart.
            etSubject.setVisibility(View.GONE);

            etText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- etText, beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, s="+s+", intTextStart="+intTextStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, etOldText="+etOldText);

                    if (intTextStart==1) {
                        if (!s.toString().equals("Текст сообщения")) {
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0,etAfter);
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (3), s="+y);
                            if (MyApp.mTheme==1)
                                etText.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etText.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            intTextStart=0;
                            etText.setText(y);
                            etText.setSelection(y.length());
                        }
                    }                        
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });
            
            etText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });
                     
            LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.fragment_firm_CancelLayout);
            TextView tvClose = (TextView) dialog.findViewById(R.id.fragment_firm_Cancel);
            tvClose.setText("Отмена");
            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                }
            });
            llClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            LinearLayout llSend = (LinearLayout) dialog.findViewById(R.id.fragment_firm_OkLayout);
            TextView tvSend = (TextView) dialog.findViewById(R.id.fragment_firm_Ok);
            tvSend.setText("Отправить");
            llSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgToSend = "";
                    if (intTextStart != 1) {
                        msgToSend = etText.getText().toString();
                    }

                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                    
                    // Nothing is sent when the body is empty or still shows the placeholder.
                    if (msgToSend.length() == 0) {
                        return;
                    }
                    // Spaces and parentheses are stripped again; numbers that came through
                    // showMessaging are already clean, so for them this changes nothing.
                    String n = msgDialog2_address;
                    n=n.replace(" ", "");
                    n=n.replace("(", "");
                    n=n.replace(")", "");
                    SmsManager smsManager = SmsManager.getDefault();
                    // Element 0 of calculateLength is the number of SMS parts needed. Above 1, as
                    // happens past 160 GSM 7-bit or 70 UCS-2 characters, the text is split with
                    // divideMessage and sent as a multipart message. Sending needs the SEND_SMS
                    // permission.
                    if (SmsMessage.calculateLength(msgToSend, false)[0] > 1)
                        smsManager.sendMultipartTextMessage(n, null, smsManager.divideMessage(msgToSend), null, null);
                    else
                        smsManager.sendTextMessage(n, null, msgToSend, null, null);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            
            llSend.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
        }
    }

	/**
	 * Lays the navigation list out in three columns: app icon, the app name row from
	 * showNavigation, and a directions icon. With no rows it shows a warning naming the supported
	 * navigators and returns. A click on any cell of a line reads the intent index, sends its
	 * analytics event, opens the floating window for indexes above 0, and starts that intent. The
	 * last line's three separators are hidden.
	 */
	public void onPrepareNavigationDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case NAVIGATION_DIALOG:
			TextView titleField = (TextView) dialog
					.findViewById(R.id.table_dialog_title);
			titleField.setText("Навигация");

			LinearLayout llAll = (LinearLayout) dialog
					.findViewById(R.id.table_dialog_all);
			if (MyApp.mTheme == 1)
				llAll.setBackgroundColor(Color.rgb(255, 255, 255));
			else
				llAll.setBackgroundColor(Color.rgb(40, 40, 40));

			TableLayout tableHeader = (TableLayout) dialog
					.findViewById(R.id.table_header);
			tableHeader.removeAllViews();
			tableHeader.setVisibility(View.VISIBLE);

			TableLayout table1 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row1);
			TableLayout table2 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row2);
			TableLayout table3 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row3);
			table1.removeAllViews();
			table2.removeAllViews();
			table3.removeAllViews();

			LinearLayout llClose = (LinearLayout) dialog
					.findViewById(R.id.LinearLayout_dialog_close);
			llClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (navigationDialog != null)
						navigationDialog.dismiss();
				}
			});

			llClose.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.rgb(51, 181, 229));
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						v.setBackgroundColor(0);
						break;
					}
					return false;
				}
			});

			LinearLayout llHystory = (LinearLayout) dialog
					.findViewById(R.id.LinearLayoutHistory);
			llHystory.setVisibility(View.GONE);

			TextView textViewWarning = (TextView) dialog
					.findViewById(R.id.TextViewWarning);

			// No rows means no navigation intent resolved to an activity, so the warning replaces
			// the table.
			if (rows.size() == 0)
			{
				if (MyApp.mTheme == 1)
					textViewWarning.setTextColor(Color.BLACK);
				else
					textViewWarning.setTextColor(Color.WHITE);
				textViewWarning.setVisibility(View.VISIBLE);
				textViewWarning
						.setText(Html
								.fromHtml("Для дальнейшей навигации требуются<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Гугл навигатор</b>,<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Яндекс навигатор</b> или<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Навител навигатор</b>.<br>"
										+ "Установите подходящее приложение,<br>"
										+ "пожалуйста."));
				textViewWarning.setVisibility(View.VISIBLE);

				return;
			}

			textViewWarning.setVisibility(View.GONE);

			Integer sepId = 100;

			// Each pass builds the icon cell, adds the shared text row, and builds the directions
			// cell, each followed by its own separator, so sepId rises by 3 per app.
			for (int i = 0; i < rows.size(); i++)
			{
				MyLog.v(getClass().getName(), "---- onPrepareNavigationDialog, i="
						+ i);

				// The icon cell is built fresh for each line; only the text row comes from
				// showNavigation.
				TableRow iconRow = new TableRow(getActivity());
				iconRow.setPadding(dpToPx(0), 0, dpToPx(0), 0);
				iconRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				iconRow.setMinimumHeight(dpToPx(60));
				iconRow.setGravity(Gravity.CENTER_VERTICAL);
				table1.addView(iconRow);

				ImageView iconImage = new ImageView(getActivity());
				iconImage.setImageDrawable(icons.get(i));

				iconImage.setPadding(dpToPx(10), 0, 0, 0);

				iconRow.addView(iconImage);

				View iconSeparator = new View(dialog.getContext());
				iconSeparator.setId(++sepId);
				if (MyApp.mTheme == 1)
					iconSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					iconSeparator.setBackgroundColor(Color.rgb(72, 72, 72));
				iconSeparator.setMinimumHeight(1);
				iconSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table1.addView(iconSeparator);

				// The text row is the TableRow that showNavigation built, reused here with new
				// padding and size.
				TableRow textRow = rows.get(i);

				textRow.setPadding(10, 0, 20, 0);
				textRow.setMinimumHeight(dpToPx(60));
				textRow.setGravity(Gravity.CENTER_VERTICAL);
				textRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				table2.addView(textRow);

				View textSeparator = new View(dialog.getContext());
				textSeparator.setId(++sepId);

				if (MyApp.mTheme == 1)
					textSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					textSeparator.setBackgroundColor(Color.rgb(72, 72, 72));

				textSeparator.setMinimumHeight(1);
				textSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table2.addView(textSeparator);

				ImageView dividerImage = new ImageView(getActivity());
				if (MyApp.mTheme == 1)
					dividerImage.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.table_divider_vertical_1));
				else
					dividerImage.setImageDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.table_divider_vertical_1_dark));

				ImageView directionsImage = new ImageView(getActivity());
				if (MyApp.mTheme == 1)
					directionsImage.setImageDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.location_directions_));
				else
					directionsImage.setImageDrawable(getActivity()
							.getResources()
							.getDrawable(
									R.drawable.location_directions_dark));

				directionsImage.setPadding(0, 0, dpToPx(14), 0);

				TableRow mapRow = new TableRow(getActivity());
				mapRow.setPadding(dpToPx(0), 0, dpToPx(0), 0);
				mapRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				mapRow.setMinimumHeight(dpToPx(60));
				mapRow.setGravity(Gravity.CENTER_VERTICAL);
				table3.addView(mapRow);

				mapRow.addView(dividerImage);
				mapRow.addView(directionsImage);

				View mapSeparator = new View(dialog.getContext());
				mapSeparator.setId(++sepId);

				if (MyApp.mTheme == 1)
					mapSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					mapSeparator.setBackgroundColor(Color.rgb(72, 72, 72));

				mapSeparator.setMinimumHeight(1);
				mapSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table3.addView(mapSeparator);

				// The intent index that showNavigation put on the text row is kept in the content
				// description of all three cells. The click handlers parse it back to pick the
				// intent and the tracking event.
				iconRow.setContentDescription(textRow.getContentDescription());
				mapRow.setContentDescription(textRow.getContentDescription());

				// need final to access inside listeners below
				final View iconRowFinal = iconRow;
				final View textRowFinal = textRow;
				final View mapRowFinal = mapRow;

				iconRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								// Event numbers are 1-based, so index 0 reports item 1. Indexes 1
								// and 2 are launch intents that carry no destination, so the
								// floating window with the address and coordinates is shown before
								// they start.
								trackNavigator(idesc + 1);

								if (idesc > 0)
									showStandOutWindow();

								// getExplicitIntents returns the cached array, so the index
								// matches the one stored when the rows were built.
								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						v.setBackgroundColor(0);
						textRowFinal.setBackgroundColor(0);
						mapRowFinal.setBackgroundColor(0);
					}
				});

				iconRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							textRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							mapRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}
				});

				textRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								trackNavigator(idesc + 1);

								if (idesc > 0)
									showStandOutWindow();

								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						v.setBackgroundColor(0);
						iconRowFinal.setBackgroundColor(0);
						mapRowFinal.setBackgroundColor(0);
					}
				});

				textRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							iconRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							mapRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}
				});

				mapRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								trackNavigator(idesc + 1);

								if (idesc > 0)
									showStandOutWindow();

								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}

							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
						}
					}
				});

				mapRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							iconRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							textRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}

				});

			}

			// hide the last three separators
			Integer lastSepId = sepId - 1;
			// With three separators per line, sepId, sepId - 1 and sepId - 2 are the last line's
			// separators in the three tables; with one app these are ids 103, 102 and 101.
			View sepView = dialog.findViewById(sepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);
			Integer secondLastSepId = lastSepId - 1;
			sepView = dialog.findViewById(lastSepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);
			sepView = dialog.findViewById(secondLastSepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}

	/**
	 * Rounds to the nearest pixel: 48 dp at density 1.5 is 48 * 1.5 + 0.5 = 72.5, truncated to 72;
	 * at density 2 it is 96.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getActivity().getResources()
				.getDisplayMetrics();
		return (int) (dp * displayMetrics.density + 0.5);
	}

	/**
	 * item is the intent index plus one. Values 1 to 3 each send one event with their own
	 * category; any other value only increments the counter.
	 */
	private void trackNavigator(int item)
	{
		String category;
		String label = "";
		GlobalParameters.mActionsCounter++;
		if (GlobalParameters.mVersionNumber == null)
		{
			SharedPreferences appRaterData = getActivity()
					.getApplicationContext().getSharedPreferences("apprater",
							Context.MODE_PRIVATE);
			GlobalParameters.mVersionNumber = String.valueOf(appRaterData
					.getInt("version_saved", 0));
		}
		switch (item)
		{
		case 1:
			category = "Firm_Navigate_Google";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		case 2:
			category = "Firm_Navigate_Yandex";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		case 3:
			category = "Firm_Navigate_Navitel";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		}
	}

	/**
	 * Closes any open floating window of this type. Then, on a later pass of the content view's
	 * queue, it measures the visible frame, fills StandOutWindow's static fields with the firm's
	 * address, coordinates and a window size, and shows the window.
	 */
	private void showStandOutWindow()
	{
		StandOutWindow.closeAll(getActivity(), SimpleWindow2.class);

		final Context context = this.getActivity();
		final View layoutView1 = getActivity().findViewById(
				android.R.id.content);
		layoutView1.post(new Runnable()
		{
			@Override
			public void run()
			{
				Display display = ((WindowManager) getActivity()
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int width = display.getWidth(); // deprecated
				int height = display.getHeight(); // deprecated
				Log.v("Test", "width = " + width + ", height = " + height);

				Rect rectgle = new Rect();
				Window window = getActivity().getWindow();
				// The visible frame excludes the status bar, so its top is the status bar height
				// and its size is the usable area.
				layoutView1.getWindowVisibleDisplayFrame(rectgle);
				int StatusBarHeight = rectgle.top;
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
						.getTop();
				int TitleBarHeight = contentViewTop - StatusBarHeight;
				int client_height = rectgle.bottom - rectgle.top;
				int client_width = rectgle.right - rectgle.left;

				Log.v("Test", "client_width = " + client_width + ", client_height = "
						+ client_height);

				// Drops a parenthesised part together with the character before it: "A (B), C"
				// gives "A, C", "(B) C" gives " C", and "A (B" gives "A". Commas then become
				// spaces in the clipboard text.
				String addr = firmAddress;
				int pos1 = addr.indexOf("(");
				int pos2 = addr.indexOf(")");
				if ((pos1 >= 0) && (pos2 > 0) && pos2 > pos1)
				{
					if (pos1 > 0)
					{
						if (pos2 < addr.length() - 1)
							addr = addr.substring(0, pos1 - 1)
									+ addr.substring(pos2 + 1);
						else
							addr = addr.substring(0, pos1 - 1);
					} else
					// pos1 == 0
					{
						if (pos2 < addr.length() - 1)
							addr = addr.substring(pos2 + 1);
						else
							addr = "";
					}
				} else if ((pos1 > 0) && (pos2 < 0))
					addr = addr.substring(0, pos1 - 1);

				addr = addr.replace(",", " ");
				StandOutWindow.clientText_clipboard = addr;
				StandOutWindow.clientText = firmAddress;
				StandOutWindow.clientText2_clipboard = firmLat + ", " + firmLon;
				if (firmLon.length() == 0 || firmLat.length() == 0)
					StandOutWindow.clientText2 = "";
				else
				{
					// Splits decimal degrees into whole degrees and decimal minutes. For 50.45
					// this gives 50 and about 27.00005, because the float fraction is not exactly
					// 0.45. The N and E letters are fixed text.
					float lon = Float.valueOf(firmLon);
					float lat = Float.valueOf(firmLat);

					Integer iLon = (int) lon;
					Integer iLat = (int) lat;

					Float fLon = (lon - iLon.intValue());
					fLon *= 60;
					Float fLat = (lat - iLat.intValue());
					fLat *= 60;

					String sIntLon = iLon.toString();
					String sIntLat = iLat.toString();
					String sFloatLon = fLon.toString();
					String sFloatLat = fLat.toString();
					StandOutWindow.clientText2 = "Широта,&#176;:&nbsp;"
							+ firmLat + "<br>Долгота,&#176;:&nbsp;" + firmLon;
					StandOutWindow.clientText3 = "Широта N" + sIntLat.trim()
							+ "&#176;" + sFloatLat.trim() 
							+ "'<br>Долгота E" + sIntLon.trim() 
							+ "&#176;" + sFloatLon.trim() 
							+ "'";
				}

				// Width is 90% below 500 px, 80% from 500 to 799, and half from 800 up: 720 px
				// gives 576. Height is two thirds below 600 px and a third otherwise: 1100 gives
				// 366 and 480 gives 320.
				if (client_width < 800)
				{
					if (client_width < 500)
						StandOutWindow.clientAreaWidth = client_width * 9 / 10;
					else
						StandOutWindow.clientAreaWidth = client_width * 4 / 5;
				} 
				else
					StandOutWindow.clientAreaWidth = client_width / 2;
				
				if (client_height > 1030)
					StandOutWindow.clientAreaHeight = client_height / 3;
				else if (client_height < 600)
					StandOutWindow.clientAreaHeight = client_height * 2 / 3;
				else
					StandOutWindow.clientAreaHeight = client_height / 3;

				// The window is placed just below the status bar, at the frame's left edge.
				StandOutWindow.clientAreaTopOffest = StatusBarHeight;
				StandOutWindow.clientAreaLeftOffest = rectgle.left;

				// show the window!
				StandOutWindow.show(context, SimpleWindow2.class, 0);
			}
		});
	}

	/**
	 * Cell width is a percentage of screenWidth: 40 on a 720-pixel screen gives 288 px. Text is
	 * black at 20 sp, and bold for titles.
	 */
	public TextView makePoiTableRowWithText(CharSequence text, boolean isTitle,
			int stringWidthPercentFromWidth)
	{
		recyclableTextView = new TextView(getActivity());
		recyclableTextView.setText(text);
		recyclableTextView.setTypeface(isTitle ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		recyclableTextView.setTextColor(Color.BLACK);
		recyclableTextView.setTextSize(20);
		recyclableTextView.setWidth((screenWidth * stringWidthPercentFromWidth) / 100);
		recyclableTextView.setPadding(5, 5, 5, 5);
		return recyclableTextView;
	}

	/**
	 * Wraps a drawable in a new padded ImageView and keeps it in recyclableImageView.
	 */
	public ImageView makePoiTableRowWithImage(Drawable id)
	{
		recyclableImageView = new ImageView(getActivity());
		recyclableImageView.setImageDrawable(id);
		recyclableImageView.setPadding(5, 5, 5, 5);
		return recyclableImageView;
	}

    /**
     * Loads a bundled HTML page into the given WebView with JavaScript on. fetchHeading installs a
     * StreetViewWebViewClient that calls the page's startup function with the stored coordinates
     * once loading ends. It also exposes a StreetViewHandler as streetView for the page's answer.
     * Inputs must be set before fetchHeading, since the client copies them at that moment.
     */
    public class StreetViewJSController {
        private final WebView browser;
        private Handler viewHandler;
        private String latLngInput;
        private String addressInput;
        private String addressInputRus;

        public StreetViewJSController(WebView browser, Handler view_Handler) {
            MyLog.v("StreetViewTest", "browser set in StreetViewJSController");
            if (browser == null)
                MyLog.v("StreetViewTest", "browser view = null");
            this.browser = browser;
            viewHandler = view_Handler;
        }

        public void setLatLngInput(String lat_lng) {
            MyLog.v("StreetViewTest", "latLngInput = " + lat_lng);
            latLngInput = lat_lng;
        }

        public void setAddressInput(String adr) {
            MyLog.v("StreetViewTest", "address = " + adr);
            addressInput = adr;
        }

        public void setAddressInputRus(String adr_rus) {
            MyLog.v("StreetViewTest", "address_rus = " + adr_rus);
            addressInputRus = adr_rus;
        }

        public void fetchHeading(String pathToFile) {
            // A new client and a new bridge are made on each call, so every reload uses the
            // current inputs.
            final WebViewClient webViewClient = new StreetViewWebViewClient(latLngInput, addressInput, addressInputRus);
            browser.setWebViewClient(webViewClient);
            ((StreetViewWebViewClient) webViewClient).setWebView(browser);

            WebSettings webSettings = browser.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                MyLog.v("StreetViewTest", "browser settings != null");
            } else {
                MyLog.v("StreetViewTest", "browser settings = null");
            }

            // Clears cached files as well, so the page and its scripts are loaded again.
            browser.clearCache(true);
            // exposes the handler to the page's JavaScript as "streetView"
            browser.addJavascriptInterface(new StreetViewHandler(viewHandler), "streetView");

            // Loading is asynchronous; the startup call happens later, in onPageFinished.
            browser.loadUrl(pathToFile);
            MyLog.v("StreetViewTest", "file loaded");
        }
    }

    /**
     * After a page finishes loading, runs javascript:startup(...) in the stored WebView. The
     * coordinates go in unquoted, so "50.45,30.52" becomes two numeric arguments, and a null
     * latLng becomes startup(null).
     */
    public class StreetViewWebViewClient extends WebViewClient {

        private String latLng;
        private String address;
        private String address_rus;
        private WebView webView;

        public StreetViewWebViewClient(String latLng_, String address_, String address_rus_) {
            this.latLng = latLng_;
            this.address = address_;
            this.address_rus = address_rus_;
        }

        public void setWebView(WebView webView_) {
            MyLog.v("StreetViewWebViewClient", "setWebView, " + (webView_ == null ? "null" : "not null"));
            webView = webView_;
        }

        @Override
        public void onPageFinished(WebView webView_, String url) {
            // The url parameter is reused for the script text; the finished page's own address is
            // not needed.
            url = "javascript:startup(" + latLng + ")";
            MyLog.v("StreetViewWebViewClient", "url=" + url);
            webView.loadUrl(url);
        }
    }

}
