/*
 * A single year bound: a type plus an Integer year that only counts when the type is
 * CONCRETE_VALUE. It parcels the type ordinal and then, for concrete years only, the int year. The
 * Parcel constructor reads that same layout back.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;

public class SelectableYear extends SelectableValue<Integer> implements Surrogate
{

	private static final long serialVersionUID = 1063262028507060373L;

	public SelectableYear()
    {
    }

    public SelectableYear(Type type, Integer value)
    {
        super(type, value);
    }

    @Override
    public String toString()
    {
        // For example, a concrete 2005 prints as "CONCRETE_VALUE, 2005".
        return getType().name() + (getType() == Type.CONCRETE_VALUE ? (", " + String.valueOf(getValue())) : ""); //$NON-NLS-2$
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(getType().ordinal());
		if (getType() == Type.CONCRETE_VALUE) {
			// The year is unboxed here, so a concrete type needs a non-null value.
			dest.writeInt(getValue());
		}
	}
	
	public static final Creator<SelectableYear> CREATOR = new Creator<SelectableYear>() {

		@Override
		public SelectableYear createFromParcel(Parcel in) 
		{
			return new SelectableYear(in);
		}

		@Override
		public SelectableYear[] newArray(int size) 
		{
			return new SelectableYear[size];
		}
	};
	
	SelectableYear(Parcel in)
	{
		this();
		
		int val = in.readInt();
		// Type.values() is indexed by the stored ordinal, and an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		Type type = Type.values()[val];
		setType(type);
		setValue(type== Type.CONCRETE_VALUE ? in.readInt() : null);
	}
	
	@Override
	public boolean equals(Object o) 
	{
		boolean result = false;
		
		if (null == o) {
			result = false;
		} else if (!(o instanceof SelectableYear)) {
			result = false;
		} else {
			SelectableYear obj = (SelectableYear) o;
			if (getType() == null && obj.getType() == null && getValue() == null && obj.getType() == null) {
				result = true;
			} else if (getType() == Type.CONCRETE_VALUE && obj.getType() == Type.CONCRETE_VALUE) {
				if (getValue() == null && obj.getValue() == null) {
					result = true;
				} else if (getValue() == null || obj.getValue() == null) {
					result = false;
				} else {
					result = getValue().equals(obj.getValue());
				}
			} else {
				result = (getType() == obj.getType());
			}
	    }
			
		return result;
	}
}
