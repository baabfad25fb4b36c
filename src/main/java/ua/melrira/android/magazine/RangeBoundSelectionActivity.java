/*
 * Base screen for choosing one bound of a range from a single-choice list; subclasses supply the
 * values, row labels, title and the way the choice is written back. onCreate reads "startedAsTo"
 * to decide which bound is being edited, asks the subclass for currentIndex, then builds an
 * adapter over getRange(). A tap hands the row's value to setBound, which writes into the
 * activity's own intent, and that intent is returned with RESULT_OK. iniStatus tracks a
 * provisional check mark that is drawn when no current choice exists.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.utils.MyLog;

public abstract class RangeBoundSelectionActivity extends ActivityBaseWithoutExternalMemory {
	protected enum StartedAs {BOUND_FROM, BOUND_TO};
	/**
	 * Defaults to BOUND_FROM; only an explicit true "startedAsTo" extra switches it.
	 */
	protected StartedAs startedAs = StartedAs.BOUND_FROM; 
	private ListView listViewContent;
	protected int currentIndex = -1;
	/**
	 * Starts at -1, then holds the position of the provisionally checked row; a tap elsewhere adds
	 * 1000, and the redraw that clears the mark sets it to 2000, after which no provisional mark
	 * is drawn again.
	 */
	protected int iniStatus;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLog.v("RangeBoundSelectionActivity: onCreate", "--- just entered");
		iniStatus = -1;
		if (getIntent().getBooleanExtra("startedAsTo", false)) {
			startedAs = StartedAs.BOUND_TO;
		}

		// startedAs is already set here, so the subclass can title the screen by bound.
		setTitle(getBoundTitle());
		
		setContentView(R.layout.activity_range_bound_selection);
		
		// Must run before the adapter is attached, because getView and the scroll below read
		// currentIndex.
		setCurrentIndex();

		listViewContent = (ListView) findViewById(R.id.activity_rangeBound_selectionListViewContent);		
		listViewContent.setAdapter(new BaseAdapter() {
			public View getView(int position, View view, ViewGroup parent) {
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout body = (LinearLayout) inflater.inflate(R.layout.activity_range_bound_selection_item, null);
				
				TextView textViewItem; 
				textViewItem = (TextView) body.findViewById(R.id.activity_rangeBound_selection_itemTextView);
				textViewItem.setText(getRangeItemText(position));
				
				ImageView imageView = (ImageView) body.findViewById(R.id.activity_rangeBound_selection_itemImageViewRadioButton);
				imageView.setImageResource(position == currentIndex 
						? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
				// With no current choice, every type-0 row drawn while the value is under 1000
				// appears checked, and the last one drawn is remembered.
				if (getRangeItemListType(position) == 0 && 
						currentIndex < 0 && iniStatus < 1000) {
					imageView.setImageResource(R.drawable.btn_radio_on);
					iniStatus = position;
				}
				// Trace: with a type-0 row at position 2, drawing it sets iniStatus to 2; tapping
				// row 5 makes it 1002, and redrawing row 2 here turns its radio off and stores
				// 2000.
				if (iniStatus >= 1000 && iniStatus - 1000 == position) {
					imageView.setImageResource(R.drawable.btn_radio_off);
					iniStatus = 2000;
				}
				MyLog.v("RangeBoundSelectionActivity: getView", 
						"--- position=" + position + " selected=" + listViewContent.getSelectedItemPosition());
				
				return body;
			}	
			
			public long getItemId(int i) {
				return i;
			}
			
			public Object getItem(int position) { 
				// getRange() is called on every access, so the subclass should return the same
				// array each time, and its elements must be SelectableValue for the cast in
				// selectItem.
				return getRange()[position];
			}
			
			public int getCount() {
				return getRange().length;
			}
		});
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Tapping the provisionally marked row, or any row when no mark exists, skips the
				// refresh; otherwise iniStatus moves into the 1000 range so the next redraw clears
				// the old mark.
				if (!(position == iniStatus) && iniStatus >= 0 && iniStatus < 1050) {
						iniStatus += 1000;
					MyLog.v("RangeBoundSelectionActivity: ", "--- notifyDataSetChanged()");
					((BaseAdapter) listViewContent.getAdapter()).notifyDataSetChanged();
				}
				
				selectItem(adapterView, view, position, id);
			}
		});
		if (currentIndex < 0) {
			listViewContent.setSelection(0);
		} else {
			listViewContent.setSelection(currentIndex);
		}

		Button buttonCancel = (Button) findViewById(R.id.activity_rangeBound_selectionButtonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}


	private void selectItem(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = getIntent();
		MyLog.v("RangeBoundSelectionActivity: selectItem", "--- going to setBound()");
		// The returned intent is the incoming one, so the extras the caller passed travel back
		// together with what setBound adds.
		setBound(intent, (SelectableValue) ((BaseAdapter) adapterView.getAdapter()).getItem(position));
		MyLog.v("RangeBoundSelectionActivity: selectItem", "--- going to setResult()");
		setResult(RESULT_OK, intent);
		MyLog.v("RangeBoundSelectionActivity: selectItem", "--- going to finish()");
		finish();
	}


	/**
	 * Rows reporting type 0 are candidates for the provisional check mark in getView.
	 */
	protected abstract int getRangeItemListType(int position);

	protected abstract String getRangeItemText(int position);


	protected abstract void setCurrentIndex();


	protected abstract String getBoundTitle();


	protected abstract Object[] getRange();


	protected abstract void setBound(Intent intent, SelectableValue<?> selectableValue);
}
