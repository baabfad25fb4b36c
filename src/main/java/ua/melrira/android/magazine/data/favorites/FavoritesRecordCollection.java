/*
 * Holds favorite adverts as FavoritesRecord elements. Each record is identified by the key of its
 * surrogate's value. add checks containsKey first and skips a record whose key is already present.
 * Both containsKey and add scan every element, so their cost grows with the size of the list.
 */
package ua.melrira.android.magazine.data.favorites;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import ua.melrira.android.magazine.data.SerializableRecordCollection;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;

public class FavoritesRecordCollection extends SerializableRecordCollection
{
	private static final long serialVersionUID = -1706372801401382967L;

	public FavoritesRecordCollection()
	{
		super();
	}

	public FavoritesRecordCollection (Collection<? extends FavoritesRecord> c)
	{
		super(c);
	}

	public FavoritesRecordCollection (int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Returns false for an empty collection. Keys are compared with equals against the key passed
	 * in.
	 */
	public boolean containsKey (String key)
	{
		final Iterator<Serializable> iterator = this.iterator();
		while(iterator.hasNext())
		{
			// Assumes every element is a FavoritesRecord; any other element type throws
			// ClassCastException.
			final FavoritesRecord favoritesRecord = (FavoritesRecord)iterator.next();

			if (favoritesRecord.getAdvertRecordSurrogate().getValue().getKey().equals(key))
				return true;

		}

		return false;
	}

	@Override
	public boolean add (Serializable object)
	{
		final FavoritesRecord favoritesRecord = (FavoritesRecord)object;
		final AdvertRecordSurrogate advertRecordSurrogate = favoritesRecord.getAdvertRecordSurrogate();

		// Избегаем дублирования записей
		if (containsKey(advertRecordSurrogate.getValue().getKey()))
		{
			return true;
		}

		return super.add(object);
	}
}
