/*
 * Shows a paged list of firms fetched from a remote catalogue search and passes a tapped firm's
 * title and position to the host activity. onCreateView builds the list with a non-selectable
 * footer and a loading overlay, then initializeView installs an adapter that keeps no rows of its
 * own: every count and row is read again from the FirmsProvider table. updateFirmsTable runs an
 * AsyncTask that either clears the table or moves to the next page, downloads one page of 20
 * results as JSON in the background, and inserts the parsed rows on the UI thread before notifying
 * the adapter. Scrolling onto the footer asks for the next page. The checked position, page number
 * and counts are kept in static fields here and in Statica, so a recreated view can restore its
 * place instead of loading again.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Prefs;
import ua.melrira.android.magazine.xml.MelriRaJson2DomConverter;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

/**
 * The host activity must implement OnFirmsFragmentActionListener, because onAttach rethrows the
 * ClassCastException if it does not.
 */
public class FirmsFragment extends SherlockFragment {
	/**
	 * Points at the instance whose onCreateView ran last, and is null until a view has been
	 * created; getFragment returns it.
	 */
	private static Fragment fragment;
	public static final String TAG = "FirmsFragment";
	/**
	 * The group id that doInBackground puts into the search URL; while it is empty the background
	 * step makes no request and returns false.
	 */
	public static String classSelected = "";	
	public static String classSelected_title = "";
	private DisplayMetrics metrics_;
	/**
	 * Set in initializeView. The ListView wraps it in a HeaderViewListAdapter because of the
	 * footer, which is why other code unwraps it with getWrappedAdapter before calling getCount.
	 */
	public static BaseAdapter baseAdapter; 
	/**
	 * Reassigned by every adapter call and closed again after use, so it is not left open between
	 * calls; onPause and onDestroy close it as well.
	 */
	Cursor mCursor;
	/**
	 * Cursor used by the load task; it is closed and queried again after each parsed row and
	 * closed in onPostExecute.
	 */
	Cursor mCursor2;
	/**
	 * The total count string from the last response. When it is non-empty the footer reads "<rows
	 * loaded> из <total>", for example "20 из 57"; otherwise the footer shows only the row count.
	 */
	String s_count="";
	/**
	 * Loading overlay. While it is visible, the list's touch listener consumes touches and
	 * onItemClick ignores taps.
	 */
	TransparentPanelRelative dialog_layout;
	TransparentPanelLinear dialog_linear;
    /**
     * Static, so that restoreSelection can reach it without an instance.
     */
    public static ListView listViewContent;	
	View lvFooter;
    TextView tv_Footer;    
    AnimationDrawable la;
    ImageView locationSearchImage;
    Animation rotateLoading; 
    /**
     * Restored from Statica.mCurCheckPosition when the view is recreated and set on each tap;
     * restoreSelection uses it, and -1 there means no selection.
     */
    public static int selection_index=0;
    /**
     * The last tapped position and its row view. When a different position is tapped, the old view
     * gets its unselected background back.
     */
    private static int mSelectedItem;
    private static Activity activity_;
    private static View mSelectedView = null; 
    private ContentResolver mContentResolver;
    FrameLayout add_place_button;
	/**
	 * Chooses in showDetails between replacing the detail pane and starting an activity.
	 */
	boolean mDualPane;
	/**
	 * Root view from onCreateView, used later to find the add-place button and by onDestroy to
	 * unbind drawables.
	 */
	View v;		
    
	
	
	/**
	 * Returns the instance stored at the end of onCreateView, or null before any view has been
	 * created.
	 */
	public static Fragment getFragment() {
		return fragment;
	}
	
    /**
     * Set true in onAttach and false again at the start of onCreateView.
     */
    private boolean bInitialized = false;      
    
	/**
	 * Receives the text of the tapped row's title and its list position, delivered on the UI
	 * thread shortly after the tap.
	 */
	public interface OnFirmsFragmentActionListener {
    	public void onFirmsFragmentAction(String title, Integer position );
    }	
	OnFirmsFragmentActionListener mCallbackFirmsFragmentAction;
	
	/**
	 * Casts the activity to the listener and keeps it in activity_. A ClassCastException is
	 * rethrown with the activity's name added to the message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	    
	    try {
	    	MyLog.v(getClass().getName(), "---- onAttach 1");
	    	mCallbackFirmsFragmentAction = (OnFirmsFragmentActionListener) activity;
	    	MyLog.v(getClass().getName(), "---- onAttach 2");
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
	    }
	    activity_ = activity;
	    bInitialized = true;
	}
    
	
	/**
	 * Returns null when there is no container to attach to. Otherwise it inflates the layout,
	 * applies the theme, resets the paging state, and either shows the loading overlay (no saved
	 * position) or restores the saved position and page. initializeView then either starts a load
	 * or reuses the rows already in the table.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		if (container == null) {
            return null;
        }
		 
		bInitialized = false;
		v = inflater.inflate(R.layout.fragment_firms2, container, false);
		LinearLayout llbase = (LinearLayout)v.findViewById(R.id.firmsList_Layout);
		listViewContent = (ListView) v.findViewById(R.id.listView);
	    LayoutInflater inflaterMain = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    	    
	    lvFooter = inflaterMain.inflate(R.layout.firms_fragment_list_view_footer, null);
		// Passing false makes the footer unselectable. Adding it also makes the ListView wrap its
		// adapter in a HeaderViewListAdapter, which the casts of getAdapter() elsewhere depend on.
		listViewContent.addFooterView(lvFooter, "", false);
		// MyApp.mTheme 1 selects the light backgrounds; any other value selects black.
		if (MyApp.mTheme==1) {			
			listViewContent.setBackgroundResource(R.drawable.background_list);
		} else {
			llbase.setBackgroundResource(R.drawable.background_black);
			listViewContent.setBackgroundResource(R.drawable.background_black);
		}		
		// Both request builders read this copy. If it equals the radius_5 string, no radius
		// parameter is sent.
		sRadiusSelected = FragmentLayoutSupport.sRadiusSelected; 
		// Every new view starts as a fresh first-page load, not as an append.
		addItemsMode = false;
		isFirmSelected = false;
		pageNumber=1;
		// Hidden until onPostExecute shows it, or until the restore branch below shows it straight
		// away.
		listViewContent.setVisibility(View.INVISIBLE);			       	
		
			
		//Theme / Skin
		dialog_layout = (TransparentPanelRelative)v.findViewById(R.id.dialog_layout);
		dialog_linear = (TransparentPanelLinear)v.findViewById(R.id.dialog);
		tv_Footer = (TextView)v.findViewById(R.id.textViewFooter);
		tv_Footer.setVisibility(View.INVISIBLE);		
		if (MyApp.mTheme==1) {			
			dialog_layout.setBackgroundColor(Color.argb(85, 0, 0, 0));
			tv_Footer.setBackgroundColor(Color.rgb(255, 170, 0));
		} else {
			dialog_layout.setBackgroundColor(Color.argb(85, 0, 0, 0));
			tv_Footer.setBackgroundColor(Color.rgb(51,181,229));
		}
		
		// A value of -1 means nothing has been loaded or tapped yet, so the overlay is shown. Its
		// empty click listener consumes clicks so they do not reach the views underneath.
		if (Statica.mCurCheckPosition==-1) {
			dialog_layout.setVisibility(View.VISIBLE);			
			dialog_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
				}
			});
		} else {
			selection_index = Statica.mCurCheckPosition;
			pageNumber = Statica.mPageNumber;			
			listViewContent.setVisibility(View.VISIBLE);			        	    
			dialog_layout.setVisibility(View.GONE);
		}		
		
		// The spinner is only set up outside markers-update mode. This layout listener stays
		// registered, so the animation is applied again on every layout pass for as long as the
		// position is still -1.
		if (!FragmentLayoutSupport.mMarkersUpdateMode) {
			locationSearchImage = (ImageView)v.findViewById(R.id.imageView1);
			locationSearchImage.setImageDrawable(getResources().getDrawable(R.drawable.spinner_white_48));
			
			rotateLoading = AnimationUtils.loadAnimation(getActivity(), R.drawable.data_download_holo);
			locationSearchImage.getViewTreeObserver().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener() {
			    public void onGlobalLayout() {
			        locationSearchImage.clearAnimation();			        
			    	if (Statica.mCurCheckPosition==-1) locationSearchImage.setAnimation(rotateLoading);
			    }
			});			
		}
		// Must run after the fields above are set, because it reads dialog_layout, lvFooter and
		// the restored pageNumber.
		initializeView(v, inflater);
	    
		MyLog.v(getClass().getName(), "---- onCreateView()");		
	    fragment = this;
		return v;
	}
	
	/**
	 * Reads "theme_preference" with a default of "1". It returns 2 only for "2"; any other value
	 * gives 1.
	 */
	private int prefTheme() {
		int mTheme = 1;
		String key = "theme_preference";
    	String theme = PreferenceManager.getDefaultSharedPreferences(FirmsFragment.this.getActivity()).getString(key, "1");
    	if (theme.equals("1")) mTheme = 1;
    	if (theme.equals("2")) mTheme = 2;
    	return mTheme;
	}
	
	
	/**
	 * Installs an adapter backed by the provider table, blocks touches while the overlay is up,
	 * and wires the click and scroll listeners. It then either restores the saved position and
	 * footer text, or starts a fresh load (only outside markers-update mode).
	 */
	private void initializeView(View v, LayoutInflater inflater) {
		MyLog.v(getClass().getName(), "---- getView() 1");
	    	    
	    listViewContent = (ListView) v.findViewById(R.id.listView);
	    
	    MyLog.v(getClass().getName(), "---- getView() 2");
	    listViewContent.setItemsCanFocus(true);
	    listViewContent.setAdapter(null);
	    // The adapter holds no data. getCount, getItem and getView each query FirmsProvider again,
	    // and all three use the same sort rule: by distance as a real number in markers-update
	    // mode when both coordinates are known, otherwise the provider's default order. The
	    // positions agree only because this rule is identical in all three.
	    baseAdapter = new BaseAdapter() {
	        
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MyLog.v(getClass().getName(), "---- getView() position="+position);
				LinearLayout body;
				// Reuses the recycled row when the ListView passes one in, and inflates a new row
				// only when convertView is null.
				if (convertView==null)
					body = (LinearLayout) inflater.inflate(R.layout.fragment_firms_item, null);
				else
					body = (LinearLayout) convertView;
				
				TextView textViewTitle = (TextView) body.findViewById(R.id.itemTitle);
				ImageView view = (ImageView) body.findViewById(R.id.itemIcon);
				TextView textViewAddress = (TextView) body.findViewById(R.id.itemAddress);
				TextView textViewDistance = (TextView) body.findViewById(R.id.itemDistance);
				TextView textViewRubrics = (TextView) body.findViewById(R.id.itemRubrics);
				
				if (MyApp.mTheme==1) {
					textViewTitle.setTextColor(Color.parseColor("#FF000000"));
					textViewAddress.setTextColor(Color.parseColor("#FF000000"));
					textViewDistance.setTextColor(Color.parseColor("#FF000000"));
					body.setBackgroundResource(R.drawable.background_list);
				} else {
					textViewTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
					textViewAddress.setTextColor(Color.parseColor("#FFFFFFFF"));
					textViewDistance.setTextColor(Color.parseColor("#FFFFFFFF"));
					body.setBackgroundResource(R.drawable.background_black);
				}
				
		    	String titler = "";
		    	String dist = "";
		    	String addr = "";
		    	String rubr = "";
				MyLog.v(getClass().getName(), "---- getView(), position="+position);
				// Both shared cursors are closed before mCursor is queried again, so each call
				// starts from fresh table contents.
				if (mCursor!=null) mCursor.close();
				if (mCursor2!=null) mCursor2.close();	    		
				mContentResolver = getActivity().getContentResolver();
				if (FragmentLayoutSupport.mMarkersUpdateMode) {
					String so = null;	    		
					if (Statica.myLatitude.length()>0 && Statica.myLongitude.length()>0) {
						so = "CAST(distance AS REAL) ASC";
						MyLog.v(getClass().getName(), "---- getView(), ORDER BY = " + so);
					}					
					mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, so);
				} else {
					mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    		
				}
				// getCount itself queries again and closes mCursor, so the row is read from the
				// new query just below. A position at or beyond the count leaves all four strings
				// empty.
				if (position<getCount()) {
		    		if (mCursor!=null) mCursor.close();
		    		mContentResolver = getActivity().getContentResolver();
		    		if (FragmentLayoutSupport.mMarkersUpdateMode) {
		    			String so = null;	    		
		    			if (Statica.myLatitude.length()>0 && Statica.myLongitude.length()>0) {
		    				so = "CAST(distance AS REAL) ASC";
		    				MyLog.v(getClass().getName(), "---- getView(), ORDER BY = " + so);
		    			}
		    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, so);
		    		} else {
		    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    		
		    		}		    		
		    		mCursor.moveToPosition(position);
		    		// The columns are read by index, so these indexes depend on the column order
		    		// of FirmsDbConstants.mContent.
		    		titler = titler+mCursor.getString(3); //title
		    		dist = dist+mCursor.getString(1); // distance
		    		addr = addr+mCursor.getString(8); // address
		    		rubr = rubr+mCursor.getString(11); // rubrics
		    		mCursor.close();
		    	}				
				textViewTitle.setText(titler);
				// The distance is cut off, not rounded, and then gets a unit and a decimal comma.
				// For "2.39": pos is 1 and 3 < 4, so it becomes "2.3", then "2.3 км", then "2,3
				// км". "2.3" is left as it is (3 is not < 3), and "12" becomes "12 км".
				if (dist.length()>0) {
					Integer.valueOf(-1);
					Integer pos = dist.indexOf(".");
					// keep one digit after the decimal point
					if (pos>=0 && pos+2<dist.length()) {
						dist=dist.substring(0,pos+2);
					}
					dist=dist + " км";
					dist=dist.replace(".", ",");
				}				
				textViewAddress.setText(addr);
				if (FragmentLayoutSupport.mMarkersUpdateMode) {
					textViewDistance.setText(dist);
				} else {
					textViewDistance.setText(dist);
				}
				
				MyLog.v(getClass().getName(), "---- getView(), position="+position);
				MyLog.v(getClass().getName(), "---- getView(), titler="+titler);
				MyLog.v(getClass().getName(), "---- getView(), dist="+dist);				
				MyLog.v(getClass().getName(), "---- getView(), rubr="+rubr);
				// The rubric titles were joined with an HTML entity in doInBackground, and
				// fromHtml turns that entity into a visible separator character.
				textViewRubrics.setText(Html.fromHtml(rubr));
				int mTheme=-1;				
				mTheme = MyApp.mTheme;
				
				return body;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
		    	String titler = "";
				if (position<getCount()) {		    		
		    		if (mCursor!=null) mCursor.close();
		    		mContentResolver = getActivity().getContentResolver();
		    		if (FragmentLayoutSupport.mMarkersUpdateMode) {
		    			String so = null;	    		
		    			if (Statica.myLatitude.length()>0 && Statica.myLongitude.length()>0) {
		    				so = "CAST(distance AS REAL) ASC";
		    				MyLog.v(getClass().getName(), "---- getView(), ORDER BY = " + so);
		    			}
		    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, so);
		    		} else {
		    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    		
		    		}		    		
		    		mCursor.moveToPosition(position);
		    		titler = titler+mCursor.getString(3); 
		    		mCursor.close();
		    	}
				return titler;
			}
			
			@Override
			public int getCount() {
				int x = 0;
		    	
		    	if (mCursor!=null) mCursor.close();	    		
	    		mContentResolver = getActivity().getContentResolver();
	    		if (FragmentLayoutSupport.mMarkersUpdateMode) {
	    			String so = null;	    		
	    			if (Statica.myLatitude.length()>0 && Statica.myLongitude.length()>0) {
	    				so = "CAST(distance AS REAL) ASC";
	    				MyLog.v(getClass().getName(), "---- getView(), ORDER BY = " + so);
	    			}
	    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, so);
	    		} else {
	    			mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);    		
	    		}	    		
				if (mCursor!=null) x = mCursor.getCount();
				MyLog.v(getClass().getName(), "---- getCount()="+x);
				if (mCursor!=null) mCursor.close();
				return x;
			}
		};
		
		listViewContent.setAdapter(baseAdapter);
		// Returning true while the overlay is visible consumes the touch, so the list can neither
		// scroll nor be tapped during a load.
		listViewContent.setOnTouchListener(new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						MyLog.v(getClass().getName(),"---- listViewContent  onTouch");
						if (dialog_layout!=null) {
							if (dialog_layout.getVisibility()==View.VISIBLE) 
								return true;
							else 
								return false;
						} else {
							return false;	
						}						
					}
				});
		
		setupListViewFinally();		
		// A saved position means rows from an earlier load are still in the table. No request is
		// made; only the footer text and the scroll position are restored.
		if (Statica.mCurCheckPosition!=-1) {			
			HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) listViewContent.getAdapter();
			if (lvFooter!=null) {
		        TextView tv1 = (TextView)lvFooter.findViewById(R.id.textView1_add_content_bkgr);	        		                                    
		        
		    	// Falls back to Statica.countFirmsSelected, which onItemClick sets to the
		    	// adapter's row count at the time of the tap.
		    	if (s_count.length()==0 && Statica.countFirmsSelected!=-1) {
		    		s_count = "" + Statica.countFirmsSelected;
		    	}
		        if (s_count!=null && s_count.length()>0) {
					if (tv1 != null) {		            		            	
		            	tv1.setText(  	((BaseAdapter)hvlAdapter.getWrappedAdapter()).getCount() + 
		            					" из " +
		            					s_count);	            	
					}	            				
		        } else {
		        	if (tv1 != null) {
		        		tv1.setText("" + ((BaseAdapter)hvlAdapter.getWrappedAdapter()).getCount());
		        	}
		        }
	        	LinearLayout ll1 = (LinearLayout)lvFooter.findViewById(R.id.firmsDialog2_LinearLayout_add_content_bkgr);
	        	ll1.setVisibility(View.VISIBLE);
	        	MyLog.v(getClass().getName(), "---- going to restore footer");				
			}
			MyLog.v(getClass().getName(), "---- running listViewContent.smoothScrollToPosition("+Statica.mCurCheckPosition+")");
	        // Posting the call runs it after the list has laid out its rows; it scrolls the saved
	        // row to the top edge.
	        listViewContent.post(new Runnable() {
	            @Override
	            public void run() {
	            	listViewContent.setSelectionFromTop(Statica.mCurCheckPosition,0);	            	
	            }
	        });
			
		} else {
			if (!FragmentLayoutSupport.mMarkersUpdateMode) {					
				updateFirmsTable("class_selected");	
			}
		}
		// In markers-update mode no load runs, so the list is shown at once with whatever rows the
		// table already holds.
		if (FragmentLayoutSupport.mMarkersUpdateMode) listViewContent.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Adds the tap handler, and outside markers-update mode also the scroll listener that loads
	 * the next page when the footer is reached.
	 */
	private void setupListViewFinally() {
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// Taps are ignored while the loading overlay is visible.
		        	if ( dialog_layout==null || (dialog_layout!=null && dialog_layout.getVisibility()!=View.VISIBLE) ) {
		        		MyLog.v(getClass().getName(),"---- listViewContent  onItemClick !");
		        		// Saves the position and page into Statica; onCreateView checks
		        		// mCurCheckPosition to decide between restoring and loading.
		        		Statica.mCurCheckPosition = position;
		        		Statica.mPageNumber = pageNumber;
		        		TextView textViewTitle = (TextView) view.findViewById(R.id.itemTitle);
		    			TextView textViewAddress = (TextView) view.findViewById(R.id.itemAddress);
		    			TextView textViewDistance = (TextView) view.findViewById(R.id.itemDistance);
		    			ImageView view1 = (ImageView) view.findViewById(R.id.itemIcon);
		    			
		    			// The selected row swaps the text color against the theme: white text on
		    			// the light theme, black on the dark one.
		    			if (MyApp.mTheme==1) {				
		    				textViewTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
		    				textViewAddress.setTextColor(Color.parseColor("#FFFFFFFF"));
		    				textViewDistance.setTextColor(Color.parseColor("#FFFFFFFF"));
		    				view.setBackgroundResource(R.drawable.background_listsel_light);	    				
		    			} else {
		    				textViewTitle.setTextColor(Color.parseColor("#FF000000"));
		    				textViewAddress.setTextColor(Color.parseColor("#FF000000"));
		    				textViewDistance.setTextColor(Color.parseColor("#FF000000"));
		    				view.setBackgroundResource(R.drawable.background_listsel_dark);
		    			}

		    			
		    			MyLog.v(getClass().getName(),"---- 2 getView() position="+position);
		    			
		    			MyLog.v(getClass().getName(),"---- 3 getView() position="+position);
		    			// Only the previously tapped view, and only when it belonged to a
		    			// different position, gets its unselected background back.
		    			if (mSelectedItem!=position && mSelectedView!=null) {			
		    				if (MyApp.mTheme==1) {								
		    					mSelectedView.setBackgroundResource(R.drawable.background_list);
		    				} else {
		    					mSelectedView.setBackgroundResource(R.drawable.background_black);
		    				}	    				
		    			}		    			
		    			FragmentLayoutSupport.iFirmStartupMode = 1;
		    			mSelectedItem = position;
		                mSelectedView = view;

		                selection_index=mSelectedItem;
		                
		                final String firmTitle = (String) textViewTitle.getText();
		                
		                final Timer timer = new Timer();
		            	final Handler handler = new Handler();    	
		            	
		            	HeaderViewListAdapter hvlAdapter_ = (HeaderViewListAdapter) listViewContent.getAdapter();
		            	// Stored so that a recreated view can show the row count in the footer
		            	// when s_count is empty.
		            	Statica.countFirmsSelected = ((BaseAdapter)hvlAdapter_.getWrappedAdapter()).getCount();		            	
		            	
		            	if (mCursor!=null) mCursor.close();
		            	if (mCursor2!=null) mCursor2.close();
						
		            	// The Timer fires after 1 ms and posts to a Handler made on the UI thread,
		            	// so the listener is called on the UI thread after this click has been
		            	// handled. Any exception thrown by the listener is swallowed.
		            	timer.schedule(new TimerTask() {      
		    	        	@Override
		    	        	public void run() {
		    	        		handler.post(new Runnable() {
		    	        			public void run() {	    	        				
		    	        				timer.cancel();
		    	        				try {
		    	        	                // ll_hider is made visible before the host is told
		    	        	                // about the tap.
		    	        	                if ( FragmentLayoutSupport.ll_hider!=null) {
		    	        	                	MyLog.v(getClass().getName(),"---- setupListViewFinally()(), ll_hider.setVisibility");
		    	        	                	FragmentLayoutSupport.ll_hider.setVisibility(View.VISIBLE);
		    	        	                	FragmentLayoutSupport.ll_hider.invalidate();		    	        	                	
		    	        	                }
		    	        					mCallbackFirmsFragmentAction.onFirmsFragmentAction(firmTitle, mSelectedItem);
		    	        					
		    	        				} catch (Exception e) {
		    	        				}
		    	        			}
		    	        		});
		    	        	}
		    	        }, 1);		            	
			        }	        	
			}
		});
		
		// Paging applies only outside markers-update mode.
		if (!FragmentLayoutSupport.mMarkersUpdateMode) {
			listViewContent.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					MyLog.v(getClass().getName(),"--- onScrollStateChanged: _");
					if (!FragmentLayoutSupport.mMarkersUpdateMode) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							MyLog.v(getClass().getName(),"--- onScrollStateChanged: SCROLL_STATE_FLING");
						} 
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							MyLog.v(getClass().getName(),"--- onScrollStateChanged: SCROLL_STATE_IDLE");
							if (scrollStatus==2) {
								if (scrollBoundary==2) {									
									MyLog.v(getClass().getName(),"--- onScrollStateChanged: tv_Footer is going to set visible");
									// Counts the rows still on the server past the last visible
									// position and caps the count at 20. Example: with 57
									// available and the footer at position 20, 57-20 is 37, which
									// is capped to 20. With 25 available it gives 5. At 0 or
									// below, nothing loads.
									Integer idelta = Statica.mFirmsAvailableAmount-view.getLastVisiblePosition();
									if ((idelta)>20) idelta=20;
									if ((idelta)>0) {
										tv_Footer.setVisibility(View.VISIBLE);
										
										tv_Footer.setText("... " + "ещё " + (idelta) + " ...");											
										tv_Footer.invalidate();
										
										if (dialog_layout!=null) {
											dialog_layout.setVisibility(View.VISIBLE);
											dialog_layout.invalidate();
										}
										if (locationSearchImage!=null)
											locationSearchImage.setImageDrawable(getResources().getDrawable(R.drawable.spinner_white_48));						
										// The animation is reloaded only if onCreateView already
										// created one.
										if (rotateLoading!=null) rotateLoading = AnimationUtils.loadAnimation(getActivity(), R.drawable.data_download_holo);
										if (locationSearchImage!=null) {
											locationSearchImage.getViewTreeObserver().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener() {
												public void onGlobalLayout() {																				        
													MyLog.v(getClass().getName(),"--- onScrollStateChanged: onGlobalLayout()");
													// Unlike the listener in onCreateView, this one
													// removes itself, so the animation starts just once
													// after the next layout.
													locationSearchImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
													locationSearchImage.clearAnimation();
													locationSearchImage.setAnimation(rotateLoading);		        		
													locationSearchImage.startAnimation(rotateLoading);
												}
											});			
										}															
										MyLog.v(getClass().getName(),"--- onScrollStateChanged: tv_Footer to set visible, items to add " + idelta);
										// Tells onPreExecute to keep the existing rows and move to
										// the next page instead of clearing the table.
										addItemsMode = true;
										add_place_button = (FrameLayout) v.findViewById(R.id.add_place_button_base);
									    add_place_button.setBackgroundColor(Color.rgb(255, 170, 0));
										add_place_button.setVisibility(View.VISIBLE);
										
										LinearLayout inner = (LinearLayout)add_place_button.findViewById(R.id.firmsDialog2_LinearLayout);
										
										TextView tvFooter2 = (TextView)add_place_button.findViewById(R.id.textViewFooter2);
										tvFooter2.setText("... " + "ещё " + (idelta) + " ...");
										
										tvFooter2.setVisibility(View.VISIBLE);																													
										inner.setVisibility(View.INVISIBLE);
										
										updateFirmsTable("class_selected");	
									}
								} else {
									// When the footer is not in view this branch only logs.
									if (listViewContent.getCount()>0) {	
										MyLog.v(getClass().getName(),"--- onScrollStateChanged: going to run listViewContent.smoothScrollToPosition(0)");			        	
									}
								}
								
							} else {
								scrollStatus = 2;
							}
						}
			        
						if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (scrollStatus==0) {
								scrollStatus = 1;
							} else {
								if (scrollStatus==1) scrollStatus = 2;
							}
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (!FragmentLayoutSupport.mMarkersUpdateMode) {
						MyLog.v(getClass().getName(),"--- onScroll: 1");
						MyLog.v(getClass().getName(),"--- onScroll: visibleItemCount="+visibleItemCount);
						MyLog.v(getClass().getName(),"--- onScroll: totalItemCount="+ totalItemCount);
						
						MyLog.v(getClass().getName(),"--- onScroll: view.getLastVisiblePosition()="+view.getLastVisiblePosition());
						
						// Any movement resets the state machine in onScrollStateChanged.
						scrollStatus = 0;
						// The boundary is 2 only when the last visible position is the footer and
						// the list holds at least 20 items counting the footer, for example 20
						// rows plus the footer, which makes 21.
						if (view.getLastVisiblePosition()==totalItemCount-1 && totalItemCount>=20) {					
							MyLog.v(getClass().getName(),"--- footer reached");					
							scrollBoundary = 2;
						} else {					
							scrollBoundary = 1;
						}
						MyLog.v(getClass().getName(),"--- onScroll: done");
					}
				}
			});
		}
		
	}
	
	Animation animation = null;
    /**
     * Set in add mode to the list's item count minus one, a count that includes the footer.
     */
    Integer lastPosition = -1;
    boolean addItemsMode = false;
    /**
     * The page that the next request asks for. onPreExecute sets it to 1 or increments it before
     * doInBackground reads it.
     */
    int pageNumber = 1; 
    /**
     * 0 right after an onScroll call, 1 after one non-idle state, 2 after two, or when set at
     * idle; see onScrollStateChanged.
     */
    int scrollStatus = 0;
    int scrollBoundary = 0;  // 0 - initial, 1 - not at footer, 2 - footer
    boolean isFirmSelected = false;
	
	
	/**
	 * Builds an HttpClient with an HTTP/1.1, UTF-8 configuration and a single-connection manager.
	 * Only the "https" scheme on port 443 is registered, through MySSLSocketFactory. Any exception
	 * during setup returns null, so callers must check the result.
	 */
	public static HttpClient getNewHttpClient() {
	    try {
	    	MyLog.v("FirmsFragment", "getNewHttpClient, just started");
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        if (trustStore==null) {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, trustStore = null");
	        } else {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, trustStore != null");	        	
	        }	        
	        // Loading with null initializes an empty key store; the superclass constructor needs
	        // an initialized store.
	        trustStore.load(null, null);
	        
	        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        if (sf==null) {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, sf = null");
	        } else {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, sf != null");	        	
	        }
	        
	        // Host names are matched against the certificate with the library's browser-compatible
	        // wildcard rules.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");
	        if (params==null) {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, params = null");
	        } else {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, params != null");
	        }

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("https", sf, 443));
	        if (registry==null) {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, registry = null");
	        } else {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, registry != null");
	        }

	        // This manager handles one connection at a time, and the caller shuts it down after
	        // each request.
	        SingleClientConnManager ccm = new SingleClientConnManager(params, registry);
	        if (ccm==null) {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, ccm = null");
	        } else {
	        	MyLog.v("FirmsFragment", "getNewHttpClient, ccm != null");
	        }
	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	    	MyLog.v("FirmsFragment", "getNewHttpClient, got exception - " + e.getMessage());	        
	    	return null;
	    }	    	    
	}
	
	/**
	 * POSTs a form to the secure root plus "firm.json/catalogue/search/groups:<class>/". The form
	 * holds the partner key, page, per-page 20 and, when both coordinates are known, "coords" as
	 * "lat:lng" plus an optional radius. It returns the response body, or an empty string if the
	 * client could not be built or the request failed.
	 */
	private String getResponse_sec(String classSelected, int pageNumber) {
    	String status="", response="";
        HttpClient client = getNewHttpClient();
        HttpResponse getResponse;

        if (client != null) {
			String _url = "";
			Context contxt = getActivity().getApplicationContext();
			_url = _url + contxt.getString(R.string.web_url_root_sec);		
			_url = _url + "firm.json/catalogue/search/groups:";
			_url = _url + classSelected;
			_url = _url + "/";
			
			Prefs prefs = new Prefs(getActivity());
			String sLat = Statica.myLatitude; 
			String sLng = Statica.myLongitude;
			
	        String server_url = _url;
	        MyLog.v("FirmsFragment", new StringBuilder("server_url=").append(server_url).toString());            
        	HttpPost post = new HttpPost(server_url);
        	List<NameValuePair> parameters;
        	parameters = new ArrayList<NameValuePair>();
        	parameters.add(new BasicNameValuePair("partner-key", contxt.getString(R.string.partner_key_sec)));
        	parameters.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
        	parameters.add(new BasicNameValuePair("per-page", "20"));
        	if (sLat.length()>0 && sLng.length()>0) {
        		Statica.locationused = true;
        		parameters.add(new BasicNameValuePair("coords", sLat+":"+sLng));
        		if (sRadiusSelected.length()>0 && !sRadiusSelected.equals(getActivity().getString(R.string.radius_5))) {
        			// Example: a selected radius of "10 км" is sent as "10.0".
        			parameters.add(new BasicNameValuePair("radius", sRadiusSelected.replace(" км", "")+".0"));
        		}
        	}        	
        	
        	// If the form cannot be encoded, the exception is only logged and the POST is sent
        	// without a body.
        	try {
        		post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                MyLog.v("Purchase: onClick()", "in  UnsupportedEncodingException - " + e.getMessage());
                e.printStackTrace();
            }  	
	        try {
	        	getResponse = client.execute(post);
	            status=getResponse.getStatusLine().toString();
	            MyLog.v("FirmsFragment", new StringBuilder("response status = ").append(status).toString());
	            MyLog.v("FirmsFragment", "getResponce done");

	            BasicResponseHandler handler = new BasicResponseHandler();
	            MyLog.v("FirmsFragment", "handler created");
	            
	            // BasicResponseHandler throws for a status of 300 or higher; that exception is
	            // caught below as ClientProtocolException, so the method returns an empty string.
	            response = handler.handleResponse(getResponse);
	            MyLog.v("Purchase: got responce", new StringBuilder("responce = ").append(response).toString());
	        } catch (ClientProtocolException e) {
	            MyLog.v("FirmsFragment", "in ClientProtocolException - " + e.getMessage());
	        } catch (IOException e) {
	            MyLog.v("TAG", "in  client.execute IOException - " + e.getMessage());
	            e.printStackTrace();
	        }
        } else {
            MyLog.v("Purchase: on Click()", "--- client = null ---");
        }
        // Shutting down releases the single connection; a new client is built for each call.
        if (client != null) client.getConnectionManager().shutdown();
        
        final String result = "Ответ сервера:\n" +
                "статус: " + status + "\n" +
                "текст: " + response;
        return response;
	}
	
	/**
	 * The load that is running. onDestroy cancels it, doInBackground checks isCancelled through
	 * this field, and onCancelled and a successful onPostExecute set it back to null.
	 */
	private AsyncTask<String, Integer, Boolean> firmsTableUpdateTask = null;
	/**
	 * Does nothing when the fragment is not attached. The Handler is made on the calling UI thread
	 * so the background step can post its retry dialog to it.
	 */
	private void updateFirmsTable(final String class_selected) {
        final Handler handler_ = new Handler();
    	MyLog.v(getClass().getName()," - going to run updateFirmsTable()");
    	
    	if (getActivity()!=null) {
	        firmsTableUpdateTask = new AsyncTask<String, Integer, Boolean>(){           
	        	/** The firms read from the response, for onPostExecute to write. */
	        	ArrayList<ContentValues> newRows = new ArrayList<ContentValues>();

	            @Override
	            protected void onPreExecute() {
	            	if (mCursor2!=null) try {
	            			mCursor2.close(); 
	            		} catch (Exception e) {
	            			MyLog.v(getClass().getName(),"---- dot exception on mCursor.close()");
	            		}
	            	MyLog.v(getClass().getName(), "---- creating Cursor 1");
	            	if (mContentResolver==null) mContentResolver = getActivity().getContentResolver();
	            	MyLog.v(getClass().getName(), "---- addItemsMode=" + addItemsMode);
	            	if (!addItemsMode) {
		            	mContentResolver.delete(FirmsProvider.CONTENT_URI, null, null);
		            	mCursor2 = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);
		            	mCursor2.close();
		            	pageNumber = 1;
	            	} else {
	            		lastPosition = listViewContent.getCount()-1;	            		
	            		pageNumber++;
	            	}	            	
	            }
	            
	            @Override
	            protected Boolean doInBackground(String... params) {
	            	boolean bOk = false;
	            	MyLog.v(getClass().getName(),"---- doInBackground(), classSelected=" + classSelected);
	            	if (classSelected.length()>0) {
	            		String url = "";
						Context contxt = getActivity().getApplicationContext();
						url = url + contxt.getString(R.string.web_url_root);
						url = url + "firm.json/catalogue/search/groups:";
						url = url + classSelected;
						url = url + "/" + contxt.getString(R.string.web_url_partner_key);
						
						Prefs prefs = new Prefs(getActivity());
						String sLat = Statica.myLatitude; 
						String sLng = Statica.myLongitude;
						
					    if (sLat.length()>0 && sLng.length()>0) {
					    	Statica.locationused = true;
					    	if (url.length()>0) url = url + "&coords=" + sLat + ":" + sLng;					    	
					    	if (sRadiusSelected.length()>0 && !sRadiusSelected.equals(getActivity().getString(R.string.radius_5))) {
					    		if (url.length()>0) url = url + "&radius=" + sRadiusSelected.replace(" км", "") + ".0";        		
					    	}
					    }
					    url = url + "&page=" + pageNumber + "&per-page=20";

						MyLog.v(getClass().getName(),"firms json-request url=" + url);	
						
						String jsonString = "";
						try { 
							HttpGet request = new HttpGet(new URI(url));
							// A plain DefaultHttpClient is used here, not getNewHttpClient; the
							// finally block shuts it down whether the request succeeds or fails.
							HttpClient  httpclient = new DefaultHttpClient();
							try {
							HttpResponse response = httpclient.execute(request); 
							BasicResponseHandler handler = new BasicResponseHandler();
							jsonString = handler.handleResponse(response);
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						} catch (Exception e) {
							e.printStackTrace();
							MyLog.v("melrira.ua", " getSearchResults2 exception! " + url);

							handler_.post(new Runnable() {
						        public void run() {
						        	try {
							        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setTitle("Ошибка интернет-соединения")
											.setMessage("Не удалось соединится с сервером. Попробовать повторно?")
											.setPositiveButton("Да", new DialogInterface.OnClickListener() {				
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();										
													updateFirmsTable("class_selected");
												}
											})
											.setNegativeButton("Нет", new DialogInterface.OnClickListener() {				
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													
													if (getActivity()!=null) {
														if (locationSearchImage!=null) {
															locationSearchImage.clearAnimation();																							
															locationSearchImage.setImageDrawable(getResources().getDrawable(R.drawable.spinner_white_48));
														}
														if (dialog_layout!=null) {
															dialog_layout.setVisibility(View.GONE);
															dialog_layout.invalidate();
														}
													}
												}
											})
											.show();
						        	} catch (Exception e) {
						        		
						        	}			        	
						        }
							});
							
							return false;
						}
						
						MyLog.v(getClass().getName(),"firms json-respose=" + jsonString);						
						// An empty body skips parsing and the task returns false.
						if (jsonString.length()>0) {
							// The JSON is converted to a DOM only to read response/count, which
							// also becomes Statica.mFirmsAvailableAmount for the scroll logic. The
							// rows themselves are parsed again below with org.json.
							MelriRaJson2DomConverter converter = new MelriRaJson2DomConverter();
							try {
								Document xmlResult = converter.jsonString2Dom(jsonString);
								String s_distance="",s_www="",s_title="",s_object_id="",s_address="",s_logo="",s_id="",s_lat="",s_lon="",s_phones="",s_rubrics="";
								s_count = NodeValueRetriever.getElementValue(xmlResult, "response", "count");
								if (s_count!=null) {
									MyLog.v(getClass().getName(), "count=" + s_count);		            
									Statica.mFirmsAvailableAmount = Integer.valueOf(s_count);
								}
								JSONObject mResponseObject = new JSONObject(jsonString);								
								JSONArray array = null;
								// A missing "result" array and an empty one both end with true and
								// no rows, so onPostExecute still shows the list.
								try {
									array = mResponseObject.getJSONArray("result");
									MyLog.v(getClass().getName(), "number of items:" + array.length());
								} catch (JSONException je) {
									MyLog.v(getClass().getName(), "number of items = 0 (array = null)");									
									return true;
								}
								
								if (array!=null) {
									if (array.length()==0) return true;
									if (array!=null) {
										// Each field is read in its own try, so an absent key
										// leaves that field empty without dropping the row. If
										// reading the element itself fails, the row is still kept
										// with every field empty.
										for (int i=0;i<array.length();i++) {											
											s_distance="";s_www="";s_title="";s_object_id="";s_address="";s_logo="";s_id="";s_lat="";s_lon="";s_phones="";s_rubrics="";
											try {
												JSONObject currentJSONObject = null;																					
												currentJSONObject = array.getJSONObject(i);
												try {
													s_distance = currentJSONObject.getString("distance");
												} catch (JSONException ie) {}
												
												try {
													s_www = currentJSONObject.getString("www");
												} catch (JSONException ie) {}
												
												try {
													s_title = currentJSONObject.getString("title");
												} catch (JSONException ie) {}
												
												try {
													s_object_id = currentJSONObject.getString("object_id");
												} catch (JSONException ie) {}
												
												try {
													s_address = currentJSONObject.getString("address");
												} catch (JSONException ie) {}
												
												try {
													s_logo = currentJSONObject.getString("logo");
												} catch (JSONException ie) {}
												
												try {
													s_id = currentJSONObject.getString("id");
												} catch (JSONException ie) {}
												
												try {
													JSONObject coords = currentJSONObject.getJSONObject("coords");
													if (coords!=null) {
														s_lat = coords.getString("lat");															
														s_lon = coords.getString("lon");
													}
												} catch (JSONException ie) {}
												
												try {
													JSONArray phones = currentJSONObject.getJSONArray("phones");
													if (phones!=null) {
														// Phones are joined with commas and no trailing
														// comma: ["111", "222"] becomes "111,222".
														for (int i_phones=0;i_phones<phones.length();i_phones++) {
															s_phones = s_phones + phones.getString(i_phones);
															if (i_phones+1<phones.length()) s_phones = s_phones + ",";
														}													
													}
												} catch (JSONException ie) {}
												
												try {
													JSONObject rubrics_obj = currentJSONObject.getJSONObject("rubrics");
													JSONArray rubrics = rubrics_obj.getJSONArray("result");
													if (rubrics!=null) {
														// Rubric titles are joined with an HTML entity that
														// getView renders through Html.fromHtml.
														for (int i_rubrics=0;i_rubrics<rubrics.length();i_rubrics++) {
															s_rubrics = s_rubrics + rubrics.getJSONObject(i_rubrics).getString("title");
															if (i_rubrics+1<rubrics.length()) s_rubrics = s_rubrics + "&#8226;"; 
														}													
													}
												} catch (JSONException ie) {}												
											} catch (JSONException e) {												
											}				            
											MyLog.v(getClass().getName(), " - "+"json: s_distance=" + s_distance);
											MyLog.v(getClass().getName(), " - "+"json: s_www=" + s_www);
											MyLog.v(getClass().getName(), " - "+"json: s_title=" + s_title);
											MyLog.v(getClass().getName(), " - "+"json: s_object_id=" + s_object_id);
											MyLog.v(getClass().getName(), " - "+"json: s_address=" + s_address);
											MyLog.v(getClass().getName(), " - "+"json: s_logo=" + s_logo);
											MyLog.v(getClass().getName(), " - "+"json: s_id=" + s_id);
											MyLog.v(getClass().getName(), " - "+"json: s_phones=" + s_phones);
											MyLog.v(getClass().getName(), " - "+"json: s_lat=" + s_lat);
											MyLog.v(getClass().getName(), " - "+"json: s_lon=" + s_lon);
											MyLog.v(getClass().getName(), " - "+"json: s_rubrics=" + s_rubrics);
						            		
					            			MyLog.v(getClass().getName()," - updating Firms table");
					            			// The keys must match the provider's column names; 11
					            			// is the initial capacity for the 11 values put below.
					            			ContentValues values = new ContentValues(11);
						    				values.put("distance", s_distance);
						    				values.put("www", s_www);
						    				values.put("title", s_title);
						    				values.put("phones", s_phones);
						    				values.put("object_id", s_object_id);
						    				values.put("lat", s_lat);
											MyLog.v(getClass().getName()," - updating Firms table, LAT Ok");
						    				values.put("lon", s_lon);
											MyLog.v(getClass().getName()," - updating Firms table, LON Ok");
						    				values.put("address", s_address);
											MyLog.v(getClass().getName()," - updating Firms table, ADDRESS Ok");
						    				values.put("logo", s_logo);
						    				values.put("extra_id", s_id);
						    				values.put("rubrics", s_rubrics);
		    	    			            // The cancel(true) call in onDestroy is seen here
		    	    			            // between rows, so no further rows are kept after
		    	    			            // cancellation. onPostExecute writes them.
		    	    			            if (!firmsTableUpdateTask.isCancelled()) {
		    	    			            	newRows.add(values);
					        	    		}
				    		    	    	// Querying again after each row keeps mCursor2
				    		    	    	// current. An SQLiteException from the query ends the
				    		    	    	// task with false.
				    		    	    	if (mCursor2!=null) mCursor2.close();
					    		    	    if (!firmsTableUpdateTask.isCancelled()) {
	    	    			            		try {
	    	    			            			mCursor2 = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);
	    	    			            		} catch (SQLiteException e) {
		    	    		    	    			return false;
	    	    			            		}
				    			            }					
								    		// Set once a row has been processed, so one successful
								    		// row is enough for onPostExecute to show the list.
								    		bOk = true;
										}
									} 									
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	            	} else {
	            		bOk = false;	
	            	}
	            	return bOk;
	            }
	            
	            @Override
	            protected void onProgressUpdate(Integer... values) {
	            	MyLog.v("getClass().getName()","onProgressUpdate: " + values[0] + " read");
	            }
	            
	            @Override
	            protected void onCancelled() {
	            	firmsTableUpdateTask = null;
	            }
	            
	            @Override
	            protected void onPostExecute(Boolean result) {                
	            	// The rows are written here, on the UI thread, right before the list is told of
	            	// them: the list reads the table on every getCount, and rows written from the
	            	// background thread could change its count between its measure and layout. An
	            	// SQLite failure ends the whole load with false.
	            	try {
	            		for (ContentValues values : newRows)
	            			mContentResolver.insert(FirmsProvider.CONTENT_URI, values);
	            	} catch (SQLiteException e) {
	            		result = false;
	            	}
		    		// Setting the position to 0 on every completion means a recreated view takes
		    		// the restore branch in onCreateView instead of loading again.
		    		if (mCursor2!=null) mCursor2.close();
		    		Statica.mCurCheckPosition = 0;
	            	if (result) {
						// The list learns of the new rows before it is shown: shown, it may lay out
						// at once and must not find more or fewer rows than it was told of.
						HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) listViewContent.getAdapter();
	            		((BaseAdapter)hvlAdapter.getWrappedAdapter()).notifyDataSetChanged();
						listViewContent.setVisibility(View.VISIBLE);       
	            		
	            		// The footer shows the rows now in the table against the server total, for
	            		// example "40 из 57" after the second page.
	            		if (lvFooter!=null) {
	    	            	MyLog.v("getClass().getName()","onPostExecute: restoring footer");
	    	            	
	    	            	if (lvFooter!=null) {	    	     
	    	            		HeaderViewListAdapter hvlAdapter_ = (HeaderViewListAdapter) listViewContent.getAdapter();
	    	            		TextView tv1 = (TextView)lvFooter.findViewById(R.id.textView1_add_content_bkgr);	        		                                    	    	                	    	                    	    	            	    	            	    	    
	    	            		if (s_count!=null && s_count.length()>0) {
	    	            			if (tv1 != null) {	    	            				
	    	                        	tv1.setText(  	((BaseAdapter)hvlAdapter_.getWrappedAdapter()).getCount() + 
	    	                        					" из " +
	    	                        					s_count);	    	            				
	    	                        }	    	            			
	    	            		} else {
	    	            			if (tv1 != null) tv1.setText("" + ((BaseAdapter)hvlAdapter_.getWrappedAdapter()).getCount());
	    	            		}	    	
	    	                	LinearLayout ll1 = (LinearLayout)lvFooter.findViewById(R.id.firmsDialog2_LinearLayout_add_content_bkgr);
	    	                	ll1.setVisibility(View.VISIBLE);    	                	
	    	            	}	    	            	    	     
	    	            }
	    	            
	    	            // The "more" indicator from the scroll listener is hidden again once the
	    	            // page has arrived.
	    	            add_place_button = (FrameLayout) v.findViewById(R.id.add_place_button_base);
	    	            if (add_place_button!=null) {
	    	            	add_place_button.setVisibility(View.INVISIBLE);
	    	            }
						// The spinner and overlay are cleared only while the fragment is attached.
						if (getActivity()!=null) {			                	
		                	locationSearchImage.clearAnimation();
		                	locationSearchImage.setImageDrawable(getResources().getDrawable(R.drawable.spinner_white_48));
							dialog_layout.setVisibility(View.GONE);
							dialog_layout.invalidate();
							
							if (addItemsMode) {
	
								// Example: a list 800 px tall showing positions 0 to 10 gives
								// itemsVisible 10, delta 80 and itemTop 720; these values are only
								// logged.
								Integer heightLV = listViewContent.getBottom()-listViewContent.getTop();
								
								Integer itemsVisible = (listViewContent.getLastVisiblePosition()-listViewContent.getFirstVisiblePosition());
								Integer delta = 0;
								
								if (itemsVisible>0) delta = heightLV/itemsVisible;
								Integer itemTop = heightLV-delta;
								
								
								final Timer timer = new Timer();
				            	final Handler handler = new Handler();    
				                
				            	timer.schedule(new TimerTask() {      
				    	        	@Override
				    	        	public void run() {
				    	        		timer.cancel();
				    	        		handler.post(new Runnable() {
				    	        			public void run() {
				    	        			}
				    	        		});
				    	        	}
				    	        }, 500);
				            	
							    MyLog.v("getClass().getName()","onPostExecute: lastPosition="+lastPosition);												
							    MyLog.v("getClass().getName()","onPostExecute: heightLV="+heightLV);								    
							    MyLog.v("getClass().getName()","onPostExecute: itemTop="+itemTop);
															
								// Cleared so that the next load is a fresh one unless the scroll
								// listener sets it again.
								addItemsMode = false;								
							}	            			                
							
							// The task reference is cleared only here, after a successful result
							// while the fragment is attached.
							firmsTableUpdateTask = null;	
						}	        
	            	}	            
	        } };
	        firmsTableUpdateTask.execute(class_selected);
	            }
	}
	
	@Override
	public void onDestroy() {
		MyLog.v(getClass().getName(), " onDestroy(). mCurCheckPosition = " + Statica.mCurCheckPosition);		
		
    	if (firmsTableUpdateTask!=null) {
    		try {
    			firmsTableUpdateTask.cancel(true);
    		} catch (Exception e2) {
    		}
    	}
		if (mCursor!=null) mCursor.close();
		mCursor = null;
		if (mCursor2!=null) mCursor2.close();
		mCursor2 = null;
		if (v!=null) unbindDrawables(v.findViewById(R.id.firmsList_Layout));
		System.gc();
	    super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
    	if (mCursor!=null) mCursor.close();
		mCursor = null;
    	if (mCursor2!=null) mCursor2.close();
    	mCursor2 = null;
	    super.onPause();
	}	
	
	/**
	 * Walks the view tree depth first, clearing each background's callback and then removing the
	 * children. AdapterView subclasses such as ListView throw UnsupportedOperationException from
	 * removeAllViews, which is why that call is caught.
	 */
	private void unbindDrawables(View view)
    {
        if (view!=null) {
            if (view.getBackground() != null)
            {
            	view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) 
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    if (((ViewGroup) view).getChildAt(i)!=null) unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                try {
                	((ViewGroup) view).removeAllViews();
                } catch (UnsupportedOperationException | NullPointerException e) {
                }
            } 
        }
    } 
    
	/**
	 * Applies selection_index only when it is not -1 and lies below the list's count, a count that
	 * includes the footer.
	 */
	public static void restoreSelection() {
		MyLog.v("***", "---- restoreSelection, selectedItem = " + selection_index);
		if (listViewContent!=null) {
			if (selection_index!=-1 && listViewContent.getCount()>selection_index) {
				mSelectedItem = selection_index;	
				listViewContent.setSelection(selection_index);
				listViewContent.invalidate();
			}	
		}
	}
	
	/**
	 * Holds a label such as "10 км". The requests strip " км" and append ".0", and the radius_5
	 * value means no radius is sent.
	 */
	String sRadiusSelected = "";	
    
	@Override
	public void setMenuVisibility(boolean visible) {
	    super.setMenuVisibility(visible);
	}	
	
  	/**
  	 * Records the index. In dual-pane mode it replaces fragment1 with a new DetailsFragment,
  	 * fading it in, unless that pane already shows the same index; otherwise it starts an activity
  	 * with the index as the "index" extra.
  	 */
  	void showDetails(int index) {
		Statica.mCurCheckPosition = index;

		if (mDualPane) {
			FragmentLayoutSupport.DetailsFragment details = (FragmentLayoutSupport.DetailsFragment) getFragmentManager().findFragmentById(R.id.fragment1);
			if (details == null || details.getShownIndex() != index) {
				details = FragmentLayoutSupport.DetailsFragment.newInstance(index);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.fragment1, details);
			    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			    ft.commit();
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}	
	
    /**
     * Both createSocket overrides take their sockets from sslContext, not from the context the
     * superclass builds from the trust store passed in, so certificates are checked by the
     * platform's default trust managers.
     */
    public static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Runs after super(truststore) and before the constructor body; its
         * NoSuchAlgorithmException is allowed because the constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // validate server certificates against the system trust store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            // No key managers means no client certificate is offered; a null SecureRandom makes
            // the context use its default source.
            sslContext.init(null, tms, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, for example one opened through a proxy;
            // autoClose decides whether closing the TLS socket also closes that socket.
            return sslContext
                    .getSocketFactory()
                    .createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
