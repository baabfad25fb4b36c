/*
 * Lets the user choose one end, "from" or "to", of a capacity range, by filling in the hooks of
 * RangeBoundSelectionActivity. getRange picks the list from GlobalParameters, setCurrentIndex
 * marks the entry equal to the current bound, and the two item methods give each entry its label
 * and list type. setBound writes the choice back into the "capacityRange" extra, keeping the range
 * ordered.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableCapacity;
import ua.melrira.android.magazine.data.SelectableCapacityRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class CapacityRangeBoundSelectionActivity extends RangeBoundSelectionActivity {
	@Override
	protected Object[] getRange() {
		// The "to" and "from" bounds are chosen from separate lists, so an index is only
		// meaningful together with startedAs.
		return startedAs == StartedAs.BOUND_TO ? GlobalParameters.getSelectableCapacitiesTo() : GlobalParameters.getSelectableCapacitiesFrom();
	}

	@Override
	protected void setCurrentIndex() {
		SelectableCapacityRange capacityRange = (SelectableCapacityRange) getIntent().getParcelableExtra("capacityRange");
		SelectableCapacity bound = capacityRange.getFrom();
		if (startedAs == StartedAs.BOUND_TO)
			bound = capacityRange.getTo();
		SelectableCapacity[] capacitys = (SelectableCapacity[])getRange();
		// With no bound set, currentIndex keeps whatever value it already had.
		if (bound == null)
			return;
		for (int i = 0; i < capacitys.length; ++i)
			if (bound.equals(capacitys[i])) {
				currentIndex = i;
				return;
			}
	}

	@Override
	protected String getRangeItemText(int position) {
		SelectableCapacity capacity = (SelectableCapacity) getRange()[position];
		String text;
		// Entries that are not concrete values show the "any" string instead of a number.
		if (capacity.getType() == SelectableValue.Type.CONCRETE_VALUE)
			text = Integer.toString(capacity.getValue());
		else
			text = getString(R.string.activity_capacity_range_selectionTextAny);
		return text;
	}

	@Override
	protected int getRangeItemListType(int position) {
		SelectableCapacity capacity = (SelectableCapacity)getRange()[position];
		// Two list types: 1 for concrete numbers, 0 for the "any" entry.
		return capacity.getType() == SelectableValue.Type.CONCRETE_VALUE ? 1 : 0;
	}

	@Override
	protected void setBound(Intent intent, SelectableValue<?> value) {
		// The range is read from the given intent, changed, and written back under the same key at
		// the end.
		SelectableCapacityRange capacityRange = (SelectableCapacityRange)intent.getParcelableExtra("capacityRange");
		if (startedAs == StartedAs.BOUND_FROM)
			capacityRange.setFrom((SelectableCapacity)value);
		else
			capacityRange.setTo((SelectableCapacity)value);
		// When both ends are concrete and from ends up above to, both ends collapse onto the
		// chosen value. For example, with range 5..10 and a new "from" of 15, 15 > 10, so the
		// range becomes 15..15. With a new "to" of 3, the range becomes 3..3.
		if (capacityRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && capacityRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			if (capacityRange.getFrom().getValue() > capacityRange.getTo().getValue()) {
				capacityRange.setFrom((SelectableCapacity)value);
				capacityRange.setTo((SelectableCapacity)value);
			}
		}
		intent.putExtra("capacityRange", (Parcelable)capacityRange);
	}

	@Override
	protected String getBoundTitle() {
		// The title is the base caption, a space, then the "from" or "to" word.
		String title = getString(R.string.activity_capacity_range_selectionTitle) + " ";
		if (startedAs == StartedAs.BOUND_FROM)
			title += getString(R.string.activity_capacity_range_selectionFrom);
		else
			title += getString(R.string.activity_capacity_range_selectionTo);
		return title;
	}
}
