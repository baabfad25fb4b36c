/*
 * Wraps an Integer length together with a selection type and carries it across an Android Parcel.
 * The parcel form is the type's ordinal, followed by the int value only when the type is
 * CONCRETE_VALUE, and the Parcel constructor reads it back in that order. equals looks at the
 * values only when both sides are concrete.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableLength extends SelectableValue<Integer> implements Surrogate{

	private static final long serialVersionUID = 1061234578507060373L;

	public static final Parcelable.Creator<SelectableLength> CREATOR
	= new Parcelable.Creator<SelectableLength>(){
		public SelectableLength createFromParcel(Parcel in) {
			return new SelectableLength(in);
		}

		public SelectableLength[] newArray(int size) {
			return new SelectableLength[size];
		}
	};

	public SelectableLength() {}

	public SelectableLength(final Type type, final Integer value)
	{
		super(type, value);
	}

	@Override
	public String toString()
	{
		// Yields for example "CONCRETE_VALUE, 120"; other types print only their name.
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


	SelectableLength(Parcel in)
	{
		this();
		final int t = in.readInt();
		// Maps the stored ordinal back through Type.values(), so reordering the enum changes how
		// existing parcels decode, and a number outside the range throws
		// ArrayIndexOutOfBoundsException.
		Type type = Type.values()[t];
		setType(type);

		setValue(type == Type.CONCRETE_VALUE? Integer.valueOf(in.readInt()): null);
	}
	
	public boolean equals (Object that)
	{
		if (that == null) return false;
		if (!(that instanceof SelectableLength)) return false;
		
		SelectableLength selectableThat = (SelectableLength) that;

		if(this.getType() == null && selectableThat.getType() == null && this.getValue() == null && selectableThat.getType() == null)
			return true;

		// Two lengths of the same non-concrete type compare equal whatever their values hold.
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
