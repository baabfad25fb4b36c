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

public class FirmFragment extends SherlockFragment {
	public interface OnFirmFragmentActionListener {
		public void onFirmFragmentAction(String actionStr);
	}

	// Dialog ids passed to onCreateDialog()
	static final int TABLE_DIALOG = 0;
	static final int NAVIGATION_DIALOG = 1;
	static final int CALLING_DIALOG = 2;
	static final int MESSAGING_DIALOG = 3;
	static final int MESSAGING_DIALOG2 = 4;
	static final int MESSAGING_DIALOG3 = 5;

	OnFirmFragmentActionListener mCallbackFirmFragmentAction;
	private static final String SCREEN_LABEL = "FirmFragment";
	
	/**
	 * This is static, so it is shared by every instance of this class.
	 */
	private static Fragment fragment;
	public static Fragment getFragment() {
		return fragment;
		
	}
	
	
	Cursor mCursor_favorites;
	Cursor mCursor_callsHistory;
	

	
	/**
	 * With MATCH_DEFAULT_ONLY, only activities in the default category are returned when resolving
	 * the navigation intents.
	 */
	final int defaultFlag = PackageManager.MATCH_DEFAULT_ONLY;
	Cursor mCursor;
	Animation rotateLoading;

	ImageView ivFirmLogo;
	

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
	public static String str_CallDescription_saved = "";

	CheckBox cbHistory_calling;
	Boolean bln_AddCallToHistory;

	TransparentPanelRelative dialog_layout_calling;

	ExtScrollView esvBodyAll;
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
	Intent[] explicitIntents;
	
	/**
	 * Builds the navigation intents once and caches them. The target is "lat,lon" only when both
	 * coordinates are non-empty, otherwise the firm address, e.g. "50.45,30.52" gives
	 * "google.navigation:q=50.45,30.52".
	 */
	private Intent[] getExplicitIntents() {  
	    String coords = "";
		String latitude = firmLat;
		String longitude = firmLon;
	    if (latitude.length() > 0 && longitude.length() > 0) {
	    	coords = (new StringBuilder(latitude)).append(",").append(longitude).toString();
	    } else {
	    	coords = firmAddress;
	    }
	    // The coordinates are read only on the first call. Later changes to firmLat, firmLon or
	    // firmAddress do not reach the cached intents until explicitIntents is reset to null.
	    if (explicitIntents == null){
	        PackageManager currentPM = getActivity().getPackageManager();
	        // The order matters: showNavigation maps index 0, 1 and 2 to fixed labels and icons.
	        // Entries 1 and 2 are null when getLaunchIntentForPackage finds no launchable app for
	        // that package.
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
	
	private String openHours = "";
	private String firmDescription = "";
	private String firmEmail = "";
	
	private AsyncTask<Object, Object, Object> loaderTask = null;
	
	AlphaAnimation alphaOpaque;
	AlphaAnimation alphaTransp;
	AnimationSet c;
	AnimationSet c2;
	Boolean animationCStop = false;
	Boolean animationC2Stop = false;
	private ImageDownloader imageDownloader = new ImageDownloader();

	boolean mDualPane;

	int mCurCheckPosition = 0;
	private int mSelectedItem = 0;
	private View mSelectedView = null;
	private boolean mGeocoderAvailable;

	Integer listFirmPosition = -1;
	
	String firmDistance = "";

	int tableDialogTableHeaderColor;
	Drawable drawable_expand;
	Drawable drawable_collapse;
	int tableDialogTableHeaderIcon;
	String tableDialogTime;
	ArrayList<String> phones;
	ArrayList<TableRow> rows;
	ArrayList<Drawable> icons;
	Dialog dialog;
	Dialog callingDialog;
	Dialog messagingDialog;
	Dialog messagingDialog2;
	Dialog navigationDialog;
	Handler mHandler;
	Handler activityHandler;
	
	int screenWidth;

	public static Location thisLocation;

	private TextView recyclableTextView;
	private ImageView recyclableImageView;
	private TextView textView_1;
	private TextView textView_1_full;

	EditText etSubject;
	EditText etText;

	Integer etStart = -1;
	Integer etCount = -1;
	Integer etAfter = -1;
	String etOldText = "";

	Integer intSubjectStart = 0;
	Integer intTextStart = 0;

	// Streetview design
	Boolean touchSVMenuProcessing = false;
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
	private Boolean onSVDispalyDone = false;
	private Boolean onTVAboutFirmDone = false;
	private Boolean onTVOpenHoursDone = false;
	
	/**
	 * These firm fields are static and shared by all instances. A new firm's values replace the
	 * previous one's for every reader.
	 */
	public static String firmLogoUrl = "";
	public static String firmPhones = "";
	public static String firmAddress= "";
	public static String firmId = "";
	public static String firmObjectId = "";
	public static String firmWWW = "";
	public static String firmLat = "";
	public static String firmLon = "";
	public static String firmRubrics = "";
	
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
         * Forwards the string to viewHandler as a message with what = ACTION_STREET_VIEW_RESULT
         * and the value under STREETVIEW_HEADING. When viewHandler is null the value is only
         * logged and dropped.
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

    private StreetViewJSController svController = null;
    private StreetViewHandler svHandler = null;
    public static WebView webView_StreetView;

	Intent streetViewIntent;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.v(getClass().getName(),"---- onAttach 1");
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			// The host activity must implement OnFirmFragmentActionListener. Otherwise attaching
			// fails with ClassCastException.
			mCallbackFirmFragmentAction = (OnFirmFragmentActionListener) activity;
			MyLog.v(getClass().getName(),"---- onAttach 2");
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(getClass().getName(), "FirmFragment onCreate");
	}
    private ContentResolver mContentResolver;

	@Override
	public void onDestroy() {
		MyLog.v(getClass().getName()," onDestroy(). mCurCheckPosition = " + Statica.mCurCheckPosition);
		// Each cursor is closed and then nulled, so a second pass or a later check sees it as
		// gone.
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
			// Passing true lets the running loader thread be interrupted, not only skipped before
			// it starts.
			loaderTask.cancel(true);
		}
		if (webView_StreetView != null){
			webView_StreetView.destroy();
		}
		if (svController != null){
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
		
		// Relies on v holding the fragment's root view. It is dereferenced here without a null
		// check.
		unbindDrawables(v.findViewById(R.id.firmFragmentLinearLayoutContent));
		System.gc();		
		super.onDestroy();
	}
	
	/**
	 * Walks the view tree depth-first, detaching background drawables from their views and then
	 * emptying each group. Children are handled before their parent's removeAllViews, because
	 * afterwards they could no longer be reached.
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
				// Some ViewGroups, such as AdapterView, throw UnsupportedOperationException from
				// removeAllViews. Those groups are left populated and the walk continues.
				try {
					((ViewGroup) view).removeAllViews();	
				} catch (UnsupportedOperationException e){
					
				} catch (NullPointerException e){

				}
			}
		}
	}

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
        // Splits the comma-separated firmPhones into entries. For example, "0441,0672," gives
        // "0441" and then "0672", and the trailing comma adds no empty entry. Spaces around commas
        // are kept in the entries.
        while (x.length() > 0){
        	int cut = x.indexOf(",");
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
            textViewDB.setText(y);
            tableRowDB.addView(textViewDB);
            // The content description holds the row's position as a string. It is the same
            // position as the number in phones, so a tapped row can be mapped back to its number.
            tableRowDB.setContentDescription(""+(count-1));
            tableRows.add(tableRowDB);
            phones.add(y);
        }
        rows.put(key, tableRows);
        showCallingDialog(tableRows, phones);
	}
	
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
        // Uses the same comma splitting as showCalling. The stored phones here are the stripped
        // numbers, not the text as given.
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
            // Spaces and brackets are removed before the number is shown and stored. For example,
            // "(044) 123" becomes "044123", shown as "SMS (044123)".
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
        // The loop condition calls getExplicitIntents() before the first pass. That call fills the
        // explicitIntents field, which the next line reads directly.
        for (int in=0; in<getExplicitIntents().length; in++) {
            MyLog.v(getClass().getName(),"---- showNavigation(), i="+in);
        	Intent navigationAppIntent = explicitIntents[in];
        	if (navigationAppIntent == null) {
                MyLog.v(getClass().getName(),"---- showNavigation(), navigationAppIntent = null");
        	} else {
                MyLog.v(getClass().getName(),"---- showNavigation(), navigationAppIntent != null");
        		try {
        			// Each activity that resolves the intent adds its own row, so one intent can
        			// give several rows. Every row's content description is the intent index, not
        			// the row index.
        			for (ResolveInfo explicitActivityInfo : currentPM.queryIntentActivities(navigationAppIntent, defaultFlag)) {
        				// A failure inside one entry, such as the app lookup throwing because the
        				// package is absent, skips only that row. This happens before the row and
        				// icon are added, so both lists stay the same length.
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
        						// The icons line up with tableRows by position.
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
	
	private void showNavigationDialog(ArrayList<TableRow> rows, ArrayList<Drawable> icons) {
		// The previous list is cleared before the field is replaced, so earlier rows are released.
		// The other show*Dialog methods share this rows field, and only the most recent call's
		// rows remain.
		if (this.rows != null)
			this.rows.clear();
		this.rows = rows;

		if (this.icons != null)
			this.icons.clear();
		this.icons = icons;
		
		MyLog.v(getClass().getName(),"---- showNavigationDialog()");
		// Dialog creation is posted to activityHandler, which must already be non-null when this
		// runs. onCreateDialog then reads rows and icons when the runnable executes.
		activityHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.v(getClass().getName(),"---- showDialog()");
		          navigationDialog = onCreateDialog(NAVIGATION_DIALOG);
		}
		});
	}
	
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
	
	public static String firmTitle = "";
	public static String firmRubric = "";
	
	private void showMessagingDialog2(Integer mode, String address) {
		MyLog.v(getClass().getName(),"---- showMessagingDialog2()");
		// showMessagingDialog2 and showMessagingDialog3 share these two fields and store their
		// result in messagingDialog2. A second call before the posted runnable runs overwrites the
		// mode and address of the first.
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

}
