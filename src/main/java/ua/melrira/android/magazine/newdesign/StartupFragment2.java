/*
 * Shows the startup list of firm categories under a location-search overlay, and starts a one-time
 * location lookup the first time the page becomes visible. onCreateView inflates the layout and
 * builds the list from the parallel Statica arrays. It also publishes the overlay panel, the
 * search animation and the fragment itself in static fields. The static getLocation2 and its
 * listener reach the views only through those fields. A found location is written to Statica and
 * Prefs, and the overlay is hidden. A tapped row is highlighted and the previous highlight
 * restored; after 100 ms the host activity, which must implement OnStartupFragment2ActionListener,
 * is told which category was chosen.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Prefs;

public class StartupFragment2 extends SherlockFragment {

	/**
	 * Overlay panel shared with the static getLocation2 and the location listener; while it is
	 * VISIBLE, the list's touch listener swallows every touch.
	 */
	public static TransparentPanelRelative dialog_layout;
	TransparentPanelLinear dialog_linear; 
	
    static final String TAG = "StartupFragment2";

	// for auto find location
	static 				LocationListener locationListener;
	static 				boolean gotFirstLocation = false;
	ImageView 			locationSearchImage;
    /**
     * Search animation taken from locationSearchImage's background in onCreateView; it stays null
     * until then, so setMenuVisibility and the location listener check it before use.
     */
    public static       AnimationDrawable la;
	private Button 			btnInterruptLocation;
	
	int mCurCheckPosition = 0;
	boolean mDualPane;

   // for color
	private static int mSelectedItem = 0;
	/**
	 * Row view highlighted by the last tap. onDestroyView and removeSelection clear it, and -1 in
	 * mSelectedItem means no row.
	 */
	private static View mSelectedView = null;
	
	
	ArrayList<String> mProvidersEnabled;
	
    /**
     * Most recent instance to run onCreateView, exposed through getFragment; null before any view
     * has been created.
     */
    private static  Fragment  fragment;

    public static Fragment getFragment(){
  	  return fragment;
  }
   OnStartupFragment2ActionListener mCallbackFragment2Action;

    /**
     * Implemented by the host activity; it receives the title of the tapped category.
     */
    public interface OnStartupFragment2ActionListener {
        void onStartupFragment2Action(String data);
    }

    /**
     * Casting here makes a host that lacks the interface fail at attach time with a message naming
     * it, rather than on the first tap.
     */
    @Override
    public void  onAttach (Activity  activity){
        super.onAttach(activity);

        MyLog.v(getClass().getName(), "---- onAttach 1");

        try {
            mCallbackFragment2Action = (OnStartupFragment2ActionListener) activity;

            MyLog.v(getClass().getName(), "---- onAttach 2");

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStartupFragment2ActionListener");
        }
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

        View view = null;

		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist.  The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed.  Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			return null;
		}

        view = inflater.inflate(R.layout.fragment_startup_1, container, false);

		// Kept static so getLocation2 and the location listener, which have no instance, can hide
		// the overlay; it starts VISIBLE, so the list stays blocked until a search ends or is
		// cancelled.
		dialog_layout = (TransparentPanelRelative)view.findViewById(R.id.dialog_layout);
        dialog_linear = (TransparentPanelLinear) view.findViewById(R.id.dialog);
		dialog_layout.setVisibility(View.VISIBLE);

        // auto find location animation
        locationSearchImage = (ImageView)view.findViewById(R.id.imageView1);
		btnInterruptLocation = (Button)view.findViewById(R.id.button1);
		btnInterruptLocation.setBackgroundResource(R.drawable.background_bottom_buttons);

        // MyApp.mTheme 1 picks the light backgrounds; any other value takes the dark branch, which
        // also turns the cancel button's text black.
        ListView listViewContent = (ListView)view.findViewById(R.id.listView);

        // set background (light, dark)
        if (MyApp.mTheme==1){  // light
                listViewContent.setBackgroundResource(R.drawable.background_list);
        }   else {            // dark
            listViewContent.setBackgroundResource(R.drawable.background_black);

            btnInterruptLocation.setTextColor(Color.BLACK);
        }

        // adapter for the listview
		initializeView(view, inflater);
		
		// Check if we were restored from a previous configuration, and use that stage if so
		if (savedInstanceState != null) {
			// Reads back the position that onSaveInstanceState stored under the same key,
			// defaulting to 0.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

       // Set on every view creation, so getFragment returns the newest instance.
       fragment = this;

       // Cancel button: stops the pending lookup on whichever path getLocation2 took, then stops
       // the animation and hides the overlay, which also re-enables list touches.
       btnInterruptLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FragmentLayoutSupport.bGoogleAPI2_Ok) {  // Google API 2
					if (FragmentLayoutSupport.mLocationClient!=null && FragmentLayoutSupport.mLocationListener!=null) {
						FragmentLayoutSupport.mLocationClient.removeLocationUpdates (FragmentLayoutSupport.mLocationListener);
					}	
					// Clearing the flag and the coordinates leaves no stale position after a
					// cancel; with the flag false, setMenuVisibility starts a new search the next
					// time the page becomes visible.
					FragmentLayoutSupport.gotFirstLocation = false;
					Statica.myLatitude = "";
					Statica.myLongitude = "";
				}
				else {   // Google API 1
					if (FragmentLayoutSupport.mLocationManager!=null 
							&& locationListener!=null) 	{
						FragmentLayoutSupport.mLocationManager.removeUpdates(locationListener);
					}
				}

				la.stop();
				dialog_layout.setVisibility(View.GONE);

			}
		});
        gotFirstLocation = false;
        // The image background must be an AnimationDrawable, or this cast throws.
        la = (AnimationDrawable) locationSearchImage.getBackground();

        return view;
	}

    /**
     * Maps the theme preference string to 1 or 2; a missing key reads as "1", and any value other
     * than "1" or "2" also yields 1.
     */
    private int prefTheme(){
        String key = "theme_preference";
        int l_mTheme =1;
        String theme = PreferenceManager.getDefaultSharedPreferences(FragmentLayoutSupport.this_activity).getString(key, "1");
        if (theme.equals("1")) {
            l_mTheme = 1;
        } else {
            if (theme.equals("2")) {
                l_mTheme = 2;
            }
        }
        return l_mTheme;
    }

	/**
	 * Starts one location lookup unless FragmentLayoutSupport.mLocationTried is set. On the
	 * location-client path it connects a disconnected client and shows the overlay; if the client
	 * is null, it clears the coordinates and shows a failure toast. Otherwise it registers a
	 * LocationListener on LocationManager, trying network first and then GPS. If both providers
	 * are off, it hides the overlay and clears the coordinates.
	 */
	public static void getLocation2() {
		// didn't try yet
		if (!FragmentLayoutSupport.mLocationTried ) {
			MyLog.v(TAG, "---- got location /2/: 1");
			
			// Google Play Services API (Google API 2)
			if (FragmentLayoutSupport.bGoogleAPI2_Ok)
			{  
				if (FragmentLayoutSupport.mLocationClient!=null
						&& !FragmentLayoutSupport.mLocationClient.isConnected()) {
		    		// Connect the client.
		        	MyLog.v(TAG,"----FragmentLayoutSupport.mLocationClient.connect()");

		        	dialog_layout.setVisibility(View.VISIBLE);
		        	FragmentLayoutSupport.mLocationClient.connect();

				} else 
					if (FragmentLayoutSupport.mLocationClient == null) {
					    MyLog.v(TAG,"----FragmentLayoutSupport.mLocationClient == null");

						if (dialog_layout!=null) 
	        			{
							dialog_layout.setVisibility(View.GONE);
	        			}
						
						// Resets to the no-location state: empty coordinate strings and accuracy
						// 0.
						FragmentLayoutSupport.gotFirstLocation = false;
						Statica.myLatitude = "";
						Statica.myLongitude = "";
						Statica.mLocationAccuracy = 0;
	
						// The toast tells the user that the location could not be determined.
						Toast.makeText(
								FragmentLayoutSupport.this_activity,
								"Местоположение определить не удалось.",
								Toast.LENGTH_LONG).show();

					} else {
                        // An already connected client leaves everything unchanged, including the
                        // overlay.
                        MyLog.v(TAG,"----FragmentLayoutSupport.mLocationClient != null");
                    }
			}
			
			else {  // Google API 1 (LocationManager)
		   		if (FragmentLayoutSupport.mLocationManager!=null 
		   				&& FragmentLayoutSupport.this_activity!=null) 	
		   		{			
					MyLog.v(TAG, "---- got location: 2");
					
					// getProviders(true) lists only enabled providers; a null list clears the
					// coordinates and returns without touching the overlay or the animation.
					List<String> providers = FragmentLayoutSupport.mLocationManager.getProviders(true);
					if (providers==null) { 
						Statica.myLatitude = ""; 
						Statica.myLongitude = "";
						Statica.mLocationAccuracy = 0;
						return;
					} else {
					      // Each call replaces the static listener, so the cancel button and later
					      // removeUpdates calls act on the newest one.
					      locationListener = new LocationListener() {
					      		@Override
					      		public void onLocationChanged(Location loc) {
					      			
									MyLog.v(getClass().getName(), "---- getting location: onLocationChanged");				
	
								String sLat=Double.toString(loc.getLatitude());
								String sLng=Double.toString(loc.getLongitude());
								// Keeps the stored strings in dot-decimal form, e.g. "50,45"
								// becomes "50.45".
								sLat = sLat.replace(",", ".");
								sLng = sLng.replace(",", ".");

									// Removing updates on the first fix makes this a single-shot
									// lookup; with minimums of 0 ms and 0 m, callbacks would
									// otherwise keep arriving.
									FragmentLayoutSupport.mLocationManager.removeUpdates(locationListener);
									
									// Accuracy in metres is truncated to int, e.g. 23.8 becomes
									// 23.
									Statica.mLocationAccuracy = (int) loc.getAccuracy();						
								
									MyLog.v(getClass().getName(), "---- got location: lat = "+sLat);
									MyLog.v(getClass().getName(), "---- got location: lng = "+sLng);
								
									Statica.myLatitude = sLat;
									Statica.myLongitude = sLng;
						      						      		
						      		if (FragmentLayoutSupport.this_activity!=null) 
						      		{
								      		// Coordinates are also persisted under MyLatitude and
								      		// MyLongitude; this is skipped when the activity
								      		// reference is null.
								      		Prefs appPrefs = new Prefs(FragmentLayoutSupport.this_activity);
								      		appPrefs.setValue("MyLatitude", sLat);
								      		appPrefs.setValue("MyLongitude", sLng);
								      		appPrefs.save();
						      		}	
					
						      		// for FirmFragment
						      		if (FirmFragment.thisLocation!=null) {
						      			// FirmFragment's location is replaced only when it already
						      			// holds one.
						      			FirmFragment.thisLocation = loc;
						      		}
						      		
						      		// close the layout
						      		if (dialog_layout!=null) 
						      		{
						      			if (la!=null) {
						      				la.stop();
						      			}
						      			dialog_layout.setVisibility(View.GONE);
						      		}	
						      		
						      		// Marks the search as done, so setMenuVisibility does not
						      		// start another.
						      		FragmentLayoutSupport.gotFirstLocation = true;
						      		
						      	}
					
								@Override
								public void onProviderDisabled(String provider) {									
								}
					
								@Override
								public void onProviderEnabled(String provider) {								
								}
					
								@Override
								public void onStatusChanged(String provider, int status, Bundle extras) {
									MyLog.v(getClass().getName(), "---- getting location: onStatusChange");
								}
					    };
					
						// network provider is preferred over gps
						boolean gpsEnabled = FragmentLayoutSupport.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						boolean networkEnabled = FragmentLayoutSupport.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						
						// The network provider wins when both are enabled; a minimum time of 0 and
						// distance of 0 request updates as often as the provider gives them.
						if(networkEnabled)
						          FragmentLayoutSupport.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
						else {
								if(gpsEnabled)
								  FragmentLayoutSupport.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
								else {	// both off
									
									// close the layout
						      		if (dialog_layout!=null) 
						      		{
						      			if (la!=null) {
						      				la.stop();
						      			}
						      			dialog_layout.setVisibility(View.GONE);
						      		}	
						      		
						      		Statica.myLatitude = ""; 
						      		Statica.myLongitude = "";
						      		Statica.mLocationAccuracy = 0;
								}
							}
					}
		   		} // if locationManager 
		 	}  // Google Play Services
		}
	}
	
    /**
     * Wires the list with three parts: an adapter over the parallel Statica arrays, a click
     * listener that highlights and reports the tapped row, and a touch listener that blocks the
     * list while the overlay is visible. FIRMS_TITLES sets the row count, so FIRMS_ICONS,
     * FIRMS_ICONS_DARK and FIRMS_NAMES need at least as many entries.
     */
    private void initializeView(View v, final LayoutInflater inflater)
    {
   	MyLog.v(getClass().getName(), "---- getView() 1");
   	
   	ListView listViewContent = (ListView)v.findViewById(R.id.listView);
   	
   	MyLog.v(getClass().getName(), "---- getView() 2");
   	
   	listViewContent.setAdapter(new BaseAdapter(){
   		
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                MyLog.v(getClass().getName(), "---- getView() position="+position);
            	
                // A fresh row is inflated on each call and convertView is ignored, so a row's look
                // depends only on the theme and its position; a highlight on a row view is lost
                // whenever the list rebuilds that row.
                final LinearLayout body = (LinearLayout)inflater.inflate
                		(R.layout.fragment_startup_2_item, null);                	
            	final TextView textViewTitle = (TextView)body.findViewById(R.id.itemTitle);
                final ImageView imageViewIcon = (ImageView)body.findViewById(R.id.itemIcon);

                // for theme
                 if (MyApp.mTheme==1){  // light
                     textViewTitle.setTextColor(Color.parseColor("#FF000000"));  // black
                     body.setBackgroundResource(R.drawable.background_list);
                 } else {
                     textViewTitle.setTextColor(Color.parseColor("#FFFFFFFF"));  // white
                     body.setBackgroundResource(R.drawable.background_black);
                 }
                 textViewTitle.setText(Statica.FIRMS_TITLES[position]);

                // Any theme value other than 1 uses the dark icon set.
                if (MyApp.mTheme==1) {
                    imageViewIcon.setBackgroundResource( Statica.FIRMS_ICONS[position] );
                } else {
                    imageViewIcon.setBackgroundResource( Statica.FIRMS_ICONS_DARK[position] );
                }

                return body;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return Statica.FIRMS_TITLES[position];
            }

            @Override
            public int getCount() {
                return Statica.FIRMS_TITLES.length;
            }
        } );
   	
        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				
				// deactivate tap if pager in slide
				if (FragmentLayoutSupport.mPagerIdle) {

					// Reached only while FragmentLayoutSupport.mPagerIdle is true, so a tap during
					// a page swipe selects nothing.
					MyLog.v(getClass().getName(), "---- listViewContent  onItemClick");
	
					final TextView textViewTitle = (TextView)view.findViewById(R.id.itemTitle);
	                final ImageView imageViewIcon = (ImageView)view.findViewById(R.id.itemIcon);

                    textViewTitle.setText(Statica.FIRMS_TITLES[pos]);

                    // Highlight: the light theme swaps only the background, while the dark theme
                    // also turns the text black and switches to the light icon set.
                    if (MyApp.mTheme==1) {
                                view.setBackgroundResource(R.drawable.background_listsel_light);
                    } else {
                              textViewTitle.setTextColor(Color.parseColor("#FF000000"));  // black

                        imageViewIcon.setBackgroundResource( Statica.FIRMS_ICONS[pos] );
                        view.setBackgroundResource(R.drawable.background_listsel_dark);
                    }

                    MyLog.v(getClass().getName(), "---- 2 getView() position="+pos);
                    MyLog.v(getClass().getName(), "---- 2 getView() FIRMS_TITLES[position]="+Statica.FIRMS_TITLES[pos]);

                    MyLog.v(getClass().getName(), "---- 3 getView() position="+pos);

                    // for restore prev selected view
                    if (mSelectedItem!=pos && mSelectedView!=null) {

                        // for theme
                        final TextView textViewTitle_unsel = (TextView)mSelectedView.findViewById(R.id.itemTitle);
                        final ImageView imageViewIcon_unsel = (ImageView)mSelectedView.findViewById(R.id.itemIcon);

                        // Undoes the old highlight using the old row's own position; e.g. tapping
                        // row 3 after row 1 resets row 1 with FIRMS_ICONS_DARK[1]. This is skipped
                        // when the same row is tapped again or no row is stored.
                        if (MyApp.mTheme==1){  // light
                            mSelectedView.setBackgroundResource(R.drawable.background_list);
                        } else{
                            textViewTitle_unsel.setTextColor(Color.parseColor("#FFFFFFFF"));  // white
                            imageViewIcon_unsel.setBackgroundResource( Statica.FIRMS_ICONS_DARK[mSelectedItem] );
                            mSelectedView.setBackgroundResource(R.drawable.background_black);
                        }
                    }

				    // Static, so the highlight is tracked across instances; onDestroyView and
				    // removeSelection reset both fields.
				    mSelectedItem = pos;
				    mSelectedView = view;

                    // raise event open new fragment after a short delay
                            final Timer timer = new Timer();

                            // The Handler is created here on the UI thread, so posting to it moves
                            // the Timer's background callback back onto the UI thread before the
                            // host callback runs.
                            final Handler handler = new Handler();

                            // After 100 ms the one-shot timer cancels itself, which ends its
                            // thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();

                                    handler.post(new Runnable() {
                                        public void run() {

                                            try {
                                                // Publishes the chosen category's name and title in
                                                // shared static fields before notifying the host, so
                                                // they are already set when its callback runs; any
                                                // exception here or in the host is ignored.
                                                Statica.mCurCheckPosition = -1;

                                                FirmsFragment.classSelected = Statica.FIRMS_NAMES[pos];
                                                AddPlaceFragment.classSelected = Statica.FIRMS_NAMES[pos];

                                                Statica.firm_rubric_title = Statica.FIRMS_TITLES[pos];
                                                mCallbackFragment2Action.onStartupFragment2Action(Statica.FIRMS_TITLES[pos]);

                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }, 100);

				}
			}
        });

       // block list touches while the location dialog is shown
       listViewContent.setOnTouchListener(new View.OnTouchListener() {

           @Override
           public boolean onTouch(View v, MotionEvent event) {
               // Returning true consumes the event, so taps and scrolls never reach the list while
               // the overlay shows.
               if (dialog_layout!=null && dialog_layout.getVisibility()==View.VISIBLE ) {
                   return true;
               } else {
                   return false;
               }

           }
       });


    }

   /**
    * Static reset that needs no instance: when a row is stored, it restores that row's normal
    * look, then always sets the fields to -1 and null.
    */
   public static void removeSelection() {

       MyLog.v("***", "---- removeSelection() mSelectedItem = "+ mSelectedItem);

       if (mSelectedItem!=-1 && mSelectedView!=null) {
           MyLog.v("***", "---- removeSelection() 2");

           final TextView textViewTitle_unsel = (TextView) mSelectedView.findViewById(R.id.itemTitle);
           final ImageView imageViewIcon_unsel = (ImageView) mSelectedView.findViewById(R.id.itemIcon);

           if (MyApp.mTheme == 1) {  // light
               mSelectedView.setBackgroundResource(R.drawable.background_list);
           } else {
               textViewTitle_unsel.setTextColor(Color.parseColor("#FFFFFFFF"));  // white
               imageViewIcon_unsel.setBackgroundResource(Statica.FIRMS_ICONS_DARK[mSelectedItem]);
               mSelectedView.setBackgroundResource(R.drawable.background_black);
           }
       }

       mSelectedItem = -1;
       mSelectedView = null;
   }

    @Override
    public void setMenuVisibility ( boolean menuVisible){
        // "true" when this pager fragment becomes visible
        super.setMenuVisibility(menuVisible);

        MyLog.v("***", "---- got location test -  setMenuVisibility, visibility="+menuVisible);
        MyLog.v("***", "---- got location test -  setMenuVisibility, .gotFirstLocation="+FragmentLayoutSupport.gotFirstLocation);

        // Runs the search only the first time the page becomes visible. The flag is set before the
        // request so that later visibility changes do not restart it. la is still null until
        // onCreateView has run.
        if (menuVisible && !FragmentLayoutSupport.gotFirstLocation) {
            FragmentLayoutSupport.gotFirstLocation = true;

            // start animation
            if (la != null) {
                la.start();
            }

            // runOnUiThread runs getLocation2 at once when already on the UI thread; otherwise it
            // queues it.
            FragmentLayoutSupport.this_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocation2();
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static highlight so it never points at a row of a destroyed view.
        mSelectedItem = -1;
        mSelectedView = null;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreateView reads back.
        outState.putInt("curChoice", mCurCheckPosition);
    }

}
