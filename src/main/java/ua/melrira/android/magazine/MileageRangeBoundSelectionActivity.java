/*
 * Supplies the mileage-specific parts of a range bound picker: which list of selectable mileages
 * to show, how each entry is labelled, where the selection starts, and how a picked value is
 * written into the mileage range carried in the intent. The inherited startedAs field chooses
 * between the lower and upper bound, and every method checks it. That keeps the list, the title
 * and the written bound on the same end of the range.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableMileage;
import ua.melrira.android.magazine.data.SelectableMileageRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class MileageRangeBoundSelectionActivity extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        if (startedAs == StartedAs.BOUND_TO) {
            return GlobalParameters.getSelectableMileagesTo();
        } else {
            return GlobalParameters.getSelectableMileagesFrom();
        }
    }

    @Override
    protected void setCurrentIndex() {
        // Expects a mileageRange extra on the launching intent; without it, getFrom below throws
        // NullPointerException.
        SelectableMileageRange mileageRange = getIntent().getParcelableExtra("mileageRange");

        SelectableMileage bound = mileageRange.getFrom();
        if (startedAs == StartedAs.BOUND_TO) {
            bound = mileageRange.getTo();
        }

        SelectableMileage[] mileages = (SelectableMileage[]) getRange();

        // If the bound is null or not found in the list, currentIndex keeps whatever value it
        // already had.
        if (bound != null) {
            for (int i = 0; i < mileages.length; i++) {
                if (bound.equals(mileages[i])) {
                    this.currentIndex = i;
                    return;
                }
            }
        }
    }

    @Override
    protected String getRangeItemText(int position) {
        SelectableMileage mileage = (SelectableMileage) getRange()[position];
        String text;
        if (mileage.getType() == SelectableValue.Type.CONCRETE_VALUE) {
            text = Integer.toString(mileage.getValue());
        } else {
            text = getString(R.string.activity_mileage_range_selectionTextAny);
        }
        return text;
    }

    @Override
    protected int getRangeItemListType(int position) {
        SelectableMileage mileage = (SelectableMileage) getRange()[position];
        // Returns view type 1 for concrete mileages and 0 for any other type, such as the 'any'
        // entry.
        return mileage.getType() == SelectableValue.Type.CONCRETE_VALUE ? 1 : 0;
    }

    @Override
    protected void setBound(Intent intent, SelectableValue<?> value) {

        SelectableMileageRange mileageRange = intent.getParcelableExtra("mileageRange");
        if (startedAs == StartedAs.BOUND_FROM) {
            mileageRange.setFrom((SelectableMileage) value);
        } else {
            mileageRange.setTo((SelectableMileage) value);
        }

        // When both ends are concrete and the edit leaves from above to, both ends collapse to the
        // picked value: on 20000..50000, a new from of 80000 gives 80000..80000, and a new to of
        // 10000 gives 10000..10000.
        if ((mileageRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && (mileageRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)) {
            if (mileageRange.getFrom().getValue() > mileageRange.getTo().getValue()) {
                mileageRange.setFrom((SelectableMileage) value);
                mileageRange.setTo((SelectableMileage) value);
            }
        }

        // Stores the edited range back into the given intent under the same key it was read from.
        intent.putExtra("mileageRange", (Parcelable) mileageRange);
    }

    @Override
    protected String getBoundTitle() {
        String title = "";

        title += getString(R.string.activity_mileage_range_selectionTitle) + " ";

        if (startedAs == StartedAs.BOUND_FROM) {
            title += getString(R.string.activity_mileage_range_selectionFrom);
        } else {
            title += getString(R.string.activity_mileage_range_selectionTo);
        }

        return title;
    }

}
