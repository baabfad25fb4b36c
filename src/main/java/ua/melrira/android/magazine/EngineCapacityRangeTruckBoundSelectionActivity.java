/*
 * Lets the user pick one bound, from or to, of a truck engine-capacity range out of a fixed list
 * supplied by GlobalParameters. startedAs decides which list and which bound every method works
 * on. setCurrentIndex preselects the entry equal to the incoming bound, the item methods render
 * each entry, and setBound writes the choice back into the range extra of the given intent.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class EngineCapacityRangeTruckBoundSelectionActivity extends RangeBoundSelectionActivity {
	@Override
	protected Object[] getRange() {
		// The to and from bounds each have their own option list.
		return (startedAs == StartedAs.BOUND_TO) ? GlobalParameters.getSelectableEngineCapacitiesTruckTo() : GlobalParameters.getSelectableEngineCapacitiesTruckFrom();
	}

	@Override
	protected void setCurrentIndex() {
		SelectableEngineCapacity2Range engineCapacityRange = getIntent().getParcelableExtra("engineCapacityRange");
		SelectableEngineCapacity2 bound = engineCapacityRange.getFrom();
		if (startedAs == StartedAs.BOUND_TO)
			bound = engineCapacityRange.getTo();
		// Matching uses equals against the list for this bound; if the bound is null or nothing
		// matches, currentIndex keeps whatever value it already had.
		SelectableEngineCapacity2[] engineCapacitys = (SelectableEngineCapacity2[])getRange();
		if (bound != null) {
			for (int i = 0; i < engineCapacitys.length; i++) {
				if (bound.equals(engineCapacitys[i])) {
					currentIndex = i;
					return;
				}
			}
		}
	}

	@Override
	protected String getRangeItemText(int index) {
		SelectableEngineCapacity2 engineCapacity = (SelectableEngineCapacity2)getRange()[index];
		String text;
		if (engineCapacity.getType() == SelectableValue.Type.CONCRETE_VALUE) {
			text = String.format("%.1f", engineCapacity.getValue());
		} else {
			text = getString(R.string.activity_engineCapacity_range_selectionTextAny);
		}
		return text;
	}

	@Override
	protected int getRangeItemListType(int index) {
		SelectableEngineCapacity2 engineCapacity = (SelectableEngineCapacity2)getRange()[index];
		// Concrete values map to list type 1, and the "any" entry or any other type maps to 0.
		return (engineCapacity.getType() == SelectableValue.Type.CONCRETE_VALUE) ? 1 : 0;
	}

	@Override
	protected void setBound(Intent intent, SelectableValue<?> value) {
		SelectableEngineCapacity2Range engineCapacityRange = intent.getParcelableExtra("engineCapacityRange");
		if (startedAs == StartedAs.BOUND_FROM)
			engineCapacityRange.setFrom((SelectableEngineCapacity2) value);
		else
			engineCapacityRange.setTo((SelectableEngineCapacity2) value);
		// A concrete from above a concrete to collapses the range onto the value just chosen: with
		// from 2.5 and to 1.5, picking to 1.5 makes both bounds 1.5. Ranges with an "any" side are
		// never adjusted.
		if ((engineCapacityRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && (engineCapacityRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) && (engineCapacityRange.getFrom().getValue().floatValue() > engineCapacityRange.getTo().getValue().floatValue())) {
			engineCapacityRange.setFrom((SelectableEngineCapacity2) value);
			engineCapacityRange.setTo((SelectableEngineCapacity2) value);
		}
		intent.putExtra("engineCapacityRange", (Parcelable) engineCapacityRange);
	}

	@Override
	protected String getBoundTitle() {
		String title = getString(R.string.activity_engineCapacity_range_selectionTitle) + " ";
		if (startedAs == StartedAs.BOUND_FROM) {
			title += getString(R.string.activity_engineCapacity_range_selectionFrom);
		} else {
			title += getString(R.string.activity_engineCapacity_range_selectionTo);
		}
		return title;
	}
}
