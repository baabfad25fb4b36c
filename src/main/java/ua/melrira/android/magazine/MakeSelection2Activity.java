/*
 * Lets the user pick a car make from two lists, the full make list on one tab and a popular list
 * on the other, each headed by an "all makes" row, and returns the choice to the caller as intent
 * extras. Setup loads the data in a background task behind a wait dialog and marks the make passed
 * in the "make" extra. Only after that does it wire the adapters and the tab switch. Picking the
 * "all makes" row ends the screen at once. Picking a concrete make opens ModelSelectionActivity,
 * and its result is merged into the launching intent under keys chosen by iMakesCounter, so up to
 * three make/model pairs can be gathered before the screen finishes.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue.Type;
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

public class MakeSelection2Activity extends ActivityBase {
	
	/**
	 * Sent as the analytics screen name in onCreate, so the hit sent from onStart is attributed to
	 * this screen.
	 */
	private static final String SCREEN_LABEL = "Marka Selection (Cars) Screen";
	
	/**
	 * Index of the make/model slot being filled: 0 writes make/model, 1 writes make2/model2, 2
	 * writes make3/model3. It comes from the "counter" extra and rises after each accepted model.
	 */
	private int iMakesCounter=0;
	
	private FirstLetters firstLetters;
	private FirstLetters_Popular firstLetters_Popular;
	
	/**
	 * Row of the preselected make in the full list: -1 until setCurrentIndex runs or when it
	 * fails, 0 for the "all makes" row or no match. It also decides which row shows the checked
	 * radio image.
	 */
	private int currentIndex = -1;
	/**
	 * Same meaning as currentIndex, for the popular list.
	 */
	private int currentIndex_Popular = -1;
	
	private ListView listViewMakes;
	private ListView listViewMakes2;
	
	private Makes makes;
	private Makes_Popular makes_popular;
	
	/**
	 * Both are reset by cancelDeferredScrollListToLetter, which tolerates a null task.
	 */
	private String lastDeferredLetter;
	private AsyncTask<Object, Object, Object> deferredScrollTask;
	private AsyncTask<Object, Object, Object> initializationTask;
	private ImageView imgViewPopular;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private TextView textViewTitle;
	/**
	 * Holds the launching intent. Each accepted model result adds its slot's extras here, and it
	 * is returned as the result once selection ends.
	 */
	private Intent dataCombined;
    /**
     * Chooses which list scrollListTo moves: 0, the int default, means the full list, and any
     * other value the popular one.
     */
    private int tabIndex;
    /**
     * Make of the row last clicked. It is kept in a field because the model-selection callback
     * reads it after the subactivity returns.
     */
    private ClassifierRecordSurrogate makeSurrogate;
    @Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "&cd" is the analytics screen-name field; setting it here, before onStart, makes it
		// apply to the app-view hit sent there.
		MyApp.getGaTracker().set("&cd",SCREEN_LABEL);
	}

	
	@Override
	protected void onReadyForInitialization() {
		try {
			// The title feature must be requested before setContentView; the catch keeps setup
			// going if the window refuses the request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_make_selection2);
		textViewTitle=(TextView) findViewById(R.id.textView1);
		textViewTitle.setText(R.string.activity_make_selectionTitle);
		
		lastDeferredLetter = null;
		deferredScrollTask = null;
		
		// A missing extra means the first slot.
		iMakesCounter=getIntent().getIntExtra("counter", 0);	
		dataCombined=getIntent();

		Button cancelButton = (Button) findViewById(R.id.activity_make_selectionButtonCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgViewPopular=(ImageView)findViewById(R.id.activity_make_selection2_switch);
		// Stays hidden until initializeLists wires both adapters, so the tabs cannot be switched
		// before the lists exist.
		imgViewPopular.setVisibility(View.INVISIBLE);
		tab1=(LinearLayout)findViewById(R.id.tab1);
		tab2=(LinearLayout)findViewById(R.id.tab2);
		
		// Must run before initializeLists, since the adapters are set on the views found here.
		initializeControls();

		initializeListsAsynchronously();
	}

	private void initializeListsAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
			
			// Shown in onPreExecute and dismissed in whichever of onPostExecute or onCancelled
			// runs.
			private WaitDialog dialog = new WaitDialog(MakeSelection2Activity.this);
			// Lets onCancelled tell a load failure apart from a cancel from outside, such as the
			// one in onPause.
			private boolean initializationError = false; 
			
			@Override
			protected void onPreExecute() {
				MyLog.v("--- MakeSelection2Activity:", "onPreExecute()");
				dialog.show();
				MyLog.v("--- MakeSelection2Activity:", "onPreExecute() finish");
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				try {
					MyLog.v("--- MakeSelection2Activity:", "doInBackground");
					makes = new Makes();
					makes_popular=new Makes_Popular();
					MyLog.v("--- MakeSelection2Activity:", " before makes.readData()");
					// Only the full list is read here; each setCurrentIndex call then scans its
					// own list for the preselected make.
					makes.readData();
					MyLog.v("--- MakeSelection2Activity:", " makes.size()="+makes.size()+", makes_popular.size()="+makes_popular.size());
					setCurrentIndex();
					setCurrentIndex_Popular();
				} catch (Exception ex) {
					initializationError = true;
					// Cancelling routes the end of the task to onCancelled instead of
					// onPostExecute, so the lists are not wired after a failure.
					cancel(false);
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				// An outside cancel closes the screen at once. A load failure first goes through
				// the connection problem handler, which is given a runnable that closes the
				// screen.
				if (!initializationError) {
					setResult(RESULT_CANCELED);
					finish();
				}
				else {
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
				// Adapters are attached only after a clean load. Clearing initializationTask
				// afterwards means a later cancelInitialization fails on null and swallows it.
				if (!initializationError) {
					initializeLists();
				}
				dialog.dismiss();
				initializationTask = null;
			}
		};
		initializationTask.execute();
	}
	
	/**
	 * Attaches adapters and click handlers to both lists, scrolls each list to its preselected
	 * row, picks the visible tab and reveals the tab switch. It depends on makes, makes_popular
	 * and both indexes being set by the background load.
	 */
	protected void initializeLists() {
		// load all makes
		listViewMakes.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.activity_make_selection_item, null);
				try {
					ClassifierRecordItem item = makes.get(position);
					String makeTitle = "";
					// Row 0 is the synthetic "all makes" entry. Its label shows the grand total
					// only when that total is positive; for example, a total of 120 appends "
					// (120)".
					if (item.getType() == Type.ANY) {
						makeTitle = getString(R.string.activity_make_selectionAllMakes);
						long count=makes.getGrandTotal();
						if (count > 0) {
							makeTitle+=" (" + count + ")";
						}
					}
					else {
						// A record that cannot be read leaves the title empty; only the stack
						// trace is printed.
						try {
							Node clsRecord = makes.get(position)
									.getValue()
									.getData();
							ElementValueRetriever evr = getElementValueRetriever();
							makeTitle = evr.getElementValue(clsRecord, "title");
							String countStr = evr.getElementValue(clsRecord, "count");
							// A record with no count element shows its title alone.
							if (countStr != null) {
								makeTitle += " (" + countStr + ")";
							}
						} catch (DataException e) {
							e.printStackTrace();
						}
					}
					
					TextView textView = (TextView) itemLayout.findViewById(R.id.activity_make_selection_itemTextViewMake);
					textView.setText(makeTitle);
					
					ImageView radioButton = (ImageView) itemLayout.findViewById(R.id.activity_make_selection_itemImageViewRadioButton);
					// Only the row equal to currentIndex gets the checked image; the click handler
					// calls notifyDataSetChanged so rows are redrawn when the index moves.
					radioButton.setImageResource(position == currentIndex ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
	
				} catch (DataException e) {
					// A failure to fetch the row reports the connection problem but still returns
					// the inflated row, untitled.
					handleConnectionOrCacheProblem();
				}
				return itemLayout;
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public Object getItem(int i) {
				ClassifierRecordItem item = null;
				try {
					item = makes.get(i);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
					// An empty item is returned instead of null, so the click handler's cast and
					// switch still receive an object.
					item = new ClassifierRecordItem();
				}
				return item;
			}

			@Override
			public int getCount() {
				int result = 0;
				try {
					// The size includes the "all makes" row. A read failure yields zero rows.
					result = makes.size();
				} catch (DataException e) {
				}
				return result;
			}
		});
		listViewMakes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check mark is moved first; the handler then dispatches on the row type read
				// back through the adapter.
				currentIndex = position;
				((BaseAdapter) listViewMakes.getAdapter()).notifyDataSetChanged(); // refresh according to selection
				ClassifierRecordItem item = (ClassifierRecordItem) ((BaseAdapter) parent.getAdapter()).getItem(position);
				switch (item.getType()) {
					case ANY:
						selectAnyMake();
						break;
					case CONCRETE_VALUE:
						startModelSelection(parent, view, position, id);
						break;
					default:
				}
			}
		});
		// currentIndex is -1 when no make could be matched, so the list then starts at the top.
		listViewMakes.setSelection(currentIndex < 0 ? 0 : currentIndex);
		listViewMakes2.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.activity_make_selection_item, null);
				try {
					// Mirrors the full-list adapter above, but reads makes_popular and compares
					// rows against currentIndex_Popular.
					ClassifierRecordItem item = makes_popular.get(position);
					String makeTitle = "";
					if (item.getType() == Type.ANY) {
						makeTitle = getString(R.string.activity_make_selectionAllMakes);
						long count=makes_popular.getGrandTotal();
						if (count > 0) {
							makeTitle+=" (" + count + ")";
						}
					}
					else {
						try {
							Node clsRecord = makes_popular.get(position)
									.getValue()
									.getData();
							ElementValueRetriever evr = getElementValueRetriever();
							makeTitle = evr.getElementValue(clsRecord, "title");
							String countStr = evr.getElementValue(clsRecord, "count");
							if (countStr != null) {
								makeTitle += " (" + countStr + ")";
							}
						} catch (DataException e) {
							e.printStackTrace();
						}
					}
					
					TextView textView = (TextView) itemLayout.findViewById(R.id.activity_make_selection_itemTextViewMake);
					textView.setText(makeTitle);
					
					ImageView radioButton = (ImageView) itemLayout.findViewById(R.id.activity_make_selection_itemImageViewRadioButton);
					radioButton.setImageResource(position == currentIndex_Popular ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
	
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				return itemLayout;
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public Object getItem(int i) {
				ClassifierRecordItem item = null;
				try {
					item = makes_popular.get(i);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
					item = new ClassifierRecordItem();
				}
				return item;
			}

			@Override
			public int getCount() {
				int result = 0;
				try {
					result = makes_popular.size();
				} catch (DataException e) {
				}
				return result;
			}
		});
		// Same dispatch as the full list, except that concrete makes go to
		// startModelSelection_Popular.
		listViewMakes2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentIndex_Popular = position;
				((BaseAdapter) listViewMakes2.getAdapter()).notifyDataSetChanged(); // refresh according to selection
				ClassifierRecordItem item = (ClassifierRecordItem) ((BaseAdapter) parent.getAdapter()).getItem(position);
				switch (item.getType()) {
					case ANY:
						MyLog.v("MakeSelection2Activity:"," --- listViewMakes2,onItemClick,ANY");
						selectAnyMake();
						break;
					case CONCRETE_VALUE:
						MyLog.v("MakeSelection2Activity:"," --- listViewMakes2,onItemClick,CONCRETE_VALUE");
						startModelSelection_Popular(parent, view, position, id);
						break;
					default:
				}
			}
		});
		listViewMakes2.setSelection(currentIndex_Popular < 0 ? 0 : currentIndex_Popular);
		// The full-list tab opens only when the preselected make lies past the "all makes" row
		// there and was not matched in the popular list. For example, currentIndex 5 with
		// currentIndex_Popular 0 opens tab1, while 5 with 2, or 0 with 0, opens tab2.
		if (currentIndex > 0 && currentIndex_Popular == 0) {
			tab2.setVisibility(View.INVISIBLE);
			tab1.setVisibility(View.VISIBLE);
			imgViewPopular.setImageResource(R.drawable.ic_popular_popular);
		}
		else {
			tab1.setVisibility(View.INVISIBLE);
			tab2.setVisibility(View.VISIBLE);
			imgViewPopular.setImageResource(R.drawable.ic_popular);
		}
		imgViewPopular.setVisibility(View.VISIBLE);
		imgViewPopular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the two tabs and swaps the icon in step with them.
				if (tab1.getVisibility() == View.VISIBLE) {
					((ImageView)v).setImageResource(R.drawable.ic_popular);
					tab1.setVisibility(View.INVISIBLE);
					tab2.setVisibility(View.VISIBLE);
				}
				else {
					((ImageView)v).setImageResource(R.drawable.ic_popular_popular);
					tab2.setVisibility(View.INVISIBLE);
					tab1.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void initializeControls() {
		listViewMakes = (ListView) findViewById(R.id.activity_make_selectionListViewMakes);
		listViewMakes2= (ListView) findViewById(R.id.activity_make_selectionListViewMakes2);
	}

	private void setCurrentIndex() {
		try {
			// With no "make" extra, surr is null and the catch swallows the failure, so
			// currentIndex stays -1.
			ClassifierRecordSurrogate surr = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("make");
			if (surr.getType() != Type.ANY) {
				String title = surr.getValue().getTitle();
				currentIndex = 0;
				// The scan starts at 1 to skip the synthetic row. Row i holds record i-1, so a
				// match on the third record gives index 3. No match leaves index 0, the "all
				// makes" row.
				for (int i = 1; i < makes.size(); i++) {
					Node clsRecord = makes.get(i)
							.getValue()
							.getData();
					ElementValueRetriever evr = getElementValueRetriever();
					String currentTitle = evr.getElementValue(clsRecord, "title");
					if (currentTitle != null && currentTitle.equals(title)) {
						currentIndex = i;
						break;
					}
				}
			}
			else {
				currentIndex = 0;
			}
		} catch (Exception ex) {
		}
	}

	private void setCurrentIndex_Popular() {
		try {
			// Same matching as setCurrentIndex, applied to the popular list.
			ClassifierRecordSurrogate surr = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("make");
			if (surr.getType() != Type.ANY) {
				String title = surr.getValue().getTitle();
				currentIndex_Popular = 0;
				for (int i = 1; i < makes_popular.size(); i++) {
					Node clsRecord = makes_popular.get(i)
							.getValue()
							.getData();
					ElementValueRetriever evr = getElementValueRetriever();
					String currentTitle = evr.getElementValue(clsRecord, "title");
					if (currentTitle != null && currentTitle.equals(title)) {
						currentIndex_Popular = i;
						break;
					}
				}
			}
			else {
				currentIndex_Popular = 0;
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * With no task yet, the cancel call throws on null, and the catch lets the reset below still
	 * run.
	 */
	private void cancelDeferredScrollListToLetter() {
		try {
			deferredScrollTask.cancel(true);
		} catch (Throwable ex) {
		}
		deferredScrollTask = null;
		lastDeferredLetter = null;
	}

	/**
	 * Finds the first row of the full list whose title starts with letter (case-sensitive) and
	 * scrolls there. With no match, nothing moves.
	 */
	private void scrollListToLetter(String letter) {
		try {
			for (int i = 0; i < makes.size(); i++) {
				ElementValueRetriever evr = getElementValueRetriever();
				String currentTitle = evr.getElementValue(makes.get(i)
						.getValue()
						.getData(), "title");
				if (currentTitle != null && currentTitle.startsWith(letter)) {
					scrollListTo(i);
					break;
				}
			}
		} catch (DataException e) {
			e.printStackTrace();
		}
	}
	
	private void scrollListTo(int index) {
		if (tabIndex==0) {
			listViewMakes.setSelection(index);
		}
		else {
			listViewMakes2.setSelection(index);
		}
	}

	/**
	 * Writes the "all makes" surrogate into the make and model of the slot being picked (make/model,
	 * make2/model2 or make3/model3), with "plus" false; a pair picked before is kept.
	 */
	protected void selectAnyMake() {
		MyLog.v("--- MakeSelection:", " --- selectAnyMake() 1");
		Intent data = getIntent();
		ClassifierRecordItem anyMake = new ClassifierRecordItem(Type.ANY, null);
		Parcelable surrogate = anyMake.getSurrogate();
		// Counter 0 maps to no suffix and counter n to n+1. For example, counter 1 writes "make2"
		// and "model2", and counter 2 writes "make3" and "model3".
		String slotSuffix = iMakesCounter == 0 ? "" : String.valueOf(iMakesCounter + 1);
		data.putExtra("make" + slotSuffix, surrogate);
		data.putExtra("model" + slotSuffix, surrogate);
		// The counter is returned unchanged, so the caller sees which slot was filled.
		data.putExtra("counter", iMakesCounter);
		data.putExtra("plus", false);
		MyLog.v("--- MakeSelection:", " --- selectAnyMake() 2");
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	protected void startModelSelection(AdapterView<?> parent, View view, int position, long id) {
		ClassifierRecordItem item = (ClassifierRecordItem) ((BaseAdapter) parent.getAdapter()).getItem(position);
		// Stored before the callback is registered, because the callback reads it when the model
		// screen returns.
		makeSurrogate = (ClassifierRecordSurrogate) item.getSurrogate();
		
	
		// The callback stays registered across several model picks and is removed only when
		// selection ends below.
		getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, view) {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// A cancelled model pick changes nothing and leaves this screen open for another
				// choice.
				if (resultCode == Activity.RESULT_OK) {
					boolean bOkPlus=data.getBooleanExtra("plus", false);						
					// The counter stored is the slot being filled, taken before the increment
					// below.
					dataCombined.putExtra("counter", iMakesCounter);
					// Counter values above 2 match no case, so nothing is stored for them.
					switch (iMakesCounter) {
					case 0:
						dataCombined.putExtra("model", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("modelGroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make", (Parcelable) makeSurrogate);
						break;
					case 1:
						dataCombined.putExtra("model2", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("model2GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make2", (Parcelable) makeSurrogate);
						break;
					case 2:
						dataCombined.putExtra("model3", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("model3GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make3", (Parcelable) makeSurrogate);
						break;	
					default:
					}
					iMakesCounter++;
					// Selection ends when the model screen did not ask for another make or all
					// three slots are filled. For example, from counter 0, a pick with plus true
					// stores make/model, raises the counter to 1 and retitles the screen; a
					// following pick with plus false stores make2/model2 and returns with counter
					// 1.
					if (bOkPlus==false || iMakesCounter >= 3) {
						MyLog.v("--- MakeSelection:", " --- onActivityResult(...");
						getSubactivityCaller().unregisterSubactivityCallback();
						setResult(Activity.RESULT_OK, dataCombined);
					
						finish();
					}
					else {
						//set other title
						textViewTitle.setText(R.string.activity_make_selectionTitle2);
					}
				}
			}
		});
		

		// The callback does not check the request code; the result reaches it through the
		// registered subactivity callback.
		int TEST_REQUEST =1;
		Intent intentModelSelection = new Intent(this, ModelSelectionActivity.class);
		intentModelSelection.putExtra("make", (Parcelable) makeSurrogate); // use surrogate to restore object from Bundle
		intentModelSelection.putExtra("counter",iMakesCounter);
		
		// The earlier model is offered only when the preselected make is clicked again, so a
		// different make starts without a model.
		if (position == currentIndex) {
			ClassifierRecordSurrogate currentModel = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("model");
			if (currentModel != null) {
				intentModelSelection.putExtra("model", (Parcelable) currentModel);
			}
		}
		// The rubric is forwarded as is, including null.
		ClassifierRecordSurrogate currentRubric = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("rubric");
		intentModelSelection.putExtra("rubric", (Parcelable) currentRubric);
		startActivityForResult(intentModelSelection, TEST_REQUEST);
	}
	
	/**
	 * Handles the model result exactly as startModelSelection does; only the source list and the
	 * index used for the preselected model differ.
	 */
	protected void startModelSelection_Popular(AdapterView<?> parent, View view,
			int position, long id) {
		ClassifierRecordItem item = (ClassifierRecordItem) ((BaseAdapter) parent.getAdapter()).getItem(position);
		makeSurrogate = (ClassifierRecordSurrogate) item.getSurrogate();
		
	
		getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, view) {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					boolean bOkPlus=data.getBooleanExtra("plus", false);						
					dataCombined.putExtra("counter", iMakesCounter);
					switch (iMakesCounter) {
					case 0:
						dataCombined.putExtra("model", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("modelGroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make", (Parcelable) makeSurrogate);
						break;
					case 1:
						dataCombined.putExtra("model2", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("model2GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make2", (Parcelable) makeSurrogate);
						break;
					case 2:
						dataCombined.putExtra("model3", (Parcelable) data.getParcelableExtra("model"));
						dataCombined.putExtra("model3GroupHeader", data.getBooleanExtra("modelGroupHeader", false));
						dataCombined.putExtra("make3", (Parcelable) makeSurrogate);
						break;	
					default:
					}
					iMakesCounter++;
					if (bOkPlus==false || iMakesCounter >= 3) {
						MyLog.v("--- MakeSelection:", " --- onActivityResult(...");
						getSubactivityCaller().unregisterSubactivityCallback();
						setResult(Activity.RESULT_OK, dataCombined);
					
						finish();
					}
					else {
						//set other title
						textViewTitle.setText(R.string.activity_make_selectionTitle2);
					}
				}
			}
		});
		

		int TEST_REQUEST =1;
		Intent intentModelSelection = new Intent(this, ModelSelectionActivity.class);
		intentModelSelection.putExtra("make", (Parcelable) makeSurrogate); // use surrogate to restore object from Bundle
		intentModelSelection.putExtra("counter",iMakesCounter);
		if (position == currentIndex_Popular) {
			ClassifierRecordSurrogate currentModel = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("model");
			if (currentModel != null) {
				intentModelSelection.putExtra("model", (Parcelable) currentModel);
			}
		}
		ClassifierRecordSurrogate currentRubric = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("rubric");
		intentModelSelection.putExtra("rubric", (Parcelable) currentRubric);
		startActivityForResult(intentModelSelection, TEST_REQUEST);
		
	}
	
	@Override
	protected void onPause() {
		// Cancelling while loading ends in onCancelled, which closes the screen with
		// RESULT_CANCELED. After loading the task field is null, and the resulting failure is
		// swallowed.
		cancelInitialization();
		super.onPause();
	}
	
	private void cancelInitialization() {
		try {
			initializationTask.cancel(true);
		} catch (Exception ex) {
		}
	}
	
	public String getRubricLabel() {
		Intent intent = getIntent();
		// Returns the rubric's transliterated label. It returns null when no rubric was passed, or
		// when reading the rubric failed after the problem was reported.
		ClassifierRecordSurrogate rubric = (ClassifierRecordSurrogate) intent.getParcelableExtra("rubric");
		if (rubric != null) {
			try {
				return rubric.getValue().getTranslit();
			} catch (Exception e) {
				handleConnectionOrCacheProblem();
			}
		}
		return null;
	}
	
	/**
	 * Collects the distinct first letters of the make titles, in list order.
	 */
	private class FirstLetters {
		
		private String letters = "";

		public FirstLetters(Makes makes) {
			String dm = "", m = "";
			StringBuffer lcBuffer = new StringBuffer();
			try {
				MyLog.v("--- MakeSelection:FirstLetters", " --- makes.size() = "+makes.size());
				// Index 0 is the synthetic row and is skipped. Only adjacent repeats collapse, so
				// a title-sorted list gives one entry per letter: Audi, BMW, Buick, Chery gives
				// "ABC", while Audi, BMW, Acura gives "ABA".
				for (int i = 1; i < makes.size(); i++) {
					ElementValueRetriever evr = getElementValueRetriever(); 
					m = evr.getElementValue(makes.get(i).getValue().getData(), "title").substring(0, 1);
					if (!dm.equals(m)) {
						lcBuffer.append(m);
						dm = m;
					}
				}
			} catch (DataException e) {
				e.printStackTrace();
			}
			letters = lcBuffer.toString();
		}
		
		public int getCount() {
			return letters.length();
		}
		
		/**
		 * Returns the one-letter string at index, which must lie between 0 and getCount() - 1.
		 */
		public String get(int index) {
			return letters.substring(index, index + 1);
		}

	}
	
	private class FirstLetters_Popular {
		
		private String letters = "";

		public FirstLetters_Popular(Makes_Popular makes) {
			String dm = "", m = "";
			StringBuffer lcBuffer = new StringBuffer();
			try {
				// Letters are read from the activity's makes field and walked the same way as in
				// FirstLetters.
				MyLog.v("--- MakeSelection:FirstLetters", " --- makes.size() = "+MakeSelection2Activity.this.makes.size());
				for (int i = 1; i < MakeSelection2Activity.this.makes.size(); i++) {
					ElementValueRetriever evr = getElementValueRetriever(); 
					m = evr.getElementValue(MakeSelection2Activity.this.makes.get(i).getValue().getData(), "title").substring(0, 1);
					if (!dm.equals(m)) {
						lcBuffer.append(m);
						dm = m;
					}
				}
			} catch (DataException e) {
				e.printStackTrace();
			}
			letters = lcBuffer.toString();
		}
		
		public int getCount() {
			return letters.length();
		}
		
		public String get(int index) {
			return letters.substring(index, index + 1);
		}

	}
	
	/**
	 * Popular make list: an "all makes" row at index 0, followed by records served through
	 * getRecordList_Popular, filtered by the popular minimum count.
	 */
	private class Makes_Popular extends ClassifierModel {
		private ClassifierRecordItem any = new ClassifierRecordItem(Type.ANY, null);
		private long grandTotal = 0; 
		
		public Makes_Popular() {
			super(MakeSelection2Activity.this);
		}
		
		public long getGrandTotal() 
		{ 
			return this.grandTotal; 
		}
		
		@Override
		protected String getClassifierUrlPath() {
			String rubricLabel = getRubricLabel(); 
			// For a rubric label "abc", the path is "abc/makes".
			return rubricLabel+"/makes";
		}
		
		@Override
		public int size() throws DataException {
			// Adds one row for the synthetic "all makes" entry.
			return super.size() + 1;
		}
		
		@Override
		public ClassifierRecordItem get(int index) throws DataException {
			// Index 0 returns the shared "all makes" item, and index i wraps record i-1. For
			// example, with 3 records the size is 4 and get(3) wraps the last record.
			return index == 0 ? any : new ClassifierRecordItem(Type.CONCRETE_VALUE, getRecordList_Popular().get(index - 1));
		}
		
		@Override
		protected NodeHandler getNodeHandler() {
			return new NodeHandler() {

				@Override
				public void handle(Node node) {
					try {
						// Counts at or above the threshold add to grandTotal. A missing or
						// non-numeric count makes parseLong throw NumberFormatException, and that
						// node is skipped.
						long count=Long.parseLong(NodeValueRetriever.getElementValue(node,"count"));
						if (count >= getMinimalCountToShow()) {
							grandTotal+=count;
						}
					} catch (NumberFormatException ex) {
					}			
				}
			};
		}
		
		protected long getMinimalCountToShow() {
			return GlobalParameters.SHOW_MAKES_OR_MODELS_POPULAR_IF_COUNT_GREATER_OR_EQUAL;
		}
		
		@Override
		protected void postProcessLoadedData() {
			try {
				// remove too rare makes
				List<ClassifierRecord> lst = getRecordList();
				// Walking backwards keeps the indexes not yet visited valid as items are removed:
				// counts 5, 1, 7 with threshold 3 leave 5 and 7. Records whose count cannot be
				// parsed are kept.
				for (int i = lst.size() - 1; i >= 0; i--) {
					try {
						long count = Long.parseLong(NodeValueRetriever.getElementValue(lst.get(i).getData(), "count"));
						if (count < getMinimalCountToShow()) {
							lst.remove(i);
						}
					} catch (NumberFormatException ex) {
					}
				}
			} catch (DataException e) {
				handleConnectionOrCacheProblem();
			}
		}	
	}
	
	
	
	/**
	 * Full make list: an "all makes" row at index 0, followed by the loaded records filtered by
	 * the general minimum count.
	 */
	private class Makes extends ClassifierModel {
		private ClassifierRecordItem any = new ClassifierRecordItem(Type.ANY, null);
		private long grandTotal = 0; 
		
		public Makes() {
			super(MakeSelection2Activity.this);
		}
		
		public long getGrandTotal() 
		{ 
			return this.grandTotal; 
		}
		
		public void readData_Makes() throws DataException {
			try {
				List<ClassifierRecord> recordList;
				// Later slots reuse the list that the first pass cached in SearchActivity instead
				// of reading it again; the first slot reads the list and stores it there.
				if(iMakesCounter>0)
				{
					recordList=SearchActivity.recordList;
					MyLog.v("--- MakeSelection2:", "readRecordList = SearchActivity.recordList");
				}
				else 
				{
					recordList = readRecordList();	
					SearchActivity.recordList=recordList;
					MyLog.v("--- MakeSelection2:", "readRecordList = readRecordList()");
				}
				setRecordList(recordList);
				MyLog.v("--- MakeSelection2:", " readData() setRecordList() done, size()="+recordList.size());
				postProcessLoadedData();
			} catch (SAXException e) {
				// Parsing and I/O failures are rethrown as DataException. A parser configuration
				// failure is only printed, and the record list is left as it was.
				throw new DataException(e);
			} catch (IOException e) {
				throw new DataException(e);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected String getClassifierUrlPath() {
			String rubricLabel = getRubricLabel(); 
			return rubricLabel+"/makes";
		}
		
		@Override
		public int size() throws DataException {
			return super.size() + 1;
		}
		
		@Override
		public ClassifierRecordItem get(int index) throws DataException {
			return index == 0 ? any : new ClassifierRecordItem(Type.CONCRETE_VALUE, getRecordList().get(index - 1));
		}
		
		@Override
		protected NodeHandler getNodeHandler() {
			return new NodeHandler() {

				@Override
				public void handle(Node node) {
					try {
						long count=Long.parseLong(NodeValueRetriever.getElementValue(node,"count"));
						// Uses the same threshold as the filter in postProcessLoadedData.
						if (count >= getMinimalCountToShow()) {
							grandTotal+=count;
						}
					} catch (NumberFormatException ex) {
					}			
				}
			};
		}
		
		protected long getMinimalCountToShow() {
			// The full list uses this general minimum, separate from the popular list's threshold.
			return GlobalParameters.SHOW_MAKES_OR_MODELS_IF_COUNT_GREATER_OR_EQUAL;
		}
		
		@Override
		protected void postProcessLoadedData() {
			try {
				// remove too rare makes
				List<ClassifierRecord> lst = getRecordList();
				// Same backward removal as in Makes_Popular, using this class's threshold.
				for (int i = lst.size() - 1; i >= 0; i--) {
					try {
						long count = Long.parseLong(NodeValueRetriever.getElementValue(lst.get(i).getData(), "count"));
						if (count < getMinimalCountToShow()) {
							lst.remove(i);
						}
					} catch (NumberFormatException ex) {
					}
				}
			} catch (DataException e) {
				// A failure to read the list is reported through the activity's connection problem
				// handler.
				handleConnectionOrCacheProblem();
			}
		}
		
	}
	
}
