/*
 * Shows a themed list built from Statica.FIRM_PROPOSALS under the title in Statica.firm_title, and
 * passes the tapped entry's text to the host activity. onAttach binds the host as the listener,
 * and onCreateView inflates the layout, applies the theme and builds the list through
 * initializeView. onCreateView then publishes the instance through the static fragment field. A
 * tap highlights the row, returns the previous row to its normal look, and reports the entry 300
 * ms later on the UI thread. mCurCheckPosition is kept across state saves under "curChoice", and
 * showDetails either swaps a details fragment or starts an activity.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class FirmProposalsFragment extends SherlockFragment 
{
	/**
	 * Set in onAttach from the host activity and read only by the delayed click callback, so
	 * clicks report nothing until the fragment is attached.
	 */
	OnFirmProposalsFragmentActionListener mCallbackFirmProposalsFragmentAction;
	/**
	 * Set at the end of onCreateView, so getFragment returns null until a view has been created
	 * and afterwards returns the most recent instance.
	 */
	private static Fragment fragment;
	private TextView textView_1;
    // Does the user have two fragments side-by-side?
    boolean mDualPane;
    /**
     * Written by showDetails and by state restoration, and saved in onSaveInstanceState under the
     * same "curChoice" key that onCreateView reads.
     */
    int mCurCheckPosition = 0;
    
    /**
     * The last tapped position and its row view, kept so that the next tap on a different row can
     * undo the highlight on this one.
     */
    private int mSelectedItem = 0;
    private View mSelectedView = null;
    
    // =============================================================================================
	public static Fragment getFragment() 
	{
		return fragment;
	}
    // =============================================================================================

	/** Container Activity must implement this interface */
    public interface OnFirmProposalsFragmentActionListener 
    {
        public void onFirmProposalsFragmentAction(String vehicleType);
    }
    
    @Override
	public void onAttach(Activity activity) 
    {
    	super.onAttach(activity);
        MyLog.v(this.getClass().getName(),"---- onAttach 1");
    	try 
    	{
    		// A host that does not implement the interface fails here, at attach time, with a
    		// message naming the interface, instead of failing later on the first click.
    		mCallbackFirmProposalsFragmentAction = (OnFirmProposalsFragmentActionListener) activity;
    		MyLog.v(this.getClass().getName(),"---- onAttach 2");
    	} 
    	catch (ClassCastException e) 
    	{
    		throw new ClassCastException(activity.toString() + " must implement OnFirmProposalsFragmentActionListener");
    	}
    }
    
	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	   	// Inflate the layout for this fragment
		View v;
	    if (container == null) 
	    {
	        // We have different layouts, and in one of them this
	        // fragment's containing frame doesn't exist.  The fragment
	        // may still be created from its saved state, but there is
	        // no reason to try to create its view hierarchy because it
	        // won't be displayed.
	        return null;
	    }
	    v = inflater.inflate(R.layout.fragment_firm_proposals, container, false);
		
		// Theme
		ListView listViewContent = (ListView) v.findViewById(R.id.listView);
		// A theme value of 1 selects the light backgrounds; any other value selects the dark ones.
		if (MyApp.mTheme == 1) 
        { listViewContent.setBackgroundResource(R.drawable.background_list); }
		else { listViewContent.setBackgroundResource(R.drawable.background_black); }
		
	   	initializeView(v, inflater);
	   	String title = Statica.firm_title;
	   	MyLog.v(this.getClass().getName(),"---- title = "+title);
	   	
	   	textView_1 = (TextView) v.findViewById(R.id.textView1);
	   	textView_1.setTextColor(Color.BLACK);
	   	textView_1.setText(title);
	   	
	   	
	   	// Restores the position saved by onSaveInstanceState, falling back to 0 when the key is
	   	// absent.
	   	if (savedInstanceState != null) 
	   	{ mCurCheckPosition = savedInstanceState.getInt("curChoice", 0); }
	   	
	   	fragment = this;
	   	
    	return v;
	   }
	   
    // =============================================================================================
    private void initializeView(View v, final LayoutInflater inflater)
    {
    	MyLog.v(this.getClass().getName(),"---- getView() 1");
    	ListView listViewContent = (ListView) v.findViewById(R.id.listView);
    	MyLog.v(this.getClass().getName(),"---- getView() 2");
    	listViewContent.setAdapter(new BaseAdapter() 
    	{
    		public View getView(int position, View convertView, ViewGroup parent) 
    		{
    			
    			MyLog.v(this.getClass().getName(),"---- getView() position="+position);
    			// A new row is inflated on every call and convertView is never reused, so each row
    			// gets the current theme colours freshly applied.
    			LinearLayout body = (LinearLayout)inflater.inflate(R.layout.fragment_firms_item, null);
    			TextView textViewTitle = (TextView) body.findViewById(R.id.itemTitle);
    			ImageView view = (ImageView) body.findViewById(R.id.itemIcon);
    			
    			// Theme
    			if (MyApp.mTheme == 1) 
    			{
    				textViewTitle.setTextColor(Color.parseColor("#FF000000"));
    				body.setBackgroundResource(R.drawable.background_list);
    			}
    			else 
    			{
    				textViewTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
    				body.setBackgroundResource(R.drawable.background_black);
    			}
    				
    			// Positions range from 0 to getCount()-1, which is FIRM_PROPOSALS.length-1, so the
    			// index always stays inside the array.
    			textViewTitle.setText(Statica.FIRM_PROPOSALS[position]);
                int mTheme = MyApp.mTheme;
                return body;
    		}
    		
			public long getItemId(int position) { return position; }
    	    public Object getItem(int position) { return Statica.FIRM_PROPOSALS[position]; }
    	    public int getCount() { return Statica.FIRM_PROPOSALS.length; }
    	});
    	
    	listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
    		{
    			MyLog.v(this.getClass().getName(),"---- listViewContent  onItemClick");
    			TextView textViewTitle = (TextView) view.findViewById(R.id.itemTitle);
    			ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
    			textViewTitle.setText(Statica.FIRM_PROPOSALS[position]);
    			
    			// Theme
    			if (MyApp.mTheme == 1) 
    			{ view.setBackgroundResource(R.drawable.background_listsel_light); }
    			else 
    			{
    				// In the dark theme the tapped row's text turns black to stay readable on the
    				// dark selection background; the light theme keeps its black text.
    				textViewTitle.setTextColor(Color.parseColor("#FF000000"));
    				view.setBackgroundResource(R.drawable.background_listsel_dark);
    			}
    				
                MyLog.v(this.getClass().getName(),"---- 2 getView() position="+position);
                MyLog.v(this.getClass().getName(),"---- 2 getView() FIRM_PROPOSALS[position]="+Statica.FIRM_PROPOSALS[position]);
                MyLog.v(this.getClass().getName(),"---- 3 getView() position="+position);
                // Runs only when a row was tapped before and it is a different row. For example,
                // tapping row 2 and then row 5 resets row 2's look, while tapping row 2 twice
                // leaves it highlighted.
                if ((mSelectedItem != position) && (mSelectedView != null)) 
	        	{
	        		TextView textViewTitle2 = (TextView) mSelectedView.findViewById(R.id.itemTitle);
	        		ImageView icon2 = (ImageView) mSelectedView.findViewById(R.id.itemIcon);
	    			
	    			// Theme
	    			if (MyApp.mTheme == 1) 
	    			{ mSelectedView.setBackgroundResource(R.drawable.background_list); }
	    			else 
	    			{
	    				textViewTitle2.setTextColor(Color.parseColor("#FFFFFFFF"));
	    				mSelectedView.setBackgroundResource(R.drawable.background_black);
	    			}
	        	}
                // Remembered after the restore step above, so the comparison there always uses the
                // previous tap.
                mSelectedItem = position;
	        	mSelectedView = view;
	        	
	        	final int pos = position;
	        	// The Handler is created here on the UI thread, so the Runnable posted from the
	        	// Timer's own thread runs on the UI thread. Cancelling the timer inside that
	        	// Runnable stops the Timer thread after its single firing.
	        	final Timer timer = new Timer();
				final Handler handler = new Handler();
				// notify the activity after a short delay, on the UI thread
				timer.schedule(new TimerTask() 
				{
		    		@Override
					public void run() 
		    		{
		    			handler.post(new Runnable() 
		    			{
		    				@Override
		    				public void run() 
		    				{
		    					timer.cancel();
		    					// Any exception thrown by the host's handler is swallowed, so a
		    					// failing listener leaves the highlight in place and does not
		    					// crash the list.
		    					try
		    					{
		    						mCallbackFirmProposalsFragmentAction.onFirmProposalsFragmentAction(Statica.FIRM_PROPOSALS[pos]);
		    					}
		    					catch(Exception e){}
		    				}
		    			});
		    		}
				}, 300);
    		}
    	});
    }
    
	// =============================================================================================
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }
    
    // =============================================================================================
    void showDetails(int index) 
    {
        mCurCheckPosition = index;
        if (mDualPane) 
        {
            // Check what fragment is currently shown, replace if needed.
            FragmentLayoutSupport.DetailsFragment details = (FragmentLayoutSupport.DetailsFragment) getFragmentManager().findFragmentById(R.id.fragment1);
            if (details == null || details.getShownIndex() != index) 
            {
                // Make new fragment to show this selection.
                details = FragmentLayoutSupport.DetailsFragment.newInstance(index);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fragment1, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }

        } else {
            // Otherwise we need to launch a new activity.
            Intent intent = new Intent();
            intent.putExtra("index", index);
                startActivity(intent);
        }
    }
    
    // =============================================================================================
}
