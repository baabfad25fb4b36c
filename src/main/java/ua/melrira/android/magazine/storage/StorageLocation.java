/*
 * Resolves the app's external storage directories through SdCard: the cache directory as is, and
 * the persistent directory as a PERSISTENT_PATH_PREFIX subfolder of the SdCard root. Paths come
 * back as absolute strings, and no directory is created here.
 */
package ua.melrira.android.magazine.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SdCard;

public class StorageLocation {
	public static String PERSISTENT_PATH_PREFIX = "melrira.ua";
	
	private Context context;
	
	public StorageLocation(Context context) {
		this.context = context;
	}
	
	public String getMyExternalStorageCacheDir() {
		MyLog.v("StorageLocation","getMyExternalStorageCacheDir, ");
		return new SdCard(context).getCacheDir().getAbsolutePath();
	}
	
	public String getMyExternalStoragePersistentDir() {
		File dir = new SdCard(context).getRootDir();

		String _dir = dir.getAbsolutePath();
		MyLog.v("StorageLocation","getMyExternalStoragePersistentDir, path = " + _dir + "/" + PERSISTENT_PATH_PREFIX);
		return new File(dir, PERSISTENT_PATH_PREFIX).getAbsolutePath();
	}
	
	/**
	 * A card mounted read-only reports a different state, so this returns false for it.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
