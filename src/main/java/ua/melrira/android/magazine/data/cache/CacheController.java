/*
 * Keeps one shared cache manager that serves cached URL data and refreshes it in the background.
 * requestUrl and getUrlDataStreamSync use CacheStorage's last-update time to decide whether a copy
 * is fresh, and they put stale or missing items on the static DownloadQueue. A single low-priority
 * worker thread, started by the constructor, drains that queue. It downloads through a Downloader
 * borrowed from the pool into CacheStorage. It announces each usable copy with an
 * ACTION_URL_DATA_UPDATED broadcast that carries the item. A copy is fresh while its last-update
 * time plus the item type's expiration period is still ahead of the current time.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

import ua.melrira.android.magazine.utils.MyLog;

public class CacheController {

    /**
     * Created lazily under syncInstance by getInstance and never replaced afterwards, so only one
     * worker thread is ever started by this class.
     */
    private static CacheController instance = null;
    private static Object syncInstance = new Object();

    private DownloaderPool downloaderPool;

    private CacheStorage cacheStorage;
    private Context context;

    public static final String ACTION_URL_DATA_UPDATED = "ua.melrira.android.magazine.data.cache.CacheController.ACTION_URL_DATA_UPDATED";

    /**
     * Stores the application context rather than the caller's, so the long-lived instance and its
     * thread do not keep an Activity alive.
     */
    public static CacheController getInstance(Context context) {
        synchronized (CacheController.syncInstance) {
            if (CacheController.instance == null) {
                CacheController.instance = new CacheController(context.getApplicationContext());
            }
            return CacheController.instance;
        }
    }

    /**
     * Borrows a downloader from the pool and streams the response into storage. It hands the
     * downloader back even when downloading or writing throws an Exception, because those are
     * caught before ungetDownloader. Returns true only when writeUrlDataStream completed; a null
     * stream or a caught failure gives false.
     */
    private boolean downloadToCache(DataItem item) throws InterruptedException {

        MyLog.v("CacheController", "downloadToCache: " + item.getUrl());

        InputStream source;
        boolean res = false;
        Downloader downloader = downloaderPool.getFreeDownloader();

        try {
            source = downloader.downloadUrl(item, this.context);
            if (source != null) {
            	MyLog.v("CacheController", "writing: " + item.getUrl());
                res = cacheStorage.writeUrlDataStream(item, source);
                MyLog.v("CacheController", "wrote: " + res + "; " + item.getUrl());
                
            } else {
            	MyLog.v("CacheController", "couldn't download: " + item.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloaderPool.ungetDownloader();

        return res;
    }

    /**
     * Private, so getInstance is the only creator. The worker starts here, so the queue is drained
     * from the moment the first instance exists.
     */
    private CacheController(Context context) {
        this.context = context;
        this.cacheStorage = new CacheStorage(context);
        this.downloaderPool = new DownloaderPool();

        CacheThread cacheThread = new CacheThread();
        cacheThread.start();
    }

    public void requestUrl(DataItem item) {

        // Example: with the last update at 1,000,000 ms, a 60,000 ms period and now at 1,050,000,
        // the sum 1,060,000 is ahead of now, so the item is fresh and only a broadcast is sent. At
        // 1,070,000 it is stale and gets enqueued. A missing or incomplete file reports 0, so it
        // counts as expired unless the period exceeds the current epoch time.
        if (cacheStorage.getUrlLastUpdateTime(item) + item.getType().getCacheExpirationPeriod() > System.currentTimeMillis()) {
        	MyLog.v("CacheController", "requestUrl: data item ready, not enqueueing: " + item.getUrl());
            this.notifyUrlDataUpdated(item);
        }
        else {
            // A stale but complete copy is announced first, so listeners can show the old data
            // while the refresh waits in the queue. An item with no complete copy gets no
            // broadcast until the worker stores it.
            if (this.cacheStorage.getUrlLastUpdateTime(item) > 0) {
            	MyLog.v("CacheController", "notifying on existing instance before enqueueing: " + item.getUrl());            	
            	this.notifyUrlDataUpdated(item);
            }
        	
        	MyLog.v("CacheController", "enqueuing: " + item.getUrl());
            DownloadQueue.enqueueUrl(item);
        }
    }

    /**
     * Returns the stored copy whatever its age, or null when the local file cannot be opened.
     */
    public InputStream getUrlDataStream(DataItem item) {
    	return cacheStorage.getUrlDataStream(item);
    }
    
    /**
     * With no complete copy, this blocks the caller for a download and ignores whether it
     * succeeded, so the returned stream is null if nothing was stored. With a complete copy, stale
     * or fresh, it returns that copy at once and also queues a refresh.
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
     * Sends the item itself as the "data_item" extra. Any exception from building or sending the
     * intent is printed and ignored, so callers, including the worker loop, carry on.
     */
    private void notifyUrlDataUpdated(DataItem item) {
        try {
            Intent intent = new Intent(CacheController.ACTION_URL_DATA_UPDATED);
            intent.putExtra("data_item", item);
            context.sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Worker that takes items until dequeueUrl returns null or an InterruptedException ends run.
     * Either way the thread then exits, and only the constructor starts a worker.
     */
    private class CacheThread extends Thread {

        public CacheThread() {
            super(new Runnable() {

                public void run() {
                    try {

                        DataItem item;

                        while ((item = DownloadQueue.dequeueUrl()) != null) {
                        	
                        	String url = item.getUrl();
                        	
                        	MyLog.v("CacheController", "dequeued: " + url);
                        	
                        	// Read once per dequeue and reused in both branches below, so an item
                        	// that is no longer needed is dropped without being downloaded.
                        	boolean stillNeeded = item.isUrlStillNeeded();
                        	if (!stillNeeded) {
                        		MyLog.v("CacheController", " isUrlStillNededed()=false!");
                        	}
                        	
                            // Downloads only when the copy is strictly expired and still needed. A
                            // needed copy that is not expired is broadcast instead, and an
                            // unneeded item is marked skipped whether fresh or stale.
                            if (cacheStorage.getUrlLastUpdateTime(item) +
                            		item.getType().getCacheExpirationPeriod() < System.currentTimeMillis() &&
                            		stillNeeded) {
                            	// Clears a skip flag left over from an earlier pass of the same
                            	// item.
                            	item.setSkipped(false);
                            	
                            	MyLog.v("CacheController", "downloading to cache: " + url);
								if (CacheController.this.downloadToCache(item)) {
                                    MyLog.v("CacheController", "notifying on download: " + url);
									CacheController.this.notifyUrlDataUpdated(item);
								}
								else if (item.canRetry()) {
                                    // A failed download goes back on the queue while canRetry
                                    // allows. Otherwise the item is marked skipped and no
                                    // broadcast is sent for it.
                                    MyLog.v("CacheController", "re-enqueueing: " + url);
									DownloadQueue.enqueueUrl(item);
								}
								else {
                                    MyLog.v("CacheController", "can't retry; skipping: " + url);
									item.setSkipped(true);
								}
                            }
                            else {
                                MyLog.v("CacheController", "not downloading: " + url + "; updated="  +
                                		cacheStorage.getUrlLastUpdateTime(item) + "; exp=" + 
                                		item.getType().getCacheExpirationPeriod() +
                                		"; now=" + System.currentTimeMillis()+"; need="+stillNeeded);
                            	MyLog.v("CacheController", "stillNeeded: " + stillNeeded+ ": " + url);
								if (stillNeeded) {
	                                MyLog.v("CacheController", "notifying on existing: " + url);
									notifyUrlDataUpdated(item);
								} else {
                                    MyLog.v("CacheController", "skipping: " + url);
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

            // Lowest priority keeps downloads, and the chunked writes they trigger, from competing
            // with the UI thread.
            setPriority(Thread.MIN_PRIORITY);
        }

    }

}
