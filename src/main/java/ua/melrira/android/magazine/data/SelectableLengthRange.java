/*
 * Combines two SelectableLength bounds into a range that can cross an Android Parcel and be turned
 * into display text. writeToParcel writes the from bound and then the to bound, each in
 * SelectableLength's own format, and the Parcel constructor reads them in the same order.
 * getString chooses wording from which bounds are concrete.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableLengthRange extends SelectableRange<SelectableLength> implements Surrogate{

	private static final long serialVersionUID = -2711234581139904374L;

	public static final Parcelable.Creator<SelectableLengthRange> CREATOR
	= new Parcelable.Creator<SelectableLengthRange>(){
		public SelectableLengthRange createFromParcel(Parcel in) {
			return new SelectableLengthRange(in);
		}

		public SelectableLengthRange[] newArray(int size) {
			return new SelectableLengthRange[size];
		}
	};

	public SelectableLengthRange()
	{
		this(new SelectableLength(), new SelectableLength());
	}
	
	public SelectableLengthRange(final SelectableLength from, final SelectableLength to)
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

	SelectableLengthRange(Parcel in)
	{
		// The defaults from this() are replaced right away; from must be read first because it was
		// written first.
		this();
		setFrom(new SelectableLength(in));
		setTo(new SelectableLength(in));
	}

	@Override
	public String toString() {
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();
	}

	public String getString(final Context context)
	{
        // Both concrete: equal values such as 4500 and 4500 give "4500", and 4000 and 5000 give
        // "4000 - 5000". Only one concrete: the localized from or to label, a space and that
        // value. Neither: the any-length text.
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
                	return context.getString(R.string.activity_searchCriteriaAnyLength);
	}
}
