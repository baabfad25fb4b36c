/*
 * Pairs an Integer seat count with a selection type and makes it Parcelable for Android. The
 * parcel form is the type ordinal followed by the int value only for CONCRETE_VALUE, and the
 * Parcel constructor reads them in the same order. equals compares the values only when both sides
 * are concrete.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableSeats extends SelectableValue<Integer> implements Surrogate{

	private static final long serialVersionUID = 1061234528507060373L;

	public static final Parcelable.Creator<SelectableSeats> CREATOR
	= new Parcelable.Creator<SelectableSeats>(){
		public SelectableSeats createFromParcel(Parcel in) {
			return new SelectableSeats(in);
		}

		public SelectableSeats[] newArray(int size) {
			return new SelectableSeats[size];
		}
	};

	public SelectableSeats() {}

	public SelectableSeats(final Type type, final Integer value)
	{
		super(type, value);
	}

	@Override
	public String toString()
	{
		// Gives for example "CONCRETE_VALUE, 5"; other types show just their name.
		return getType().name() + (getType()== Type.CONCRETE_VALUE? ", " + getValue(): "");
	}	
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getType().ordinal());
		if(getType() == Type.CONCRETE_VALUE) 
			dest.writeInt(getValue().intValue());
	}


	SelectableSeats(Parcel in)
	{
		this();
		final int t = in.readInt();
		// Decodes the ordinal through Type.values(), so the enum order is part of the parcel
		// format; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
		Type type = Type.values()[t];
		setType(type);

		setValue(type == Type.CONCRETE_VALUE? Integer.valueOf(in.readInt()): null);
	}
	
	public boolean equals (Object that)
	{
		if (that == null) return false;
		if (!(that instanceof SelectableSeats)) return false;
		
		SelectableSeats selectableThat = (SelectableSeats) that;

		if(this.getType() == null && selectableThat.getType() == null && this.getValue() == null && selectableThat.getType() == null)
			return true;

		// Both concrete: both null values or equal Integers match. Otherwise two seat selections
		// are equal exactly when their types match, whatever values they hold.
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
