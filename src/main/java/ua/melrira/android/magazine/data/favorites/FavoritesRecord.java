/*
 * Wraps one AdvertRecordSurrogate in a serializable record, so that adverts can be kept in a
 * FavoritesRecordCollection.
 */
package ua.melrira.android.magazine.data.favorites;

import java.io.Serializable;

import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;

public class FavoritesRecord implements Serializable
{
	public FavoritesRecord(AdvertRecordSurrogate advertRecordSurrogate)
	{
		this.advertRecordSurrogate = advertRecordSurrogate;
	}

	public AdvertRecordSurrogate getAdvertRecordSurrogate()
	{
		return advertRecordSurrogate;
	}

	private AdvertRecordSurrogate advertRecordSurrogate;

	private static final long serialVersionUID = -5160552568020616948L;
}
