/*
 * Pairs a lower and an upper year bound. They are parcelled as two SelectableYear records, from
 * then to, and the Parcel constructor reads them back in the same order. getString builds the
 * label for the chosen span and treats an open start that ends at the current year as no limit.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.CurrentYear;

public class SelectableYearRange extends SelectableRange<SelectableYear> implements Surrogate
{
	private static final long serialVersionUID = -2714158081139904374L;

	public SelectableYearRange()
	{
		this(new SelectableYear(), new SelectableYear());
	}

	public SelectableYearRange(SelectableYear from, SelectableYear to)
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
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	public static final Creator<SelectableYearRange> CREATOR = new Creator<SelectableYearRange>() {

		@Override
		public SelectableYearRange createFromParcel(Parcel in)
		{
			return new SelectableYearRange(in);
		}

		@Override
		public SelectableYearRange[] newArray(int size)
		{
			return new SelectableYearRange[size];
		}
	};

	SelectableYearRange(Parcel in)
	{
		this();

		setFrom(new SelectableYear(in));
		setTo(new SelectableYear(in));
	}

	@Override
	public String toString()
	{
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();  //$NON-NLS-2$
	}

	public String getString(Context context)
	{
		String text;
		// Example: 1998 to 2005 gives "1998 - 2005", and 2005 to 2005 gives just "2005".
		if ((getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			if (getFrom().getValue().intValue() == getTo().getValue().intValue()) {
				text = String.valueOf(getFrom().getValue());
			} else {
				text = String.valueOf(getFrom().getValue()) + " - " + String.valueOf(getTo().getValue());
			}
		} else if (getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			// A concrete start is shown with the from label, whatever the end bound is.
			text = context.getString(R.string.activity_year_range_selectionFromFormat) + " " + String.valueOf(getFrom().getValue());
		} else if ((getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) && (getFrom().getType() == SelectableValue.Type.ANY) && (getTo().getValue().intValue() != CurrentYear.get())) {
			text = context.getString(R.string.activity_year_range_selectionToFormat) + " " + String.valueOf(getTo().getValue());
		} else {
			text = context.getString(R.string.activity_searchCriteriaAnyYear);
		}
		return text;
	}
}
