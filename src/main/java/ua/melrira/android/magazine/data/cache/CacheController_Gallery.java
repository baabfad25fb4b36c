/*
 * Keeps one shared cache manager for gallery data that serves cached copies and refreshes them in
 * the background. Its broadcasts use ACTION_URL_DATA_UPDATED_GALLERY, so receivers can tell them
 * apart from CacheController's. Freshness comes from CacheStorage's last-update time plus the item
 * type's expiration period compared with the current time. Stale or missing items go on
 * DownloadQueue through the same static calls CacheController uses. A low-priority worker started
 * by the constructor drains the queue, downloads with a pooled Downloader into storage, and
 * broadcasts the item once a usable copy exists.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

import ua.melrira.android.magazine.utils.MyLog;

public class CacheController_Gallery {

    /**
     * Set once under syncInstance by getInstance and never cleared, so this class starts its
     * worker thread only once.
     */
    private static CacheController_Gallery instance = null;
    private static Object syncInstance = new Object();

    private DownloaderPool downloaderPool;

    private CacheStorage cacheStorage;
    private Context context;

    public static final String ACTION_URL_DATA_UPDATED_GALLERY = "ua.melrira.android.magazine.data.cache.CacheController_Gallery.ACTION_URL_DATA_UPDATED";

    /**
     * Keeps the application context instead of the caller's, so the long-lived singleton and its
     * thread do not hold on to an Activity.
     */
    public static CacheController_Gallery getInstance(Context context) {
        synchronized (CacheController_Gallery.syncInstance) {
            if (CacheController_Gallery.instance == null) {
                CacheController_Gallery.instance = new CacheController_Gallery(context.getApplicationContext());
            }
            return CacheController_Gallery.instance;
        }
    }

    /**
     * Takes a downloader from the pool, writes the downloaded stream into storage and returns the
     * downloader afterwards. Exceptions from downloading or writing are caught first, so the
     * return step still runs. The result is true only when the whole stream was stored; a null
     * stream or a caught failure leaves it false.
     */
    private boolean downloadToCache(DataItem item) throws InterruptedException {

        MyLog.v("CacheController_Gallery", "downloadToCache: " + item.getUrl());

        InputStream source;
        boolean res = false;
        Downloader downloader = downloaderPool.getFreeDownloader();

        try {
            source = downloader.downloadUrl(item, this.context);
            if (source != null) {
            	MyLog.v("CacheController_Gallery", "writing: " + item.getUrl());
                res = cacheStorage.writeUrlDataStream(item, source);
                MyLog.v("CacheController_Gallery", "wrote: " + res + "; " + item.getUrl());
                
            } else {
            	MyLog.v("CacheController_Gallery", "couldn't download: " + item.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloaderPool.ungetDownloader();

        return res;
    }

    /**
     * Only getInstance calls this. Starting the worker here means the queue is served as soon as
     * the first instance exists.
     */
    private CacheController_Gallery(Context context) {
        this.context = context;
        this.cacheStorage = new CacheStorage(context);
        this.downloaderPool = new DownloaderPool();

        CacheThread cacheThread = new CacheThread();
        cacheThread.start();
    }

    public void requestUrl(DataItem item) {

        // Example: last update 2,000,000 ms, period 30,000 ms, now 2,020,000. The sum 2,030,000 is
        // ahead of now, so only a broadcast goes out. At 2,040,000 the copy is stale and is
        // queued. An absent or incomplete file reports 0, which counts as expired unless the
        // period exceeds the current epoch time.
        if (cacheStorage.getUrlLastUpdateTime(item) + item.getType().getCacheExpirationPeriod() > System.currentTimeMillis()) {
        	MyLog.v("CacheController_Gallery", "requestUrl: data item ready, not enqueueing: " + item.getUrl());
            this.notifyUrlDataUpdated(item);
        }
        else {
            // A complete but expired copy is broadcast before queueing, so the screen can show it
            // while the refresh waits. With no complete copy, listeners hear nothing until the
            // worker stores one.
            if (this.cacheStorage.getUrlLastUpdateTime(item) > 0) {
            	MyLog.v("CacheController_Gallery", "notifying on existing instance before enqueueing: " + item.getUrl());            	
            	this.notifyUrlDataUpdated(item);
            }
        	
        	MyLog.v("CacheController_Gallery", "enqueuing: " + item.getUrl());
            DownloadQueue.enqueueUrl(item);
        }
    }

    /**
     * Returns whatever copy is stored regardless of age, or null when the file cannot be opened.
     */
    public InputStream getUrlDataStream(DataItem item) {
    	return cacheStorage.getUrlDataStream(item);
    }
    
    /**
     * With no complete copy, this downloads on the caller's thread and ignores the result, so the
     * returned stream may be null. With a complete copy, it returns that copy at once and queues a
     * refresh even if the copy is still fresh.
     */
    public InputStream getUrlDataStreamSync(DataItem item) {
    	if (cacheStorage.getUrlLastUpdateTime(item) == 0) {
    		try {
				this.downloadToCache(item);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	else {
    		DownloadQueue.enqueueUrl(item);
    	}

    	return cacheStorage.getUrlDataStream(item);
    }
    
    /**
     * The item travels as the "data_item" extra. A failure in building or sending the intent is
     * printed and swallowed, so the worker loop is not stopped by it.
     */
    private void notifyUrlDataUpdated(DataItem item) {
        try {
            Intent intent = new Intent(CacheController_Gallery.ACTION_URL_DATA_UPDATED_GALLERY);
            intent.putExtra("data_item", item);
            context.sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Worker that runs until dequeueUrl returns null or an InterruptedException escapes. After
     * that the thread ends, and nothing in this class starts another one.
     */
    private class CacheThread extends Thread {

        public CacheThread() {
            super(new Runnable() {

                public void run() {
                    try {

                        DataItem item;

                        while ((item = DownloadQueue.dequeueUrl()) != null) {
                        	
                        	String url = item.getUrl();
                        	
                        	MyLog.v("CacheController_Gallery", "dequeued: " + url);
                        	
                        	// Evaluated once per dequeued item and used by both branches, so an
                        	// item no longer needed is never downloaded.
                        	boolean stillNeeded = item.isUrlStillNeeded();
                        	if (!stillNeeded) {
                        		MyLog.v("CacheController_Gallery", " isUrlStillNededed()=false!");
                        	}
                        	
                            // Downloads only when the copy is strictly past expiry and still
                            // needed. A needed copy that is not expired is just broadcast, and an
                            // unneeded item is marked skipped whatever its age.
                            if (cacheStorage.getUrlLastUpdateTime(item) +
                            		item.getType().getCacheExpirationPeriod() < System.currentTimeMillis() &&
                            		stillNeeded) {
                            	// Resets a skip flag that an earlier pass of this item may have
                            	// set.
                            	item.setSkipped(false);
                            	
                            	MyLog.v("CacheController_Gallery", "downloading to cache: " + url);
								if (CacheController_Gallery.this.downloadToCache(item)) {
                                    MyLog.v("CacheController_Gallery", "notifying on download: " + url);
									CacheController_Gallery.this.notifyUrlDataUpdated(item);
								}
								else if (item.canRetry()) {
                                    // After a failed download the item returns to the queue while
                                    // canRetry permits. Otherwise it is marked skipped and no
                                    // broadcast is sent.
                                    MyLog.v("CacheController_Gallery", "re-enqueueing: " + url);
									DownloadQueue.enqueueUrl(item);
								}
								else {
                                    MyLog.v("CacheController_Gallery", "can't retry; skipping: " + url);
									item.setSkipped(true);
								}
                            }
                            else {
                                MyLog.v("CacheController_Gallery", "not downloading: " + url + "; updated="  +
                                		cacheStorage.getUrlLastUpdateTime(item) + "; exp=" + 
                                		item.getType().getCacheExpirationPeriod() +
                                		"; now=" + System.currentTimeMillis()+"; need="+stillNeeded);
                            	MyLog.v("CacheController_Gallery", "stillNeeded: " + stillNeeded+ ": " + url);
								if (stillNeeded) {
	                                MyLog.v("CacheController_Gallery", "notifying on existing: " + url);
									notifyUrlDataUpdated(item);
								} else {
                                    MyLog.v("CacheController_Gallery", "skipping: " + url);
									item.setSkipped(true);
								}
                            }

                            // даем шанс просочиться добавлениям в очередь
                            Thread.yield();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            });

            // Minimum priority keeps background downloads and storage writes from taking CPU time
            // away from the UI thread.
            setPriority(Thread.MIN_PRIORITY);
        }

    }

}
