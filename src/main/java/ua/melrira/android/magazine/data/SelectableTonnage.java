/*
 * A single tonnage bound: a type plus a Float that only counts when the type is CONCRETE_VALUE. A
 * parcel carries the type's ordinal and, for concrete values only, the float. The Parcel
 * constructor reads that same layout, so both sides must change together.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcel;

public class SelectableTonnage extends SelectableValue<Float> implements Surrogate
{

	private static final long serialVersionUID = 1061234628507060373L;

	public SelectableTonnage()
    {
    }

    public SelectableTonnage(Type type, float value)
    {
        super(type, value);
    }

    @Override
    public String toString()
    {
        // Concrete values print with one decimal in the default locale, e.g. "CONCRETE_VALUE,
        // 12.0". Other types print just the name.
        return getType().name() + (getType() == Type.CONCRETE_VALUE ? (", " + String.format("%.1f", getValue())) : ""); //$NON-NLS-2$
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// getType must not be null here. The ordinal ties the parcel to the declaration order of
		// Type.
		dest.writeInt(getType().ordinal());
		if (getType() == Type.CONCRETE_VALUE) {
			dest.writeFloat(getValue());
		}
	}
	
	public static final Creator<SelectableTonnage> CREATOR = new Creator<SelectableTonnage>() {

		@Override
		public SelectableTonnage createFromParcel(Parcel in) 
		{
			return new SelectableTonnage(in);
		}

		@Override
		public SelectableTonnage[] newArray(int size) 
		{
			return new SelectableTonnage[size];
		}
	};
	
	SelectableTonnage(Parcel in)
	{
		this();
		
		int val = in.readInt();
		Type type = Type.values()[val];
		setType(type);
		setValue(type == Type.CONCRETE_VALUE ? in.readFloat(): null);
	}
	
	@Override
	public boolean equals(Object o) 
	{
		boolean result = false;
		
		if (null == o) {
			result = false;
		} else if (!(o instanceof SelectableTonnage)) {
			result = false;
		} else {
			SelectableTonnage obj = (SelectableTonnage) o;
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
