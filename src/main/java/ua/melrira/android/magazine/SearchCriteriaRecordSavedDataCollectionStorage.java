/*
 * Storage binding that keeps a serialized record collection in a file named by getFileName.
 * getFile places that file in the persistent external directory reported by StorageLocation.
 */
package ua.melrira.android.magazine;

import android.content.Context;

import java.io.File;

import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorage;
import ua.melrira.android.magazine.storage.StorageLocation;

public class SearchCriteriaRecordSavedDataCollectionStorage extends SerializableRecordCollectionStorage {
	
    public SearchCriteriaRecordSavedDataCollectionStorage(final Context context) {
        super(context);
    }
   
    @Override
    public String getFileName() {         
        return "subscriptions_counts_saved_data";          
    }  
    
    @Override
    protected File getFile() {
        // A new StorageLocation is built from the stored context on every call, so the directory
        // is looked up afresh each time.
        final StorageLocation storageLocation =  new StorageLocation(context);
        final File f = new File(storageLocation.getMyExternalStoragePersistentDir(), getFileName());        
        return f;
    }
    
   

}
