/*
 * Lets the user pick one record from a classifier list fetched under the "rubric" extra's translit
 * plus "/categories", or an "any" entry listed first. After the layout and cancel button are set
 * up, a background task loads the records, locates the row matching the incoming "kyzov" extra and
 * then binds the adapter on the UI thread. Kyzovs puts "any" at position 0, so list position i
 * maps to loaded record i-1. Tapping a row stores that record's surrogate under "kyzov" in the
 * launching intent and returns it with RESULT_OK.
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
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

public class KyzovSelectionActivity extends ActivityBase {
	private static final String SCREEN_LABEL = "Kyzov Selection Screen";
	
	/**
	 * Launching intent, sent back as the result so its other extras survive; only "kyzov" is
	 * rewritten.
	 */
	private Intent intentParams;
    /**
     * Row of the incoming selection: 0 means "any", -1 means no match was found.
     */
    private int currentIndex = -1;

	private ListView listViewContent;
	private Kyzovs kyzovs;

	/**
	 * Non-null only while loading is in progress.
	 */
	private AsyncTask<Object, Object, Object> initializationTask;

	@Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the analytics screen name that the app view sent in onStart reports.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_kyzov_selection);

		intentParams = getIntent();
        
		Button cancelButton = (Button) findViewById(R.id.activity_kyzov_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without setResult, so the caller sees the default RESULT_CANCELED.
                finish();
            }
		});
		
		initializeListAsynchronously();
	}
	
	private void initializeListAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
			private WaitDialog dialog = new WaitDialog(KyzovSelectionActivity.this);
			private boolean initializationError = false; 

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Worker-thread loading; setCurrentIndex depends on readData having filled the
				// model, and "kyzov" is dropped from the intent only after being read.
				try {
					kyzovs = new Kyzovs();
					kyzovs.readData();
					setCurrentIndex();

					intentParams.removeExtra("kyzov");
				} catch (Exception e) {
					initializationError = true;
					// Flags the failure and cancels so that onCancelled, not onPostExecute,
					// follows.
					cancel(false);
				}

				return null;
			}

			@Override
			protected void onCancelled() {
				dialog.dismiss();

				initializationTask = null;
				
				// A cancel without a load error just closes the screen; after an error the
				// base-class handler is given the closing steps to run.
				if (! initializationError) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					handleConnectionOrCacheProblem(new Runnable() {
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Binds the list only when loading succeeded, but always dismisses the dialog.
				if (! initializationError)
					initializeList();
				dialog.dismiss();
				initializationTask = null;
			}
		};

		initializationTask.execute();
	}
	
	protected void initializeList() {
		listViewContent = (ListView) findViewById(R.id.activity_kyzov_selectionListViewContent);
		listViewContent.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ClassifierRecordItem recordItem = kyzovs.get(position);
				String text;
		        LinearLayout resultView;

		        LayoutInflater inflater;
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				resultView = (LinearLayout) inflater.inflate(R.layout.activity_kyzov_selection_item, null);
				TextView textViewIndent = (TextView) resultView.findViewById(R.id.activity_kyzov_selection_itemTextViewIndent);
				textViewIndent.setVisibility(View.GONE);
				if (recordItem.getType() == SelectableValue.Type.ANY)
    		    	text = getString(R.string.activity_kyzov_selectionAllKyzovs);
				else {
		    		Node node = recordItem.getValue().getData();
			    	text = getElementValueRetriever().getElementValue(node, "title");
					if (text == null)
						text = "No data available";

					// Sub-categories are indented
					textViewIndent.setVisibility(isSubkyzov(node) ? View.VISIBLE : View.GONE);
				}
		        TextView textViewItem = (TextView) resultView.findViewById(R.id.activity_kyzov_selection_itemTextViewContent);
				textViewItem.setText(text);
        
		        ImageView imageView = (ImageView) resultView.findViewById(R.id.activity_kyzov_selection_itemImageViewRadioButton);
		        imageView.setImageResource(position == currentIndex ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);

		        return resultView;
			}

			@Override
			public long getItemId(int position) {
		        // Returned when the "id" text is missing or not a number; "any" yields -1 and an
		        // "id" of "7" yields 7.
		        long result = -999999999;
		        try {
		        	ClassifierRecordItem recordItem = (ClassifierRecordItem) getItem(position);
    		    	result = recordItem.getType() == SelectableValue.Type.ANY ? -1
    		        	: Long.parseLong(getElementValueRetriever().getElementValue(recordItem.getValue().getData(), "id"));
				} catch (NumberFormatException e) {
				}
		        return result;
			}

			@Override
			public Object getItem(int position) {
				return kyzovs.get(position);
			}

			@Override
			public int getCount() {
				// Reports through the base-class handler and shows no rows if the size cannot be
				// read.
				int size = 0;
				try {
					size = kyzovs.size();
				} catch (Exception e) {
	    			handleConnectionOrCacheProblem();
				}
		        return size;
			}
    	});
    	
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		    	// Works for position 0 too, returning the "any" item's surrogate.
		    	ClassifierRecordItem recordItem = kyzovs.get(position);

		    	ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) recordItem.getSurrogate();
		    	intentParams.putExtra("kyzov", (Parcelable) surrogate);
				setResult(RESULT_OK, intentParams);
				finish();
			}
		});

		// Scrolls to the prior selection, or the top if none was found.
		listViewContent.setSelection(currentIndex < 0 ? 0 : currentIndex);
	}	

	/**
	 * True only when the parent element's local name is "subkyzov"; exceptions yield false.
	 */
	protected boolean isSubkyzov(Node node) {
		boolean result = false;
		try {
			if ("subkyzov".equals(node.getParentNode().getLocalName()))
				result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Maps list positions to loaded records, with one "any" row in front.
	 */
	private class Kyzovs extends ClassifierModel {
		/**
		 * Shared "any" item handed out for position 0.
		 */
		private ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
    	
	    public Kyzovs() {
			super(KyzovSelectionActivity.this);
		}

		@Override
		protected String getClassifierUrlPath() {
			return getRubricLabel() + "/categories"; 
		}

		@Override
		public int size() {
			// Record count plus one, e.g. 4 records give 5; a DataException gives 0 rows in total.
			int size = 0;
			try {
				size = super.size();
				++size;
			} catch (DataException e) {
			}
			return size;
		}

		@Override
		public ClassifierRecordItem get(int position) {
			ClassifierRecordItem result;
			try {
				// Position n above 0 wraps record n-1 as a concrete value; on DataException the
				// problem is reported and an empty item returned.
				result = position == 0 ? any 
						: new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE, getRecordList().get(position - 1));
			} catch (DataException e) {
    			handleConnectionOrCacheProblem();
    			result = new ClassifierRecordItem();
			}
			return result;
		}

		@Override
		protected void postProcessLoadedData() {
		}

	    /**
	     * Null when there is no "rubric" extra or its translit cannot be read.
	     */
	    public String getRubricLabel() {
	    	String result = null;
   			ClassifierRecordSurrogate rubricSurrogate = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("rubric");
   			if (rubricSurrogate != null) {
   				try {
   					result = rubricSurrogate.getValue().getTranslit();
   				} catch (Exception e) {
	    			handleConnectionOrCacheProblem();
   				}
   			}
   			return result;
	    }
	}

    /**
     * Maps the incoming "kyzov" extra to a row: "any" becomes 0, otherwise the first record with
     * an equal "title" element is used. Any exception, including a missing extra, is swallowed and
     * leaves -1.
     */
    private void setCurrentIndex() {
		try {
			ClassifierRecordSurrogate kyzovSurrogate = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("kyzov");
			if (kyzovSurrogate.getType() == SelectableValue.Type.ANY)
				currentIndex = 0;
			else {
				String modelTitle = kyzovSurrogate.getValue().getTitle();
				ElementValueRetriever elementValueRetriever = getElementValueRetriever();
	
				// Begins at 1 because row 0 is the "any" entry.
				for (int i = 1; i < kyzovs.size(); ++i) {
					ClassifierRecordItem classifierRecordItem = kyzovs.get(i);
					if (classifierRecordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
						Node node = classifierRecordItem.getValue().getData();
						String title = elementValueRetriever.getElementValue(node, "title");
						if (title != null && title.equals(modelTitle)) {
							currentIndex = i;
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}
    }
}
