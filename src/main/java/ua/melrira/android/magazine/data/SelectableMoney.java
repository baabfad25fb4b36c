/*
 * Wraps a Money amount with a selection type and carries it across an Android Parcel. Only the
 * type ordinal and, for CONCRETE_VALUE, the amount as decimal text are written, and the Parcel
 * constructor reads them in that order. equals compares the Money values only when both sides are
 * concrete.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableMoney extends SelectableValue<Money> implements Surrogate{

	private static final long serialVersionUID = 1936802369268682061L;

	public static final Parcelable.Creator<SelectableMoney> CREATOR
	= new Parcelable.Creator<SelectableMoney>(){
		public SelectableMoney createFromParcel(Parcel in) {
			return new SelectableMoney(in);
		}

		public SelectableMoney[] newArray(int size) {
			return new SelectableMoney[size];
		}
	};

	public SelectableMoney() {}

	public SelectableMoney(final Type type, final Money value)
	{
		super(type, value);
	}

	@Override
	public String toString()
	{
		// Prints only the amount, for example "CONCRETE_VALUE, 1500"; the currency is left out.
		return getType().name() + (getType()== Type.CONCRETE_VALUE? ", " + getValue().getAmount(): "");
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getType().ordinal());
		// The currency is not written; only the long amount goes across, as text built by
		// Long.toString.
		if(getType() == Type.CONCRETE_VALUE) 
			dest.writeString(Long.toString(getValue().getAmount()));
	}


	SelectableMoney(Parcel in)
	{
		this();
		final int t = in.readInt();
		// An ordinal outside Type.values() throws ArrayIndexOutOfBoundsException, and reordering
		// the enum changes how existing parcels decode.
		Type type = Type.values()[t];
		setType(type);

		final String amount = (type == Type.CONCRETE_VALUE)? in.readString(): null;
		// Each concrete value read back gets a new Usd currency, and Long.parseLong throws
		// NumberFormatException if the text is not a whole number.
		setValue(type == Type.CONCRETE_VALUE? new Money(Long.parseLong(amount), new Usd()): null);
	}
	
	public boolean equals (Object that)
	{
		if (that == null) return false;
		if (!(that instanceof SelectableMoney)) return false;
		
		SelectableMoney selectableThat = (SelectableMoney) that;

		if(this.getType() == null && selectableThat.getType() == null && this.getValue() == null && selectableThat.getType() == null)
			return true;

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
