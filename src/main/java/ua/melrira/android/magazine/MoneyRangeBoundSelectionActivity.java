/*
 * Lets the user pick one bound of a money range, either the lower or the upper one, from a fixed
 * list of selectable prices in GlobalParameters. The inherited startedAs field decides which list
 * is shown, which bound is preselected, which bound is overwritten and which title is used. The
 * range travels in the "moneyRange" intent extra: setCurrentIndex reads it to preselect the
 * matching entry, and setBound writes the picked value back into it.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableMoneyRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class MoneyRangeBoundSelectionActivity extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        // Any start mode other than BOUND_TO, including BOUND_FROM, gets the "from" price list.
        return startedAs == StartedAs.BOUND_TO ? GlobalParameters.getSelectablePricesTo() : GlobalParameters.getSelectablePricesFrom();
    }
    
    @Override
    protected void setCurrentIndex() {
        // The launching intent must carry the range under "moneyRange". Both lists are scanned for
        // a bound that equals an entry.
        SelectableMoneyRange moneyRange = getIntent().getParcelableExtra("moneyRange");
        SelectableMoney bound = moneyRange.getFrom();
        if (startedAs == StartedAs.BOUND_TO)
            bound = moneyRange.getTo();
        // The cast needs the array returned by GlobalParameters to be a SelectableMoney[] at
        // runtime, not just an Object[] holding moneys.
        SelectableMoney[] moneys = (SelectableMoney[])getRange();
        // If the bound is null, or equals no entry, currentIndex keeps whatever value it had. If
        // several entries are equal, the first one wins.
        if (bound != null)
        	for (int i = 0; i < moneys.length; i++)
        		if (bound.equals(moneys[i])) {
                currentIndex = i;
                break;
            }
    }

    @Override
    protected String getRangeItemText(int position) {
        SelectableMoney money = ((SelectableMoney[])getRange())[position];
        String text;
        // A concrete price shows its bare amount, for example 500 becomes "500". Every other type
        // shows the localized "any" text.
        if (money.getType() == SelectableValue.Type.CONCRETE_VALUE) {
            text = Long.toString(money.getValue().getAmount());
        } else {
            text = getString(R.string.activity_money_range_selectionTextAny);
        }
        return text;
    }

    @Override
    protected int getRangeItemListType(int position) {
        SelectableMoney money = ((SelectableMoney[])getRange())[position];
        // The adapter gets two row kinds: 1 for concrete prices and 0 for every other type.
        return (money.getType() == SelectableValue.Type.CONCRETE_VALUE) ? 1 : 0;
    }

    @Override
    protected void setBound(Intent intent, SelectableValue<?> value) {
        SelectableMoneyRange moneyRange = intent.getParcelableExtra("moneyRange");
        // Only the bound this screen was started for is replaced.
        if (startedAs == StartedAs.BOUND_FROM) {
            moneyRange.setFrom((SelectableMoney)value);
        } else { 
            moneyRange.setTo((SelectableMoney)value);
        }
        // Both bounds must be non-null here. If both are concrete and from would exceed to, both
        // collapse to the picked value. For example, with a range of 100 to 500 and a picked
        // "from" of 700, the range becomes 700 to 700. If either bound is "any", the range is kept
        // as is.
        if ((moneyRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE)
                && (moneyRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
                && (moneyRange.getFrom().getValue().getAmount() > moneyRange.getTo().getValue().getAmount())) {
        	moneyRange.setFrom((SelectableMoney)value);
        	moneyRange.setTo((SelectableMoney)value);
        }
        // The range is stored back into the given intent under the same key.
        intent.putExtra("moneyRange", (Parcelable)moneyRange);
    }

    @Override
    protected String getBoundTitle() {
        // The title is the base title, a space, then the localized "from" or "to" label.
        String title = getString(R.string.activity_money_range_selectionTitle) + " ";
        if (startedAs == StartedAs.BOUND_FROM) {
            title += getString(R.string.activity_money_range_selectionFrom);
        } else {
            title += getString(R.string.activity_money_range_selectionTo);
        }
        return title;
    }
}
