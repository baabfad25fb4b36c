/*
 * Integer-valued SelectableValue for engine capacity that can be parcelled. The parcel holds the
 * type ordinal, followed by the int only for CONCRETE_VALUE, and the Parcel constructor reads it
 * back in that order. Equality matches concrete values by number and other types by type alone.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableEngineCapacity extends SelectableValue<Integer> implements Surrogate {

	private static final long serialVersionUID = 1061234578507060373L;

	public SelectableEngineCapacity() {}

	public SelectableEngineCapacity(Type type, Integer value) {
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
		// Writer and reader both rely on the Type enum order; a null type would throw.
		dest.writeInt(getType().ordinal());
		if (getType() == Type.CONCRETE_VALUE)
			dest.writeInt(getValue().intValue());
	}

	public static final Parcelable.Creator<SelectableEngineCapacity> CREATOR = new Parcelable.Creator<SelectableEngineCapacity>() {
		public SelectableEngineCapacity createFromParcel(Parcel in) {
			return new SelectableEngineCapacity(in);
		}

		public SelectableEngineCapacity[] newArray(int size) {
			return new SelectableEngineCapacity[size];
		}
	};

	/**
	 * Package-private so that a containing range class can read consecutive values from one
	 * parcel.
	 */
	SelectableEngineCapacity(Parcel in) {
		this();
		int v = in.readInt();
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
		Type t = Type.values()[v];
		setType(t);
		// Non-concrete types consume no int and get a null value, so the next reader starts at the
		// right position.
		setValue((t == Type.CONCRETE_VALUE) ? in.readInt() : null);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SelectableEngineCapacity))
			return false;

		SelectableEngineCapacity other = (SelectableEngineCapacity) obj;

		if ((getType() == null) && (other.getType() == null) && (getValue() == null) && (other.getType() == null)) {
			return true;
		} else {
			// For example, CONCRETE 1600 equals CONCRETE 1600, and LOW equals LOW whatever its
			// value; a concrete value never equals a non-concrete one.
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
