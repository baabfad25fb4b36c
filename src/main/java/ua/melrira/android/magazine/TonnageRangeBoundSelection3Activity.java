/*
 * Lets the user pick one bound of a tonnage range from the third tonnage value set in
 * GlobalParameters, in the same way as TonnageRangeBoundSelection2Activity. The inherited
 * startedAs field selects the From or To list. The "tonnageRange" intent extra is read to
 * preselect the current bound and rewritten by setBound with the chosen value.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class TonnageRangeBoundSelection3Activity extends RangeBoundSelectionActivity {

	@Override
	protected Object[] getRange() {
    	return startedAs == StartedAs.BOUND_TO ? GlobalParameters.getSelectableTonnages3To() : GlobalParameters.getSelectableTonnages3From();
	}

	@Override
	protected void setCurrentIndex() {
    	MyLog.v("TonnageRangeSelection2Activity: setCurrentIndex", "--- just entered");
    	Object[] tonnages2;
        SelectableTonnageRange tonnageRange3;
    	// The extra must be present and non-null, because the next statement dereferences it.
    	tonnageRange3 = getIntent().getParcelableExtra ("tonnageRange");		
    	SelectableTonnage t2;
    	
    	// If the bound being edited is null, or equals no list entry, the loop sets nothing and
    	// currentIndex keeps its earlier value.
    	t2 = startedAs == StartedAs.BOUND_TO ? tonnageRange3.getTo() : tonnageRange3.getFrom(); 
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
			// Concrete values are formatted with one decimal in the default locale, for example 20
			// becomes "20.0"; any other type shows the "any" string.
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
		// Returns 1 marks a concrete value and 0 any other type.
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
			// For example, with From 3.0 and To 8.0, choosing 2.0 as To gives 3.0 > 2.0, so both
			// bounds become 2.0. The comparison runs only when both bounds are concrete, and both
			// must be non-null.
			if (tonnage3.getFrom().getValue().floatValue() > tonnage3.getTo().getValue().floatValue()) {
				tonnage3.setFrom((SelectableTonnage) selectableTonnage);
				tonnage3.setTo((SelectableTonnage) selectableTonnage);
			}
		}
		// Puts the updated range back under the same key, replacing the range that was read.
		intent.putExtra("tonnageRange", (Parcelable) tonnage3);
	}

	@Override
	protected String getBoundTitle() {
		String rangeBoundTitle;
				
		rangeBoundTitle = getString(R.string.activity_tonnage_range_selectionTitle) + " ";
		if (startedAs == StartedAs.BOUND_FROM) {
			// The title is the shared prefix plus a space, followed by the From or To word for the
			// bound being edited.
			rangeBoundTitle += getString(R.string.activity_tonnage_range_selectionFrom);
		} else {
			rangeBoundTitle += getString(R.string.activity_tonnage_range_selectionTo);
		}
				
		return rangeBoundTitle;
	}

}
