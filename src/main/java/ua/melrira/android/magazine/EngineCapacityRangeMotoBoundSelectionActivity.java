/*
 * Picks one bound of a motorcycle engine capacity range; the inherited startedAs mode chooses the
 * bound and the matching moto option list from GlobalParameters. The range uses
 * SelectableEngineCapacity types and travels in the "engineCapacityRange" extra. setCurrentIndex
 * preselects the current bound, the row methods label and classify each entry, and setBound writes
 * the choice into an intent. Concrete values show as whole numbers and compare as whole numbers.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Parcelable;

import ua.melrira.android.magazine.data.SelectableEngineCapacity;
import ua.melrira.android.magazine.data.SelectableEngineCapacityRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.parameters.GlobalParameters;

public class EngineCapacityRangeMotoBoundSelectionActivity
    extends RangeBoundSelectionActivity {

    @Override
    protected Object[] getRange() {
        // BOUND_TO gets the moto "to" list, and any other mode the moto "from" list.
        return (startedAs == StartedAs.BOUND_TO) ?
                GlobalParameters.getSelectableEngineCapacitiesMotoTo() :
                GlobalParameters.getSelectableEngineCapacitiesMotoFrom();
    }

    @Override
    protected void setCurrentIndex() {
        Intent intent = getIntent();

        // The launching intent must supply this extra; it is used without a null check.
        SelectableEngineCapacityRange engineCapacityRange = intent
                .getParcelableExtra("engineCapacityRange");
        SelectableEngineCapacity engineCapacity = 
                engineCapacityRange.getFrom();

        if(startedAs == StartedAs.BOUND_TO)
            engineCapacity = 
                engineCapacityRange.getTo();

        // The cast only succeeds when getRange's array is created as SelectableEngineCapacity[] at
        // runtime.
        SelectableEngineCapacity engineCapacitys[] =
                (SelectableEngineCapacity[]) getRange();

        // No current bound means no preselection change.
        if(engineCapacity == null)
            return;

        // Stops at the first entry equal to the bound; no match keeps currentIndex unchanged.
        for(int i = 0; i < engineCapacitys.length; i++)
            if(engineCapacity.equals(engineCapacitys[i])) {
                currentIndex = i;
                return;
            }
    }

    @Override
    protected String getRangeItemText(int position) {
        SelectableEngineCapacity engineCapacity =
                (SelectableEngineCapacity) getRange()[position];

        String text;
        switch(engineCapacity.getType()) {
        case CONCRETE_VALUE:
            // Shows the integer part only, so a value of 125.0 displays as "125", with no decimal
            // and no locale formatting.
            text = Integer.toString(engineCapacity.getValue().intValue());
            break;
        default:
            text = getString(
                    R.string.activity_engineCapacity_range_selectionTextAny);
        }

        return text;
    }

    @Override
    protected int getRangeItemListType(int position) {
        SelectableEngineCapacity engineCapacity =
                (SelectableEngineCapacity) getRange()[position];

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
        // Modifies the range carried by the passed intent.
        SelectableEngineCapacityRange engineCapacityRange = 
                intent.getParcelableExtra(
                        "engineCapacityRange");

        if(startedAs == StartedAs.BOUND_FROM)
            engineCapacityRange.setFrom((SelectableEngineCapacity) bound);
        else
            engineCapacityRange.setTo((SelectableEngineCapacity) bound);

        // Compares integer parts: with "from" 250 and "to" 125 both concrete, 250 > 125, so both
        // bounds become the newly chosen value. If either bound is "any", no comparison is made.
        if(engineCapacityRange.getFrom().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getTo().getType()
                    == SelectableValue.Type.CONCRETE_VALUE &&
           engineCapacityRange.getFrom().getValue().intValue()
                    > engineCapacityRange.getTo().getValue().intValue()) {
            engineCapacityRange.setFrom((SelectableEngineCapacity) bound);
            engineCapacityRange.setTo((SelectableEngineCapacity) bound);
        }

        // Puts the updated range back under the same key through the Parcelable overload.
        intent.putExtra(
                "engineCapacityRange",
                (Parcelable) engineCapacityRange);
    }

    @Override
    protected String getBoundTitle() {
        // Uses the moto base title, then a space and the shared "from" or "to" word.
        String str =
    	    getString(R.string.activity_engineCapacity_moto_range_selectionTitle)
    	        + " ";

        if(startedAs == StartedAs.BOUND_FROM)
            str += getString(R.string.activity_engineCapacity_range_selectionFrom);
        else
            str += getString(R.string.activity_engineCapacity_range_selectionTo);

        return str;
    }
}
