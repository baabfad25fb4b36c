package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Shows a fixed list of classes whose titles and icons come from the Statica arrays, styled for a
 * light theme (MyApp.mTheme equal to 1) or a dark one. When the pager is idle, a tapped row is
 * highlighted and its name and surrogate are passed to the host activity through
 * OnStartupFragmentSweepListener, which onAttach captures. The selected position and row view are
 * kept in static fields, so removeSelection can restore the row's normal look without an instance.
 * The last instance that built a view is also kept statically, and showDetails either swaps a
 * details fragment or starts an activity.
 */
public class StartupFragment extends SherlockFragment
{
	/**
	 * Saved under "curChoice" in onSaveInstanceState, restored in onCreateView, and set by
	 * showDetails; it does not affect which list row looks selected.
	 */
	int mCurCheckPosition = 0;
    /**
     * Picks the branch in showDetails: true replaces the details fragment in place, false starts
     * an activity.
     */
    boolean mDualPane;
    
    /**
     * Stored by onAttach, so it must be attached before any row click, which calls it.
     */
    OnStartupFragmentSweepListener mCallbackSweep;
    ClassifierRecordSurrogate surrogate;
	/**
	 * Assigned only at the end of onCreateView when a view was built, so it stays null until then
	 * and keeps the previous instance when the container is null.
	 */
	private static Fragment fragment;
	public static Fragment getFragment()
	{
		return fragment;
	}
    // Container Activity must implement this interface
	public interface OnStartupFragmentSweepListener
	{
		/**
		 * Receives the clicked row's entry from CLASSES_NAMES and the surrogate at the same index
		 * of CLASSES_SURROGATES.
		 */
		public void onSweepStartupTab(String tabtitle,
				ClassifierRecordSurrogate surrogate);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		MyLog.v(getClass().getName(),"---- onAttach 1");
		try
		{
			mCallbackSweep = (OnStartupFragmentSweepListener) activity;
			MyLog.v(getClass().getName(),"---- onAttach 2");
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = null;
        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }
        else
        {
        	v = inflater.inflate(R.layout.fragment_startup_1, container, false);
	        ListView listViewContent = (ListView) v.findViewById(R.id.listView);
	        // Theme 1 gets the light list background; any other value gets the black one.
	        if(MyApp.mTheme==1)
	        	listViewContent.setBackgroundResource(R.drawable.background_list);
	        else
	        	listViewContent.setBackgroundResource(R.drawable.background_black);
	        initializeView(v,inflater);
        }

        // Runs only after a view was inflated, because the null-container case returns earlier.
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
        StartupFragment.fragment=this;
        return v;
    }

	// Fills the list with the classes and handles item selection
		private void initializeView(View v, final LayoutInflater inflater) {
			MyLog.v(getClass().getName(),"---- getView() 1");
			ListView listViewContent = (ListView) v.findViewById(R.id.listView);
			MyLog.v(getClass().getName(),"---- getView() 2");
			// The row count is the length of CLASSES_TITLES, so CLASSES_ICONS, CLASSES_ICONS_DARK,
			// CLASSES_NAMES and CLASSES_SURROGATES need at least that many entries or a row or
			// click throws ArrayIndexOutOfBoundsException.
			listViewContent.setAdapter(new BaseAdapter() {
				public View getView(int position, View convertView, ViewGroup parent) {
					MyLog.v(getClass().getName(),"---- getView() position="+position);

					// A new row is inflated on every call and convertView is ignored, so a
					// recycled row never carries over the selected look.
					LinearLayout body = (LinearLayout) inflater.inflate(R.layout.fragment_startup_1_item_2, null);

					TextView textViewTitle = (TextView) body.findViewById(R.id.itemTitle);
					ImageView imageViewIcon = (ImageView) body.findViewById(R.id.itemIcon);
					textViewTitle.setText(Statica.CLASSES_TITLES[position]);
					// Unselected look: the light theme uses black text with the normal icons, the
					// dark theme uses white text with the dark icons.
					if(MyApp.mTheme==1)
					{
						textViewTitle.setTextColor(Color.parseColor("#FF000000"));
						imageViewIcon.setBackgroundResource(Statica.CLASSES_ICONS[position]);
						body.setBackgroundResource(R.drawable.background_list);
					}
					else
					{
						textViewTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
						imageViewIcon.setBackgroundResource(Statica.CLASSES_ICONS_DARK[position]);
						body.setBackgroundResource(R.drawable.background_black);
					}
					MyLog.v(getClass().getName(),"---- 2 getView() position="+position);
					MyLog.v(getClass().getName(),"---- 2 getView() CLASSES_TITLES[position]="+Statica.CLASSES_TITLES[position]);
					MyLog.v(getClass().getName(),"---- 3 getView() position="+position);
					return body;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return Statica.CLASSES_TITLES[position];
				}

				@Override
				public int getCount() {
					return Statica.CLASSES_TITLES.length;
				}
			});
			// Set up a click listener.
			listViewContent.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MyLog.v(getClass().getName(),"---- listViewContent  onItemClick");
					// Taps are ignored while the pager is not idle, so neither the highlight nor
					// the callback changes mid-swipe.
					if(FragmentLayoutSupport.mPagerIdle)
					{
						TextView textViewTitle = (TextView) view.findViewById(R.id.itemTitle);
						ImageView imageViewIcon = (ImageView) view.findViewById(R.id.itemIcon);
						textViewTitle.setText(Statica.CLASSES_TITLES[position]);
						// In the light theme only the background changes. The dark theme also
						// switches to black text and the normal icons so they stand out on the
						// selected background.
						if(MyApp.mTheme==1)
						{
							view.setBackgroundResource(R.drawable.background_listsel_light);
						}
						else
						{
							textViewTitle.setTextColor(Color.parseColor("#FF000000"));
							imageViewIcon.setBackgroundResource(Statica.CLASSES_ICONS[position]);
							view.setBackgroundResource(R.drawable.background_listsel_dark);
						}

						MyLog.v(getClass().getName(),"---- 2 getView() position="+position);
						MyLog.v(getClass().getName(),"---- 2 getView() CLASSES_TITLES[position]="+Statica.CLASSES_TITLES[position]);

						MyLog.v(getClass().getName(),"---- 3 getView() position="+position);
						// Restore the look of the previously selected item
						if(mSelectedItem!=position && mSelectedView!=null && mSelectedItem!=-1)
						{
							TextView textViewTitle_unsel = (TextView) mSelectedView.findViewById(R.id.itemTitle);
							ImageView imageViewIcon_unsel = (ImageView) mSelectedView.findViewById(R.id.itemIcon);
							if(MyApp.mTheme==1)
							{
								mSelectedView.setBackgroundResource(R.drawable.background_list);
							}
							else
							{
								textViewTitle_unsel.setTextColor(Color.parseColor("#FFFFFFFF"));
								imageViewIcon_unsel.setBackgroundResource(Statica.CLASSES_ICONS_DARK[mSelectedItem]);
								mSelectedView.setBackgroundResource(R.drawable.background_black);

							}
						}
						mSelectedItem = position;
						mSelectedView = view;
						// Called after the selection fields are updated, so removeSelection called
						// from the callback clears the new row.
						mCallbackSweep.onSweepStartupTab(Statica.CLASSES_NAMES[position],Statica.CLASSES_SURROGATES[position]);
					}
				}
			});


		}

	/**
	 * Static and shared by all instances; -1 means no row is selected, and mSelectedView holds the
	 * row view that was tapped.
	 */
	private static int mSelectedItem = -1;
	private static View mSelectedView = null;
	/**
	 * Resets the tapped row to its unselected theme look and clears both fields. With nothing
	 * selected it only sets the fields back to -1 and null.
	 */
	public static void removeSelection()
	{
		MyLog.v("***", "---- removeSelection() mSelectedItem = " + mSelectedItem);
		if (mSelectedItem!=-1 && mSelectedView!=null)
		{
			MyLog.v("***", "---- removeSelection() 2");
			TextView textViewTitle_unsel = (TextView) mSelectedView.findViewById(R.id.itemTitle);
			ImageView imageViewIcon_unsel = (ImageView) mSelectedView.findViewById(R.id.itemIcon);
				if(MyApp.mTheme==1)
				{
					mSelectedView.setBackgroundResource(R.drawable.background_list);
				}
				else
				{
					textViewTitle_unsel.setTextColor(Color.parseColor("#FFFFFFFF"));
					imageViewIcon_unsel.setBackgroundResource(Statica.CLASSES_ICONS_DARK[mSelectedItem]);
					mSelectedView.setBackgroundResource(R.drawable.background_black);

				}
		}
		mSelectedItem = -1;
		mSelectedView = null;
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    void showDetails(int index) {
        mCurCheckPosition = index;

        // A new details fragment is committed only when the frame is empty or shows another index,
        // so showDetails(3) does nothing while index 3 is already shown.
        if (mDualPane) {
            // Check what fragment is currently shown, replace if needed.
        	FragmentLayoutSupport.DetailsFragment details = (FragmentLayoutSupport.DetailsFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment1);
            if (details == null || details.getShownIndex() != index) {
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
            // Otherwise start an activity with the selected index.
        	Intent intent = new Intent();
        	// The chosen position goes to the started activity under the key "index".
        	intent.putExtra("index", index);
        	startActivity(intent);
        }
    }

}
