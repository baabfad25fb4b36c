package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The external storage that holds the cache and the stored searches.
 */
public class SdCard {
	private Context context;

	public SdCard(Context context) {
		this.context = context;
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The application's own folder on the external storage.
	 */
	public File getRootDir() {
		File dir = context.getExternalFilesDir(null);
		dir.mkdirs();
		return dir;
	}

	public File getCacheDir() {
		File dir = new File(getRootDir(), "cache");
		dir.mkdirs();
		return dir;
	}

	public float getMegabytesAvailable() {
		return getRootDir().getUsableSpace() / (1024f * 1024f);
	}
}
