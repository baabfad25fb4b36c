/*
 * Keeps search history records in search_history.serialized, overriding getFile so the file lives
 * in the persistent external directory rather than the base class's cache directory.
 */
package ua.melrira.android.magazine.storage;

import android.content.Context;

import java.io.File;

public class SearchCriteriaHistoryRecordCollectionStorage extends
		SerializableRecordCollectionStorage {

	public SearchCriteriaHistoryRecordCollectionStorage(Context context) {
		super(context);
	}

	@Override
	public String getFileName() {
		return "search_history.serialized";
	}

    @Override
    protected File getFile() {
        return new File(new StorageLocation(context).getMyExternalStoragePersistentDir(), getFileName());
    }

}
