/*
 * Pairs a String filter key with a Long value. The int constructor boxes its argument, so 7 is
 * stored as 7L.
 */
package ua.melrira.android.magazine.data.record;

import java.io.Serializable;

import ua.melrira.android.magazine.data.Identified;

public class FilterRecord extends Identified<String, Long>  implements Serializable{
	
	private static final long serialVersionUID = -2008344564446877005L;

	public FilterRecord(String key, Long value) {
		super(key, value);
	}

	public FilterRecord(String key, int value) {
		super(key, new Long(value));
	}
}
