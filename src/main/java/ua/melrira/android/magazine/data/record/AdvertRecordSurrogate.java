/*
 * Parcelable form of an advert that carries only its String key together with a Type value.
 * writeToParcel and the Parcel constructor must agree on one layout: the Type ordinal, then a 0/1
 * presence flag, then the key when present. CREATOR rebuilds instances through that constructor.
 */
package ua.melrira.android.magazine.data.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Surrogate;

public class AdvertRecordSurrogate extends SelectableValue<AdvertRecordSurrogate.Data> implements Surrogate{

	private static final long serialVersionUID = 7797336459358321022L;

	public static final Parcelable.Creator<AdvertRecordSurrogate> CREATOR = new Parcelable.Creator<AdvertRecordSurrogate>(){

		@Override
		public AdvertRecordSurrogate createFromParcel(Parcel in) {
			return new AdvertRecordSurrogate(in);
		}

		@Override
		public AdvertRecordSurrogate[] newArray(int size) {
			return new AdvertRecordSurrogate[size];
		}
	};

	public AdvertRecordSurrogate(Type type, Data data){
		super(type, data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Type is written by its ordinal, so reordering the Type constants between write and read
		// would change what a parcel decodes to.
		dest.writeInt(getType().ordinal());

		Data val = getValue();
		if (val == null)
			dest.writeInt( 0 );// 0 -null
		else {
			dest.writeInt( 1 );// 1 - object
			dest.writeString(val.getKey());
		}
	}

	private AdvertRecordSurrogate() {
	}

	AdvertRecordSurrogate(Parcel in) {
		this();
		int v = in.readInt();
		// The ordinal indexes Type.values(), and a value outside its range throws
		// ArrayIndexOutOfBoundsException.
		Type t = Type.values()[v];
		setType(t);

		Data data = null;
		if ( in.readInt() != 0 ){
			String key = in.readString();
			data = new Data( key );
		}
		setValue(data);

	}

	@Override
	public String toString() {
		Data val = getValue();
		if (val == null)
			return getType().name() + ", " + "value: null";
		else
			return getType().name() + ", " + safeString(val.getKey());
	}

	private String safeString(String s) {
		return s == null ? "null" : s;
	}

	public static class Data implements Serializable{

		private static final long serialVersionUID = -7561666875124262078L;

		private String key;

		public Data(String key){
			this.key=key;
		}

		public String getKey(){
			return key;
		}

	};

}
