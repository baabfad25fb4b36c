/*
 * Seats version of a range-bound picker. It reads whether it edits the lower or upper bound from
 * startedAs, preselects the current bound from the "seatsRange" intent extra and labels each row
 * with a number or the "any" string. On selection it writes the value into the range in the result
 * intent and collapses an inverted range to the chosen value.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableSeats;
import ua.melrira.android.magazine.data.SelectableSeatsRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class SeatsRangeBoundSelectionActivity extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        // The lower and upper bounds offer separate arrays from GlobalParameters.
        return (startedAs == StartedAs.BOUND_TO) ? GlobalParameters.getSelectableSeatssTo() : GlobalParameters.getSelectableSeatssFrom();
    }

    @Override
    protected void setCurrentIndex() {

        // The intent must carry a "seatsRange" extra; getFrom is called on it without a null
        // check.
        SelectableSeatsRange seatsRange = getIntent().getParcelableExtra("seatsRange");
        SelectableSeats bound = seatsRange.getFrom();
        if (startedAs == StartedAs.BOUND_TO) {
            bound = seatsRange.getTo();
        }

        SelectableSeats[] seatss = (SelectableSeats[]) getRange();

        // If the bound is null or not in the array, currentIndex keeps the value set by the
        // superclass.
        if (bound != null) {
            for (int i = 0; i < seatss.length; i++) {
                if (bound.equals(seatss[i])) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    protected String getRangeItemText(int position) {

        // position indexes the same array that getRange returns for the current bound.
        SelectableSeats selectableSeats = ((SelectableSeats[]) getRange())[position];

        String text;

        if (selectableSeats.getType() == SelectableValue.Type.CONCRETE_VALUE) {
            text = Integer.toString(selectableSeats.getValue());
        } else {
            text = getString(R.string.activity_seats_range_selectionTextAny);
        }

        return text;
    }

    @Override
    protected int getRangeItemListType(int position) {

        SelectableSeats selectableSeats = ((SelectableSeats[]) getRange())[position];

        // 1 for a concrete value, 0 for "any"
        return (selectableSeats.getType() == SelectableValue.Type.CONCRETE_VALUE) ? 1 : 0;
    }

    @Override
    protected void setBound(Intent intent, SelectableValue<?> selectedValue) {

        SelectableSeatsRange seatsRange = intent.getParcelableExtra("seatsRange");

        if (startedAs == StartedAs.BOUND_FROM) {
            seatsRange.setFrom((SelectableSeats) selectedValue);
        } else {
            seatsRange.setTo((SelectableSeats) selectedValue);
        }

        // The check applies only when both bounds are concrete. If "from" is 7 and the user picks
        // "to" = 4, then 7 > 4 and both bounds become 4.
        if (seatsRange.getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE &&
            seatsRange.getTo().getType() == SelectableValue.Type.CONCRETE_VALUE &&
            seatsRange.getFrom().getValue() > seatsRange.getTo().getValue()) {
            seatsRange.setFrom((SelectableSeats) selectedValue);
            seatsRange.setTo((SelectableSeats) selectedValue);
        }

        // The updated range is put back into the intent, so the result intent carries the new
        // value.
        intent.putExtra("seatsRange", (Parcelable) seatsRange);
    }

    @Override
    protected String getBoundTitle() {

        // The title is the base string, a space, and then the "from" or "to" word chosen by
        // startedAs.
        String boundTitle = getString(R.string.activity_seats_range_selectionTitle) + " ";

        if (startedAs == StartedAs.BOUND_FROM) {
            boundTitle += getString(R.string.activity_seats_range_selectionFrom);
        } else {
            boundTitle += getString(R.string.activity_seats_range_selectionTo);
        }

        return boundTitle;
    }
}
