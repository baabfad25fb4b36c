/*
 * Serves one bound of a length range: the start mode picks either the "from" or the "to" list of
 * selectable lengths, marks the entry equal to the current bound of the "lengthRange" extra,
 * labels each entry and writes the chosen value back into the range.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableLength;
import ua.melrira.android.magazine.data.SelectableLengthRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class LengthRangeBoundSelectionActivity extends RangeBoundSelectionActivity {
	@Override
	protected Object[] getRange() {
		// BOUND_TO uses the "to" list; any other start mode uses the "from" list.
		return startedAs == StartedAs.BOUND_TO ? GlobalParameters.getSelectableLengthsTo() : GlobalParameters.getSelectableLengthsFrom();
	}

	@Override
	protected void setCurrentIndex() {
    	SelectableLengthRange lengthRange = (SelectableLengthRange) getIntent().getParcelableExtra("lengthRange");
    	SelectableLength bound = lengthRange.getFrom();
    	if (startedAs == StartedAs.BOUND_TO)
    		bound = lengthRange.getTo();

       	SelectableLength[] range = (SelectableLength[]) getRange();
    	if (bound != null) {
    		for (int i = 0; i < range.length; ++i)
    			if (bound.equals(range[i])) {
    				currentIndex = i;
    				return;
    			}
    	}
	}
	
	@Override
	protected String getRangeItemText(int position) {
		SelectableLength length = (SelectableLength) getRange()[position];
		String text;
        // Concrete lengths show their intValue; other types show the "any" text.
        if (length.getType() == SelectableValue.Type.CONCRETE_VALUE)
        	text = Integer.toString(length.getValue().intValue());
        else
        	text = getString(R.string.activity_length_range_selectionTextAny);
		return text;
	}

	@Override
	protected int getRangeItemListType(int position) {
		SelectableLength length = (SelectableLength) getRange()[position];
        // List type 1 for concrete lengths, 0 for any other type.
        return length.getType() == SelectableValue.Type.CONCRETE_VALUE ? 1 : 0;
	}

	@Override
	protected void setBound(Intent intent, SelectableValue<?> value) {
    	SelectableLengthRange lengthRange = (SelectableLengthRange) intent.getParcelableExtra("lengthRange");
    	if (startedAs == StartedAs.BOUND_FROM)
    		lengthRange.setFrom((SelectableLength) value);
    	else
    		lengthRange.setTo((SelectableLength) value);
    	// When both ends are concrete and from exceeds to, both collapse to the chosen value; e.g.
    	// from 10 to 20 with a new "from" of 30 gives 30 to 30.
    	if (lengthRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && lengthRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE &&
    			lengthRange.getFrom().getValue().intValue() > lengthRange.getTo().getValue().intValue()) {
    		lengthRange.setFrom((SelectableLength) value);
    		lengthRange.setTo((SelectableLength) value);
    	}
    	intent.putExtra("lengthRange", (Parcelable) lengthRange);
	}

	@Override
	protected String getBoundTitle() {
		// Base title followed by the "from" or "to" word, matching the start mode.
		String title = getString(R.string.activity_length_range_selectionTitle) + " ";
    	if (startedAs == StartedAs.BOUND_FROM) {
    		title += getString(R.string.activity_length_range_selectionFrom);
    	} else {
    		title += getString(R.string.activity_length_range_selectionTo);
    	}
    	return title;
	}
}
