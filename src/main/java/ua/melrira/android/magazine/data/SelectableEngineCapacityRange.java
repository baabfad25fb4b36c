/*
 * Holds a lower and an upper SelectableEngineCapacity bound as one range that travels through an
 * Android Parcel and renders as display text. The parcel form is the from bound followed by the to
 * bound, written by writeToParcel and read back in the same order by the Parcel constructor.
 * getString returns a single value, a span, a one-sided label or the any-capacity text.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableEngineCapacityRange extends SelectableRange<SelectableEngineCapacity> implements Surrogate{

	private static final long serialVersionUID = -2711234581139904374L;

	public static final Parcelable.Creator<SelectableEngineCapacityRange> CREATOR
	= new Parcelable.Creator<SelectableEngineCapacityRange>(){
		public SelectableEngineCapacityRange createFromParcel(Parcel in) {
			return new SelectableEngineCapacityRange(in);
		}

		public SelectableEngineCapacityRange[] newArray(int size) {
			return new SelectableEngineCapacityRange[size];
		}
	};

	public SelectableEngineCapacityRange()
	{
		this(new SelectableEngineCapacity(), new SelectableEngineCapacity());
	}
	
	public SelectableEngineCapacityRange(final SelectableEngineCapacity from, final SelectableEngineCapacity to)
	{
		super(from, to);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	SelectableEngineCapacityRange(Parcel in)
	{
		// Starts from two default bounds and then overwrites them; reading to before from would
		// exchange the bounds.
		this();
		setFrom(new SelectableEngineCapacity(in));
		setTo(new SelectableEngineCapacity(in));
	}

	@Override
	public String toString() {
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();
	}

	public String getString(final Context context)
	{
        // Both concrete: equal int values, such as 2 and 2, give "2", and 2 and 3 give "2 - 3".
        // Only one concrete: the localized from or to label, a space and that value. Neither: the
        // any-engine-capacity text.
        if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
        {
            if(getFrom().getValue().intValue() == getTo().getValue().intValue())
                return String.valueOf(getFrom().getValue());
            else
                return String.valueOf(getFrom().getValue()) + " - " + String.valueOf(getTo().getValue());
        }
        else
            if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE)
                return context.getString(R.string.activity_range_selectionFrom) + " " + String.valueOf(getFrom().getValue());
            else
                if(getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
                    return context.getString(R.string.activity_range_selectionTo) + " " + String.valueOf(getTo().getValue());
                else
                	return context.getString(R.string.activity_searchCriteriaAnyEngineCapacity);
	}
}
