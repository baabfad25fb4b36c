/*
 * Integer-valued SelectableValue that can be parcelled. The parcel holds the type ordinal,
 * followed by the int only when the type is CONCRETE_VALUE. The Parcel constructor reads in that
 * same order. Equality compares values only between concrete instances and otherwise compares
 * types.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableCapacity extends SelectableValue<Integer> implements Surrogate {

	private static final long serialVersionUID = 1061234578507060373L;

	public SelectableCapacity() {}

	public SelectableCapacity(Type type, Integer value) {
		super(type, value);
	}

	@Override
	public String toString() {
		return getType().name() + (getType() == Type.CONCRETE_VALUE ? ", " + getValue() : "");
	}

	//
	// Implementation of Parcelable interface
	//

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The reader maps the ordinal back through Type.values(), so writer and reader must share
		// the enum order; a null type would throw here.
		dest.writeInt(getType().ordinal());
		if (getType() == Type.CONCRETE_VALUE)
			dest.writeInt(getValue().intValue());
	}

	public static final Parcelable.Creator<SelectableCapacity> CREATOR = new Parcelable.Creator<SelectableCapacity>() {
		public SelectableCapacity createFromParcel(Parcel in) {
			return new SelectableCapacity(in);
		}

		public SelectableCapacity[] newArray(int size) {
			return new SelectableCapacity[size];
		}
	};

	/**
	 * Package-private so that SelectableCapacityRange can read two values one after another from
	 * the same parcel.
	 */
	SelectableCapacity(Parcel in) {
		this();
		int v = in.readInt();
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
		Type t = Type.values()[v];
		setType(t);
		// Non-concrete types read no second int and get a null value.
		setValue((t == Type.CONCRETE_VALUE) ? in.readInt() : null);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SelectableCapacity))
			return false;

		SelectableCapacity other = (SelectableCapacity) obj;

		if ((getType() == null) && (other.getType() == null) && (getValue() == null) && (other.getType() == null)) {
			return true;
		} else {
			// For example, CONCRETE 5 equals CONCRETE 5, ANY equals ANY whatever the values, and
			// CONCRETE 5 never equals ANY.
			if ((getType() == Type.CONCRETE_VALUE) && (other.getType() == Type.CONCRETE_VALUE)) {
				if ((getValue() == null) && (other.getValue() == null))
					return true;
				if ((getValue() != null) && (other.getValue() != null))
					return getValue().equals(other.getValue());
				else
					return false;
			} else
				return (getType() == other.getType());
		}
	}

}
