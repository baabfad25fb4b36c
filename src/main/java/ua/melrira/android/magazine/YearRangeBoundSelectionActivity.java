/*
 * Lets the user pick one bound, either "from" or "to", of a year range from a list, and writes the
 * pick back into the "yearRange" extra. getRange picks the list by the inherited startedAs field.
 * setCurrentIndex preselects the year the range already holds. The item text and list type methods
 * render each entry. setBound stores the pick and keeps from no later than to.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.SelectableYearRange;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class YearRangeBoundSelectionActivity extends RangeBoundSelectionActivity {

	@Override
	protected Object[] getRange() {
		// The "to" bound and the "from" bound are chosen from two separate lists; any startedAs
		// other than BOUND_TO gets the "from" list.
		return (startedAs == StartedAs.BOUND_TO) ? GlobalParameters.getSelectableYearsTo() : GlobalParameters.getSelectableYearsFrom();
	}

	@Override
	protected void setCurrentIndex() {

		//
		// Select the current bound in the list

		SelectableYearRange yearRange = getIntent().getParcelableExtra("yearRange");
		SelectableYear bound = yearRange.getFrom();
		if (startedAs == StartedAs.BOUND_TO)
			bound = yearRange.getTo();

		SelectableYear years[] = (SelectableYear[]) getRange();

		// A null bound, or one equal to no element, leaves currentIndex as it was, so no entry is
		// preselected from the range.
		if (bound != null) {
			for (int i = 0; i < years.length; i++)
				if (bound.equals(years[i])) {
					currentIndex = i;
					return;
				}
		}
	}

	@Override
	protected String getRangeItemText(int itemIndex) {
		SelectableYear value = (SelectableYear) getRange()[itemIndex];
		// Concrete years show their number, such as "2008"; every other type shows one fixed
		// string resource.
		return (value.getType() == SelectableValue.Type.CONCRETE_VALUE) ? Integer.toString(value.getValue())
				: getString(R.string.activity_year_selectionLow);
	}

	@Override
	protected int getRangeItemListType(int itemIndex) {
		SelectableYear value = (SelectableYear) getRange()[itemIndex];
		// Returns 1 for a concrete year and 0 otherwise, so the list can lay out the two kinds of
		// row differently.
		return (value.getType() == SelectableValue.Type.CONCRETE_VALUE) ? 1 : 0;
	}

	@Override
	protected void setBound(Intent data, final SelectableValue<?> selectedValue) {

		SelectableYearRange yearRange = data.getParcelableExtra("yearRange");

		// Any startedAs other than BOUND_FROM writes the "to" bound.
		if (startedAs == StartedAs.BOUND_FROM)
			yearRange.setFrom((SelectableYear) selectedValue);
		else
			yearRange.setTo((SelectableYear) selectedValue);

		//
		// If the bounds got crossed, collapse the range to the selected value

		if ((yearRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && (yearRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)) {
			// For example, from 2010 with a newly picked "to" of 2005 leaves both bounds at 2005;
			// the check runs only when both bounds are concrete.
			if (yearRange.getFrom().getValue() > yearRange.getTo().getValue()) {
				yearRange.setFrom((SelectableYear) selectedValue);
				yearRange.setTo((SelectableYear) selectedValue);
			}
		}

		// The range was changed in place, so it is put back to hand the updated value to the
		// caller.
		data.putExtra("yearRange", (Parcelable) yearRange);
	}

	@Override
	protected String getBoundTitle() {
		String title = getString(R.string.activity_year_range_selectionTitle) + " ";
		if (startedAs == StartedAs.BOUND_FROM)
			title += getString(R.string.activity_year_range_selectionFrom);
		else
			title += getString(R.string.activity_year_range_selectionTo);
		return title;
	}
}
