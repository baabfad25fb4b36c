/*
 * A DataItem that also keeps a ListView reference, marked transient so Java serialization of the
 * item leaves the view out.
 */
package ua.melrira.android.magazine.data.cache;

import android.widget.ListView;

import java.io.Serializable;

public class AdRiverDataItem extends DataItem {

	private static final long serialVersionUID = 4449355558838616541L;
	
	private transient ListView listView;

	public AdRiverDataItem(String url, UrlType type, Serializable userData, ListView listView) {
		super(url, type, userData);
		this.listView = listView;
	}
}
