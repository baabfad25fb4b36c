/*
 * Lets the user pick one drive entry for a rubric from a list whose first row stands for "any",
 * and returns that choice to the caller. Loading runs in an AsyncTask behind a wait dialog: it
 * builds the Privods model, reads its data and finds the row matching the incoming "privod" extra.
 * When the task finishes, the adapter is attached on the UI thread. Privods shifts every loaded
 * record down one position so that row 0 is a shared ANY item, and the adapter, item click and
 * setCurrentIndex all use that numbering. A click stores the row's surrogate under "privod" in the
 * launching intent and finishes with RESULT_OK.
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

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.model.ClassifierModel;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

public class PrivodSelectionActivity extends ActivityBase {

	/**
	 * The same intent the activity was started with: it is read for the starting choice, stripped
	 * of "privod" in the background, and sent back as the result data.
	 */
	private Intent intentParams;
	private ListView listViewContent;
	private Privods privods;
	/**
	 * Row drawn as checked; -1 means no row matched, so every radio is off and the list scrolls to
	 * row 0.
	 */
	private int currentIndex = -1;
	/**
	 * Kept so onDestroy can cancel loading; the task nulls it when it ends, and onCancelled reads
	 * a null value as a sign that the activity is already being destroyed.
	 */
	private AsyncTask<Object, Object, Object> initializationTask;
	private WaitDialog initializationDialog;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after cancel(true) makes onCancelled return early, so a destroyed
		// activity neither sets a result nor calls finish again.
		if (initializationTask != null) {
			initializationTask.cancel(true);
			initializationTask = null;
		}
		if (initializationDialog != null) {
			initializationDialog.dismiss();
			initializationDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_privod_selection);
		
		intentParams = getIntent();
		
		Button cancelButton = 
			(Button) findViewById(R.id.activity_privod_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list has no adapter until the task's onPostExecute calls initializeList.
		initializeListAsynchronously();
	}


	private void initializeListAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
	        private WaitDialog dialog = new WaitDialog(PrivodSelectionActivity.this);
	        private boolean initializationError = false;
	
	        protected void onPreExecute() {
	            // Publishing the dialog lets onDestroy dismiss it if the activity goes away
	            // mid-load.
	            initializationDialog = dialog;
	            dialog.show();
	        }
	
			protected Object doInBackground(Object... params) {
				try {
					PrivodSelectionActivity.this.privods = new Privods();
					PrivodSelectionActivity.this.privods.readData();
					// setCurrentIndex reads "privod" from getIntent(), which is the same object as
					// intentParams, so it must run before the extra is removed.
					setCurrentIndex();
					intentParams.removeExtra("privod");
				} catch (Exception e) {
					// Trigger cancellation
					initializationError = true;
					// With cancel(false), AsyncTask calls onCancelled instead of onPostExecute,
					// and the flag tells onCancelled that a load failure caused the cancellation.
					cancel(false);
				}
				return null;
			}

			protected void onCancelled() {
				dialog.dismiss();
				// A null task means onDestroy already cancelled it, so nothing more is done.
				if (initializationTask == null) {
					return;
				}
				initializationTask = null;
				
				// Without a load error the result is a plain cancel; with one,
				// handleConnectionOrCacheProblem runs first and is given a runnable that sets the
				// cancel result and closes the screen.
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

			protected void onPostExecute(Object result) {
				// After an error, onCancelled handles the exit, so the list is left unbuilt.
				if (!initializationError) {
					initializeList();
				}
				dialog.dismiss();
				initializationTask = null;
			}
		};
		
		initializationTask.execute();
	}


	protected void initializeList() {
		listViewContent = (ListView) findViewById(R.id.activity_privod_selectionListViewContent);
		listViewContent.setAdapter(new BaseAdapter() {
			// A fresh row is inflated on every call rather than reusing convertView; the indent
			// view stays hidden unless the node sits under a subprivod element.
			public View getView(int position, View convertView, ViewGroup parent) {
				ClassifierRecordItem recordItem = privods.get(position);
				
				LayoutInflater inflater = (LayoutInflater) 
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout body = (LinearLayout) inflater.inflate(
						R.layout.activity_privod_selection_item, null);
				
				TextView textViewIndent = (TextView) body.findViewById(
						R.id.activity_privod_selection_itemTextViewIndent);
				textViewIndent.setVisibility(View.GONE);
				String text;
				
				if (recordItem.getType() 
						== SelectableValue.Type.ANY) {
					text = getString(R.string.activity_privod_selectionAllPrivods);
				} else {
					Node node = recordItem.getValue().getData();
					text = getElementValueRetriever().getElementValue(node, "title");
					// A record without a title element still gets a row, labelled with fixed
					// English text.
					if (text == null) text = "No data available";
					textViewIndent.setVisibility(isSubprivod(node) ? View.VISIBLE : View.GONE);
				}
				
				TextView textViewItem;
				textViewItem = (TextView) body.findViewById(R.id.activity_privod_selection_itemTextViewContent);
				textViewItem.setText(text);
				
				ImageView imageView = (ImageView) body.findViewById(R.id.activity_privod_selection_itemImageViewRadioButton);
				// Only the row at currentIndex gets the on radio; with currentIndex -1 every row
				// is off.
				imageView.setImageResource(position == currentIndex 
						? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
				
				return body;
			}
			
			// Row 0 gets -1 and other rows get the numeric "id" element of their node. A
			// non-numeric or absent id makes Long.parseLong throw NumberFormatException, so the
			// sentinel stays: "42" gives 42, while "x" gives -999999999.
			public long getItemId(int position) {
				long l = -999999999;
				try {
					ClassifierRecordItem recordItem = (ClassifierRecordItem) getItem(position);
					l = recordItem.getType() 
							== SelectableValue.Type.ANY
							? -1 : Long.parseLong(getElementValueRetriever()
								.getElementValue(recordItem.getValue().getData(), "id"));
					} catch (NumberFormatException efound) {				
				}
				
				return l;
			}
			
			public Object getItem(int position) {
				return privods.get(position);
			}
			
			// Privods.size already turns a DataException into 0; any other exception here also
			// yields an empty list and reports the problem.
			public int getCount() {
				int result;
				try {
					result = privods.size();
				} catch (Exception e) {
					result = 0;
					handleConnectionOrCacheProblem();
				}	
				return result;
			}
		});
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

                // Row 0 is the shared ANY item, so choosing it returns that item's surrogate
                // rather than a concrete record.
                ClassifierRecordItem recordItem = privods.get(position);

				ClassifierRecordSurrogate surrogate = 
					(ClassifierRecordSurrogate) recordItem.getSurrogate();
                // Because intentParams is the launching intent, every other extra the caller sent
                // rides back along with the new "privod".
                intentParams.putExtra("privod", (Parcelable) surrogate);
				
				setResult(RESULT_OK, intentParams);
				finish();				
			}
		});
		
		// Scrolls so the current choice is visible, or to the top when none matched.
		listViewContent.setSelection(currentIndex < 0 ? 0 : currentIndex);
	}

	@SuppressWarnings("unchecked")
	protected boolean isSubprivod(Node node) {
		try {
			if ("subprivod".equals(node.getParentNode().getLocalName()))
				return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * An incoming "any" choice maps to row 0. A concrete choice is matched by title. A missing
	 * extra throws, the exception is swallowed, and currentIndex keeps
	 * whatever value it had.
	 */
	private void setCurrentIndex() {

		try {
			ClassifierRecordSurrogate privodSurrogate = 
						(ClassifierRecordSurrogate) getIntent().getParcelableExtra("privod");
			if (privodSurrogate.getType() == SelectableValue.Type.ANY) {
				currentIndex = 0;
				return;
			} else {
				// Look for the list item whose title matches the current selection
				String privodTitle = privodSurrogate.getValue().getTitle();
                ElementValueRetriever elementValueRetriever = getElementValueRetriever();
				
				ClassifierRecordItem sItem;
				// Row 0 is the ANY item, so the search starts at 1, and size() counts that extra
				// row: with 3 records, i runs from 1 to 3 over records 0 to 2. If no title
				// matches, currentIndex stays -1.
				for (int i = 1; i < privods.size(); i++) {
					sItem = privods.get(i);
					if (sItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
						Node node = sItem.getValue().getData();
						String title = elementValueRetriever.getElementValue(node, "title");
						if (title != null && title.equals(privodTitle)) {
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
	 * Wraps the loaded classifier so that list positions are one ahead of record positions, with
	 * position 0 always the single ANY item created here.
	 */
	private class Privods extends ClassifierModel {
		private ClassifierRecordItem any = new ClassifierRecordItem(
				SelectableValue.Type.ANY, null);

		public Privods() { super(PrivodSelectionActivity.this); }

		@Override
		protected String getClassifierUrlPath() {
            // For example, a rubric translit "cars" gives "cars/drive"; with no rubric the label
            // is null and StringBuilder appends the text "null".
            final StringBuilder builder = new StringBuilder()
                    .append(this.getRubricLabel()).append("/drive");
            return builder.toString();
		}

        @Override
        public int size() {
            int result = 0;
            try {
                // The +1 is the ANY row, so 5 records give 6 rows; if counting records throws
                // DataException the size is 0, and not even the ANY row shows.
                result = super.size() + 1;
            } catch (DataException ignore) {
            }
            return result;
        }

        public ClassifierRecordItem get(int position) {

			ClassifierRecordItem item;
			try {
				// Position 0 returns the same ANY instance each time; position p > 0 wraps record
				// p - 1 in a new item.
				item = position == 0
						? any
						: new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE, 
								getRecordList().get(position - 1));
			} catch (DataException efound) {
				handleConnectionOrCacheProblem();
				// After reporting the data failure, an empty item is returned so the caller still
				// gets a non-null value.
				item = new ClassifierRecordItem();
			}
			return item;
        }

        @Override
        protected void postProcessLoadedData() {
        }

        public String getRubricLabel() {
			// The rubric arrives as a surrogate in the intent and is unpacked here
			ClassifierRecordSurrogate rubricSurrogate = 
						(ClassifierRecordSurrogate) getIntent().getParcelableExtra("rubric");
			// A missing "rubric" extra gives null; a failure reading its translit also gives null
			// after reporting a connection or cache problem.
			if (rubricSurrogate != null)
				try {
					return rubricSurrogate.getValue().getTranslit();
				} catch (Exception e) {
					handleConnectionOrCacheProblem();
				}
			return null;
		}
	}
}
