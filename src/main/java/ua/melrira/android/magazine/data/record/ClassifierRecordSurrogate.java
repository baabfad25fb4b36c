/*
 * Parcelable form of a classifier entry, made of a Type plus a Data holding id, title, translit
 * and an optional count. writeToParcel and the Parcel constructor share one field order, and
 * CREATOR rebuilds instances through that constructor. Any added field must therefore be written
 * and read at the same position.
 */
package ua.melrira.android.magazine.data.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Surrogate;

public class ClassifierRecordSurrogate extends SelectableValue<ClassifierRecordSurrogate.Data> implements Surrogate{

	private static final long serialVersionUID = -5705121965751394925L;

	public static final Parcelable.Creator<ClassifierRecordSurrogate> CREATOR = new Parcelable.Creator<ClassifierRecordSurrogate>(){

		@Override
		public ClassifierRecordSurrogate createFromParcel(Parcel in) {
			return new ClassifierRecordSurrogate(in);
		}

		@Override
		public ClassifierRecordSurrogate[] newArray(int size) {
			return new ClassifierRecordSurrogate[size];
		}
	};

	public ClassifierRecordSurrogate(Type type, Data data){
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
			dest.writeString(val.getTitle());
			dest.writeString(val.getTranslit());

			// Count gets its own 0/1 flag so that null survives the round trip, since writeLong
			// alone cannot express absence. For example, a count of 12 writes 1 then 12, and null
			// writes only 0.
			Long count = val.getCount();
			if (count == null)
				dest.writeInt( 0 );
			else{
				dest.writeInt( 1 );
				dest.writeLong(count.longValue());
			}
		}
	}

	private ClassifierRecordSurrogate() {
	}

	ClassifierRecordSurrogate(Parcel in) {
		this();
		int v = in.readInt();
		Type t = Type.values()[v];
		setType(t);

		Data data = null;
		// Reads in exactly the order written: id, title, translit, then the count flag and its
		// value. A nonzero first flag means a Data object was present.
		if ( in.readInt() != 0 ){
			String id = in.readString();
			String title = in.readString();
			String translit = in.readString();
			Long count = null;
			if ( in.readInt() != 0 )
				count = new Long( in.readLong() );
			data = new Data( id, title, translit, count );
		}
		setValue(data);

	}

	@Override
	public String toString() {
		// For example, Data("5", "Cars", "cars", 12L) prints the type name followed by ", 5, Cars,
		// cars, 12", and null fields print as null.
		Data val = getValue();
		if (val == null)
			return getType().name() + ", " + "value: null";
		else
			return getType().name() + ", " + safeString(val.getId()) + ", " + safeString(val.getTitle()) + ", " +safeString(val.getTranslit())+ ", " + (val.getCount() == null ? "null" : val.getCount().toString());
	}

	private String safeString(String s) {
		return s == null ? "null" : s;
	}

	public static class Data implements Serializable{
		private static final long serialVersionUID = -5745865358904359599L;

		private String id;
		private String title;
		private String translit;
		private Long count;


		/**
		 * The three-argument constructor leaves count null, which toString prints as null and
		 * writeToParcel encodes as flag 0.
		 */
		public Data(String id, String title, String translit){
			this.id=id;
			this.title=title;
			this.translit=translit;
			this.count = null;
		}

		public Data(String id, String title, String translit, Long count){
			this( id, title, translit );
			this.count=count;
		}

		public String getId(){
			return id;
		}

		public String getTitle(){
			return title;
		}

		public String getTranslit(){
			return translit;
		}

		public Long getCount(){
			return count;
		}

	};

}
