/*
 * Pairs two SelectableEngineCapacity2 bounds into one range that can cross an Android Parcel and
 * be shown as text with one decimal place. writeToParcel emits the from bound's fields and then
 * the to bound's, and the Parcel constructor reads them back in that same order, so the two must
 * change together. getString picks its wording from which bounds hold a concrete value.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableEngineCapacity2Range extends SelectableRange<SelectableEngineCapacity2> implements Surrogate{

	private static final long serialVersionUID = -2711234581139904374L;

	/**
	 * Android uses this to rebuild ranges from a parcel; createFromParcel hands the parcel to the
	 * package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<SelectableEngineCapacity2Range> CREATOR
	= new Parcelable.Creator<SelectableEngineCapacity2Range>(){
		public SelectableEngineCapacity2Range createFromParcel(Parcel in) {
			return new SelectableEngineCapacity2Range(in);
		}

		public SelectableEngineCapacity2Range[] newArray(int size) {
			return new SelectableEngineCapacity2Range[size];
		}
	};

	public SelectableEngineCapacity2Range()
	{
		this(new SelectableEngineCapacity2(), new SelectableEngineCapacity2());
	}
	
	public SelectableEngineCapacity2Range(final SelectableEngineCapacity2 from, final SelectableEngineCapacity2 to)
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

	SelectableEngineCapacity2Range(Parcel in)
	{
		// The two default bounds built here are overwritten at once; from is read before to to
		// match writeToParcel, and swapping the reads would swap the bounds.
		this();
		setFrom(new SelectableEngineCapacity2(in));
		setTo(new SelectableEngineCapacity2(in));
	}

	@Override
	public String toString() {
		// %.1f rounds each bound to one decimal, and its decimal separator follows the default
		// locale.
		return "From: " + String.format("%.1f", getFrom().getValue()) + "; To: " + String.format("%.1f", getTo().getValue());
	}

	public String getString(final Context context)
	{
        if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
        {
            // Compares the full float values, not the rounded text: 1.6 and 1.6 give "1.6", while
            // 1.6 and 2.0 give "1.6 - 2.0". With one concrete bound the localized from or to
            // label, a space and that value are returned, and with none the any-engine-capacity
            // text.
            if(getFrom().getValue().floatValue() == getTo().getValue().floatValue())
                return String.format("%.1f", getFrom().getValue());
            else
                return String.format("%.1f", getFrom().getValue()) + " - " + String.format("%.1f", getTo().getValue());
        }
        else
            if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE)
                return context.getString(R.string.activity_range_selectionFrom) + " " + String.format("%.1f", getFrom().getValue());
            else
                if(getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
                    return context.getString(R.string.activity_range_selectionTo) + " " + String.format("%.1f", getTo().getValue());
                else
                	return context.getString(R.string.activity_searchCriteriaAnyEngineCapacity);
	}
}
