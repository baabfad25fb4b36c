package ua.melrira.android.magazine.newdesign;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.MapBuilder;

import ua.melrira.android.magazine.ExtScrollView;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Firm details screen with a call dialog of up to five numbers, a call history kept in
 * FirmsProvider, and a street view panel.
 */
public class FirmFragment extends SherlockFragment 
{
	LinearLayout 		llStreetViewMenu;
		TextView 			tvStreetViewMenu_1;
		ImageView 			ivDivider_menu1;
		TextView 			tvStreetViewMenu_2;
	
	Dialog 				dialog;
	LinearLayout		llCall;
		private ContentResolver mContentResolver;
		static public String str_CallDescription;
		TransparentPanelRelative dialog_layout_calling;
		TextView 			tv_calling_close;
		LinearLayout 		ll_1_calling, ll_2_calling, ll_3_calling, ll_4_calling, ll_5_calling;
		ImageView 			iv_1_calling, iv_2_calling, iv_3_calling, iv_4_calling, iv_5_calling;
		TextView 			tv_1_calling, tv_2_calling, tv_3_calling, tv_4_calling, tv_5_calling;
		/**
		 * Static, so every instance shares the firm being shown; these values are copied into each
		 * new call history row.
		 */
		static public String 	firmObjectId="";
		static public String 	firmId="";
		static public String 	firmWWW="";
		static public String 	firmPhones="";
		static public String 	firmLat="";
		static public String 	firmLon="";
		static public String 	firmLogoUrl="";
		static public String 	firmAddress="";
		static public String 	firmRubrics="";
		static public String 	firmTitle="";
		private String			firmEmail;
		Boolean 		bln_AddCallToHistory;
		Cursor 			mCursor_callsHistory;
		
		ExtScrollView esvBodyAll;
		
		static public WebView webView_StreetView;
		
	View v;
	
	private StreetViewJSController svController;
	
	private Handler mtHandler;
	
	private Boolean onSVDispalyDone;

	Boolean streetViewInitialized;
	
	/**
	 * Spherical law of cosines: the central angle in degrees times 60 nautical miles per degree
	 * times 1.1515 gives statute miles; 1 degree of arc is 69.09 miles, or 111.19 km after the
	 * 1.609344 factor.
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
	        // 0.8684 turns statute miles into nautical miles.
	        dist = dist * 0.8684;
	    }
	    return (dist);
	}
	
	private double deg2rad(double deg) {
	    return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad) {
	    return (rad * 180.0 / Math.PI);
	}
	
	private void onClickStreetViewMenu_1(View v){
		// The label text doubles as the panel state: "Показать" means the panel is hidden,
		// anything else means it is shown.
		if (((String)tvStreetViewMenu_1.getText()).equals("Показать")) {
			MyLog.v("tvStreetViewMenu_1.onClick()", "--- Показать");
			
			if (!streetViewInitialized){
				MyLog.v("tvStreetViewMenu_1.onClick()", "--- !streetViewInitialized=true");
				initializeStreetViewWebView();
			}else{
				MyLog.v("tvStreetViewMenu_1.onClick()", "--- !streetViewInitialized=false");
				webView_StreetView.setVisibility(View.VISIBLE);
			}
			
			// The outer scroll view stops scrolling while the panel is open so drag gestures reach
			// the WebView; it is re-enabled when the panel closes.
			if (esvBodyAll!=null){
				esvBodyAll.setIsScrollable(false);
			}
			// The host is told to "disable" on open and "enable" on close, so both strings must
			// stay paired with this toggle.
			mCallbackFirmFragmentAction.onFirmFragmentAction("disable");
			
			tvStreetViewMenu_1.setText("Убрать");
			ivDivider_menu1.setVisibility(View.VISIBLE);
			tvStreetViewMenu_2.setVisibility(View.VISIBLE);
			tvStreetViewMenu_2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The flag is set on the first press, so later touches fall through and return
					// false instead of repeating the fetch.
					if (touchSVMenuProcessing==false){
						switch (event.getAction()) {
				        case MotionEvent.ACTION_DOWN:
				        	touchSVMenuProcessing = true;
				        	
				        	llStreetViewMenu.setVisibility(View.GONE);
							webView_StreetView.setVisibility(View.VISIBLE);
							if (webView_StreetView!=null){
								MyLog.v("onClick()", "--- webView_StreetView != null");
								if ( (firmLat.length()>0) && (firmLon.length()>0)){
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
	
	Boolean touchSVMenuProcessing = false;
	
	/**
	 * Only rows still visible carry a number from the last setup, and at most the first three are
	 * passed on.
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
	
	private void setupCallingDialog(){
		dialog_layout_calling.setVisibility(View.GONE);
		
		String x = firmPhones;
		String y = "";
		int count = 0;
		
		// All five rows and icons are hidden first so numbers from an earlier firm do not stay on
		// screen.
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
		
		
		// Entries are taken from the front of the comma-separated list; with no comma left, the
		// rest becomes the last entry.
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
			
			// Only five rows exist, so entries after the fifth are counted but not shown.
			count ++;
			switch (count){
			case 1:
				ll_1_calling.setVisibility(View.VISIBLE);
				
				tv_1_calling.setText(y);
				tv_1_calling.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		 
		            	// Each listener reads the number back from the tapped view, so the dialed
		            	// value is whatever text the row displays.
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
		
		// The close and call buttons get listeners only when at least one number was found.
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
	 * Fills the same five rows as setupCallingDialog, but here the call button only reveals the
	 * panel instead of going through showCalling().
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
	
	private void makePhoneCall(String telNumber){
		MyLog.v(getClass().getName(), "---- makePhoneCall, telNumber=" + telNumber);
		
		// for Google Analytics
		 GlobalParameters.mActionsCounter++;
		 // The version is read once from the "apprater" preferences and cached globally; a missing
		 // value becomes "0".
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
	  	
		// Spaces and brackets are stripped only for the dialed tel: URI; the history rows keep the
		// number exactly as shown.
		String y = telNumber;
		
		y = y.replace(" ", "");
		y = y.replace("(", "");
		y = y.replace(")", "");
		
		MyLog.v(getClass().getName(), "---- bln_AddCallToHistory=" + bln_AddCallToHistory);
		if (bln_AddCallToHistory){
			MyLog.v(getClass().getName(), "---- adding to CallsHystory, str_CallDescription=" + str_CallDescription + ", phone=" + telNumber);
			// Time is stored as whole seconds since the epoch in an int column value.
			Long lTimeSeconds = (System.currentTimeMillis() / 1000L);
			Integer iTimeSeconds = lTimeSeconds.intValue();
		
			selection = "description=? AND phone=?";
			String[] selectionArgs = new String[] { String.valueOf(str_CallDescription), String.valueOf(telNumber) };
			mCursor_callsHistory = mContentResolver.query(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsDbConstants.mContent_CallsHistory, selection, selectionArgs, null);
			// A call to the same description and phone pair only refreshes its time, so repeated
			// calls to one number never add duplicate rows.
			if (mCursor_callsHistory.getCount()>0){ // update "time"
				mCursor_callsHistory.moveToPosition(0);
				Integer _id = mCursor_callsHistory.getInt(0);
				MyLog.v(getClass().getName(), " - updating Firms CallsHistory table at _id=" + _id.toString() +
						", PHONE=" + telNumber + ", TIME=" + iTimeSeconds +
						", EXTRA_ID=" + firmId + ", OBJEXT_ID=" + firmObjectId);
				ContentValues values = new ContentValues(1);
			    values.put("time", iTimeSeconds);
			    selection = "_id=" + _id.toString();
			    mContentResolver.update(FirmsProvider.CONTENT_URI_CALLS_HISTORY, values, selection, null);
			}else{ // insert new
				// This first cursor is closed before the variable is reused for the full-table
				// query, which is closed once after both branches.
				mCursor_callsHistory.close();
				// check count of recordsets
				orderBy = "time DESC";
				mCursor_callsHistory = mContentResolver.query(FirmsProvider.CONTENT_URI_CALLS_HISTORY, FirmsDbConstants.mContent_CallsHistory, null, null, orderBy);
				// The history is capped at twenty rows; below the cap the new call is simply
				// inserted.
				if (mCursor_callsHistory.getCount()<20){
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
				}else{
					// Rows are ordered newest first, so position 19 is the oldest of the twenty
					// kept; it is deleted before the insert below so the history never grows past
					// twenty entries.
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
			mCursor_callsHistory.close();
		}
		// end adding to Call History table
		
		
	  	String uri = "tel:" + y.trim() ;
	  	// ACTION_CALL dials immediately and needs the CALL_PHONE permission.
	  	Intent intent = new Intent(Intent.ACTION_CALL);
	  	intent.setData(Uri.parse(uri));
	  	// The dialog is dismissed before the call activity starts so it is not left open when the
	  	// user returns.
	  	if (dialog!=null){
    		dialog.dismiss();
    	}
	  	getActivity().startActivity(intent);
	}
	
	private void initializeStreetViewWebView(){
			MyLog.v(getClass().getName(), "---- hasStreetView?");
			if (hasInstalledPackage("com.google.android.street")!=5){
				MyLog.v(getClass().getName(), "---- hasStreetView == 1");
				
					MyLog.v(getClass().getName(), "---- Geocoder is available");
	        		mtHandler = new Handler();
	        		webView_StreetView.setVisibility(View.VISIBLE);
	        		
	        		MyLog.v(getClass().getName(), "---- firmLat=" + firmLat);
					MyLog.v(getClass().getName(), "---- firmLon=" + firmLon);
					
					webView_StreetView.getSettings().setBuiltInZoomControls(true);
		            
					// onGlobalLayout fires on every layout pass; onSVDispalyDone limits the
					// controller setup to the first pass, after the WebView has a size.
					webView_StreetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		                @Override
		                public void onGlobalLayout() {
		                	if (!onSVDispalyDone){
		                		MyLog.v("onGlobalLayout()", "--- webView_StreetView");
		                		
		                		if (webView_StreetView!=null){
		                			MyLog.v("onGlobalLayout()", "--- webView_StreetView != null");
		                			if ( (firmLat.length()>0) && (firmLon.length()>0)){
		                				svController = new StreetViewJSController(webView_StreetView, mtHandler);
		                				// The controller takes the position as one "lat,lon"
		                				// string.
		                				svController.setLatLngInput(firmLat+","+firmLon);
		                				svController.fetchHeading( "file:///android_asset/streetview_js_check3.html" );
		                			}else{
		                				MyLog.v("onGlobalLayout()", "--- thisLocation = null");
		                			}
		                		}
	                			onSVDispalyDone = true;
		                	}
		                }
		            });
					// Once set, later openings only make the existing WebView visible instead of
					// registering another layout listener.
					streetViewInitialized=true;
			}else{
				MyLog.v(getClass().getName(), "---- hasStreetView == 0");
			}
	}

	/**
	 * Receives "disable" and "enable" as the street view panel opens and closes.
	 */
	OnFirmFragmentActionListener mCallbackFirmFragmentAction;
}
