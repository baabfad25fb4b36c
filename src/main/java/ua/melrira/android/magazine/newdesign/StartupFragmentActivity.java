package ua.melrira.android.magazine.newdesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import ua.melrira.android.magazine.R;

/**
 * Activity holding a simple title list fragment.
 */
public class StartupFragmentActivity extends SherlockFragmentActivity {

	public class StartupFragment extends SherlockFragment {

		int mCurCheckPosition = 0;
		boolean mDualPane;
		
		/**
		 * Eight fixed titles; getCount returns their number.
		 */
		public final String[] TITLES = {
				"Henry IV (1)",
				"Henry V",
				"Henry VIII",
				"Richard II",
				"Richard III",
				"Merchant of Venice",
				"Othello",
				"King Lear"};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = null;
			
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

			v = inflater.inflate(R.layout.fragment_startup_1, container,
					false);
		
			initializeView(v, inflater);
			
			// Check if we were restored from a previous configuration, and use that stage if so
			if (savedInstanceState != null) {
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			}
			return v;
		}

        private void initializeView(View v, final LayoutInflater inflater)
        {
        	ListView listViewContent = (ListView)v.findViewById(R.id.listView);
            listViewContent.setAdapter(new BaseAdapter(){

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                
                	final LinearLayout body = (LinearLayout)inflater.inflate
                    		(R.layout.fragment_startup_1_item, null);
                	
                	final TextView textViewTitle = (TextView)body.findViewById(R.id.main_text);
                	textViewTitle.setText(TITLES[position]);
                		
                	// With its own click listener the row takes the tap, so the list's item
                	// listener does not receive it.
                	body.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
						}
                	});
                    
                    return body;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return TITLES[position];
                }

                @Override
                public int getCount() {
                    return TITLES.length;
                }
            } );
        	
            listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
            });
        }


		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Same key that onCreateView reads back.
			outState.putInt("curChoice", mCurCheckPosition);
		}

		/** Helper function to show the details of a selected item, either by
		 * displaying a fragment in-place in the current UI, or starting a
		 * whole new activity in which it is displayed. */
		void showDetails(int index) {
			mCurCheckPosition = index;

			if (mDualPane) {
				// Check what fragment is currently shown, replace if needed.
				FragmentLayoutSupport.DetailsFragment details = (FragmentLayoutSupport.DetailsFragment)
						getFragmentManager().findFragmentById(R.id.fragment1);
				// Replaces the detail fragment only when none is shown or it shows another index,
				// so repeat taps cost no transaction.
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
				// Otherwise we need to launch a new activity to display
				// the dialog fragment with selected text.
				Intent intent = new Intent();
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
	}  // inner class
}
