/*
 * Lets the user pick one region from a list and returns it to the caller, or cancels.
 * onReadyForInitialization sets up the screen and starts a background task. The task loads the
 * Regions model, works out which row matches the "region" extra the caller passed in, and then
 * removes that extra. On success initializeList builds the adapter. A tap puts the chosen record's
 * surrogate back under "region" and finishes with RESULT_OK. The fields regions, currentIndex and
 * intentParams are filled on the background thread and read by the adapter only after the task has
 * completed.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.model.ClassifierModel;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

/**
 * Activity that is used to select region for searching
 */
public class RegionSelectionActivity extends ActivityBase {

	/**
	 * Screen name set as the "&cd" tracker field in onCreate, so the app view sent from onStart is
	 * reported under it.
	 */
	private static final String SCREEN_LABEL = "Region Selection Screen";

	/**
	 * The launching intent, reused as the result intent, so any extras other than "region" that
	 * the caller passed in go back to it unchanged.
	 */
	private Intent intentParams; // intent

	private ListView listViewContent;

	/**
	 * -1 means no row matched, 0 is the "all regions" row. It marks the radio button in getView
	 * and sets the initial scroll position.
	 */
	private int currentIndex = -1; // index of current selected region in the list

	private Regions regions; // list of regions to select

	/**
	 * Non-null only while a load is running. It is cleared in onPostExecute, onCancelled and
	 * onDestroy, and onCancelled compares it to itself to ignore stale callbacks.
	 */
	private AsyncTask<Object, Object, Object> initializationTask;

	/**
	 * Assigned by the task's field initializer so that onDestroy can dismiss the same dialog the
	 * task showed.
	 */
	private WaitDialog waitDialog;

    @Override
    public void onStart() {
        super.onStart();
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);
        MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the background work. Nulling the field first makes the
        // later onCancelled see a mismatch and return, so a destroyed activity skips setResult and
        // finish.
        if (initializationTask != null) {
            initializationTask.cancel(false);
            initializationTask = null;
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_region_selection);

		intentParams = getIntent();

		// initialize button "Cancel"
		Button cancelButton = (Button) findViewById(R.id.activity_region_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionSelectionActivity.this.finish();
			}
		});

		// The list stays empty until the background load finishes; only the Cancel button works
		// meanwhile.
		initializeListAsynchronously();
	}

	/**
	 * Initializes the list contents asynchronously
	 */
	private void initializeListAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {

			// Stored both in the task and in the activity field, because onDestroy has no other
			// reference to the task's dialog.
			private WaitDialog dialog = waitDialog = new WaitDialog(RegionSelectionActivity.this);
			private boolean initializationError = false;

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the main thread. Any exception sets the flag and cancels the task, so
				// AsyncTask calls onCancelled instead of onPostExecute.
				try {
					regions = new Regions();
					regions.readData();
					// Must follow readData, because it walks the loaded regions to find the
					// caller's current selection.
					setCurrentIndex();
					// clear the previously selected region from the intent
					intentParams.removeExtra("region");
				} catch (Exception e) {
					initializationError = true;
					cancel(false);
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				// Skips callbacks from a task that is no longer the current one, for example after
				// onDestroy has cleared the field.
				if (initializationTask != this) {
					return;
				}
				dialog.dismiss();
				initializationTask = null;

				// A cancellation without a load error finishes at once. A failed load hands the
				// same finish step to handleConnectionOrCacheProblem as a Runnable.
				if (!initializationError) {
					setResult(RESULT_CANCELED);
					RegionSelectionActivity.this.finish();
				} else {
					handleConnectionOrCacheProblem(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							RegionSelectionActivity.this.finish();
						}
					});
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (!initializationError) {
					initializeList();
				}
				dialog.dismiss();
				initializationTask = null;
			}
		};
		initializationTask.execute();
	}


	/**
	 * Initialize list of regions
	 */
	protected void initializeList() {
		listViewContent = (ListView) findViewById(R.id.activity_region_selectionListViewContent);
		listViewContent.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Position 0 is the synthetic "all regions" item; every other position maps to a
				// loaded record.
				ClassifierRecordItem recordItem = regions.get(position);

				// inflate custom view
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout body = (LinearLayout)inflater.inflate(R.layout.activity_region_selection_item, null);

				TextView textViewIndent = (TextView) body.findViewById(R.id.activity_region_selection_itemTextViewIndent);
				// The indent is hidden by default and shown only for records whose XML parent
				// element is "subregion".
				textViewIndent.setVisibility(View.GONE);

				String text;
				if (recordItem.getType() == SelectableValue.Type.ANY) {
					text = getString(R.string.activity_region_selectionAllRegions);
				} else {
					Node node = recordItem.getValue().getData();
					text = getElementValueRetriever().getElementValue(node, "title");
					if (text == null) {
						text = "No data available";
					}
					textViewIndent.setVisibility(isSubregion(node) ? View.VISIBLE : View.GONE);
				}

				TextView textViewItem = (TextView) body.findViewById(R.id.activity_region_selection_itemTextViewContent);
				textViewItem.setText(text);

				ImageView imageView = (ImageView) body.findViewById(R.id.activity_region_selection_itemImageViewRadioButton);
				// Only the row at currentIndex gets the filled radio image; with -1 every row
				// shows the empty one.
				imageView.setImageResource(position == currentIndex ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);

				return body;
			}

			@Override
			public long getItemId(int position) {
				// Returns -1 for the "all regions" item and the parsed "id" element for others. A
				// non-numeric or missing id makes Long.parseLong throw NumberFormatException,
				// which leaves this fallback; for example "42" gives 42 and "abc" gives
				// -999999999.
				long l = -999999999;
				try {
		           ClassifierRecordItem recordItem = (ClassifierRecordItem)getItem(position);
		           l = recordItem.getType() == SelectableValue.Type.ANY ? -1 : Long.parseLong(getElementValueRetriever().getElementValue(recordItem.getValue().getData(), "id"));
				} catch(NumberFormatException ex) {
				}
				return l;
			}

			@Override
			public Object getItem(int position) {
				return regions.get(position);
			}

			@Override
			public int getCount() {
				// Reports 0 rows and triggers the connection/cache handler if the model cannot be
				// read.
				int count = 0;
				try {
					count = regions.size();
				} catch(Exception ex) {
					handleConnectionOrCacheProblem();
				}
				return count;
			}

		});

		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassifierRecordItem recordItem = regions.get(position);
				// Hands back the parcelable surrogate of the tapped record under "region",
				// replacing the extra removed during loading.
				ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate)recordItem.getSurrogate();
				// put the intent
				intentParams.putExtra("region", (Parcelable) surrogate);
				setResult(RESULT_OK, intentParams);

				RegionSelectionActivity.this.finish();
			}
		});

		// Scrolls to the preselected row, or to the top when nothing matched.
		listViewContent.setSelection(currentIndex < 0 ? 0 : currentIndex);
	}

	protected boolean isSubregion(Node node) {
		// Returns true only when the node's parent has local name "subregion". Any failure, such
		// as a null node or parent, counts as not a subregion.
		try {
			Node parent = node.getParentNode();
			String name = parent.getLocalName();
			if("subregion".equals(name)) {
				return true;
			}
		} catch(Exception ex) {
		}
		return false;
	}

	/**
	 * Set current index in the list
	 */
	private void setCurrentIndex() {
		// A missing "region" extra causes a NullPointerException that is caught here, leaving
		// currentIndex at -1. Records are matched by title text, not by id: if the extra's title
		// is "B" and rows 1 to 3 have the titles "A", "B", "B", then currentIndex becomes 2.
		try {
			ClassifierRecordSurrogate regionSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("region");

	        if (regionSurrogate.getType() == SelectableValue.Type.ANY) {
	            currentIndex = 0;
	        } else {
	       		String modelTitle = regionSurrogate.getValue().getTitle();
	       		ElementValueRetriever elementValueRetriever = getElementValueRetriever();
	        	// The loop starts at 1 because index 0 is the ANY item. The first record whose
	        	// title matches wins.
	        	for (int i = 1; i < regions.size(); i++) {
					ClassifierRecordItem classifierRecordItem = regions.get(i);
					if (classifierRecordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
						Node node = classifierRecordItem.getValue().getData();
						String title = elementValueRetriever.getElementValue(node, "title");
						if(title != null && title.equals(modelTitle)) {
							currentIndex = i;
							break;
						}
					}
				}
			}
		} catch(Exception ex) {
		}
	}

	//--------------------------------------------------
	// The model for the list
	//--------------------------------------------------

	private class Regions extends ClassifierModel {

		/**
		 * A single shared item is returned for position 0 on every call to get.
		 */
		private ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);

		public Regions() {
			super(RegionSelectionActivity.this);
		}

		@Override
		protected String getClassifierUrlPath() {
			// Classifier path this model supplies to ClassifierModel for loading its records.
			return "locations/ukraine/cities";
		}

		@Override
		public int size() {
			// Adds one for the "all regions" row. If the records cannot be read, the size is 0, so
			// even that row disappears.
			int i = 0;
			try {
				i = super.size() + 1;
			} catch(DataException ex) {
			}

			return i;
		}

		@Override
		public ClassifierRecordItem get(int position) {
			ClassifierRecordItem item = null;

			try {
				// Positions shift by one against the record list: position 3 reads record index 2.
				// A DataException reports the problem and returns an empty item instead of null.
				if(position == 0) {
					item = any;
				} else {
					ClassifierRecord record = getRecordList().get(position - 1);
					item = new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE, record);
				}
			} catch (DataException ex) {
				RegionSelectionActivity.this.handleConnectionOrCacheProblem();
				item = new ClassifierRecordItem();
			}
			return item;
		}

		/**
		 * No post-processing is needed; the records are used as loaded.
		 */
		@Override
		protected void postProcessLoadedData() {
		}
	}
}
