/*
 * Provides the common base for the app's activities: start-up environment checks, a broadcast that
 * closes sibling activities, the shared options menu, and dialogs for connection and cache
 * failures. In onCreate it registers the termination receiver and then checks the SD card.
 * Subclasses receive onReadyForInitialization only when the card is mounted and has space, or the
 * user agrees to continue with little space. Menu choices log an analytics event using a shared
 * static counter and version string in GlobalParameters, then start the matching activity. The
 * inner AdvertData reads photo URLs and the hot flag from an advert record, and closes the
 * activity through the failure handlers when loading throws DataException.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.cache.CacheCleaner;
import ua.melrira.android.magazine.data.item.AdvertRecordItem;
import ua.melrira.android.magazine.data.model.AdvertModel;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.control.SubactivityCaller;
import ua.melrira.android.magazine.ui.control.SubactivityHost;
import ua.melrira.android.magazine.utils.ConnectionChecker;
import ua.melrira.android.magazine.utils.MyHttpClient;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SdCard;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

/**
 * Базовые функции всех Activity
 * 
 */

public abstract class ActivityBase extends Activity implements SubactivityHost {
	
	/**
	 * Returned through getSubactivityCaller, and every onActivityResult is forwarded to the
	 * callback it holds.
	 */
	private SubactivityCaller subactivityCaller = new SubactivityCaller();
	private android.content.Context mReceiverContext;
	/**
	 * Created lazily by getElementValueRetriever and reused afterwards. Subclasses may also set or
	 * read it directly.
	 */
	protected ElementValueRetriever elementValueRetriever = null;
	/**
	 * Non-null while registered. onDestroy unregisters it only in that case, and
	 * unregisterSiblingTerminationReceiver sets it back to null.
	 */
	protected BroadcastReceiver siblingTerminationReceiver;
	private Activity mActivity;
	private int downloadStatus;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v("ActivityBase: "," onCreate 1");
		mActivity = this;
		mHandler = new Handler();

		// The receiver is registered before the environment check. A subclass whose check finishes
		// the activity at once still gets it unregistered in onDestroy.
		registerSiblingTerminationReceiver();
		checkIfCanRunInThisEnvironment();
	}

	/**
	 * Called when activity is created.
	 * Registers receiver of broadcasts that indicate that this activity should be closed.
	 * Override getSiblingTerminationAction() to receive your own notifications instead, 
	 * that get called when one activity wants other one instances to close.   
	 */
	protected void registerSiblingTerminationReceiver() {
		if (siblingTerminationReceiver!=null) {
			siblingTerminationReceiver=null;
		}
		
		// Each broadcast with the action from getSiblingTerminationAction reaches
		// onSiblingTerminationBroadcast, which by default finishes this activity.
		siblingTerminationReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onSiblingTerminationBroadcast();
			}
		};
		registerReceiver(siblingTerminationReceiver,new IntentFilter(getSiblingTerminationAction()));
	}

	/**
	 * Override me in order to get your own notification when some other activity wants this one to finish
	 */
	protected String getSiblingTerminationAction() {
		// By default every ActivityBase subclass shares this single action string. One broadcast
		// of it therefore closes all of them unless a subclass returns its own action.
		return ActivityBase.class.getName();
	}

	/**
	 * Do finish when the sibling termination broadcast is received.
	 */
	protected void onSiblingTerminationBroadcast() {
		MyLog.v("ActivityBase: "," onSiblingTerminationBroadcast ActivityBase.class.getName()="+ActivityBase.class.getName());
		finish();
	}
	
	@Override
	protected void onDestroy() {
		MyLog.v("ActivityBase: "," onDestroy() entered");
		if (siblingTerminationReceiver != null) {
			MyLog.v("ActivityBase: "," onDestroy going to run unregisterSiblingTerminationReceiver()");
			unregisterSiblingTerminationReceiver();
		}
		// Writes a static field of MyHttpClient, so the new value is seen by code in every
		// activity, not just this one.
		MyHttpClient.alertDialogResponse = 2;
		super.onDestroy();
	}

	protected void unregisterSiblingTerminationReceiver() {
		unregisterReceiver(siblingTerminationReceiver);
		siblingTerminationReceiver = null;
	}
	
	@Override
	public SubactivityCaller getSubactivityCaller() {
		return subactivityCaller;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so all results go to the subactivity caller's callback only.
		notifySubactivityCaller(requestCode, resultCode, data);
	}
	
	protected void notifySubactivityCaller(int requestCode, int resultCode, Intent data) {
		getSubactivityCaller().getSubactivityCallback().onActivityResult(requestCode, resultCode, data);
	}

	   protected void createMainMenu(Menu menu) {
		   MenuInflater inflater = getMenuInflater();
		   inflater.inflate(R.menu.menu_main_options, menu);
	   }
	   
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
		    super.onCreateOptionsMenu(menu);
	        createMainMenu(menu);
	        return true;
	    }

	   
	   @Override
	   public boolean onOptionsItemSelected(android.view.MenuItem item) {
		   doMainMenu(item,null);
		   // Returns false even after the item was handled here, so the platform may go on to
		   // other handlers.
		   return false;
	   }
	   
	   /**
	    * When itemId is non-null it is used in place of the item's own id, and item may then be
	    * null. For example, doMainMenu(null, R.id.menu_main_options_more) opens MoreActivity.
	    */
	   protected void doMainMenu(MenuItem item,Integer itemId) {
		     Integer menuItemId;
		     if (itemId==null) {
		    	 menuItemId=item.getItemId();
		     }
		     else {
		    	 menuItemId=itemId;
		     }
		     switch (menuItemId) {
		     case 12345:
		    	 runSettings();
		         break;
		     case R.id.menu_main_options_search:
		         MyLog.v("ActivityBase: "," doMainMenuMain ... doSearch()");
		    	 doSearch();
		         break;
		     case R.id.menu_main_options_favorites:
		        	// Each tracked branch raises the global action counter first. It loads the
		        	// version string from the "apprater" preferences (key "version_saved", default
		        	// 0) only on first use, sends an event named after the action with the counter
		        	// as its value, and then starts the screen.
		        	GlobalParameters.mActionsCounter++;
		            if ( GlobalParameters.mVersionNumber == null ){
		            	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
		            }
		        	Tracker easyTracker = MyApp.getGaTracker();
		        	easyTracker.send(MapBuilder.createEvent("Favorites",  
		        	 GlobalParameters.mVersionNumber+("" == null ? "?" : ""),    
		        	"",                    
		        	(long)GlobalParameters.mActionsCounter).build());
		        	doFavorites();
		    	 
		         break;
		     case R.id.menu_main_options_add:
		        	GlobalParameters.mActionsCounter++;
		            if ( GlobalParameters.mVersionNumber == null ){
		            	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
		            }
		        	Tracker easyTracker2 = MyApp.getGaTracker();
		        	easyTracker2.send(MapBuilder.createEvent("Advert_add",  
		        	 GlobalParameters.mVersionNumber+("" == null ? "?" : ""),    
		        	"",                    
		        	(long)GlobalParameters.mActionsCounter).build());
		        	doAddAd();
		         break;
		     case R.id.menu_main_options_purchase:
		        	GlobalParameters.mActionsCounter++;
		            if ( GlobalParameters.mVersionNumber == null ){
		            	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
		            }
		        	Tracker easyTracker3 = MyApp.getGaTracker();
		        	easyTracker3.send(MapBuilder.createEvent("Purchases",  
		        	 GlobalParameters.mVersionNumber+("" == null ? "?" : ""),    
		        	"",                    
		        	(long)GlobalParameters.mActionsCounter).build());
		        	doPurchases();
		         break;
		     case R.id.menu_main_options_subscriptions:
		        	GlobalParameters.mActionsCounter++;
		            if ( GlobalParameters.mVersionNumber == null ){
		            	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
		            }
		        	Tracker easyTracker4 = MyApp.getGaTracker();
		        	easyTracker4.send(MapBuilder.createEvent("Subscriptions",  
		        	GlobalParameters.mVersionNumber+("" == null ? "?" : ""),    
		        	"",                    
		        	(long)GlobalParameters.mActionsCounter).build());
		        	doSubscriptions();
		         break;
		     case R.id.menu_main_options_more:
		        	GlobalParameters.mActionsCounter++;
		            if ( GlobalParameters.mVersionNumber == null ){
		            	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
		            }
		        	Tracker easyTracker5 = MyApp.getGaTracker();
		        	easyTracker5.send(MapBuilder.createEvent("More",  
		        	GlobalParameters.mVersionNumber+("" == null ? "?" : ""), 
		        	"",                   
		        	(long)GlobalParameters.mActionsCounter).build());
		        	doMore();
		         break;
		     }		   
	   }

	private void runSettings() {
    	// Same counter, version and event steps as the menu branches, with the "Settings" event
    	// name.
    	GlobalParameters.mActionsCounter++;
        if ( GlobalParameters.mVersionNumber == null ){
        	GlobalParameters.mVersionNumber = String.valueOf(this.getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
        }
    	Tracker easyTracker6 = MyApp.getGaTracker();
    	easyTracker6.send(MapBuilder.createEvent("Settings",  
    	 GlobalParameters.mVersionNumber+("" == null ? "?" : ""),    
    	"",                    
    	(long)GlobalParameters.mActionsCounter).build());
		Intent intent = new Intent(this, PreferencesActivity.class);
	    startActivity(intent);
		
	}
	
		public int perfInetSpeed() {
				
		    		// Any stored value other than "1", "2" or "3" keeps this default of 1.
		    		int mInetSpeed = 1;
		    		String key = ("pictures_download_list_preference");
		    		String inetSpeed = PreferenceManager.getDefaultSharedPreferences(this).getString(key, "1");
		    			if (inetSpeed.equals("1"))
		    				mInetSpeed = 1;
		    			else if (inetSpeed.equals("2"))
		    				mInetSpeed = 2;
		    			else if (inetSpeed.equals("3")){
		    				// Example: preference "3" on a GPRS or EDGE connection gives 2 and on
		    				// Wi-Fi gives 1. With no active network the check gives 0, which is
		    				// replaced by 2 below.
		    				mInetSpeed = checkNetworkConnectionSpeed();
		    				if (mInetSpeed == 0)
		    					mInetSpeed = 2;
		    			}
		    	
		    		return mInetSpeed;
	    }
	    
	    public int checkNetworkConnectionSpeed() {
	          // Stays 0 when there is no active network, when it is neither connected nor
	          // connecting, or when its type is neither mobile nor Wi-Fi.
	          int res = 0;
	    		  ConnectivityManager cm = 
	                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    		  
	    		    NetworkInfo info = cm.getActiveNetworkInfo();
	    		    if (info != null) {
	    		      NetworkInfo.State network = info.getState();
	    		      if (network == NetworkInfo.State.CONNECTED
	    		              || network == NetworkInfo.State.CONNECTING) {
	    		          if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
	    		          	  // Any mobile connection gives 1, then GPRS and EDGE subtypes
	    		          	  // override it to 2.
	    		          	  res=1;
	    		              if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
	    		            	res=2;
	    		              if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
	    		            	res=2;
		                  }
	    		          else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
	    		        	  res=1;
	    		          }
	    		      } 
	    		     }
		    return res;
	    	
	     }
    
    private void doAddAd() {
		   Intent intent = new Intent(this, SubmitActivity.class);
		   startActivity(intent);		
	}

	protected void doMore() {
		   Intent intent = new Intent(this, MoreActivity.class);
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

	protected void doFavorites() {
		   Intent intent = new Intent(this, FavoritesActivity.class);
		   startActivity(intent);		
	}

	protected void doSearch() {
		
		// Sends the termination broadcast instead of opening a screen. Every activity registered
		// for this action finishes, this one included, because its own receiver also matches.
		Intent intent = new Intent(getSiblingTerminationAction());
        sendBroadcast(intent);
		
	}

	protected void doSettings() {
		   Intent intent = new Intent(this, PreferencesActivity.class);
		   startActivity(intent);		
	}

	
	
	@Override
	@SuppressWarnings("deprecation")
	public Display getDisplay() {
	    	// Overrides Activity.getDisplay and always returns the window manager's default
	    	// display.
	    	return ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	protected ElementValueRetriever getElementValueRetriever() {
		ElementValueRetriever result;
		if (elementValueRetriever!=null) {
			result=elementValueRetriever;
		}
		else {
			result=new ElementValueRetriever();
			elementValueRetriever=result;
		}
		return result;
	}
	
	protected void handleConnectionOrCacheProblem() {
		handleConnectionOrCacheProblem(null);
	}
	
	protected void handleConnectionOrCacheProblem(Runnable onDialogClosedCallback) {
		// When a connection exists, the failure is blamed on the cache, which is erased. Without
		// one, the user is told there is no connection. Both paths end in finish.
		if (new ConnectionChecker(this).isConnectionPresent()) {
			closeOnCacheError(onDialogClosedCallback);
		}
		else {
			explainNoConnectionErrorAndClose(onDialogClosedCallback);
		}
	}

	protected void closeOnCacheError() {
		closeOnCacheError(null);
	}
	
	protected void closeOnCacheError(final Runnable onDialogClosedCallback) {
		MyLog.v(getClass().getName(), "Closing on cache error");
		// Hops to the UI thread first, because the DataException handlers in AdvertData may call
		// this from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				new CacheCleaner(ActivityBase.this).eraseAndExplain(new Runnable() {
					public void run() {
						// The completion given to eraseAndExplain is posted to the UI thread
						// again, so the callback and finish run there whatever thread invokes it.
						// The callback always runs before finish.
						runOnUiThread(new Runnable() {
							public void run() {
								if (onDialogClosedCallback!=null) {
									onDialogClosedCallback.run();
								}
								finish();
							}
						});
					}
				});
			}
		});
	}

	public void explainNoConnectionErrorAndClose() {
		explainNoConnectionErrorAndClose(null);
	}

	public void explainNoConnectionErrorAndClose(final Runnable onDialogClosedCallback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed before the optional callback runs, and finish comes
				// last.
				new AlertDialog.Builder(ActivityBase.this).setTitle(R.string.activity_base_no_connection_dialog_title).setMessage(R.string.activity_base_no_connection_dialog_message).setNeutralButton(R.string.activity_base_no_connection_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onDialogClosedCallback!=null) {
							onDialogClosedCallback.run();
						}
						finish();
					};
				}).show();
			}
		});
	}

	/**
	 * Checks that the SD card is mounted and has enough free space before initialization
	 */
	protected void checkIfCanRunInThisEnvironment() {
		// Without a mounted card the non-cancelable dialog only offers finishing, and
		// onReadyForInitialization is never called.
		boolean sdCardPresent = SdCard.isMounted();
		if (!sdCardPresent) {
			new AlertDialog
				.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.dialog_no_sd_card_title)
				.setMessage(R.string.dialog_no_sd_card_message)
				.setNeutralButton(R.string.dialog_no_sd_card_ok, new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					};
				})
				.show();
			return;
		}
		
		float megabytesAvailable = new SdCard(this).getMegabytesAvailable();
        if (isSdCardStorageLow(megabytesAvailable)) {
        	handleLowSdCardStorage(megabytesAvailable);
        } else {
        	// Called from onCreate on the UI thread, so runOnUiThread runs the initialization
        	// immediately rather than later.
        	runOnUiThread(new Runnable() {
				public void run() {
					onReadyForInitialization();
				}
			});
		}
	}

	protected boolean isSdCardStorageLow() {
		float megabytesAvailable = new SdCard(this).getMegabytesAvailable();
		return isSdCardStorageLow(megabytesAvailable);
	}

	protected boolean isSdCardStorageLow(float megabytesAvailable) {
		// The limit is strict: 0.05 MB is low, while exactly 0.1 MB is not.
		return megabytesAvailable < 0.1f;
	}
	
	protected void handleLowSdCardStorage(float megabytesAvailable) {
		// Clears the cache and then measures free space again. If, say, 0.05 MB grows to 2 MB,
		// initialization goes ahead without a dialog.
		clearCache();
		if(!isSdCardStorageLow()) {
        	onReadyForInitialization();
        } else {
			// The message shows the amount measured before the cache was cleared, not the
			// re-measured one.
			String message = String.format(getString(R.string.string_dialog_low_sd_card_message_format), megabytesAvailable);
			new AlertDialog.Builder(this)
    			.setCancelable(false)
    			.setTitle(R.string.string_dialog_low_sd_card_title)
    			.setMessage(message)
    			.setPositiveButton(R.string.string_dialog_low_sd_card_yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// The positive button continues despite low space. The negative button
    					// finishes without ever calling onReadyForInitialization.
    					onReadyForInitialization();
    				}
    			})
    			.setNegativeButton(R.string.string_dialog_low_sd_card_no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					finish();
    				}
    			})
    			.show();
        }
	}
	
	protected void clearCache() {
		new CacheCleaner(this).eraseCacheContent();
	}
	
	/**
	 * Subclasses start their real setup here. It runs at most once per environment check, and
	 * never when the check ends in finish.
	 */
	protected abstract void onReadyForInitialization();
	
	

	/**
	 * Advert data retriever
	 */
protected class AdvertData extends AdvertModel {
	
	/**
	 * Returned unchanged as the advert URL path for AdvertModel.
	 */
	private String key;
	
	public AdvertData(String key) {
		// Tied to the enclosing activity, which serves as the model's context and supplies the
		// shared element retriever and the failure handlers.
		super(ActivityBase.this);
		this.key=key;
	}

	@Override
	protected String getAdvertUrlPath() {
		return key;
	}

	public String[] getPhotoUrlArray() {
		String[] result = null;
		try {
			AdvertRecordItem item = getItem();
			if (item!=null && item.getValue()!=null && item.getValue().getData()!=null) {
				ElementValueRetriever retriever = ActivityBase.this.getElementValueRetriever();
				// Values of the resource attribute in photo_preview elements are preferred.
				// photo_tumb values are used only when the preview lookup returns null.
				String[] urlsPreview = retriever.getElementValueArray(item.getValue().getData(), "photo_preview", "resource");
				String[] urlsTumb = retriever.getElementValueArray(item.getValue().getData(), "photo_tumb", "resource");
				result = (urlsPreview!=null) ? urlsPreview : urlsTumb;
			}
		} catch (DataException e) {
			// On a data error the activity starts closing through the connection or cache handler,
			// and this call returns null.
			ActivityBase.this.handleConnectionOrCacheProblem();
		}
		return result;
	}

	public String[] getPhotoUrlArray2() {
		String[] result = null;
		try {
			// Same lookup and fallback as getPhotoUrlArray, but the record comes from getItem2.
			AdvertRecordItem item = getItem2();
			if (item!=null && item.getValue()!=null && item.getValue().getData()!=null) {
				ElementValueRetriever retriever = ActivityBase.this.getElementValueRetriever();
				String[] urlsPreview = retriever.getElementValueArray(item.getValue().getData(), "photo_preview", "resource");
				String[] urlsTumb = retriever.getElementValueArray(item.getValue().getData(), "photo_tumb", "resource");
				result = (urlsPreview!=null) ? urlsPreview : urlsTumb;
			}
		} catch (DataException e) {
			ActivityBase.this.handleConnectionOrCacheProblem();
		}
		return result;
	}

	
	public boolean getHot() {
		try {
			AdvertRecordItem item = getItem();
			if (item!=null && item.getValue()!=null && item.getValue().getData()!=null) {
				ElementValueRetriever retriever = ActivityBase.this.getElementValueRetriever();
				String value = retriever.getElementValue(item.getValue().getData(), "hot");
				// True only when the hot element equals "True" in any letter case. For example,
				// "true" gives true, while "1" or a missing element gives false.
				return value!=null && value.equalsIgnoreCase("True");
			}
		} catch (DataException e) {
			// On a data error the activity starts closing and the method falls through to return
			// false.
			ActivityBase.this.handleConnectionOrCacheProblem();
		}
		return false;
	}

}

}
