/*
 * Labels the kinds of cached downloads.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;

import ua.melrira.android.magazine.storage.StorageLocation;

public enum UrlType
{
	Classifier,
        AdvertDetail,
	AdvertPicture,
	ListPicture,
        SearchResults;

	/**
	 * Returns null when external storage is not mounted, which makes DataItem.getLocalPath return
	 * null.
	 */
	public String getLocalFolder(Context context)
	{
            String localFolderPath = null;
            StorageLocation storageLocation = new StorageLocation(context);
            if (StorageLocation.isExternalStorageMounted())
                localFolderPath = storageLocation.getMyExternalStorageCacheDir();
            
            return localFolderPath;
	}

        /**
         * The result is in milliseconds: 1000*3600*2 = 7,200,000 ms, or two hours, the same for
         * every constant. The product fits in an int.
         */
        public long getCacheExpirationPeriod()
        {
            // время существования данных в кеше
            return 1000*3600*2;
        }
}
