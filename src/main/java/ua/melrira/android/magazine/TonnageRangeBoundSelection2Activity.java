/*
 * Lets the user pick one bound of a tonnage range from the second tonnage value set in
 * GlobalParameters. The inherited startedAs field decides whether the From or the To bound, and
 * its list, is used. The range travels in the "tonnageRange" intent extra: setCurrentIndex reads
 * it to preselect the current bound, the text and list-type methods render each entry, and
 * setBound writes the chosen value back.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class TonnageRangeBoundSelection2Activity extends RangeBoundSelectionActivity {

	@Override
	protected Object[] getRange() {
    	return startedAs == StartedAs.BOUND_TO ? GlobalParameters.getSelectableTonnages2To() : GlobalParameters.getSelectableTonnages2From();
	}

	@Override
	protected void setCurrentIndex() {
    	MyLog.v("TonnageRangeSelection2Activity: setCurrentIndex", "--- just entered");
    	Object[] tonnages2;
        SelectableTonnageRange tonnageRange2;
    	// The extra must be present and non-null, because the next statement dereferences it.
    	tonnageRange2 = getIntent().getParcelableExtra ("tonnageRange");		
    	SelectableTonnage t2;
    	
    	// If the bound being edited is null, or matches no entry in the list, currentIndex is left
    	// as it was.
    	t2 = startedAs == StartedAs.BOUND_TO ? tonnageRange2.getTo() : tonnageRange2.getFrom(); 
    	tonnages2 = getRange();
    	
    	if (t2 != null) {
	    	for (int i = 0; i < tonnages2.length; i++) {
	    		if (t2.equals(tonnages2[i])) {
	    			currentIndex = i;
	    			MyLog.v("TonnageRangeSelection2Activity: setCurrentIndex", "--- index=" + i);
	    	    	break;
	    		}
	    	}
    	}
	}
	
	@Override
	protected String getRangeItemText(int index) {
		String th2;
		SelectableTonnage selectableTonnage = (SelectableTonnage) getRange()[index];
		if (selectableTonnage.getType() == SelectableValue.Type.CONCRETE_VALUE) {
			// Concrete values show with one decimal in the default locale, for example 7.5 shows
			// as "7.5" or "7,5"; any other type shows the "any" text.
			th2 = String.format("%.1f", selectableTonnage.getValue());
		}
		else {
			th2 = getString(R.string.activity_tonnage_range_selectionTextAny);
		}
		
		return th2;
	}

	@Override
	protected int getRangeItemListType(int index) {
		SelectableTonnage selectableTonnage = (SelectableTonnage) getRange()[index];
		// Returns 1 for a concrete value and 0 for any other type.
		return selectableTonnage.getType() == SelectableValue.Type.CONCRETE_VALUE ? 1 : 0;
	}

	@Override
	protected void setBound(Intent intent, SelectableValue<?> selectableTonnage) {
		SelectableTonnageRange tonnage3 = intent.getParcelableExtra ("tonnageRange");
		if (startedAs == StartedAs.BOUND_FROM) {
			tonnage3.setFrom((SelectableTonnage) selectableTonnage);
		} else {
			tonnage3.setTo((SelectableTonnage) selectableTonnage);
		}
		// a reversed range collapses to the value just chosen
		if ((tonnage3.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && (tonnage3.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)) {
			// For example, with From 5.0 and To 10.0, choosing 12.0 as From gives 12.0 > 10.0, so
			// both bounds become 12.0. This step needs both bounds to be non-null.
			if (tonnage3.getFrom().getValue().floatValue() > tonnage3.getTo().getValue().floatValue()) {
				tonnage3.setFrom((SelectableTonnage) selectableTonnage);
				tonnage3.setTo((SelectableTonnage) selectableTonnage);
			}
		}
		// Stores the updated range back under the same key, replacing the range that was read from
		// the intent.
		intent.putExtra("tonnageRange", (Parcelable) tonnage3);
	}

	@Override
	protected String getBoundTitle() {
		String rangeBoundTitle;
				
		rangeBoundTitle = getString(R.string.activity_tonnage_range_selectionTitle) + " ";
		if (startedAs == StartedAs.BOUND_FROM) {
			rangeBoundTitle += getString(R.string.activity_tonnage_range_selectionFrom);
		} else {
			rangeBoundTitle += getString(R.string.activity_tonnage_range_selectionTo);
		}
				
		return rangeBoundTitle;
	}

}
