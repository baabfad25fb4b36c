/*
 * Splash screen that, on each resume with a mounted SD card, classifies the device as tablet or
 * phone, then races a three-second timer against a background task that downloads ad settings into
 * GlobalParameters and removes obsolete stored data. When the timer fires, its callback runs on
 * the main thread: a finished task's settings are saved to preferences, while an unfinished task
 * is cancelled and previously saved settings are restored. Then startNext opens SearchActivity,
 * inside ApplicationLayout's frames or as a separate activity, and finishes this one. The timer
 * field and initialization_done carry the state shared by the timer, the task and onPause.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.w3c.dom.Document;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.redesigned.ApplicationLayout;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.ObsoleteDataRemover;
import ua.melrira.android.magazine.utils.SdCard;
import ua.melrira.android.magazine.xml.MelriRaJson2DomConverter;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class HomeActivity extends Activity {
	
	/**
	 * How long the splash stays up before startNext runs, in milliseconds; the ad download gets at
	 * most this long before saved settings are used instead.
	 */
	static final long SPLASH_DURATION_MILLIS = 3000;		
	
	/**
	 * Fixed 20-slot static arrays whose elements start null; nothing in this class fills them.
	 */
	public static final ClassifierRecordSurrogate[] CLASSES_SURROGATES  = new ClassifierRecordSurrogate[20];
	public static final String[] CLASSES_NAMES  = new String[20];
	
	/**
	 * Built in onCreate to target SearchActivity; startNext and getSearchParamsFromPrefs add
	 * extras to it before it is launched.
	 */
	Intent intent;
	
	/**
	 * Set by the loader task's onPostExecute and read by the timer callback; both run on the main
	 * thread, so they need no synchronization with each other.
	 */
	private boolean initialization_done = false;
	/**
	 * Gates saveSearchParamsInPrefs in the timer callback.
	 */
	private boolean initialization2_done = false;
	private boolean splash_duration_over = false;
	/**
	 * Kept so the timer callback can cancel the download when the splash time ends first.
	 */
	private AsyncTask<Object, Object, Object> loaderTask = null;
	private AsyncTask<Object, Object, Object> loaderTask2 = null;
	/**
	 * The most recently scheduled splash timer, or null after onPause; the posted callback
	 * compares against it to ignore timers that are no longer current.
	 */
	private Timer timer = null;
	
	public Activity parentActivity;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        
        // Only built here; it is launched later by startNext, once the splash timer fires.
        this.intent = new Intent(this, SearchActivity.class);
      
	    if(GlobalParameters.EPOM_BIG_ON)
	    	GlobalParameters.EPOM_BIG_TIMES = 0;
        
    }
	
	/**
	 * Resets the action counter and SearchActivity.alreadyStarted, then opens the search screen.
	 * Both branches call finish, so this splash is not returned to once the search screen starts.
	 */
	private void startNext()
	{
		GlobalParameters.mActionsCounter = 0;
	    SearchActivity.alreadyStarted = false;
    	if(GlobalParameters.EPOM_BIG_ON)
    		GlobalParameters.EPOM_BIG_TIMES = 0;
    	
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
		// In multi-layout mode the search activity runs under the LocalActivityManager id
		// "search"; its decor view goes into frameLayout1_1 and ApplicationLayout.v1 is removed
		// from frameLayout2_1 before this activity finishes.
		if(GlobalParameters.bMultiLayout) {
				// Attach the search activity's view to the main container
				View v = ApplicationLayout.localActivityManager.startActivity("search", intent).getDecorView();
				ApplicationLayout.frameLayout1_1.addView(v);
	
				ApplicationLayout.frameLayout2_1.removeView(ApplicationLayout.v1);		
				finish();
		} else {
		       // Preselects the car class: the surrogate carries id "4", key "car" and a
		       // concrete-value type, and the Parcelable cast picks the putExtra overload that
		       // stores it as a parcelable extra.
		       intent.putExtra("class_preselected", "car");
		       intent.putExtra("class", (Parcelable) new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("4", "\u041b\u0435\u0433\u043a\u043e\u0432\u044b\u0435", "car", null)));
		      startActivity(intent);
		      finish();
		}
		
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without an SD card checkSdCard shows a dialog that finishes the activity, and nothing
		// below runs, so no timer or download is started.
		if(checkSdCard())
		{
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Raw pixel sizes from the deprecated getters; these, not the metrics values logged
			// below, feed the tablet test.
			int width = display.getWidth();  // deprecated
			int height = display.getHeight();  // deprecated
	 
			MyLog.v("HomeActivity", "width = "+width+", "+"height = "+height);
	
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			float dens=  getResources().getDisplayMetrics().density;
	
			float h2 = metrics.heightPixels;
			float w2 = metrics.widthPixels;
			MyLog.v("HomeActivity", "h = "+h2+", w = "+w2);
			MyLog.v("HomeActivity", "density = "+dens);
			// Converts pixels to density-independent units by dividing by density, overwriting the
			// metrics values logged above.
			w2 = width/dens;
			h2 = height/dens;
			
			MyLog.v(getClass().getName(), "width = "+w2+", height = "+h2);
	
			// Tablet if either side exceeds 1000 dp: 1600x2560 px at density 2.0 gives 800x1280
			// dp, so GOT_TABLET becomes true, while 720x1280 px at density 2.0 gives 360x640 and
			// it stays false.
			if(h2>1000 || w2>1000)
				GlobalParameters.GOT_TABLET = true;
			else 
				GlobalParameters.GOT_TABLET = false;
	
			if(GlobalParameters.EPOM_BIG_ON)
		    	GlobalParameters.EPOM_BIG_TIMES = 0;
			
	//		when the splash period is over, start the search activity;
	//		if ad params are not loaded yet, take them from preferences
		            final Timer timer = new Timer();
		            // The field is pointed at this new timer so that a callback from an older
		            // timer, or one fired after onPause, fails the identity check below.
		            this.timer = timer;
		            // Created on the main thread during onResume, so runnables posted to it run on
		            // the main thread, while the TimerTask itself runs on the Timer's own thread.
		            final Handler handler = new Handler();      	
		            timer.schedule(new TimerTask() {
		                  @Override
		                  public void run() {
		                     // The task is one-shot; cancelling the Timer lets its background
		                     // thread end once this run returns.
		                     timer.cancel();
		                     handler.post(new Runnable() {
		                              public void run() 
		                              {
		                            	 // onPause nulls the field and a later onResume replaces
		                            	 // it, so a runnable posted by a stale timer returns here
		                            	 // instead of opening the search screen twice.
		                            	 if(HomeActivity.this.timer != timer)
		                            		 return;
		                            	 // Any exception thrown while saving or starting the next
		                            	 // activity is caught and ignored by the empty handler
		                            	 // below.
		                            	 try{
			                            	 HomeActivity.this.splash_duration_over = true;
		                            	
		                                // The download finished within the splash time, so its
		                                // values are persisted for a later start where the
		                                // download is too slow.
		                                if(initialization_done)
		                                {
		                                	saveAdParamsInPrefs();
		                                	
		                                	if(initialization2_done)
		                                	{
		            		        			saveSearchParamsInPrefs();
		                                		
		                                	}
		            		        		startNext();
		                                } else 
		                                {	
		                                	// The download is still running: cancelling it keeps
		                                	// onPostExecute from running, and the values saved on
		                                	// an earlier launch are restored before the search
		                                	// screen opens. If loaderTask is null,
		                                	// GlobalParameters keeps whatever it already holds.
		                                	if(loaderTask!= null)
		                                	{
		                                		loaderTask.cancel(true);
		                                		getAdParamsFromPrefs();
		                                	} 
		                	        		startNext();
		                                }
		                            	 }catch(Exception e)
		                            	 {}
		                              }
		                     });
		                  }
		            }, SPLASH_DURATION_MILLIS);
		            
			        //load ads params while the splash is being displayed
			        loaderTask = new AsyncTask<Object, Object, Object>()
			        {
				           @Override
				           protected Object doInBackground(Object... params)
				           {
				              // Runs on the worker thread; the network fetch and then the
				              // obsolete-data removal must both complete before onPostExecute
				              // marks initialization done.
				              loadAdParams();
				        	  
				              //remove obsolete stored data
				              new ObsoleteDataRemover(HomeActivity.this).remove();

				              return null;
				           }
		
				           @Override
				           protected void onPostExecute(Object result) 
				           {
				              // Runs on the main thread after doInBackground returns, and not at
				              // all if the task was cancelled.
				              HomeActivity.this.initialization_done = true;
				           }
				     }.execute();
		    
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending splash timer so the search screen is not opened while this activity is
		// paused; nulling the field also voids a runnable already posted to the handler. The
		// loader task is left running.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * get params from prefs
	 */
	private void getAdParamsFromPrefs()
	{
		// Restore preferences
		SharedPreferences settings = getApplicationContext().getSharedPreferences("adparams", 0);
		// Keys must match those written by saveAdParamsInPrefs; the defaults (networks off,
		// MEDIATRAFFIC_M 3 and the built-in entry-point URL) apply when nothing has been saved
		// yet, as on a first launch.
		GlobalParameters.ADMOB_ON = settings.getBoolean("ADMOB_ON", false);
		GlobalParameters.EPOM_ON = settings.getBoolean("EPOM_ON", false);				
		GlobalParameters.MEDIATRAFFIC_ON = settings.getBoolean("MEDIATRAFFIC_ON", false);						
		GlobalParameters.MEDIATRAFFIC_M = settings.getInt("MEDIATRAFFIC_M", 3);								
		GlobalParameters.AdMediatrafficEntryPointUrl = settings.getString("AdMediatrafficEntryPointUrl","http://s.mediatraffic.com.ua/s?s21&f0&z0&m3&c0&pmobile");								
		
	}
	
	/**
	 * get params from prefs
	 */
	private void getSearchParamsFromPrefs()
	{
		// Starts true and is not changed below, so the first entries of Statica's class arrays are
		// put on the intent on every call.
		boolean noSearchPrefs=true;
		
		// Restore preferences
		SharedPreferences settings = getApplicationContext().getSharedPreferences("adparams", 0);
		// Reads the same "adparams" file and keys as getAdParamsFromPrefs.
		GlobalParameters.ADMOB_ON = settings.getBoolean("ADMOB_ON", false);
		GlobalParameters.EPOM_ON = settings.getBoolean("EPOM_ON", false);				
		GlobalParameters.MEDIATRAFFIC_ON = settings.getBoolean("MEDIATRAFFIC_ON", false);						
		GlobalParameters.MEDIATRAFFIC_M = settings.getInt("MEDIATRAFFIC_M", 3);								
		GlobalParameters.AdMediatrafficEntryPointUrl = settings.getString("AdMediatrafficEntryPointUrl","http://s.mediatraffic.com.ua/s?s21&f0&z0&m3&c0&pmobile");								

		if(noSearchPrefs)
		{
	        intent.putExtra("class_preselected", Statica.CLASSES_NAMES[0]);
	        intent.putExtra("class", (Parcelable) Statica.CLASSES_SURROGATES[0]);
		}
		
	}
	
	
	    /**
	     * Called on the loader task's worker thread. Downloads the ad settings from the
	     * web_url_ad_settings resource, converts the JSON body to a DOM and copies its response
	     * fields into GlobalParameters. On a non-200 status, a network error or an empty body,
	     * responceString stays empty and GlobalParameters is left unchanged.
	     */
	    private void loadAdParams() {
	    String url = getString(R.string.web_url_ad_settings);

	    {

	        String responceString = "";

	        URI uri;

	        HttpClient client = new DefaultHttpClient();

	        HttpGet post = new HttpGet();
	        try {


	            uri = new URI(url);
	            MyLog.v("VehicleListactivity", "mediatraffic, uri.toASCIIString() -> "+uri.toASCIIString());
	            
	            post.setURI(uri);

	            try {
	                HttpResponse responseV = client.execute(post);

	                // Only a 200 response is read; any other status is logged and leaves the body
	                // empty.
	                if (responseV.getStatusLine().getStatusCode() == 200)
	                {
	                    MyLog.v("VehicleListactivity", "mediatraffic, responseV.getLocale(): "+responseV.getLocale().toString() );
	                    HttpEntity entity = responseV.getEntity();   
	                    InputStream is = entity.getContent();
	                    InputStreamReader isr = new InputStreamReader(is);
	                    MyLog.v("VehicleListactivity", "mediatraffic, isr.getEncoding(): "+isr.getEncoding().toString());
	                    BufferedReader br = new BufferedReader(isr);

	                    StringBuffer buff  = new StringBuffer();                     


	                    StringBuilder result = new StringBuilder(5000);                        

	                    try                                      
	                    {                                        
	                        BufferedReader in = new BufferedReader(isr);
	                        int ch;

	                        // Reads one character at a time in the platform default charset until
	                        // read returns -1; responceString is assigned only after the whole
	                        // stream is read, so a read error leaves it empty.
	                        while ((ch = in.read()) > -1)                            
	                            buff.append((char) ch);                                  

	                        responceString = buff.toString();

	                        in.close();                              
	                        // Releases the entity before the connection manager is shut down
	                        // below.
	                        entity.consumeContent();                 
	                    } catch (IOException e) {                    
	                    }                                                                           

	                    MyLog.v("VehicleListactivity","mediatraffic, got response: " + responceString);
	                }
	                else
	                {
	                    MyLog.v("VehicleListactivity", "mediatraffic, bad responseV:" );
	                }
	            } catch (ClientProtocolException e) {
	                MyLog.v("VehicleListactivity", "ClientProtocolException" );
	                
	            } catch (IOException e) {
	                MyLog.v("VehicleListactivity", "IOException" );
	            }

	            // Runs after success or after a caught protocol or IO error; the whole body is
	            // already in memory, so parsing below no longer needs the connection.
	            client.getConnectionManager().shutdown();


	            if(responceString.length() >0)
	            {
	            try 
	            {

	                String response_refined = responceString;

	                Document document;

	                MelriRaJson2DomConverter json2DomConverter = new MelriRaJson2DomConverter();
	                document = json2DomConverter.jsonString2Dom(response_refined);
	                MyLog.v(this.getClass().getName(), "MEDIATRAFFIC: refined responce parsed");

	                String s_adv = NodeValueRetriever.getElementValue(document,"response","adv");
	                String s_mtraffic = NodeValueRetriever.getElementValue(document,"response","mtrafic");
	                String s_mcount = NodeValueRetriever.getElementValue(document,"response","mcount");

	                // All three response fields must be present; if any is missing,
	                // GlobalParameters keeps its current values.
	                if(s_adv!=null && s_mtraffic!= null && s_mcount!= null)
	                {

	                    // Both networks are cleared first, so adv 1 enables only AdMob, 2 only
	                    // Epom, and any other number or an empty adv leaves both off.
	                    GlobalParameters.ADMOB_ON = false;
	                    GlobalParameters.EPOM_ON = false;						
	                    
	                    if(s_adv.length() >0) 
	                    	switch(Integer.valueOf(s_adv).intValue()) 
	                    	{
	                    		case 1: {  
	                    					GlobalParameters.ADMOB_ON = true; 
	                    				}break;
	                    		case 2: {
	                    					GlobalParameters.EPOM_ON = true; 
	                    				}break; 
	                    	}
	                    
	                    // An empty mcount leaves the MediaTraffic settings untouched; otherwise
	                    // its number becomes MEDIATRAFFIC_M, so "3" turns MediaTraffic on with 3,
	                    // while "0" turns it off and stores 0.
	                    if(s_mcount.length() >0) 
	                    { 
	                        GlobalParameters.MEDIATRAFFIC_ON = false;
	                        int i = Integer.valueOf(s_mcount);
	                        if(i>0)
	                            GlobalParameters.MEDIATRAFFIC_ON = true;

	                        GlobalParameters.MEDIATRAFFIC_M = i;
	                    }

	                    // An empty mtrafic keeps the current entry-point URL.
	                    if(s_mtraffic.length() >0) GlobalParameters.AdMediatrafficEntryPointUrl = s_mtraffic;


	                    MyLog.v(this.getClass().getName(), "MEDIATRAFFIC: adv: "+s_adv);
	                    MyLog.v(this.getClass().getName(), "MEDIATRAFFIC: mtraffic: "+s_mtraffic);
	                    MyLog.v(this.getClass().getName(), "MEDIATRAFFIC: mcount: "+s_mcount);
	                }


	            }
	            catch (JSONException e) 
	            {
	                // A body that cannot be converted is only logged, and GlobalParameters keeps
	                // its values.
	                e.printStackTrace();
	            }

	            }

	        } catch (URISyntaxException e) {
	            e.printStackTrace();
	        }
	    }
	}	
	
	    /**
	     * Builds the classifier URL from string resources as root, classifiers path, "classes",
	     * "/" and partner key, then fetches it with the same status check and read loop as
	     * loadAdParams. Performs network I/O, so it belongs on a worker thread.
	     */
	    private void loadSearchParams() {
	    String url = "";
	    
	    url += getString(R.string.web_url_root);
	    
	    url += getString(R.string.web_url_classifiers); 
	    
	    url += "classes";
	    
	    url += "/"+getString(R.string.web_url_partner_key);
	    
	    {

	        String responceString = "";

	        URI uri;

	        HttpClient client = new DefaultHttpClient();

	        HttpGet post = new HttpGet();
	        try {


	            uri = new URI(url);
	            MyLog.v("VehicleListactivity", "mediatraffic, uri.toASCIIString() -> "+uri.toASCIIString());
	            
	            post.setURI(uri);

	            try {
	                HttpResponse responseV = client.execute(post);

	                if (responseV.getStatusLine().getStatusCode() == 200)
	                {
	                    MyLog.v("VehicleListactivity", "mediatraffic, responseV.getLocale(): "+responseV.getLocale().toString() );
	                    HttpEntity entity = responseV.getEntity();   
	                    InputStream is = entity.getContent();
	                    InputStreamReader isr = new InputStreamReader(is);
	                    MyLog.v("VehicleListactivity", "mediatraffic, isr.getEncoding(): "+isr.getEncoding().toString());
	                    BufferedReader br = new BufferedReader(isr);

	                    StringBuffer buff  = new StringBuffer();                     


	                    StringBuilder result = new StringBuilder(5000);                        

	                    try                                      
	                    {                                        
	                        BufferedReader in = new BufferedReader(isr);
	                        int ch;

	                        while ((ch = in.read()) > -1)                            
	                            buff.append((char) ch);                                  

	                        responceString = buff.toString();

	                        in.close();                              
	                        entity.consumeContent();                 
	                    } catch (IOException e) {                    
	                    }                                                                           

	                    MyLog.v("VehicleListactivity","mediatraffic, got response: " + responceString);
	                }
	                else
	                {
	                    MyLog.v("VehicleListactivity", "mediatraffic, bad responseV:" );
	                }
	            } catch (ClientProtocolException e) {
	                MyLog.v("VehicleListactivity", "ClientProtocolException" );
	                
	            } catch (IOException e) {
	                MyLog.v("VehicleListactivity", "IOException" );
	            }

	            client.getConnectionManager().shutdown();


	            // Parsing is skipped when the status, a network error or an empty body left
	            // nothing to read.
	            if(responceString.length() >0)
	            {
	            try 
	            {

	                String response_refined = responceString;

	                Document document;

	                MelriRaJson2DomConverter json2DomConverter = new MelriRaJson2DomConverter();
	                document = json2DomConverter.jsonString2Dom(response_refined);
	                MyLog.v(this.getClass().getName(), "SearchParams: refined responce parsed");

	                // Each lookup reads the named element under response in the converted DOM; the
	                // values stay local to this method.
	                String s_title = NodeValueRetriever.getElementValue(document,"response","title");
	                String s_translit = NodeValueRetriever.getElementValue(document,"response","translit");
	                String s_id = NodeValueRetriever.getElementValue(document,"response","id");

	            }
	            catch (JSONException e) 
	            {
	                e.printStackTrace();
	            }

	            }

	        } catch (URISyntaxException e) {
	            e.printStackTrace();
	        }
	    }
	}	
	
	
	/**
	   * Saves ad params in preferences
	   */
	private void saveAdParamsInPrefs() 
	{
		// Mode 0 is MODE_PRIVATE. Writes the five values getAdParamsFromPrefs reads back; commit
		// writes synchronously, on the main thread, before the search screen starts.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("adparams", 0);

		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("ADMOB_ON",GlobalParameters.ADMOB_ON);
		editor.putBoolean("EPOM_ON",GlobalParameters.EPOM_ON);
		editor.putBoolean("MEDIATRAFFIC_ON",GlobalParameters.MEDIATRAFFIC_ON);
		editor.putInt("MEDIATRAFFIC_M",GlobalParameters.MEDIATRAFFIC_M);
		editor.putString("AdMediatrafficEntryPointUrl",GlobalParameters.AdMediatrafficEntryPointUrl);

		// Commit changes
		editor.commit();
	}
	
	/**
	   * Saves params in the search preferences
	   */
	private void saveSearchParamsInPrefs() 
	{
		// Stores the same five ad values under the same keys as saveAdParamsInPrefs, but in the
		// separate "searchparams" file.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("searchparams", 0);

		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("ADMOB_ON",GlobalParameters.ADMOB_ON);
		editor.putBoolean("EPOM_ON",GlobalParameters.EPOM_ON);
		editor.putBoolean("MEDIATRAFFIC_ON",GlobalParameters.MEDIATRAFFIC_ON);
		editor.putInt("MEDIATRAFFIC_M",GlobalParameters.MEDIATRAFFIC_M);
		editor.putString("AdMediatrafficEntryPointUrl",GlobalParameters.AdMediatrafficEntryPointUrl);

		// Commit changes
		editor.commit();
	}
	
	   /**
	    * Shows the user an informatory message if SD card is not available
	    * 
	    * @return boolean - true if the SD card is available
	    */
	   private boolean checkSdCard()
	   {
	      // When SdCard reports no mount, the dialog is shown and false is returned at once; the
	      // activity stays open until the button dismisses the dialog and finishes it. Each resume
	      // without a card shows another dialog.
	      boolean result = SdCard.isMounted();
	      if (!result)
	      {
	         new AlertDialog.Builder(this)
	            .setTitle(R.string.no_sd_card_title)
	            .setMessage(R.string.no_sd_card_message)
	            .setNeutralButton(R.string.no_sd_card_ok,
	               new android.content.DialogInterface.OnClickListener() 
	               {
	                  public void onClick(DialogInterface dialog, int which) 
	                  {
	                     dialog.dismiss();
	                     finish();
	                  }
	               }).show();
	      }
	      return result;
	   }	
}
