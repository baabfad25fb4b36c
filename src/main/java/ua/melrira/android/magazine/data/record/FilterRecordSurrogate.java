/*
 * Parcelable form of a filter entry, made of a Type plus a Data holding a String id and an
 * optional Long count. The parcel holds the Type ordinal, a presence flag for Data, the id, then a
 * second flag and the count. The Parcel constructor, reached through CREATOR, reads the same
 * sequence back.
 */
package ua.melrira.android.magazine.data.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Surrogate;

public class FilterRecordSurrogate extends SelectableValue<FilterRecordSurrogate.Data> implements Surrogate{

	private static final long serialVersionUID = 6354311307779116614L;

	public static final Parcelable.Creator<FilterRecordSurrogate> CREATOR = new Parcelable.Creator<FilterRecordSurrogate>(){

		@Override
		public FilterRecordSurrogate createFromParcel(Parcel in) {
			return new FilterRecordSurrogate(in);
		}

		@Override
		public FilterRecordSurrogate[] newArray(int size) {
			return new FilterRecordSurrogate[size];
		}
	};

	public FilterRecordSurrogate(Type type, Data data){
		super(type, data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getType().ordinal());

		Data val = getValue();
		if (val == null)
			dest.writeInt( 0 );// 0 -null
		else {
			dest.writeInt( 1 );// 1 - object
			dest.writeString(val.getId());

			Long count = val.getCount();
			// A separate flag keeps a null count distinct from any number: null writes 0, while 4
			// writes 1 then 4.
			if (count == null)
				dest.writeInt( 0 );
			else{
				dest.writeInt( 1 );
				dest.writeLong(count.longValue());
			}
		}
	}

	private FilterRecordSurrogate() {
	}

	FilterRecordSurrogate(Parcel in) {
		this();
		int v = in.readInt();
		// The stored ordinal must be a valid index into Type.values(), so this depends on the Type
		// constants keeping the same order between write and read.
		Type t = Type.values()[v];
		setType(t);

		Data data = null;
		if ( in.readInt() != 0 ){
			String id = in.readString();
			Long count = null;
			if ( in.readInt() != 0 )
				count = new Long( in.readLong() );
			data = new Data( id, count );
		}
		setValue(data);

	}

	public static class Data implements Serializable{

		private static final long serialVersionUID = 7870835676591022260L;

		private String id;
		private Long count;

		public Data(String id, Long count){
			this.id=id;
			this.count=count;
		}

		public String getId(){
			return id;
		}

		public Long getCount(){
			return count;
		}

	};

}
