/*
 * Describes one item to download: its URL, a UrlType that picks the cache folder, optional
 * serializable user data, and flags for skipping, file completion and retries. The getLocalPath
 * variants turn a URL into a file in the type's cache folder. Each one masks the URL with
 * LocalFileNameMask and then URL-encodes it, so the whole URL becomes a single file name. They
 * differ only in where the URL and type come from: this item, another item, or explicit arguments.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataItem implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored items readable after the class changes; changing the
	 * value makes earlier serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = -5464953222047411684L;

	private String url;
	private UrlType type;
        /**
         * Must be Serializable so the whole item can be serialized; PhotoDataItem stores an
         * Integer list position here.
         */
        private Serializable userData;
        private boolean skipped;
        private boolean fileIsComplete = false;
        private boolean isStillMeeded = true;
        private static final int RETRYCOUNT_MAX = 5;
        private int retryCount = 0;
        
	public DataItem(String url, UrlType type)
	{
		this.url = url;
		this.type = type;
                this.userData = null;
	}

	public DataItem(String url, UrlType type, Serializable userData)
	{
		this.url = url;
		this.type = type;
                this.userData = userData;
	}

        public Serializable getUserData()
        {
            return userData;
        }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /**
     * Every call counts as one attempt, even one that returns false. Calls one to four return
     * true; the fifth call raises retryCount to 5, which is not below RETRYCOUNT_MAX, so it and
     * all later calls return false.
     */
    public boolean canRetry()
    {
        retryCount ++;
        return retryCount < RETRYCOUNT_MAX;
    }

        public boolean isUrlStillNeeded()
        {
            return isStillMeeded;
        }

    public boolean isFileComplete() {
        return fileIsComplete;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException. The method
     * returns the value it just stored.
     */
    public boolean setFileIsComplete(Boolean value) {
        fileIsComplete = value;
        return fileIsComplete;
    }

	public String getUrl()
	{
		return url; 
	}

	public UrlType getType()
	{
		return type; 
	}

        /**
         * Returns null when the type gives no folder, for example when external storage is not
         * mounted. UTF-8 is always supported by the platform, so the catch only logs. For example,
         * the masked URL "$ROOT$/img/1.jpg" encodes to "%24ROOT%24%2Fimg%2F1.jpg", so slashes
         * never create subfolders.
         */
        public String getLocalPath(Context context)
        {
            String localFolder = null;
            String localPath = null;

            localFolder = getType().getLocalFolder(context);
            if (null != localFolder)
            {
                try {
                    localPath = new File(localFolder,
                            URLEncoder.encode(LocalFileNameMask.mask(context, getUrl()), "UTF-8")).getAbsolutePath();
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            return localPath;
        }

        /**
         * Static form of the same mapping for any item; gives the same result as
         * item.getLocalPath(context).
         */
        public static String getLocalPath(Context context, DataItem item)
        {
            String localFolder = null;
            String localPath = null;

            localFolder = item.getType().getLocalFolder(context);
            if (null != localFolder)
            {
                try {
                    localPath = new File(localFolder,
                            URLEncoder.encode(LocalFileNameMask.mask(context, item.getUrl()), "UTF-8")).getAbsolutePath();
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            return localPath;
        }

        /**
         * Uses only the url and type passed in and ignores this item's own fields.
         */
        public String getLocalPath(Context context, String url, UrlType type)
        {
            String localFolder = null;
            String localPath = null;

            localFolder = type.getLocalFolder(context);
            if (null != localFolder)
            {
                try {
                    localPath = new File(localFolder,
                            URLEncoder.encode(LocalFileNameMask.mask(context, url), "UTF-8")).getAbsolutePath();
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            return localPath;
        }
}
