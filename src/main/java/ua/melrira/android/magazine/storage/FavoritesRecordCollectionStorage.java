/*
 * Keeps the favorites collection in favorites.serialized, overriding getFile to use the persistent
 * external directory instead of the base class's cache directory.
 */
package ua.melrira.android.magazine.storage;

import android.content.Context;

import java.io.File;

public class FavoritesRecordCollectionStorage extends SerializableRecordCollectionStorage {

	public FavoritesRecordCollectionStorage(Context context) {
		super(context);
	}

	@Override
	public String getFileName() {
		return "favorites.serialized";
	}

    @Override
    protected File getFile() {
        return new File(new StorageLocation(context).getMyExternalStoragePersistentDir(), getFileName());
    }

}
