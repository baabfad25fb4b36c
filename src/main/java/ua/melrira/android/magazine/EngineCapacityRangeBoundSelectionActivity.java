/*
 * Lets the user pick one bound, either "from" or "to", of an engine capacity range; the inherited
 * startedAs mode decides which bound and which GlobalParameters option list apply. The range
 * travels as the "engineCapacityRange" Parcelable extra. setCurrentIndex marks the current bound's
 * position in the list, getRangeItemText and getRangeItemListType describe each row, and setBound
 * writes the chosen value into a given intent. Concrete values are shown with one decimal, and any
 * other type shows the "any" string.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class EngineCapacityRangeBoundSelectionActivity
    extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        // BOUND_TO uses the "to" list; every other mode, BOUND_FROM included, uses the "from"
        // list.
        return (startedAs == StartedAs.BOUND_TO) ?
                GlobalParameters.getSelectableEngineCapacitiesTo() :
                GlobalParameters.getSelectableEngineCapacitiesFrom();
    }

    @Override
    protected void setCurrentIndex() {
        Intent intent = getIntent();

        // The launching intent must carry the range, as it is dereferenced here without a check.
        SelectableEngineCapacity2Range engineCapacityRange = intent
                .getParcelableExtra("engineCapacityRange");
        SelectableEngineCapacity2 engineCapacity = 
                engineCapacityRange.getFrom();

        if(startedAs == StartedAs.BOUND_TO)
            engineCapacity = 
                engineCapacityRange.getTo();

        // The cast holds only if getRange returns an array whose runtime type is
        // SelectableEngineCapacity2[], not merely a plain Object[].
        SelectableEngineCapacity2 engineCapacities[] =
                (SelectableEngineCapacity2[]) getRange();

        // A null bound leaves currentIndex at its inherited value.
        if(engineCapacity == null)
            return;

        // The first entry equal to the bound wins; with no match currentIndex is left unchanged.
        for(int i = 0; i < engineCapacities.length; i++)
            if(engineCapacity.equals(engineCapacities[i])) {
                currentIndex = i;
                return;
            }
    }

    @Override
    protected String getRangeItemText(int position) {
        SelectableEngineCapacity2 engineCapacity =
                (SelectableEngineCapacity2) getRange()[position];

        String text;
        switch(engineCapacity.getType()) {
        case CONCRETE_VALUE:
            // Formats with the default locale, so 1.6 may show as "1.6" or "1,6".
            text = String.format("%.1f", engineCapacity.getValue());
            break;
        default:
            text = getString(
                    R.string.activity_engineCapacity_range_selectionTextAny);
        }

        return text;
    }

    @Override
    protected int getRangeItemListType(int position) {
        SelectableEngineCapacity2 engineCapacity =
                (SelectableEngineCapacity2) getRange()[position];

        // 1 for a concrete value row, 0 for the "any" row
        int listType;
        switch(engineCapacity.getType()) {
        case CONCRETE_VALUE:
            listType = 1;
            break;
        default:
            listType = 0;
        }

        return listType;
    }

    @Override
    protected void setBound(Intent intent, SelectableValue<?> bound) {
        // Works on the range taken from the passed intent, not from getIntent.
        SelectableEngineCapacity2Range engineCapacityRange = 
                intent.getParcelableExtra(
                        "engineCapacityRange");

        if(startedAs == StartedAs.BOUND_FROM)
            engineCapacityRange.setFrom((SelectableEngineCapacity2) bound);
        else
            engineCapacityRange.setTo((SelectableEngineCapacity2) bound);

        // If both bounds are concrete and "from" now exceeds "to", both collapse to the chosen
        // value. With range 1.6–2.0 and a new "from" of 2.5, 2.5 > 2.0, so the range becomes
        // 2.5–2.5. An "any" bound on either side skips the check.
        if(engineCapacityRange.getFrom().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getTo().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getFrom().getValue().floatValue()
                    > engineCapacityRange.getTo().getValue().floatValue()) {
            engineCapacityRange.setFrom((SelectableEngineCapacity2) bound);
            engineCapacityRange.setTo((SelectableEngineCapacity2) bound);
        }

        // The Parcelable cast selects that putExtra overload and replaces the extra under the same
        // key.
        intent.putExtra(
                "engineCapacityRange",
                (Parcelable) engineCapacityRange);
    }

    @Override
    protected String getBoundTitle() {
        // Builds the title as the base title, one space, then the "from" or "to" word.
        String str =
    	    getString(R.string.activity_engineCapacity_range_selectionTitle) + " ";

        if(startedAs == StartedAs.BOUND_FROM)
            str += getString(R.string.activity_engineCapacity_range_selectionFrom);
        else
            str += getString(R.string.activity_engineCapacity_range_selectionTo);

        return str;
    }
}
