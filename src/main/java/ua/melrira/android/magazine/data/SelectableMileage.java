/*
 * Pairs an Integer mileage with a selection type and makes it Parcelable for Android.
 * writeToParcel writes the type ordinal and, only for CONCRETE_VALUE, the int value, and the
 * Parcel constructor reads them in that order. equals compares the values only when both sides are
 * concrete.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableMileage extends SelectableValue<Integer> implements Surrogate{

	private static final long serialVersionUID = 1061234578507060373L;

	public static final Parcelable.Creator<SelectableMileage> CREATOR
	= new Parcelable.Creator<SelectableMileage>(){
		public SelectableMileage createFromParcel(Parcel in) {
			return new SelectableMileage(in);
		}

		public SelectableMileage[] newArray(int size) {
			return new SelectableMileage[size];
		}
	};

	public SelectableMileage() {}

	public SelectableMileage(final Type type, final Integer value)
	{
		super(type, value);
	}

	@Override
	public String toString()
	{
		// Produces for example "CONCRETE_VALUE, 80000"; for other types only the name is printed.
		return getType().name() + (getType()== Type.CONCRETE_VALUE? ", " + getValue(): "");
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getType().ordinal());
		// No value follows for non-concrete types, so the reader must check the type before
		// reading a second int.
		if(getType() == Type.CONCRETE_VALUE) 
			dest.writeInt(getValue().intValue());
	}


	SelectableMileage(Parcel in)
	{
		this();
		final int t = in.readInt();
		// Decodes through Type.values(), so the enum's order is part of the parcel format; an
		// unknown ordinal throws ArrayIndexOutOfBoundsException.
		Type type = Type.values()[t];
		setType(type);

		setValue(type == Type.CONCRETE_VALUE? Integer.valueOf(in.readInt()): null);
	}
	
	public boolean equals (Object that)
	{
		if (that == null) return false;
		if (!(that instanceof SelectableMileage)) return false;
		
		SelectableMileage selectableThat = (SelectableMileage) that;

		if(this.getType() == null && selectableThat.getType() == null && this.getValue() == null && selectableThat.getType() == null)
			return true;

		// Two mileages that share the same non-concrete type are equal regardless of their values.
		if(this.getType() == Type.CONCRETE_VALUE && selectableThat.getType() == Type.CONCRETE_VALUE)
		{
			if(this.getValue() == null && selectableThat.getValue() == null)
				return true;
			else
				return this.getValue() != null && selectableThat.getValue() != null && this.getValue().equals(selectableThat.getValue());
		}
		else
			return this.getType() == selectableThat.getType();
	}
}
