/*
 * Lets the user pick one bound of a tonnage range, either "from" or "to", from a fixed list of
 * tonnages, filling in the tonnage-specific hooks of RangeBoundSelectionActivity. The value of
 * startedAs decides both which list is shown and which bound is read or written. setCurrentIndex
 * preselects the row that equals the current bound taken from the launching intent's
 * "tonnageRange" extra. setBound writes the picked value into the "tonnageRange" extra of the
 * intent it is given, and collapses the range onto that value when the lower bound would exceed
 * the upper one.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class TonnageRangeBoundSelectionActivity extends RangeBoundSelectionActivity {

	/**
	 * Bound-to mode uses the "to" list and any other mode uses the "from" list. The same array
	 * backs the index search, the row text and the row type, so positions must match across all
	 * three.
	 */
	@Override
	protected Object[] getRange() {
		return startedAs == StartedAs.BOUND_TO ?
				GlobalParameters.getSelectableTonnagesTo() :
				GlobalParameters.getSelectableTonnagesFrom();
	}

	@Override
	protected void setCurrentIndex() {
		MyLog.v(TonnageRangeSelectionActivity.class.getSimpleName() + ": setCurrentIndex", "--- just entered");

		// The launching intent is expected to carry a "tonnageRange" extra, because its bounds are
		// read right away.
		SelectableTonnageRange tonnageRange = getIntent().getParcelableExtra("tonnageRange");

		final SelectableTonnage bound = startedAs == StartedAs.BOUND_TO ? tonnageRange.getTo() : tonnageRange
				.getFrom();

		// without a bound no selection is set
		if (bound != null) {
			// Linear search using equals. If no entry matches, currentIndex keeps whatever value
			// it already had.
			final SelectableTonnage[] tonnages = (SelectableTonnage[]) getRange();
			for (int i = 0; i < tonnages.length; i++) {
				if (bound.equals(tonnages[i])) {
					currentIndex = i;
					MyLog.v(TonnageRangeSelectionActivity.class.getSimpleName() + ": setCurrentIndex", "--- index=" + i);
					break;
				}
			}
		}
	}

	@Override
	protected String getRangeItemText(int position) {
		final SelectableTonnage tonnage = (SelectableTonnage) getRange()[position];

		final String text;

		// A concrete value such as 12 is shown as "12.0", using the default locale's decimal mark.
		// Every other type shows the localized "any" text.
		if (tonnage.getType() == SelectableValue.Type.CONCRETE_VALUE)
			text = String.format("%.1f", tonnage.getValue());
		else
			text = getString(R.string.activity_tonnage_range_selectionTextAny);

		return text;
	}

	@Override
	protected int getRangeItemListType(int position) {
		final SelectableTonnage tonnage = (SelectableTonnage) getRange()[position];

		// Concrete values are item type 1 and everything else is type 0, so "any" rows can be laid
		// out differently from numeric rows.
		return tonnage.getType() == SelectableValue.Type.CONCRETE_VALUE ? 1 : 0;
	}

	@Override
	protected void setBound(Intent intent, SelectableValue<?> value) {
		final SelectableTonnageRange tonnageRange = intent
				.getParcelableExtra("tonnageRange");

		// Only the bound this screen was opened for is replaced. Any startedAs value other than
		// BOUND_FROM counts as the upper bound.
		if (startedAs == StartedAs.BOUND_FROM)
			tonnageRange.setFrom((SelectableTonnage) value);
		else
			tonnageRange.setTo((SelectableTonnage) value);

		// when both bounds are concrete and the lower one exceeds the upper one,
		// both bounds are set to the value just chosen
		if ((tonnageRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE)
				&& (tonnageRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
				&& (tonnageRange.getFrom().getValue().floatValue() > tonnageRange.getTo().getValue().floatValue())) {
			// Example: with the range 5.0 to 10.0, picking 12.0 as the lower bound gives 12.0 >
			// 10.0, so both bounds become 12.0.
			tonnageRange.setFrom((SelectableTonnage) value);
			tonnageRange.setTo((SelectableTonnage) value);
		}

		// The updated range is stored back under the same key, replacing the extra that was read
		// above.
		intent.putExtra("tonnageRange", (Parcelable) tonnageRange);
	}

	@Override
	protected String getBoundTitle() {
		// The base title, a space, then the localized "from" or "to" word.
		String title = getString(R.string.activity_tonnage_range_selectionTitle) + " ";

		if (startedAs == StartedAs.BOUND_FROM)
			title += getString(R.string.activity_tonnage_range_selectionFrom);
		else
			title += getString(R.string.activity_tonnage_range_selectionTo);

		return title;
	}

}
