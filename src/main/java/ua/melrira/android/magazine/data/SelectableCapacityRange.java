/*
 * Range of two SelectableCapacity bounds that can be parcelled. It writes from and then to, each
 * in its own format, and reads them back in the same order. getString builds a localized label
 * that depends on which bounds are concrete.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableCapacityRange extends SelectableRange<SelectableCapacity> implements Surrogate {

	private static final long serialVersionUID = -2711234581139904374L;

	public SelectableCapacityRange() {
		// Both bounds start as SelectableCapacity objects built with the no-argument constructor,
		// so getFrom and getTo are not null after this constructor.
		this(new SelectableCapacity(), new SelectableCapacity());
	}

	public SelectableCapacityRange(SelectableCapacity from, SelectableCapacity to) {
		super(from, to);
	}

	//
	// Implementation of Parcelable interface
	//

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: from first, then to.
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<SelectableCapacityRange> CREATOR = new Parcelable.Creator<SelectableCapacityRange>() {
		public SelectableCapacityRange createFromParcel(Parcel in) {
			return new SelectableCapacityRange(in);
		}

		public SelectableCapacityRange[] newArray(int size) {
			return new SelectableCapacityRange[size];
		}
	};

	SelectableCapacityRange(Parcel in) {
		// The default bounds from this() are replaced at once by the two values read from the
		// parcel.
		this();
		setFrom(new SelectableCapacity(in));
		setTo(new SelectableCapacity(in));
	}

	@Override
	public String toString() {
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();
	}

	public String getString(final Context context) {
		String result = null;
		// Worked cases: 2 to 2 gives "2"; 2 to 5 gives "2 - 5"; only from concrete gives the from
		// label plus " 2"; only to concrete gives the to label plus " 5"; neither gives the
		// any-capacity string.
		if (getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
			// intValue is compared, so two different Integer objects holding the same number count
			// as equal.
			if (getFrom().getValue().intValue() == getTo().getValue().intValue())
				result = String.valueOf(getFrom().getValue());
			else
				result = String.valueOf(getFrom().getValue()) + " - " + String.valueOf(getTo().getValue());
		} else {
			if (getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE) {
				result = context.getString(R.string.activity_range_selectionFrom) + " "
						+ String.valueOf(getFrom().getValue());
			} else {
				if (getTo().getType() == SelectableValue.Type.CONCRETE_VALUE) {
					result = context.getString(R.string.activity_range_selectionTo) + " "
							+ String.valueOf(getTo().getValue());
				} else {
					result = context.getString(R.string.activity_searchCriteriaAnyCapacity);
				}
			}
		}
		return result;
	}
}
