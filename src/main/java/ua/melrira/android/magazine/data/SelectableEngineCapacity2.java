/*
 * Float-valued SelectableValue for engine capacity that can be parcelled. The parcel holds the
 * type ordinal, followed by a float only for CONCRETE_VALUE. The Parcel constructor reads the same
 * layout back. Equality compares values between concrete instances and types otherwise.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableEngineCapacity2 extends SelectableValue<Float> implements Surrogate {

	private static final long serialVersionUID = 1061234628507060373L;

	public SelectableEngineCapacity2() {}

	/**
	 * The primitive float is boxed to Float, so values built here are never null.
	 */
	public SelectableEngineCapacity2(Type type, float value) {
		super(type, value);
	}
	
	@Override
	public String toString() {
		// Formats with one decimal in the default locale, so 1.6 prints as "1.6" or "1,6"
		// depending on the device.
		return getType().name() + (getType() == Type.CONCRETE_VALUE ? ", " + String.format("%.1f", getValue()) : "");
	}

	//
	// Implementation of Parcelable interface
	//

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getType().ordinal());
		// The float form differs from the int-valued classes, so their parcels cannot be read with
		// this class.
		if (getType() == Type.CONCRETE_VALUE)
			dest.writeFloat(getValue().floatValue());
	}

	public static final Parcelable.Creator<SelectableEngineCapacity2> CREATOR = new Parcelable.Creator<SelectableEngineCapacity2>() {
		public SelectableEngineCapacity2 createFromParcel(Parcel in) {
			return new SelectableEngineCapacity2(in);
		}

		public SelectableEngineCapacity2[] newArray(int size) {
			return new SelectableEngineCapacity2[size];
		}
	};

	SelectableEngineCapacity2(Parcel in) {
		this();
		int v = in.readInt();
		Type t = Type.values()[v];
		setType(t);
		// Non-concrete types read nothing more and get a null value.
		setValue((t == Type.CONCRETE_VALUE) ? in.readFloat() : null);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SelectableEngineCapacity2))
			return false;

		SelectableEngineCapacity2 other = (SelectableEngineCapacity2) obj;

		if ((getType() == null) && (other.getType() == null) && (getValue() == null) && (other.getType() == null)) {
			return true;
		} else {
			if ((getType() == Type.CONCRETE_VALUE) && (other.getType() == Type.CONCRETE_VALUE)) {
				if ((getValue() == null) && (other.getValue() == null))
					return true;
				// Float.equals compares bit patterns, so 0.0f and -0.0f are unequal, while NaN
				// equals NaN.
				if ((getValue() != null) && (other.getValue() != null))
					return getValue().equals(other.getValue());
				else
					return false;
			} else
				return (getType() == other.getType());
		}
	}

}
