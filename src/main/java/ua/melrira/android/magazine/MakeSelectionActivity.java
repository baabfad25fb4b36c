/*
 * Shows a list of makes, with an "any make" entry at the top, and returns the chosen make, plus
 * the model from a follow-up screen, to the caller. onReadyForInitialization reads the "counter"
 * extra, then a background task builds Makes, finds the row that matches the incoming "make" extra
 * and fills the list on the UI thread. Picking "any" returns at once. Picking a concrete make
 * opens ModelSelectionActivity, and each OK result is written into the slot chosen by
 * iMakesCounter until the user stops adding or three pairs are stored. onPause cancels both the
 * loading task and any pending letter scroll.
 */
package ua.melrira.android.magazine;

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

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.model.ClassifierModel;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.ui.control.SubactivityCallback;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class MakeSelectionActivity extends ActivityBase {
	@Override
	public void onStart() {
		super.onStart();
	    // Sends an app-view hit each time the screen becomes visible, carrying the screen name
	    // that onCreate set on the shared tracker.
	    Tracker t = MyApp.getGaTracker();
	    t.send(MapBuilder.createAppView().build());
	}
	
	private static final String SCREEN_LABEL = "Marka Selection (Not Cars) Screen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Tracker t = MyApp.getGaTracker();
	    t.set(Fields.SCREEN_NAME, SCREEN_LABEL);
	}
	
	private ListView listViewMakes;
	private ImageView imageViewArrowLeft;
	private ImageView imageViewArrowRight;

	/**
	 * Number of make/model pairs already stored: 0 selects the "make"/"model" keys, 1 selects
	 * "make2"/"model2" and 2 selects "make3"/"model3". It is read from the "counter" extra and
	 * raised after each model result.
	 */
	private int iMakesCounter = 0;
	/**
	 * The calling intent, which gathers the chosen pairs and is returned with RESULT_OK.
	 */
	private Intent dataCombined;

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_make_selection);
		setTitle(R.string.activity_make_selectionTitle);

		// Clears any pending letter-scroll state before the list is built.
		lastDeferredLetter = null;
		deferredScrollTask = null;

		Intent intent = getIntent();
		// A missing "counter" extra means 0, the first slot.
		iMakesCounter = intent.getIntExtra("counter", 0);
		dataCombined = getIntent();

		Button cancel = (Button)findViewById(R.id.activity_make_selectionButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initializeControls();

		// The list gets its adapter only after the background load, so it stays empty until then.
		initializeListsAsynchronously();
	}

	private AsyncTask<Object,Object,Object> initializationTask;

	private void initializeListsAsynchronously() {
		// Loads makes off the UI thread behind a wait dialog. The field is cleared when the task
		// completes or is cancelled, and cancelInitialization cancels it from onPause.
		initializationTask = new AsyncTask<Object,Object,Object>() {
			private WaitDialog dialog = new WaitDialog(MakeSelectionActivity.this);
			private boolean initializationError = false;

			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// makes is assigned on the worker thread and read by the adapter on the UI
					// thread only after onPostExecute.
					makes = new Makes();
					makes.readData();

					MyLog.v("--- MakeSelectionActivity:", " makes.size()=" + makes.size());
					
					// Computed here so that currentIndex is ready before initializeLists marks the
					// radio button and scrolls.
					setCurrentIndex();
				} catch (Exception e) {
					initializationError = true;
					// On any load error the task cancels itself, so onCancelled runs instead of
					// onPostExecute, and the flag makes it show the connection or cache handler
					// before finishing.
					cancel(false);
				}
				return null;
			}
			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				// A cancel without an error comes from cancelInitialization in onPause, and the
				// screen finishes with RESULT_CANCELED.
				if (!initializationError) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					handleConnectionOrCacheProblem(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				}
			}
			@Override
			protected void onPostExecute(Object result) {
				if (!initializationError) {
					initializeLists();
				}
				dialog.dismiss();
				initializationTask = null;
			}
		};
		initializationTask.execute();
	}

	protected void initializeLists() {
		// Adapter rows map straight to makes positions: row 0 is the "any" entry and row i is
		// record i-1.
		listViewMakes.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LinearLayout body;
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

				// A new row is inflated on every call; convertView is not reused.
				body = (LinearLayout)inflater.inflate(R.layout.activity_make_selection_item, null);
				try {
					ClassifierRecordItem item = makes.get(position);
					String txt = "";
					// For the "any" row, a grand total of 1520 gives the label text followed by "
					// (1520)", and a zero total shows the bare label.
					if (item.getType() == SelectableValue.Type.ANY) {
						txt = getString(R.string.activity_make_selectionAllMakes);
						long grandTotal = makes.getGrandTotal();
						if (grandTotal > 0) {
							txt = txt + " (" + grandTotal + ")";
						}
					} else {
						try {
							Node data = makes.get(position).getValue().getData();
							ElementValueRetriever getter = getElementValueRetriever();
							
							// Concrete rows show the "title" element, followed by the count when
							// there is one: title X with count 42 gives "X (42)".
							txt = getter.getElementValue(data, "title");

							String count = getter.getElementValue(data, "count");
							if (count!=null)
								txt = txt + " (" + count + ")";
						    
						} catch (DataException e) {
							e.printStackTrace();
						}
					}

					TextView textView = (TextView)body.findViewById(R.id.activity_make_selection_itemTextViewMake);
					textView.setText(txt);

					ImageView imageView = (ImageView)body.findViewById(R.id.activity_make_selection_itemImageViewRadioButton);
					// The radio button is on only for the row at currentIndex, the preselected
					// make.
					imageView.setImageResource(
					position == currentIndex
								? R.drawable.btn_radio_on
								: R.drawable.btn_radio_off
					);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				return body;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				ClassifierRecordItem item;
				try {
					item = makes.get(position);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
					// On a data error, an empty item is returned so that callers still get an
					// object rather than null.
					item = new ClassifierRecordItem();
				}
				return item;
			}
			@Override
			public int getCount() {
				int count = 0;
				try {
					// A data error gives an empty list instead of an exception.
					count = makes.size(); 
				} catch (DataException e) {
				}
				return count;
			}
		});
		listViewMakes.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row type picks the action: ANY returns at once, CONCRETE_VALUE opens model
				// selection, and any other type is ignored.
				ClassifierRecordItem item = (ClassifierRecordItem)((BaseAdapter)parent.getAdapter()).getItem(position);
				switch (item.getType()) {
				case ANY:
					selectAnyMake();
					break;
				case CONCRETE_VALUE:
					startModelSelection(parent, view, position, id);
					break;
				default:
					break;
				}
			}

		});
		// Scrolls so that the preselected make is visible; the check keeps -1 from reaching
		// setSelection.
		listViewMakes.setSelection(currentIndex<0 ? 0 : currentIndex);
	}

	protected void initializeControls() {
		listViewMakes = (ListView)findViewById(R.id.activity_make_selectionListViewMakes);
		imageViewArrowLeft = (ImageView)findViewById(R.id.activity_make_selectionImageViewArrowLeft);
		imageViewArrowRight = (ImageView)findViewById(R.id.activity_make_selectionImageViewArrowRight);
	}

	private int currentIndex = -1;
	/**
	 * Finds the row whose title equals the title of the "make" extra, starting at 1 to skip the
	 * "any" row. Any failure, including a missing extra, is swallowed, and the index falls back to
	 * 0. For example, the extra title X at row 5 gives 5, and no match gives 0.
	 */
	private void setCurrentIndex() {
		try {
			ClassifierRecordSurrogate make = 
				(ClassifierRecordSurrogate)getIntent().getParcelableExtra("make");
			if (make.getType() != SelectableValue.Type.ANY) {
				String makeTitle = make.getValue().getTitle();
				for (int i = 1; i < makes.size(); i++) {
					Node data = makes.get(i).getValue().getData();
					ElementValueRetriever elementRetriever = getElementValueRetriever();
					String title = elementRetriever.getElementValue(data, "title");
					if (title != null && title.equals(makeTitle)) {
						currentIndex = i;
						break;
					}
				}
			}  else {
				currentIndex = 0;
			}
		} catch (Exception e) {
		}
		if (currentIndex == -1) {
			currentIndex = 0;
		}
	}

	/**
	 * The letter most recently requested; the waiting task scrolls to whatever this holds when its
	 * delay ends.
	 */
	private String lastDeferredLetter;
	private AsyncTask<Object,Object,Object> deferredScrollTask;

	private String getCurrentLetter(AdapterView<?> parent, View view,
			int position, long id) {
		LinearLayout body = (LinearLayout)view;
		TextView textView = (TextView)body.findViewById(R.id.activity_make_selection_gallery_itemTextViewItem);
		return textView.getText().toString();
	}

	private void requestDeferredScrollListToLetter(final String lastDeferredLetter) {
		// Only a letter that differs from the pending one is recorded. If a task is already
		// waiting, it uses the new letter when it fires, so a quick run of requests causes a
		// single scroll.
		if (!lastDeferredLetter.equals(this.lastDeferredLetter)) {
			this.lastDeferredLetter = lastDeferredLetter;

			synchronized(MakeSelectionActivity.this) {
				if (deferredScrollTask == null) {
					// Waits briefly, then scrolls to the most recently requested letter
					deferredScrollTask = new AsyncTask<Object,Object,Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							// Waits up to 500 ms on the task's own monitor; cancel(true)
							// interrupts the wait.
							synchronized(this) {
								try {
									wait(500);
								} catch (InterruptedException e) {
								}
								return null;
							}
						}
						@Override
						protected void onCancelled() {
							// Clearing the state lets the next request start a fresh task.
							deferredScrollTask = null;
							MakeSelectionActivity.this.lastDeferredLetter = null;
						}
						@Override
						protected void onPostExecute(Object result) {
							// Scrolls to the latest letter, then clears the state so that the next
							// different letter starts a new task.
							scrollListToLetter(MakeSelectionActivity.this.lastDeferredLetter);
							deferredScrollTask = null;
							MakeSelectionActivity.this.lastDeferredLetter = null;
						}
					};
					deferredScrollTask.execute();
				}
			}
		}
	}

	private void cancelDeferredScrollListToLetter() {
		try {
			// Any exception is ignored, including the one thrown when no task exists; the state is
			// cleared either way.
			deferredScrollTask.cancel(true);
		} catch (Throwable e) {
		}
		deferredScrollTask = null;
		lastDeferredLetter = null;
	}

	private void scrollListToLetter(String string) {
		try {
			// Scans from row 0 and scrolls to the first row whose title starts with the given
			// string; with no match the list stays where it is.
			for (int i = 0; i < makes.size(); i++) {
				ElementValueRetriever getter = getElementValueRetriever();
				String value = getter.getElementValue(makes.get(i).getValue().getData(), "title");
				
				if (value != null && value.startsWith(string)) {
					scrollListTo(i);
					break;
				}
			}
		} catch (DataException e) {
			e.printStackTrace();
		}
	}

	private void scrollListTo(int i) {
	    listViewMakes.setSelection(i);
	}

	/**
	 * Returns "any" for the make and model of the slot being picked (make/model, make2/model2 or
	 * make3/model3), with "plus" false and the counter unchanged.
	 */
	protected void selectAnyMake() {
		MyLog.v("--- MakeSelection:", " --- selectAnyMake");
		// This is the same intent object as dataCombined, so pairs stored by earlier model results
		// are returned along with this one.
		Intent dataToReturn = getIntent();
		ClassifierRecordItem recordItem = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
		Parcelable surrogate = recordItem.getSurrogate();
		// For example, counter 1 gives suffix "2", so the keys written are make2 and model2.
		String slotSuffix = iMakesCounter == 0 ? "" : String.valueOf(iMakesCounter + 1);
		dataToReturn.putExtra("make" + slotSuffix, surrogate);
		dataToReturn.putExtra("model" + slotSuffix, surrogate);
		dataToReturn.putExtra("counter", iMakesCounter);
		dataToReturn.putExtra("plus", false);
		setResult(RESULT_OK, dataToReturn);
		finish();
	}

	private ClassifierRecordSurrogate makeSurrogate;

	protected void startModelSelection(AdapterView<?> parent, View view,
			int position, long id) {
		MyLog.v("--- MakeSelection:", " --- startModelSelection(...");
		ClassifierRecordItem item = (ClassifierRecordItem)((BaseAdapter)parent.getAdapter()).getItem(position); 
		// Kept in a field because the callback below reads it when the model result arrives.
		makeSurrogate = (ClassifierRecordSurrogate)item.getSurrogate();
		// Registered before the model screen starts, so that its result is routed to this
		// callback, which merges each OK result into dataCombined.
		getSubactivityCaller().registerSubactivityCallback(
			new SubactivityCallback(this, view) {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					
					if (resultCode==RESULT_OK)
					{
						// The model screen sets "plus" to ask for another make/model pair.
						boolean bOkPlus = data.getBooleanExtra("plus", false);

						// This is the count before the increment below, that is, the index of the
						// slot being filled.
						dataCombined.putExtra("counter", iMakesCounter);
						
						// Up to three make/model pairs are collected
						switch (iMakesCounter)
						{
	                	case 0:
	                		dataCombined.putExtra("model", (Parcelable)data.getParcelableExtra("model"));
							dataCombined.putExtra("modelGroupHeader", data.getBooleanExtra("modelGroupHeader", false));
	                		dataCombined.putExtra("make", (Parcelable)makeSurrogate);
	                		break;
	                	case 1:
	                		dataCombined.putExtra("model2", (Parcelable)data.getParcelableExtra("model"));
	                		dataCombined.putExtra("model2GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
	                		dataCombined.putExtra("make2", (Parcelable)makeSurrogate);
	                		break;
	                	case 2:
	                		dataCombined.putExtra("model3", (Parcelable)data.getParcelableExtra("model"));
	                		dataCombined.putExtra("model3GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
	                		dataCombined.putExtra("make3", (Parcelable)makeSurrogate);
	                		break;
						}
						// For example, counter 0 with plus true fills "make"/"model", raises the
						// counter to 1, changes the title and keeps this screen open for a second
						// pair. When the counter reaches 3, or plus is false, the callback is
						// removed and dataCombined is returned.
						iMakesCounter++;
						if (bOkPlus && iMakesCounter<3)
						{
							setTitle(R.string.activity_make_selectionTitle2);
						} else
						{
							MyLog.v("--- MakeSelection:", " --- onActivityResult(...");
							
							getSubactivityCaller().unregisterSubactivityCallback();
							
							setResult(RESULT_OK, dataCombined);
							finish();
						}
					}
				}
			}
		);
		final int TEST_REQUEST = 1;
		Intent intent = new Intent(this, ModelSelectionActivity.class);
		intent.putExtra("make", (Parcelable)makeSurrogate);
		intent.putExtra("counter", iMakesCounter);
		// The incoming "model" extra is passed on only when the clicked row is the preselected
		// make.
		if (position == currentIndex) {
			ClassifierRecordSurrogate modelSurrogate = 
				(ClassifierRecordSurrogate)getIntent().getParcelableExtra("model");
			if (modelSurrogate != null) {
				intent.putExtra("model", (Parcelable)modelSurrogate);
			}
		}
		ClassifierRecordSurrogate rubricSurrogate = 
			(ClassifierRecordSurrogate)getIntent().getParcelableExtra("rubric");
		// The rubric extra is forwarded as it is, even when it is null.
		intent.putExtra("rubric", (Parcelable)rubricSurrogate);
		startActivityForResult(intent, TEST_REQUEST);
	}

	@Override
	protected void onPause() {
		// Both background tasks are cancelled. If the loader is still running, its onCancelled
		// finishes the screen with RESULT_CANCELED.
		cancelDeferredScrollListToLetter();
		cancelInitialization();
		super.onPause();
	}

	private void cancelInitialization() {
		try {
			// initializationTask is null once loading has completed, and the resulting exception
			// is ignored.
			initializationTask.cancel(true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The rubric's transliterated name, used as the first segment of the makes path. It is null
	 * when there is no rubric extra or when reading it fails.
	 */
	public String getRubricLabel() {
		ClassifierRecordSurrogate rubricSurrogate = 
			(ClassifierRecordSurrogate)getIntent().getParcelableExtra("rubric");
		if (rubricSurrogate != null) {
			try {
				return rubricSurrogate.getValue().getTranslit();
			} catch (Exception e) {
				handleConnectionOrCacheProblem();
			}
		}
		return null;
	}

	/**
	 * Collects the first letters of titles from row 1 on, appending a letter only when it differs
	 * from the previous one. For example, titles starting A, A, B, A give "ABA".
	 */
	private class FirstLetters {
		public FirstLetters(Makes makes) {
			StringBuilder buffer = new StringBuilder();
			String prev = "";
			try {
				MyLog.v("--- MakeSelection:FirstLetters", " --- makes.size() = " + makes.size());
				for (int i = 1; i < makes.size(); i++) {
					ElementValueRetriever getter = getElementValueRetriever();
					String firstLetter = getter.getElementValue(makes.get(i).getValue().getData(), "title").substring(0, 1);
					if (!prev.equals(firstLetter)) {
						buffer.append(firstLetter);
						prev = firstLetter;
					}
				}
			} catch (DataException e) {
				e.printStackTrace();
			}
			letters = buffer.toString();
		}

		private String letters = "";

		public int getCount() {
			return letters.length();
		}

		public String get(int position) {
			// Returns the one-character string at the given position, which must be between 0 and
			// getCount()-1.
			return letters.substring(position, position+1);
		}
	}

	private FirstLetters firstLetters;

	private Makes makes;

	/**
	 * Wraps the loaded record list with a synthetic "any" entry, so positions are shifted by one
	 * relative to the records.
	 */
	private class Makes extends ClassifierModel {
		private ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
		/**
		 * Sum of "count" over the nodes that getNodeHandler sees with a count at or above the
		 * minimum.
		 */
		private long grandTotal = 0;

		public Makes() {
			super(MakeSelectionActivity.this);
		}

		public long getGrandTotal() {
			return grandTotal;
		}

		/**
		 * For the first slot the list is read and stored in SearchActivity.recordList, and later
		 * slots reuse that stored list. Records are then filtered by count. A
		 * ParserConfigurationException is only printed.
		 */
		public void readData_Makes() throws DataException {
			try {
				List<ClassifierRecord> recordList1=null;
				
				if (iMakesCounter>0)
				{
					recordList1 = SearchActivity.recordList;
					MyLog.v("--- MakeSelection:", "readRecordList = SearchActivity.recordList");
				} else
				{
					recordList1 =  readRecordList();
					SearchActivity.recordList = recordList1;
					MyLog.v("--- MakeSelection:", "readRecordList = readRecordList()");
				}
				setRecordList(recordList1);
				MyLog.v("--- MakeSelection:", " readData() setRecordList() done, size()=" + recordList1.size());
				postProcessLoadedData();
			} catch (SAXException e) {
				throw new DataException(e);
			} catch (IOException e) {
				throw new DataException(e);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected String getClassifierUrlPath() {
			// For example, rubric label R gives "R/makes".
			return getRubricLabel() + "/makes";
		}
		// Position 0 holds the "any make" entry
		@Override
		public int size() throws DataException {
			return super.size() + 1;
		}
		@Override
		public ClassifierRecordItem get(int position) throws DataException {
			// Items for concrete positions are created afresh on each call, wrapping record
			// position-1.
			if (position == 0) {
				return any;
			} else {
				ClassifierRecordItem item = new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,
						getRecordList().get(position-1));
				return item;
			}
		}

		@Override
		protected NodeHandler getNodeHandler() {
			return new NodeHandler() {
				@Override
				public void handle(Node node) {
					try {
						// A missing or non-numeric count throws NumberFormatException, and that
						// node is skipped. For example, with a minimum of 5, counts 3, 10 and 7
						// add 17.
						String value = NodeValueRetriever.getElementValue(node, "count");
						long count = Long.parseLong(value);
						if (count>=getMinimalCountToShow()) {
							grandTotal += count;
						}
					}
					catch (NumberFormatException e) {
					}
				}
			};
		}
		protected long getMinimalCountToShow() {
			return GlobalParameters.SHOW_MAKES_OR_MODELS_IF_COUNT_GREATER_OR_EQUAL;
		}
		@Override
		protected void postProcessLoadedData() {
			try {
				List<ClassifierRecord> recordList = getRecordList();
				// Walks backwards so that removing entry i does not shift the indexes still to be
				// visited. Records below the minimum are removed, and records with a count that
				// cannot be parsed are kept.
				for (int i = recordList.size()-1; i>= 0; i--) {
					String value = NodeValueRetriever.getElementValue(recordList.get(i).getData(), "count");
					try {
						long count = Long.parseLong(value);
						if (count<getMinimalCountToShow()) {
							recordList.remove(i);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
			catch (DataException e) {
				handleConnectionOrCacheProblem();
			}
		}
	}

}
