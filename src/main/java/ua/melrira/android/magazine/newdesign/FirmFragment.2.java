package ua.melrira.android.magazine.newdesign;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;
import java.util.TimerTask;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Web;

/**
 * Detail screen for one firm. Its data comes from the firms list cursor, call history or
 * favorites, depending on FragmentLayoutSupport.iFirmStartupMode.
 */
public class FirmFragment extends SherlockFragment {
	
 /**
  * These static fields hold the firm now shown. Each onCreateView overwrites them, and an empty
  * string means the value is absent and dims the matching action.
  */
 public static String str_CallDescription_saved = "";
 public static String str_CallDescription;

 public static String firmLogoUrl = "";
 public static String firmPhones = ""; 
 public static String firmAddress = "";
 public static String firmId = "";
 public static String firmObjectId = "";
 public static String firmWWW = ""; 
 public static String firmLat = "";
 public static String firmLon = "";
 public static String firmRubrics = "";
 public static String firmTitle = "";
 public static String firmRubric = "";
 
 
 private TextView textView_1;
 private TextView textView_1_full;
 Cursor mCursor;
 Cursor mCursor_favorites;
 private ContentResolver mContentResolver;
 private ImageDownloader imageDownloader;
 Boolean touchSVMenuProcessing = false;
 
 TextView tv_Address;

 Boolean animationCStop;
 Boolean animationC2Stop;
 Boolean streetViewInitialized;

 public static WebView webView_StreetView;
 ImageView imageViewDivider_SV;
 LinearLayout llStreetViewMenu_3;
 ImageView ivStreetViewMenu_3;
 TextView tvStreetViewMenu_1;
 TextView tvStreetViewMenu_2;
 TextView tvStreetViewMenu_3;
 TransparentPanelRelative dialog_layout_calling;

 Handler activityHandler;


 String firmDistance;
 Bitmap logoBitmap;
 ImageView ivFirmLogo;
 
 int mCurCheckPosition; 
 
 Boolean streetViewOff;
 private Boolean onSVDispalyDone, onTVAboutFirmDone, onTVOpenHoursDone;
 Animation rotateLoading;
 
 AlphaAnimation alphaOpaque, alphaTransp;
 
 LinearLayout llStreetViewRegion;
 View v;
 Intent streetViewIntent;
 
 LinearLayout llShare;
 LinearLayout llCall;
 LinearLayout llWWW;
 LinearLayout llNavigate; 
 
 Drawable drawable_collapse;
 Drawable drawable_expand;
 
 Boolean downloadInProgress;
 int screenWidth;
 Integer listFirmPosition;
 private static Fragment fragment;
 TextView tvDistance;
 TextView tvRubrics;
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  // With no container the fragment has nothing to show into, so no view is inflated.
  if (container == null) {
    MyLog.v(getClass().getName(), "---- onCreateView, container = null");
    return null;
  }
  v = inflater.inflate(R.layout.fragment_firm, container, false);
  
  // The saved call description is cleared each time the view is rebuilt.
  str_CallDescription_saved = ""; 
  animationCStop = false;
  animationC2Stop = false;
  streetViewInitialized = false;
  
  if (savedInstanceState != null)
   mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
  mContentResolver = getActivity().getContentResolver();
  
  
  streetViewOff = true;

  onSVDispalyDone = false; 
  
  
  onTVAboutFirmDone = false;
  onTVOpenHoursDone = false;
  
  // A zero-length animation with fillAfter dims the view to 40% at once and keeps it there. This
  // is how a disabled action is shown.
  alphaTransp = new AlphaAnimation(0.4F, 0.4F);
  alphaTransp.setDuration(0); //---set the duration to 0 seconds---
  alphaTransp.setFillAfter(true);
  

  // Restores full opacity. It is needed because a fillAfter dim from an earlier state stays on the
  // view until another animation replaces it.
  alphaOpaque = new AlphaAnimation(1F, 1F);
  alphaOpaque.setDuration(0); //---set the duration to 0 seconds---
  alphaOpaque.setFillAfter(true);

  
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

  activityHandler = new Handler();

  // Initialize UI controls
  //
  initializeControls(v);
  

  // load firm detailed info into text Views and onto logotype
  String title;

  title = Statica.firm_title;
  firmTitle = title;
  
  MyLog.v(getClass().getName(), "---- title = "+title);

  
  textView_1.setText(title);
  textView_1_full.setText(title);
  

  firmRubric = Statica.firm_rubric_title;
  
  logoBitmap = null;
  ivFirmLogo.setImageBitmap(logoBitmap);

  
  /// -----------------------------------------------------------------------------------------
  /// get firm parameters depending on the startup mode:
  /// 1 - from the firms list Cursor, 2 - from call history, 3 - from favorites
  /// -----------------------------------------------------------------------------------------
  if (mCursor == null)
  {
   if (FragmentLayoutSupport.iFirmStartupMode==1)
    mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null); 
  } else if (mCursor.isClosed())
  {
   // The query is repeated only in list mode. Other modes read their data from static fields
   // instead.
   if (FragmentLayoutSupport.iFirmStartupMode==1)
    mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    
  }

  listFirmPosition = Statica.mCurCheckPosition;

  
  if (FragmentLayoutSupport.iFirmStartupMode==1)
  {
  // A negative position or a missing cursor returns early, before the address, action buttons,
  // logo and favorites state are set up.
  if ((listFirmPosition >= 0)&&(mCursor!= null))
  {
   // moving Cursor to selected firm in list
   mCursor.moveToPosition(listFirmPosition); 

   mCursor.getString(3);

   // fetching to global variables current firm parameters
   firmDistance = mCursor.getString(1);
   // These indices follow the column order of the FirmsDbConstants.mContent projection, so
   // reordering that projection shifts every field read here.
   firmWWW = mCursor.getString(2);
   firmPhones = mCursor.getString(4);
   firmObjectId = mCursor.getString(5);
   firmLat = mCursor.getString(6);
   firmLon = mCursor.getString(7);
   firmAddress = mCursor.getString(8); 
   firmLogoUrl = mCursor.getString(9);
   firmId = mCursor.getString(10);
   firmRubrics = mCursor.getString(11);

   // Closed after one row is read, so the next onCreateView sees isClosed() and queries again.
   mCursor.close();
   
   if (FragmentLayoutSupport.mMarkersUpdateMode)
   {
   
   }
  } else
  {
   fragment = this;
   return v;
  }
  }
  else if (FragmentLayoutSupport.iFirmStartupMode==2){
	  // fragment start from FirmsCallHistoryFragment
	  firmDistance = "";
	  firmWWW = FirmsCallHistoryFragment.selected_firmWWW;
	  firmPhones = FirmsCallHistoryFragment.selected_firmPhones;
	  firmObjectId = FirmsCallHistoryFragment.selected_firmObjectId;
	  firmLat = FirmsCallHistoryFragment.selected_firmLat;
	  firmLon = FirmsCallHistoryFragment.selected_firmLon;
	  firmAddress = FirmsCallHistoryFragment.selected_firmAddress;
	  firmLogoUrl = FirmsCallHistoryFragment.selected_firmLogoUrl;
	  firmId = FirmsCallHistoryFragment.selected_firmId;
	  firmRubrics = FirmsCallHistoryFragment.selected_firmRubrics;	 
	  str_CallDescription = FirmsCallHistoryFragment.selected_description;
	  
	  
	  // Distance is worked out only when both coordinates are present. A non-numeric value makes
	  // parseDouble throw.
	  if ((!firmLat.equals(""))&&(!firmLon.equals(""))){
	   LatLng marker_point = new LatLng(Double.parseDouble(firmLat), Double.parseDouble(firmLon));
	   firmDistance = calcDistance2(marker_point);	
	  } else
	   firmDistance = "";	 
  }
  else if (FragmentLayoutSupport.iFirmStartupMode==3){
	  // fragment start from FirmsFavoritesFragment
	  firmDistance = "";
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
   // For an unknown startup mode every field is empty. Call, WWW and Share stay dimmed with no
   // click handlers, and there is no logo or distance.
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
   MyLog.v("FirmFragment", " --- firmPhones="+firmPhones);
   llCall.startAnimation(alphaOpaque);
   // Highlights on press and leaves the colour on ACTION_UP so the click handler can clear it.
   // Move and cancel clear it here. Returning false lets the click still fire.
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
     
     // Each tracked tap raises a shared counter, which is sent as the event value. The version
     // string is read once from the "apprater" preferences, defaulting to "0", and then reused.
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
  
  // Navigate is always enabled: it has no data check and no dim/opaque animation.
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
   // A rotating loader image stands in while the logo downloads into the same ImageView.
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
   // With no logo URL the view is removed from the layout, not just left empty.
   ivFirmLogo.setImageBitmap(null);
   ivFirmLogo.setVisibility(View.GONE);
  }


  // Handle firm distance to very point - you are
  //
  if (firmDistance.length() > 0)
  {
   // Keeps one digit after the decimal separator, then switches to a comma, e.g. "12.3456" gives x
   // = 2 and substring(0, 4) = "12.3", so "12,3 км". A value with one decimal or less, such as
   // "5.2", is kept whole.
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
   str_CallDescription = "";
   if (firmRubrics.length() > 0)
   {
    tvRubrics.setText(Html.fromHtml(firmRubrics));
    // The search starts at index 1, so only a bullet entity after the first character counts. It
    // marks more than one rubric, and "..." is then added to the rubric title.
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
   // In list mode the description is "rubric, title". The favorites lookup below matches on this
   // exact text, so a change here stops existing favorites from being found.
   str_CallDescription = str_CallDescription + ", " + Statica.firm_title;  
  } 
  
  downloadFirmInfo(v);


  touchSVMenuProcessing = false;
  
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
  int hasStreetView = hasInstalledPackage("com.google.android.street");
  
  imageViewDivider_SV.setVisibility(View.INVISIBLE);

  // Pager processing
  // -----------------
  FragmentLayoutSupport.mPager2isReady = true;
  
  // The Street View region is hidden only when the package check returns 5.
  if (hasStreetView != 5)
  {
   llStreetViewRegion.setVisibility(View.VISIBLE);
   webView_StreetView.setLayoutParams(new LinearLayout.LayoutParams(bodyWidth, bodyHeight));

   tvStreetViewMenu_1 = (TextView) v.findViewById(R.id.streetViewMenu_1);
   tvStreetViewMenu_2 = (TextView) v.findViewById(R.id.streetViewMenu_2);
   tvStreetViewMenu_3 = (TextView) v.findViewById(R.id.streetViewMenu_3);
   llStreetViewMenu_3 = (LinearLayout) v.findViewById(R.id.ll_streetViewMenu_3);
   ivStreetViewMenu_3 = (ImageView) v.findViewById(R.id.streetViewMenu3_icon);

   tvStreetViewMenu_1.setText("Показать");
   imageViewDivider_SV.setVisibility(View.VISIBLE);

   // perform click on "Street View" button
   // ------------------------------------------
   llStreetViewRegion.setOnTouchListener(new OnTouchListener() {
       // Unlike the other buttons, this listener returns true for down and up, so it takes the
       // whole gesture and opens Street View itself on ACTION_UP.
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
  
  // The static reference is set here, and also on the early return, so both paths record the
  // current instance.
  fragment = this;
  
  //-------- set buttons "selected"/"not selected" for current firm ----------
  String FirmFavoritesTitle =  str_CallDescription;
  MyLog.v(getClass().getName(), "---- adding to firms Favorites, str_CallDescription="+FirmFavoritesTitle);
  
  // A favorite matches only when both the firm id and the description are equal, so one firm saved
  // under two descriptions counts as two entries.
  String selection = "extra_id=? AND description=?";
  String[] selectionArgs = new String[] { String.valueOf(firmId), String.valueOf(FirmFavoritesTitle) };
  
  // Closes any cursor from an earlier pass before a new query replaces the reference.
  if (mCursor_favorites != null)
   mCursor_favorites.close();
  mContentResolver = getActivity().getContentResolver();
  mCursor_favorites = mContentResolver.query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites, selection,
    selectionArgs, null);
 
  // The menu items may still be null before the options menu is built. In that case their
  // visibility is left as it was.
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
  // Only the row count is needed, so the cursor is closed right after the menu is updated.
  mCursor_favorites.close();
  
  return v;
 }
 
 
 
 /**
  * Reset selection of the View after a small delay
  * @param v : View as a parameter
  */
 protected void resetSelection(final View v)
 {
  // The TimerTask runs on the timer's own thread, so the reset is posted through a Handler made on
  // the calling thread. Any exception, such as from a detached view, is swallowed.
  Timer timer = new Timer();
  final Handler handler = new Handler();
  timer.schedule(new TimerTask(){
   @Override
   public void run() {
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
  Timer timer = new Timer();
  final Handler handler = new Handler();
  timer.schedule(new TimerTask(){
   @Override
   public void run() {
       handler.post(new Runnable() {
           public void run() {
               try {
                   // Clearing the flag together with the highlight lets the Street View menu take
                   // touches again after 200 ms.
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
  // Returns "" when the device's own location is unknown. Otherwise it returns Double.toString of
  // the distance, which onCreateView later trims to one decimal.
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
}
