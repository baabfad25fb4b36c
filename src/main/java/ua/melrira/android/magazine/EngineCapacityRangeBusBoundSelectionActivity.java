/*
 * Lets the user choose a single bound of a bus engine capacity range, with the inherited startedAs
 * mode selecting the bound and the bus option list from GlobalParameters. The range arrives in the
 * "engineCapacityRange" extra. setCurrentIndex locates the current bound in the list, the two row
 * methods give each entry's label and list type, and setBound stores the pick back into an intent.
 * Rows show a concrete value to one decimal and otherwise the "any" text.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class EngineCapacityRangeBusBoundSelectionActivity
    extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        // Only BOUND_TO selects the bus "to" list; any other mode gets the bus "from" list.
        return (startedAs == StartedAs.BOUND_TO) ?
                GlobalParameters.getSelectableEngineCapacitiesBusTo() :
                GlobalParameters.getSelectableEngineCapacitiesBusFrom();
    }

    @Override
    protected void setCurrentIndex() {
        Intent intent = getIntent();

        // No null check is made on the extra, so callers must always supply the range.
        SelectableEngineCapacity2Range engineCapacityRange = intent
                .getParcelableExtra("engineCapacityRange");
        SelectableEngineCapacity2 engineCapacity = 
                engineCapacityRange.getFrom();

        if(startedAs == StartedAs.BOUND_TO)
            engineCapacity = 
                engineCapacityRange.getTo();

        // The runtime array type from getRange must really be SelectableEngineCapacity2[] for this
        // cast to succeed.
        SelectableEngineCapacity2 engineCapacitys[] =
                (SelectableEngineCapacity2[]) getRange();

        // Without a current bound the preselected index keeps its inherited value.
        if(engineCapacity == null)
            return;

        // Matching uses SelectableEngineCapacity2.equals; the first hit is taken, and no hit
        // leaves currentIndex as it was.
        for(int i = 0; i < engineCapacitys.length; i++)
            if(engineCapacity.equals(engineCapacitys[i])) {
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
            // Locale-dependent one-decimal text, for example 2.0 becomes "2.0" or "2,0".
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
        // The range is read from, changed in, and written back to the intent passed in.
        SelectableEngineCapacity2Range engineCapacityRange = 
                intent.getParcelableExtra(
                        "engineCapacityRange");

        if(startedAs == StartedAs.BOUND_FROM)
            engineCapacityRange.setFrom((SelectableEngineCapacity2) bound);
        else
            engineCapacityRange.setTo((SelectableEngineCapacity2) bound);

        // Keeps "from" no greater than "to" when both are concrete by setting both to the new
        // pick. For example, picking "to" 1.5 against "from" 3.0 gives 3.0 > 1.5, so both become
        // 1.5.
        if(engineCapacityRange.getFrom().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getTo().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getFrom().getValue().floatValue()
                    > engineCapacityRange.getTo().getValue().floatValue()) {
            engineCapacityRange.setFrom((SelectableEngineCapacity2) bound);
            engineCapacityRange.setTo((SelectableEngineCapacity2) bound);
        }

        // Overwrites the extra under the same key through the Parcelable overload.
        intent.putExtra("engineCapacityRange", (Parcelable) engineCapacityRange);
    }

    @Override
    protected String getBoundTitle() {
        // The title is the base title, a space, then the word for the bound being picked.
        String str =
    	    getString(R.string.activity_engineCapacity_range_selectionTitle) + " ";

        if(startedAs == StartedAs.BOUND_FROM)
            str += getString(R.string.activity_engineCapacity_range_selectionFrom);
        else
            str += getString(R.string.activity_engineCapacity_range_selectionTo);

        return str;
    }
}
