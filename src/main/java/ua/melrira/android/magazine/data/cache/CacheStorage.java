/*
 * Keeps each DataItem's cached bytes in a file at the item's local path and reports how old that
 * file is. Reads and writes go through buffered streams. A completeness flag on the item is
 * cleared once the output file is opened and set again only after a full copy, so last-update time
 * stays 0 until a write has finished.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheStorage {

    private Context context;

    public CacheStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns a stream with a 20,000-byte buffer over the local file, or null when the path is
     * null or the file cannot be opened. The caller must close the stream.
     */
    public InputStream getUrlDataStream(DataItem item) {
    	BufferedInputStream is = null;
        String path = item.getLocalPath(this.context);
        if (path != null) {
	        FileInputStream inp;
			try {
				inp = new FileInputStream(path);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return is;
			}
			try {
				is = new BufferedInputStream(inp, 20000);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
        }
        return is;
    }

    /**
     * Copies src into the item's file in chunks of up to 50,000 bytes. It returns true only after
     * flushing and closing both streams, and then it marks the item complete and the file
     * read-only. setWritable(true) first clears the read-only mark left by an earlier write, so
     * the file can be opened for overwriting. The folder is created on demand.
     */
    public boolean writeUrlDataStream(DataItem item, InputStream src) {
        boolean processed = false;
        try {
            File folder = new File(item.getType().getLocalFolder(this.context));
            if (!folder.exists()) folder.mkdirs();

            // Marked incomplete once the file is opened and before any byte is written, so a
            // partial write reports update time 0 and is never served as fresh.
            new File(item.getLocalPath(this.context)).setWritable(true);
            OutputStream dst = new BufferedOutputStream(new FileOutputStream(item.getLocalPath(this.context)), 50000);

            item.setFileIsComplete(false);

            byte buf[] = new byte[50000];

            int len;
            try {
                while ((len = src.read(buf)) != -1) {
                    // даем шанс просочиться добавлениям в очередь
                    Thread.yield();

                    dst.write(buf, 0, len);
                }

                src.close();
                dst.flush();
                dst.close();
                processed = true;
                item.setFileIsComplete(true);

                File fl = new File(item.getLocalPath(this.context));
                fl.setReadOnly();

            } catch (IOException e) {
                // A read or write failure closes both streams and leaves the item flagged
                // incomplete, so its update time reads as 0 and the controllers treat it as
                // expired.
                e.printStackTrace();
                closeQuietly(dst);
                closeQuietly(src);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return processed;
    }

    /**
     * Returns 0 while the item is mid-write or after a failed write. Otherwise it returns the
     * file's modification time in milliseconds, which File.lastModified also gives as 0 for a
     * missing file.
     */
    public long getUrlLastUpdateTime(DataItem item) {
    	if (!item.isFileComplete()) {
    		return 0;
    	}
    	
        File f = new File(item.getLocalPath(context));
        return f.lastModified();
    }

    /**
     * A modification time of 0 makes the copy look expired to the controllers' expiry checks, so
     * the next request downloads again. Returns false if the time could not be changed.
     */
    public boolean resetUrlLastUpdateTime(DataItem item) {
        File f = new File(item.getLocalPath(context));
        return f.setLastModified(0);
    }

    /**
     * Used only on failure paths, where a close error is just printed so that both streams still
     * get a close attempt.
     */
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
