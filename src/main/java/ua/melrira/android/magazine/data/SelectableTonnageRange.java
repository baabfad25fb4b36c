/*
 * Lower and upper tonnage bounds. They are written to a Parcel as two SelectableTonnage records,
 * from first, and the package-private constructor reads them back in that order. getString builds
 * the label for the user and formats every number with one decimal place.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;

import ua.melrira.android.magazine.R;

public class SelectableTonnageRange extends SelectableRange<SelectableTonnage> implements Surrogate
{
	private static final long serialVersionUID = -2711234581139904374L;

	public SelectableTonnageRange()
	{
		this(new SelectableTonnage(), new SelectableTonnage());
	}

	public SelectableTonnageRange(SelectableTonnage from, SelectableTonnage to)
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
		// Each bound writes its own type ordinal and, if concrete, its value.
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	public static final Creator<SelectableTonnageRange> CREATOR = new Creator<SelectableTonnageRange>() {

		@Override
		public SelectableTonnageRange createFromParcel(Parcel in)
		{
			return new SelectableTonnageRange(in);
		}

		@Override
		public SelectableTonnageRange[] newArray(int size)
		{
			return new SelectableTonnageRange[size];
		}
	};

	SelectableTonnageRange(Parcel in)
	{
		// Default bounds are created first and then replaced by the two read from the parcel.
		this();

		setFrom(new SelectableTonnage(in));
		setTo(new SelectableTonnage(in));
	}

	@Override
	public String toString()
	{
		return "From: " + String.format("%.1f", getFrom().getValue()) + "; To: " + String.format("%.1f", getTo().getValue());  //$NON-NLS-2$
	}

	public String getString(Context context)
	{
		String text;
		if ((getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			// The floats are compared exactly: 5.0 to 5.0 shows "5.0", while 2.5 to 10.0 shows
			// "2.5 - 10.0".
			if (getFrom().getValue().floatValue() == getTo().getValue().floatValue()) {
				text = String.format("%.1f", getFrom().getValue());
			} else {
				text = String.format("%.1f", getFrom().getValue()) + " - " + String.format("%.1f", getTo().getValue());
			}
		} else if (getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			// Only the lower bound is concrete, giving e.g. the from label followed by " 2.5".
			text = context.getString(R.string.activity_range_selectionFrom) + " " + String.format("%.1f", getFrom().getValue());
		} else if (getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			text = context.getString(R.string.activity_range_selectionTo) + " " + String.format("%.1f", getTo().getValue());
		} else {
			// Neither bound is concrete, so no number is shown.
			text = context.getString(R.string.activity_searchCriteriaAnyTonnage);
		}
		return text;
	}
}
