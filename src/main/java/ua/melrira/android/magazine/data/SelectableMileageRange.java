/*
 * Builds a mileage range from two SelectableMileage bounds that can cross an Android Parcel and
 * render as text. The parcel holds the from bound's fields followed by the to bound's, and the
 * Parcel constructor must read them in that same order. getString yields a single number, a span,
 * a one-sided label or the any-mileage text.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableMileageRange extends SelectableRange<SelectableMileage> implements Surrogate{

	private static final long serialVersionUID = -2711234581139904374L;

	public static final Parcelable.Creator<SelectableMileageRange> CREATOR
	= new Parcelable.Creator<SelectableMileageRange>(){
		public SelectableMileageRange createFromParcel(Parcel in) {
			return new SelectableMileageRange(in);
		}

		public SelectableMileageRange[] newArray(int size) {
			return new SelectableMileageRange[size];
		}
	};

	public SelectableMileageRange()
	{
		this(new SelectableMileage(), new SelectableMileage());
	}
	
	public SelectableMileageRange(final SelectableMileage from, final SelectableMileage to)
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

	SelectableMileageRange(Parcel in)
	{
		// Overwrites the default bounds; reading to first would put the upper value in from.
		this();
		setFrom(new SelectableMileage(in));
		setTo(new SelectableMileage(in));
	}

	@Override
	public String toString() {
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();
	}

	public String getString(final Context context)
	{
        // Both concrete: equal values such as 50000 and 50000 give "50000", and 50000 and 90000
        // give "50000 - 90000". Only one concrete: the localized from or to label, a space and
        // that value. Neither: the any-mileage text.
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
                	return context.getString(R.string.activity_searchCriteriaAnyMileage);
	}
}
