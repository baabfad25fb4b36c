/*
 * Edits a money range for RangeSelectionActivity. It keeps the range from the "moneyRange" extra,
 * writes it back under the same key, formats each bound as its value text or the localized "any",
 * and names MoneyRangeBoundSelectionActivity as the screen for picking a single bound.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableMoneyRange;

public class MoneyRangeSelectionActivity extends RangeSelectionActivity {

    private SelectableMoneyRange moneyRange;
	
	@Override
    protected void setRange(Intent data) {
	    // A null intent leaves the held range unchanged.
	    if (data != null) {
            moneyRange = (SelectableMoneyRange)data.getParcelableExtra("moneyRange");
        }
    }
	
	@Override
    protected void putRange(Intent data) {
        data.putExtra("moneyRange", (Parcelable)moneyRange);
    }
	
    @Override
    protected void setDisplayValues(StringBuilder from, StringBuilder to) {
        // setRange must have stored a range before this runs. Any type other than CONCRETE_VALUE
        // falls through to the "any" text.
        switch (moneyRange.getFrom().getType()) {
            case CONCRETE_VALUE: from.append(moneyRange.getFrom().getValue().toString()); break;
            default: from.append(getString(R.string.activity_money_range_selectionTextAny)); break;
        }
        switch (moneyRange.getTo().getType()) {
            case CONCRETE_VALUE: to.append(moneyRange.getTo().getValue().toString()); break;
            default: to.append(getString(R.string.activity_money_range_selectionTextAny)); break;
        }
    }

    @Override
    protected Class<?> getBoundSubactivityClass() {
        return MoneyRangeBoundSelectionActivity.class;
    }
}
