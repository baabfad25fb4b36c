/*
 * Lets the user pick one subclass of the rubric passed in the intent, or the catch-all "any" row,
 * and returns that choice as the activity result. Loading runs in a background task behind a wait
 * dialog. The task fills the Subclasses model, builds the letter index from the titles and finds
 * the row that matches the incoming "subclass" extra. Only after that does onPostExecute attach
 * the gallery and list adapters. Choosing "any" finishes at once, while choosing a concrete row
 * opens TypeSelectionActivity and passes its OK result back. Tapping a letter scrolls the list at
 * once; selecting a letter scrolls it after a half-second pause.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.model.ClassifierModel;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.ui.control.SubactivityCallback;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class SubclassSelectionActivity extends ActivityBase {

	/**
	 * Assigned on the background thread during initialization and read by the adapters and
	 * scrolling code only after onPostExecute has attached the adapters.
	 */
	private Subclasses subclasses;
	private FirstLetters firstLetters;

	private ImageView imageViewArrowLeft;
	private ImageView imageViewArrowRight;

	/**
	 * List position of the subclass the caller passed in, where 0 is the synthetic "any" row. It
	 * stays -1 when no row matches, so no row shows the checked radio image and the initial
	 * selection falls back to the top.
	 */
	private int currentIndex = -1;

	private Gallery galleryLetters;
	private ListView listViewSubclasses;

	/**
	 * Set back to null when the task completes or is cancelled. cancelInitialization ignores any
	 * exception from cancel, so onPause works whether or not a task is still running.
	 */
	private AsyncTask<Object,Object,Object> initializationTask;

	/**
	 * The letter the pending deferred scroll will use. Later selections overwrite it while the
	 * task waits, and it is cleared whenever that task ends or is cancelled.
	 */
	private String lastDeferredLetter;
	/**
	 * At most one deferred scroll task is pending at a time; requestDeferredScrollListToLetter
	 * creates one only while this field is null.
	 */
	private AsyncTask<Object,Object,Object> deferredScrollTask;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onReadyForInitialization() {

		MyLog.v("--- SubclassSelectionActivity:"," onReadyForInitialization() started");

		// The layout must be in place before initializeControls looks up the gallery, list and
		// arrow views.
		setContentView(R.layout.activity_subclass_selection);
		MyLog.v("--- SubclassSelectionActivity:"," onReadyForInitialization() setContentView() done");

		// Clears any deferred scroll state so a fresh screen never scrolls to a letter selected
		// earlier.
		lastDeferredLetter = null;
		deferredScrollTask = null;

		Button cancelButton = (Button) findViewById(R.id.activity_subclass_selectionButtonCancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				SubclassSelectionActivity.this.finish();
			}
		});
		
		MyLog.v("--- SubclassSelectionActivity:"," onReadyForInitialization() going to run initializeControls()");
		initializeControls();
		MyLog.v("--- SubclassSelectionActivity:"," onReadyForInitialization(), initializeControls() done");
		// The adapters are attached only when the background load succeeds, so neither widget
		// queries the model before it holds data.
		initializeListsAsynchronously();
	}

	private void initializeListsAsynchronously() {
		
		initializationTask = new AsyncTask<Object, Object, Object>() {
			
			private WaitDialog dialog = new WaitDialog(SubclassSelectionActivity.this);
			
			// Tells a load failure apart from a cancellation by onPause, since both end in
			// onCancelled rather than onPostExecute.
			private boolean initializationError = false;
			
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				try {
					MyLog.v("--- SubclassSelectionActivity:"," initializeListsAsynchronously() before new Subclasses()");
					// Order matters: FirstLetters and setCurrentIndex both read the loaded
					// records, so readData3 must complete first.
					SubclassSelectionActivity.this.subclasses = new Subclasses();
					subclasses.readData3();
					SubclassSelectionActivity.this.firstLetters = new FirstLetters(subclasses);
					MyLog.v("--- SubclassSelectionActivity:"," initializeListsAsynchronously() before setCurrentIndex()");
					setCurrentIndex();
				} catch (Exception e) {
					initializationError = true;
					// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
					// lists are never built from a partial load.
					cancel(false);
				}
				return null;
			}

			@Override
			protected void onCancelled() {

				dialog.dismiss();
				initializationTask = null;

				// Without an error, the activity finishes as cancelled straight away. After an
				// error, the same finishing step is handed to handleConnectionOrCacheProblem as a
				// Runnable.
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

				MyLog.v("--- SubclassSelectionActivity:"," initializeListsAsynchronously() onPostExecute() started");

				if (!initializationError)
					initializeLists();

				dialog.dismiss();
				initializationTask = null;
			}
		};

		initializationTask.execute();				
	}
	
	protected void initializeLists() {

		// One gallery item per character in firstLetters, in order, so gallery position i shows
		// letter i.
		galleryLetters.setAdapter(new BaseAdapter() {
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	
				LinearLayout body = (LinearLayout) ((LayoutInflater)
						getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_subclass_selection_gallery_item,null);
	
			    TypedArray a = obtainStyledAttributes(R.styleable.FilterGallery);
				a.recycle();

				body.setBackgroundResource(R.drawable.comons_gallery);

				TextView textViewItem = (TextView)body.findViewById(R.id.activity_subclass_selection_gallery_itemTextViewItem);

				textViewItem.setText(firstLetters.get(position));
		
				return body;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public Object getItem(int i) {
				return firstLetters.get(i);
			}
	
			@Override
			public int getCount() {
				// If reading the letter count throws IllegalArgumentException, the gallery shows
				// no items and the problem is reported instead.
				int count;
				try {
					count = firstLetters.getCount();
				}catch (IllegalArgumentException e) {
					handleConnectionOrCacheProblem();
					count = 0;
				}
				return count;
			}
		});
	
		galleryLetters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	        @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				// Drops any pending delayed scroll, so a slower scroll to an earlier selected
				// letter cannot undo this immediate jump.
				cancelDeferredScrollListToLetter();

				String letter = getCurrentLetter(parent, view, position, id);

				scrollListToLetter(letter);
			}
		});

		galleryLetters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The item view highlighted last, kept so its text can be reset to the normal style
			// when another letter becomes selected.
			private LinearLayout lastItemSelected = null;

	        @Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				if (lastItemSelected != null) {
					TextView lastTextViewItem = (TextView)lastItemSelected.findViewById(R.id.activity_subclass_selection_gallery_itemTextViewItem);
					lastTextViewItem.setTextAppearance(SubclassSelectionActivity.this, R.style.gallery_text_appearance);
				}

				LinearLayout currentBody = (LinearLayout)view;
				lastItemSelected = currentBody;
				
				TextView currentTextViewItem = (TextView)currentBody.findViewById(R.id.activity_subclass_selection_gallery_itemTextViewItem);
				currentTextViewItem.setTextAppearance(SubclassSelectionActivity.this, R.style.gallery_text_appearance_selected);

				String letter = getCurrentLetter(parent, view, position, id);

				// Selection can change many times during a fling, so the scroll is deferred and
				// only the last letter picked within the wait is used.
				requestDeferredScrollListToLetter(letter);
	        }

	        @Override
			public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
	
		listViewSubclasses.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LinearLayout body = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.activity_subclass_selection_item, null);

				try {
					ClassifierRecordItem recordItem = subclasses.get(position);

					String text = "";

					// The "any" row shows its label plus the grand total in parentheses, but only
					// when the total is positive; a total of 42 gives "label (42)".
					if (recordItem.getType() == SelectableValue.Type.ANY) {
						text = getString(R.string.activity_subclass_selectionAllSubclasses);
						long count = subclasses.getGrandTotal();
						if (count > 0) {
							text += " (" + count + ")";
						}
					}
					else {
						try {
							// Concrete rows show the node's "title" element, followed by its
							// "count" element in parentheses when one exists, for example a title
							// with count 7 becomes "title (7)".
							Node node = subclasses.get(position).getValue().getData();
							ElementValueRetriever elementValueRetriever = getElementValueRetriever();
							text = elementValueRetriever.getElementValue(node, "title");
							String count = elementValueRetriever.getElementValue(node, "count");
							if (count != null)
								text += " (" + count + ")";
						} catch (DataException e) {
							e.printStackTrace();
						}
					}
					
					TextView textViewItem = (TextView)body.findViewById(R.id.activity_subclass_selection_itemTextViewSubclass);
					textViewItem.setText(text);

					ImageView imageView = (ImageView)body.findViewById(R.id.activity_subclass_selection_itemImageViewRadioButton);
					// Only the row at currentIndex shows the checked image; with currentIndex at
					// -1, every row is unchecked.
					imageView.setImageResource((position == currentIndex) ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);

				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				return body;
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public Object getItem(int i) {
				ClassifierRecordItem item;
				try {
					item = subclasses.get(i);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
					// If the lookup fails, a new ClassifierRecordItem is returned so callers still
					// receive a non-null item.
					item = new ClassifierRecordItem();
				}
				return item;
			}

			@Override
			public int getCount() {
				// If size() throws, the list reports zero rows and appears empty.
				int i = 0;
				try {
					i = subclasses.size();
				} catch (DataException e) {}
				return i;
			}
		});
	
		listViewSubclasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				BaseAdapter adapter = (BaseAdapter)parent.getAdapter(); 
				ClassifierRecordItem classifierRecordItem = 
						           (ClassifierRecordItem)adapter.getItem(position);

				// Types other than ANY and CONCRETE_VALUE are ignored on click.
				switch (classifierRecordItem.getType()) {

					case ANY:
						selectAnySubclass();
						break;

					case CONCRETE_VALUE:
						startTypeSelection(parent, view, position, id);
						break;

					default:
				}
			}
		});
	
		// A currentIndex of -1 is mapped to 0, so the list opens at the top when no incoming
		// subclass matched.
		listViewSubclasses.setSelection(currentIndex < 0 ? 0 : currentIndex);
	}

	protected void initializeControls() {
		galleryLetters = (Gallery)findViewById(R.id.activity_subclass_selectionGalleryLetters);
		listViewSubclasses = (ListView)findViewById(R.id.activity_subclass_selectionListViewSubclasses);
		imageViewArrowLeft = (ImageView)findViewById(R.id.activity_subclass_selectionImageViewArrowLeft);
		imageViewArrowRight = (ImageView)findViewById(R.id.activity_subclass_selectionImageViewArrowRight);
	}
	
	/**
	 * Builds the gallery's letter string from the first character of each title, skipping the
	 * "any" row. A letter is added only when it differs from the one just before it, so titles
	 * "Apple, Avocado, Banana" give "AB". A letter that comes back after a different one is added
	 * again.
	 */
	private class FirstLetters {

		private String letters;
		
		public FirstLetters(Subclasses subclasses) {
			
			letters = "";
			
			String last = "";
			StringBuilder collected  = new StringBuilder();

			try {
				for (int i = 1; i < subclasses.size(); i++) {
					ElementValueRetriever elementValueRetriever = getElementValueRetriever();
					String current = elementValueRetriever.getElementValue(subclasses.get(i).getValue().getData(), "title")
										 .substring(0,1);
					if (!last.equals(current)) {
						collected.append(current);
						last = current;
					}
				}
			} catch (DataException e) {
				e.printStackTrace();
			}

			letters = collected.toString();
		}
		
		public int getCount() {
			return letters.length();
		}

		/**
		 * Returns the single character at gallery position i.
		 */
		public String get(int i) {
			return letters.substring(i, i + 1);
		}
	}

	/**
	 * Sets <code>currentIndex</code> to the subclass passed in the intent:
	 * 0 for "any", the matching list position otherwise.
	 */
	private void setCurrentIndex() {
		try {
	    	// getParcelableExtra returns null when there is no "subclass" extra; the call that
	    	// follows then throws, the empty catch absorbs it, and currentIndex stays -1.
	    	ClassifierRecordSurrogate subclassSurrogate = 
	    			(ClassifierRecordSurrogate)getIntent().getParcelableExtra("subclass");
	
	    	if (subclassSurrogate.getType() != SelectableValue.Type.ANY) {
	    		
	       		String subclassTitle = subclassSurrogate.getValue().getTitle();
	
				// Starts at 1 to skip the "any" row; the first row whose title equals the incoming
				// title wins, and its position matches the list adapter's position.
				for (int i = 1; i < subclasses.size(); i++) {
	    			
					Node node = subclasses.get(i).getValue().getData();

					ElementValueRetriever elementValueRetriever = getElementValueRetriever();
					String title = elementValueRetriever.getElementValue(node, "title");
	
	        		if (title != null && title.equals(subclassTitle)) {
	        			currentIndex = i;
	        			return;
	        		}
	    		}
	    	}
	    	else
	    		currentIndex = 0;
	    	
		} catch (Exception e) { }
	}

	protected void selectAnySubclass() {
		// Reuses the incoming intent as the result, so extras such as "rubric" go back with it.
		// Both "subclass" and "type" are set to the same ANY surrogate.
		Intent intentParams = getIntent();
		ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
		Parcelable anySurrogate = any.getSurrogate();
		intentParams.putExtra("subclass", anySurrogate);
		intentParams.putExtra("type", anySurrogate);
		setResult(RESULT_OK, intentParams);
		finish();
	}

	protected void startTypeSelection(AdapterView<?> parent,
			View view, int position, long id) {

		// Registered before the launch. On RESULT_OK it unregisters itself and hands
		// TypeSelectionActivity's data intent back as this activity's result; any other result
		// code leaves this screen open.
		getSubactivityCaller().registerSubactivityCallback(new SubactivityCallback(this, view) {

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {

				if (resultCode == RESULT_OK) {
					SubclassSelectionActivity.this.getSubactivityCaller().unregisterSubactivityCallback();
					SubclassSelectionActivity.this.setResult(RESULT_OK, data);
					SubclassSelectionActivity.this.finish();
				}
			}
		});
		
		final int TEST_REQUEST = 1;

		BaseAdapter adapter = (BaseAdapter)parent.getAdapter(); 
		ClassifierRecordItem item = (ClassifierRecordItem)adapter.getItem(position);
		ClassifierRecordSurrogate subclassSurrogate = (ClassifierRecordSurrogate)item.getSurrogate();

		Intent intent = new Intent(this, TypeSelectionActivity.class);

	    intent.putExtra("subclass", (Parcelable) subclassSurrogate);

	    // The caller's earlier type is passed on only when the user reopens the same subclass that
	    // came in, so a different subclass starts with no type.
	    if (position == currentIndex) {
	    	ClassifierRecordSurrogate typeSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("type");
		    if (typeSurrogate != null)
		    	intent.putExtra("type", (Parcelable) typeSurrogate);
	    }

	    // The rubric is forwarded as received, whether or not the extra was present.
	    ClassifierRecordSurrogate rubricSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("rubric");
	    intent.putExtra("rubric", (Parcelable) rubricSurrogate);
		
		startActivityForResult(intent, TEST_REQUEST);
	}

	/**
	 * Reads the letter from the item view's text rather than from firstLetters.
	 */
	private String getCurrentLetter(AdapterView<?> parent, View currentLetterItemView, int position, long id) {

		LinearLayout currentBody = (LinearLayout)currentLetterItemView;    				
		TextView currentTextViewItem = (TextView)currentBody.findViewById(R.id.activity_subclass_selection_gallery_itemTextViewItem);

		return currentTextViewItem.getText().toString();
	}

	private void requestDeferredScrollListToLetter(String letter) {

		// A repeat of the letter already pending changes nothing, so the running timer is not
		// extended.
		if (!letter.equals(lastDeferredLetter)) {

			lastDeferredLetter = letter;

			synchronized (this) {
		
				// While a task is pending, only lastDeferredLetter changes. Selecting B and then C
				// within 500 ms therefore produces one scroll, to C.
				if (deferredScrollTask == null) {
	
					deferredScrollTask = new AsyncTask<Object, Object, Object>() {
						
						@Override
						protected Object doInBackground(Object... params) {

							// Locks the AsyncTask itself, because wait() requires owning that
							// monitor; cancel(true) interrupts the thread and ends the wait early.
							synchronized (this) {
								try {
									wait(500);
								} catch (InterruptedException e) { }
								return null;
							}
						}
						

						@Override
						protected void onCancelled() {
							// Clears shared state only if this task is still the current one, so a
							// cancelled old task cannot wipe the state of a newer one.
							if (deferredScrollTask == this) {
								deferredScrollTask = null;
								lastDeferredLetter = null;
							}
						}
	
						@Override
						protected void onPostExecute(Object result) {
							// Uses the latest letter recorded during the wait, not the one that
							// started the task.
							scrollListToLetter(lastDeferredLetter);
							deferredScrollTask = null;
							lastDeferredLetter = null;
						}
					};
	
					deferredScrollTask.execute();
				}
			}
		}
	}

	private void cancelDeferredScrollListToLetter() {
		try {
			// Any exception, including one from a null field, is ignored. The fields are then
			// cleared so the next request starts a fresh task.
			deferredScrollTask.cancel(true);
		} catch (Throwable e) { }
		deferredScrollTask = null;
		lastDeferredLetter = null;
	}

	private void scrollListToLetter(String letter) {

		try {
			// Scrolls to the first row whose title starts with the letter. If none matches, the
			// list stays where it is.
			// Starts at 1 to skip the synthetic ANY item at position 0, which has no record.
			for (int i = 1; i < subclasses.size(); i++) {

				ElementValueRetriever elementValueRetriever = getElementValueRetriever();
				String subclass = elementValueRetriever.getElementValue(subclasses.get(i).getValue().getData(), "title");
				
				if ( (subclass != null) && subclass.startsWith(letter)) {
	
					scrollListTo(i);
					return;
				}
			}
		} catch (DataException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setSelection moves the row to the top of the visible list where possible.
	 */
	private void scrollListTo(int i) {
		listViewSubclasses.setSelection(i);
	}

	@Override
	protected void onPause() {
		// Both tasks are cancelled when the screen pauses. A cancelled initialization then
		// finishes the activity through onCancelled with RESULT_CANCELED.
		cancelDeferredScrollListToLetter();
		cancelInitialization();
		super.onPause();
	}

	private void cancelInitialization() {
		try {
			initializationTask.cancel(true);
		} catch (Exception e) { }
	}

	public String getRubricLabel() {

		// Supplies the first path segment of the categories request; returns null when there is no
		// rubric extra.
		ClassifierRecordSurrogate rubricSurrogate = (ClassifierRecordSurrogate)getIntent().getParcelableExtra("rubric");

		if (rubricSurrogate != null) {
			try {
				return rubricSurrogate.getValue().getTranslit();
			} catch (Exception e) {
				// An exception while reading the rubric is reported, and the method then returns
				// null.
				handleConnectionOrCacheProblem();
			}
		}

		return null;
	}

	/**
	 * A classifier model whose position 0 is a synthetic "any" item, so every real record is
	 * shifted down by one. It also totals the counts of the records that are large enough to be
	 * shown.
	 */
	private class Subclasses extends ClassifierModel {

		/**
		 * One shared "any" item, returned for every get(0).
		 */
		private ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);

		/**
		 * Sum of the "count" values at or above the display threshold, filled in while nodes are
		 * handled and shown on the "any" row.
		 */
		private long grandTotal;

		public Subclasses() {
			super(SubclassSelectionActivity.this);
			grandTotal = 0;
		}

		public long getGrandTotal() {
			return grandTotal;
		}

		@Override
		protected String getClassifierUrlPath() {
			return SubclassSelectionActivity.this.getRubricLabel() + "/categories";
		}

		@Override
		public int size() throws DataException {
			return super.size() + 1;
		}

		@Override
		public ClassifierRecordItem get(int position) throws DataException {
			// Position n wraps record n - 1, so get(3) wraps getRecordList().get(2) in a new item
			// on each call.
			return (position == 0) ? any :
					new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,  getRecordList().get(position - 1));
		}

		//Counting grand total number
		@Override
		protected NodeHandler getNodeHandler() {
			// For each node it is given, parses "count" and adds it to grandTotal when it meets
			// the same threshold that postProcessLoadedData uses. Counts that are not numbers are
			// skipped.
			return new NodeHandler() {
				@Override
				public void handle(Node node) {
					try {
						long count = 
							Long.parseLong(NodeValueRetriever.getElementValue(node, "count"));

						if (count >= getMinimalCountToShow())
							grandTotal += count;
					}
					catch (NumberFormatException e) { }
				}
			};
		}

		protected long getMinimalCountToShow() {
			return GlobalParameters.SHOW_SUBCLASSES_OR_TYPES_IF_COUNT_GREATER_OR_EQUAL;
		}
		
		//Removing records whose count is lower than getMinimalCountToShow()
		@Override
		protected void postProcessLoadedData() {
			try {
				List<ClassifierRecord> recordList = getRecordList();
				// Iterates backwards so that removing index i does not shift the records still to
				// be checked. If the threshold were 5, a record with count 3 would be dropped.
				// Records whose count does not parse are kept.
				for (int i = recordList.size() - 1; i >= 0; i--) {
					try {
						if ( Long.parseLong(NodeValueRetriever.getElementValue(recordList.get(i).getData(), 
								              "count")) < getMinimalCountToShow() )
							recordList.remove(i);
					} catch (NumberFormatException e) {
					}
				}
			} catch (DataException e) {
				// If the record list cannot be read, the failure is reported and nothing is
				// filtered.
				SubclassSelectionActivity.this.handleConnectionOrCacheProblem();
			}
		}
	}
}
