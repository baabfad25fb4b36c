/*
 * Parcelable form of a search result that keeps only its String key beside a Type. writeToParcel
 * emits the Type ordinal, a 0/1 flag for whether Data exists, and then the key. The Parcel
 * constructor, used by CREATOR, consumes the same items in that order, so the two must change
 * together.
 */
package ua.melrira.android.magazine.data.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Surrogate;

public class SearchRecordSurrogate extends SelectableValue<SearchRecordSurrogate.Data> implements Surrogate{

	private static final long serialVersionUID = -6089621990101860825L;

	public static final Parcelable.Creator<SearchRecordSurrogate> CREATOR = new Parcelable.Creator<SearchRecordSurrogate>(){

		@Override
		public SearchRecordSurrogate createFromParcel(Parcel in) {
			return new SearchRecordSurrogate(in);
		}

		@Override
		public SearchRecordSurrogate[] newArray(int size) {
			return new SearchRecordSurrogate[size];
		}
	};

	public SearchRecordSurrogate(Type type, Data data){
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
			dest.writeString(val.getKey());
		}
	}

	private SearchRecordSurrogate() {
	}

	SearchRecordSurrogate(Parcel in) {
		this();
		int v = in.readInt();
		Type t = Type.values()[v];
		setType(t);

		Data data = null;
		// Flag 0 leaves the value null and reads no key, matching the null branch of
		// writeToParcel, while any other flag reads the key.
		if ( in.readInt() != 0 ){
			String key = in.readString();
			data = new Data( key );
		}
		setValue(data);

	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -8892146562833202648L;

		private String key;

		public Data(String key){
			this.key=key;
		}

		public String getKey(){
			return key;
		}

	};

}
