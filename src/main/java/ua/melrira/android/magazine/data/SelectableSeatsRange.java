/*
 * Holds a lower and an upper seat bound. Each bound may be a concrete number or an open value. The
 * range moves through an Android Parcel by handing each bound to its own parcel code. getString
 * turns the pair into the label shown to the user, choosing the text by which bounds are concrete.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;

import ua.melrira.android.magazine.R;

public class SelectableSeatsRange extends SelectableRange<SelectableSeats> implements Surrogate
{
	private static final long serialVersionUID = -2711234581139904374L;

	public SelectableSeatsRange()
	{
		this(new SelectableSeats(), new SelectableSeats());
	}

	public SelectableSeatsRange(SelectableSeats from, SelectableSeats to)
	{
		super(from, to);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The Parcel constructor reads from before to, so this write order must stay in step with
		// it.
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	public static final Creator<SelectableSeatsRange> CREATOR = new Creator<SelectableSeatsRange>() {

		@Override
		public SelectableSeatsRange createFromParcel(Parcel in)
		{
			return new SelectableSeatsRange(in);
		}

		@Override
		public SelectableSeatsRange[] newArray(int size)
		{
			return new SelectableSeatsRange[size];
		}
	};

	SelectableSeatsRange(Parcel in)
	{
		// Default bounds are built first and then replaced by the two read from the parcel.
		this();

		setFrom(new SelectableSeats(in));
		setTo(new SelectableSeats(in));
	}

	@Override
	public String toString()
	{
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();  //$NON-NLS-2$
	}

	public String getString(Context context)
	{
		String text;
		// Example: 3 to 7 gives "3 - 7", and 5 to 5 gives "5". Only from 3 gives the from label
		// plus " 3". With neither bound concrete, the any-seats text is used.
		if ((getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			if (getFrom().getValue().intValue() == getTo().getValue().intValue()) {
				text = String.valueOf(getFrom().getValue());
			} else {
				text = String.valueOf(getFrom().getValue()) + " - " + String.valueOf(getTo().getValue());
			}
		} else if (getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			text = context.getString(R.string.activity_range_selectionFrom) + " " + String.valueOf(getFrom().getValue());
		} else if (getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			text = context.getString(R.string.activity_range_selectionTo) + " " + String.valueOf(getTo().getValue());
		} else {
			text = context.getString(R.string.activity_searchCriteriaAnySeats);
		}
		return text;
	}
}
