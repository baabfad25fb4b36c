/*
 * A DataItem whose userData is a list position, counted as still needed only while that position
 * stays near the rows a ListView currently shows.
 */
package ua.melrira.android.magazine.data.cache;

import android.widget.ListView;

import java.io.Serializable;

public class AdvertDataItem extends DataItem {

	private static final long serialVersionUID = -7737688585927020019L;
	
	private transient ListView listView;

	public AdvertDataItem(String url, UrlType type, Serializable userData, ListView listView) {
		super(url, type, userData);
		this.listView = listView;
	}

	@Override
	public boolean isUrlStillNeeded() {
		// Allows a margin of two rows on each side: with visible rows 10 to 15, positions 8
		// through 17 count as needed. userData must be an Integer, or the cast throws.
		return ((Integer)this.getUserData()).intValue() >= listView.getFirstVisiblePosition() -2 &&
				((Integer)this.getUserData()).intValue() <= listView.getLastVisiblePosition() + 2;
	}
	
}
