/*
 * Lets the user pick a class from a list loaded through ClassesModel and returns it as the "class"
 * extra. onReadyForInitialization sets up the layout and the Cancel button, then starts a
 * background task. That task reads the data and finds the row matching the class passed in. On the
 * UI thread, the list is then built with that row marked. Tapping a row returns RESULT_OK with the
 * row's surrogate. A load failure ends in RESULT_CANCELED after handleConnectionOrCacheProblem.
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
import ua.melrira.android.magazine.data.model.ClassesModel;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

public class ClassSelectionActivity extends ActivityBase {
	private ClassesModel classes;
	private ListView listViewContent;
	private Intent intentParams;
	/**
	 * -1 means no row has been matched yet. setCurrentIndex replaces it before the list is shown.
	 */
	private int currentIndex = -1;
	/**
	 * Holds the running load task and is set back to null when the task completes or is cancelled.
	 */
	private AsyncTask<Object, Object, Object> initializationTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReadyForInitialization() {
	    setContentView(R.layout.activity_class_selection);
		// The launching intent is kept and later reused as the result intent.
		intentParams = getIntent();
		Button cancelButton = (Button)findViewById(R.id.activity_class_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassSelectionActivity.this.finish();
			}});
		initializeListAsynchronously();
    }
    
	private void initializeListAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
			private WaitDialog dialog = new WaitDialog(ClassSelectionActivity.this);
			private boolean initializationError = false;
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// classes and currentIndex are filled here off the UI thread, and the adapter
					// built in onPostExecute reads them afterwards.
					classes = new ClassesModel(ClassSelectionActivity.this);
					classes.readData();
					setCurrentIndex();
				} catch (DataException e) {
					initializationError = true;
					// Cancelling makes onCancelled run instead of onPostExecute. The flag tells it
					// the stop came from a data error.
					this.cancel(false);
				}
				return null;
			}
			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				// Without an error the screen just closes as cancelled. With an error, the same
				// close is run through handleConnectionOrCacheProblem.
				if (!initializationError) {
					setResult(RESULT_CANCELED);
					finish();
				} else
					handleConnectionOrCacheProblem(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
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
    
    protected void initializeList() {
		listViewContent = (ListView)findViewById(R.id.activity_class_selectionListViewContent);
		// setCurrentIndex has already read "class" by now. Removing it means a result carries a
		// class only after a row is tapped.
		intentParams.removeExtra("class");
		listViewContent.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call, and convertView is not reused.
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout body = (LinearLayout)inflater.inflate(R.layout.activity_class_selection_item, null);
				try {
					ClassifierRecordItem recordItem = classes.get(position);
					Node node = recordItem.getValue().getData();
					String text = getElementValueRetriever().getElementValue(node, "title");
					// A record without a "title" element shows this placeholder text.
					if (text == null)
						text = "No data available";
					TextView textViewItem = (TextView)body.findViewById(R.id.activity_class_selection_itemTextViewContent);
					textViewItem.setText(text);
					ImageView imageView = (ImageView)body.findViewById(R.id.activity_class_selection_itemImageViewRadioButton);
					// Only the row at currentIndex gets the filled radio image.
					imageView.setImageResource(position == currentIndex ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				return body;
			}
			@Override
			public long getItemId(int position) {
				try {
					ClassifierRecordItem recordItem = (ClassifierRecordItem)getItem(position);
					String id = getElementValueRetriever().getElementValue(recordItem.getValue().getData(), "id");
					// The "id" element is parsed as a long. A missing or non-numeric id throws
					// NumberFormatException and yields -999999999.
					return Long.parseLong(id);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return -999999999L;
			}
			@Override
			public Object getItem(int position) {
				try {
					return classes.get(position);
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				// When the data cannot be read, an empty item is returned instead.
				return new ClassifierRecordItem();
			}
			@Override
			public int getCount() {
				try {
					return classes.size();
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
				// A read failure makes the list show no rows.
				return 0;
			}
		});
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ClassifierRecordItem recordItem = classes.get(position);
					ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate)recordItem.getSurrogate();
					intentParams.putExtra("class", (Parcelable)surrogate);
					setResult(RESULT_OK, intentParams);
					finish();
				} catch (DataException e) {
					handleConnectionOrCacheProblem();
				}
			}});
		// Scrolls the list to the row marked during loading.
		listViewContent.setSelection(currentIndex);
    }

	/**
	 * Looks for the first concrete item whose title equals the title of the "class" extra. Without
	 * a match it uses the last item whose translit is "car", or 0. For items [any, Truck,
	 * Car(translit car), Bus] and a title of "Van", nothing matches, so currentIndex becomes 2.
	 * Any exception, such as a missing extra, leaves currentIndex as set so far.
	 */
	private void setCurrentIndex() {
		try {
			int defaultValue = 0;
			ClassifierRecordSurrogate modelSurrogate = getIntent().getParcelableExtra("class");
			String modelTitle = modelSurrogate.getValue().getTitle();
			for (int i = 0; i < classes.size(); ++i) {
				ClassifierRecordItem classifierRecordItem = classes.get(i);
				if (classifierRecordItem.getType() != SelectableValue.Type.CONCRETE_VALUE)
					continue;
				Node node = classifierRecordItem.getValue().getData();
				ElementValueRetriever elementValueRetriever = getElementValueRetriever();
				String title = elementValueRetriever.getElementValue(node, "title");
				String translit = elementValueRetriever.getElementValue(node, "translit");
				if (title != null && title.equals(modelTitle)) {
					currentIndex = i;
					return;
				}
				// fall back to the "car" class when nothing matches
				if ("car".equals(translit))
					defaultValue = i;
			}
			// Reached only when the loop ended without a title match.
			if (currentIndex < 0)
				currentIndex = defaultValue;
		} catch (Exception e) {
		}
	}
}
