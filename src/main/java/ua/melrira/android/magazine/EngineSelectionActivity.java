/*
 * Shows a single-choice list of engines for the rubric passed in the intent, with an "all engines"
 * row on top, and returns the chosen engine to the caller. onReadyForInitialization sets the
 * layout and starts a background task that loads the engine classifier and finds the row matching
 * the incoming "engine" extra. When that task ends, the list is built on the UI thread. Tapping a
 * row puts that row's surrogate under "engine" in the launching intent and finishes with
 * RESULT_OK, while the cancel button or a load failure finishes without a choice. The inner
 * Engines model shifts every loaded record down by one, so position 0 is always the "any" item.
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

public class EngineSelectionActivity extends ActivityBase {

	private ListView listViewContent;
	private Engines engines;
	private Intent intentParams;
	/**
	 * Row to mark as chosen; -1 means no row matched, and the list then scrolls to the top.
	 */
	private int currentIndex = -1;
	/**
	 * Holds the running load task; both onCancelled and onPostExecute reset it to null.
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
        MyApp.getGaTracker().set("&cd", "Engine Selection Screen");
	}

	/**
	 * Keeps the launching intent so it can be handed back as the result, wires cancel to finish
	 * with the default cancelled result, then starts loading.
	 */
	protected void onReadyForInitialization() {
		
		setContentView(R.layout.activity_engine_selection);		
		intentParams = getIntent();
		
		Button cancelButton = (Button)findViewById(R.id.activity_engine_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EngineSelectionActivity.this.finish();
			}
		});
		
		initializeListAsynchronously();
	}

	private void initializeListAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {

			private WaitDialog dialog = new WaitDialog(EngineSelectionActivity.this);
				private boolean initializationError = false;

			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				
				// Any exception here sets the error flag and cancels the task, so onCancelled runs
				// instead of onPostExecute and the list is never built.
				try {
					engines = new Engines();
					engines.readData();
					setCurrentIndex();
					// Must run after setCurrentIndex, which reads this same extra through
					// getIntent(); the intent is returned on success only after a new "engine"
					// extra is put.
					intentParams.removeExtra("engine");
				} catch (Exception e) {
					initializationError = true;
					cancel(false);
				}
				
				return null;
			}
			
			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				
				// A cancel without a load error finishes at once; a load error first goes through
				// handleConnectionOrCacheProblem, which is given a callback that finishes with
				// RESULT_CANCELED.
				if (!initializationError) {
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
				if (!initializationError)
					initializeList();
				
				dialog.dismiss();
				initializationTask = null;
			}
		};
		
		initializationTask.execute();
	}
	
	/**
	 * Rows are read straight from engines on every call, so the count is the number of loaded
	 * records plus one for the "any" row.
	 */
	protected void initializeList() {
		
		listViewContent = (ListView)findViewById(R.id.activity_engine_selectionListViewContent);
		listViewContent.setAdapter(new BaseAdapter() {
			
			public View getView(int position, View convertView, ViewGroup parent) {
				ClassifierRecordItem recordItem = engines.get(position);
				LayoutInflater inflater = (LayoutInflater) EngineSelectionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout body = (LinearLayout) inflater.inflate(R.layout.activity_engine_selection_item, null);
				
				// The indent is hidden by default; only concrete rows whose XML node sits directly
				// under a "subengine" element show it.
				TextView textViewIndent = (TextView)body.findViewById(R.id.activity_engine_selection_itemTextViewIndent);
				textViewIndent.setVisibility(ViewGroup.GONE);
				String text;
				if (recordItem.getType() == SelectableValue.Type.ANY) {
					text = getString(R.string.activity_engine_selectionAllEngines);
				} else {
					Node node = recordItem.getValue().getData();
					text = getElementValueRetriever().getElementValue(node, "title");
					
					// A record without a "title" element shows this fixed text instead.
					if (text == null)
						text = "No data available";
					
					textViewIndent.setVisibility(isSubengine(node) ? ViewGroup.VISIBLE : ViewGroup.GONE);
				}
				
				TextView textViewItem = (TextView)body.findViewById(R.id.activity_engine_selection_itemTextViewContent);
				textViewItem.setText(text);
				
				ImageView imageView = (ImageView)body.findViewById(R.id.activity_engine_selection_itemImageViewRadioButton);
				// Only the row equal to currentIndex shows the checked radio image.
				imageView.setImageResource(position == currentIndex ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
				
				return body;
			}
						
			// The "any" row gets id -1, and a concrete row gets its numeric "id" element, e.g.
			// "42" gives 42; a missing or non-numeric id makes Long.parseLong throw
			// NumberFormatException, which leaves the -999999999 value.
			public long getItemId(int position) {
				long l = -999999999L;
				try {
					ClassifierRecordItem recordItem = (ClassifierRecordItem) getItem(position);
					l = recordItem.getType() == SelectableValue.Type.ANY ? -1 : Long.parseLong(getElementValueRetriever().getElementValue(recordItem.getValue().getData(), "id"));
				} catch (NumberFormatException e) {
				}
				return l;
			}

			public Object getItem(int position) {
				return engines.get(position);
			}

			// Any exception from size() reports a connection or cache problem and yields an empty
			// list.
			public int getCount() {
				Integer count = 0;
				try {
					count = engines.size();
				} catch (Exception e) {
					handleConnectionOrCacheProblem();
				}
				return count;
			}
		});
		
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassifierRecordItem recordItem = engines.get(position);
				ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate)recordItem.getSurrogate();
				// The cast is needed because putExtra takes a Parcelable; the same intent is then
				// returned as the result.
				intentParams.putExtra("engine", (Parcelable)surrogate);
				setResult(RESULT_OK, intentParams);
				finish();
			}
			
		});

		// Scrolls to the chosen row, or to the top when nothing matched.
		listViewContent.setSelection(currentIndex < 0 ? 0 : currentIndex);
	}

	/**
	 * Returns true only when the node's parent has local name "subengine"; a null parent or any
	 * exception gives false.
	 */
	protected boolean isSubengine(Node node) {
		try {
			String name = node.getParentNode().getLocalName();
			if ("subengine".equals(name))
				return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * An "any" choice selects row 0. Otherwise the first concrete row whose title equals the
	 * chosen title wins; the search starts at 1 to skip the "any" row. A missing extra throws
	 * inside the try and leaves currentIndex unchanged.
	 */
	private void setCurrentIndex() {
		try {
			ClassifierRecordSurrogate engineSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("engine");
			if (engineSurrogate.getType() == SelectableValue.Type.ANY) {
				currentIndex = 0;
			} else {
				String modelTitle = engineSurrogate.getValue().getTitle();
				ElementValueRetriever elementValueRetriever = getElementValueRetriever();
				// Row i holds record i - 1, so a match at i = 3 marks the third loaded record.
				for (int i = 1; i < engines.size(); i++) {
					ClassifierRecordItem classifierRecordItem = engines.get(i);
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

	/**
	 * Classifier model for engines that puts one shared "any" item in front of the loaded records.
	 * Its URL path is built from the rubric in the activity's intent, and load errors are reported
	 * through the activity's handleConnectionOrCacheProblem instead of being thrown.
	 */
	private class Engines extends ClassifierModel {

		private ClassifierRecordItem any;

		public Engines() {
			super(EngineSelectionActivity.this);
			any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
		}

		@Override
		protected String getClassifierUrlPath() {
			// The path is the rubric label followed by "/engine", e.g. a label "sedan" gives
			// "sedan/engine".
			return getRubricLabel() + "/engine";
		}

		@Override
		public int size() {
			int i = 0;
			try {
				// The added 1 is the "any" row; a DataException leaves 0, so even that row is not
				// shown.
				i = super.size() + 1;
			} catch (DataException e) {
			}
			return i;
		}
		
		@Override
		public ClassifierRecordItem get(int position) {
			ClassifierRecordItem item;
			try {
				// Position 0 always returns the same "any" instance, while other positions wrap
				// record position - 1 in a new item on each call; on DataException an empty item
				// is returned after the problem is reported.
				item = (position == 0) ? any : new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE, getRecordList().get(position - 1));
			} catch (DataException e) {
				handleConnectionOrCacheProblem();
				item = new ClassifierRecordItem();
			}
			return item;
		}

		@Override
		protected void postProcessLoadedData() {
		}

		/**
		 * Reads the label from the "rubric" extra's value; a missing extra or a failure while
		 * reading it gives null.
		 */
		public String getRubricLabel() {
			ClassifierRecordSurrogate rubricSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("rubric"); 
			if (rubricSurrogate != null) {
				try {
					return rubricSurrogate.getValue().getTranslit();
				} catch (Exception e) {
					handleConnectionOrCacheProblem();
				}
			} 
			return null;
		}

	}

}
