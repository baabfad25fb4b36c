/*
 * Keeps its records in subscriptions.serialized; getFile is overridden so the file sits in the
 * persistent external directory, not the cache directory the base class uses.
 */
package ua.melrira.android.magazine.storage;

import android.content.Context;

import java.io.File;

/**
 * @see ua.melrira.android.magazine.storage.FavoritesRecordCollectionStorage
 */
public class SearchCriteriaRecordCollectionStorage extends SerializableRecordCollectionStorage {
	public SearchCriteriaRecordCollectionStorage(Context context) {
		super(context);
	}

	@Override
	public String getFileName() {
		return "subscriptions.serialized";
	}

	@Override
	protected File getFile() {
		return new File(new StorageLocation(context).getMyExternalStoragePersistentDir(), getFileName());
	}

}
