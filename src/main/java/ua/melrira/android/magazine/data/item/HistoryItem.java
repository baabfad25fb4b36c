/*
 * A two-entry string map of a time and an item; the getters and setters read and write the TIME
 * and ITEM keys, so map-based readers see the same values.
 */
package ua.melrira.android.magazine.data.item;

import java.util.HashMap;

public class HistoryItem extends HashMap<String, String> {
	private static final long serialVersionUID = 2L;	
	public static final String TIME = "time";
	public static final String ITEM = "item";

	public HistoryItem(String p_time, String p_item) {
		super();
		super.put(TIME, p_time);
		super.put(ITEM, p_item);
	}

	public String getTime() {
		return super.get(TIME);
	}

	public String getItem() {
		return super.get(ITEM);
	}

	public void setTime(String p_time) {
		super.put(TIME, p_time);
	}

	public void setItem(String p_item) {
		super.put(ITEM, p_item);
	}

}
