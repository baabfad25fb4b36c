package ua.melrira.android.magazine.purchase;

import android.content.Context;

import java.io.File;

import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorage;
import ua.melrira.android.magazine.storage.StorageLocation;

/**
 * Keeps the purchases in the persistent folder, like the favourites, so that cleaning the cache
 * leaves them.
 */
public class PurchaseRecordCollectionStorage extends SerializableRecordCollectionStorage {

	public PurchaseRecordCollectionStorage(Context context) {
		super(context);
	}

	@Override
	public String getFileName() {
		return "purchases.serialized";
	}

	@Override
	protected File getFile() {
		return new File(new StorageLocation(context).getMyExternalStoragePersistentDir(), getFileName());
	}
}
