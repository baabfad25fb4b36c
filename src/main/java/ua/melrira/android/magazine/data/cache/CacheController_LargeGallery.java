/*
 * Keeps one shared cache manager for large-gallery data that answers requests from stored copies
 * and refreshes expired ones in the background. It announces updates with
 * ACTION_URL_DATA_UPDATED_LARGE_GALLERY, which differs from the actions of the other two
 * controllers. A copy counts as fresh while its last-update time from CacheStorage plus the type's
 * expiration period is ahead of now. Expired or missing items are placed on DownloadQueue through
 * static calls. A single low-priority worker, started in the constructor, dequeues them, downloads
 * with a pooled Downloader into storage and broadcasts the item when a copy is ready.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

import ua.melrira.android.magazine.utils.MyLog;

public class CacheController_LargeGallery {

    /**
     * Assigned once under syncInstance in getInstance and never reset, so one instance, and one
     * worker thread, exists for this class.
     */
    private static CacheController_LargeGallery instance = null;
    private static Object syncInstance = new Object();

    private DownloaderPool downloaderPool;

    private CacheStorage cacheStorage;
    private Context context;

    public static final String ACTION_URL_DATA_UPDATED_LARGE_GALLERY = "ua.melrira.android.magazine.data.cache.CacheController_LargeGallery.ACTION_URL_DATA_UPDATED";

    /**
     * Keeps the application context instead of the caller's, so the instance and its worker thread
     * do not keep a short-lived Activity in memory.
     */
    public static CacheController_LargeGallery getInstance(Context context) {
        synchronized (CacheController_LargeGallery.syncInstance) {
            if (CacheController_LargeGallery.instance == null) {
                CacheController_LargeGallery.instance = new CacheController_LargeGallery(context.getApplicationContext());
            }
            return CacheController_LargeGallery.instance;
        }
    }

    /**
     * Borrows a pooled downloader, copies the response into storage and returns the downloader.
     * Every Exception from downloading or writing is caught first, so the return to the pool still
     * happens. Gives true only if writeUrlDataStream completed. A null source or a caught
     * exception gives false, and an InterruptedException from getFreeDownloader is passed to the
     * caller.
     */
    private boolean downloadToCache(DataItem item) throws InterruptedException {

        MyLog.v("CacheController_LargeGallery", "downloadToCache: " + item.getUrl());

        InputStream source;
        boolean res = false;
        Downloader downloader = downloaderPool.getFreeDownloader();

        try {
            source = downloader.downloadUrl(item, this.context);
            if (source != null) {
            	MyLog.v("CacheController_LargeGallery", "writing: " + item.getUrl());
                res = cacheStorage.writeUrlDataStream(item, source);
                MyLog.v("CacheController_LargeGallery", "wrote: " + res + "; " + item.getUrl());
                
            } else {
            	MyLog.v("CacheController_LargeGallery", "couldn't download: " + item.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloaderPool.ungetDownloader();

        return res;
    }

    /**
     * Private constructor reached only through getInstance. The worker it starts serves the queue
     * for as long as it runs.
     */
    private CacheController_LargeGallery(Context context) {
        this.context = context;
        this.cacheStorage = new CacheStorage(context);
        this.downloaderPool = new DownloaderPool();

        CacheThread cacheThread = new CacheThread();
        cacheThread.start();
    }

    public void requestUrl(DataItem item) {

        // Example: last update 5,000,000 ms, period 120,000 ms, now 5,100,000. The sum 5,120,000
        // is still ahead, so the item is fresh and only broadcast. At 5,130,000 it is expired and
        // goes to the queue. A missing or incomplete file yields 0, so it counts as expired unless
        // the period exceeds the current epoch time.
        if (cacheStorage.getUrlLastUpdateTime(item) + item.getType().getCacheExpirationPeriod() > System.currentTimeMillis()) {
        	MyLog.v("CacheController_LargeGallery", "requestUrl: data item ready, not enqueueing: " + item.getUrl());
            this.notifyUrlDataUpdated(item);
        }
        else {
            // An expired but complete copy is announced before the refresh is queued, so listeners
            // can display it meanwhile. Without a complete copy, no broadcast happens until the
            // worker stores one.
            if (this.cacheStorage.getUrlLastUpdateTime(item) > 0) {
            	MyLog.v("CacheController_LargeGallery", "notifying on existing instance before enqueueing: " + item.getUrl());            	
            	this.notifyUrlDataUpdated(item);
            }
        	
        	MyLog.v("CacheController_LargeGallery", "enqueuing: " + item.getUrl());
            DownloadQueue.enqueueUrl(item);
        }
    }

    /**
     * Gives the stored copy with no age check, or null when the local file cannot be opened.
     */
    public InputStream getUrlDataStream(DataItem item) {
    	return cacheStorage.getUrlDataStream(item);
    }
    
    /**
     * With no complete copy, this downloads synchronously on the caller's thread without checking
     * the result, so the stream returned may be null. With any complete copy, it returns that copy
     * immediately and queues a refresh even when it has not expired.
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
     * Puts the item in the "data_item" extra and broadcasts it. Exceptions from this are printed
     * and dropped, so neither requestUrl nor the worker loop is interrupted by a failed broadcast.
     */
    private void notifyUrlDataUpdated(DataItem item) {
        try {
            Intent intent = new Intent(CacheController_LargeGallery.ACTION_URL_DATA_UPDATED_LARGE_GALLERY);
            intent.putExtra("data_item", item);
            context.sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Worker loop that stops when dequeueUrl returns null or an InterruptedException is thrown out
     * of the loop. The thread then finishes, and only the constructor starts a worker.
     */
    private class CacheThread extends Thread {

        public CacheThread() {
            super(new Runnable() {

                public void run() {
                    try {

                        DataItem item;

                        while ((item = DownloadQueue.dequeueUrl()) != null) {
                        	
                        	String url = item.getUrl();
                        	
                        	MyLog.v("CacheController_LargeGallery", "dequeued: " + url);
                        	
                        	// Asked once per item and shared by both branches, so an item that has
                        	// left the visible area is not downloaded.
                        	boolean stillNeeded = item.isUrlStillNeeded();
                        	if (!stillNeeded) {
                        		MyLog.v("CacheController_LargeGallery", " isUrlStillNededed()=false!");
                        	}
                        	
                            // A download happens only if the copy is strictly expired and still
                            // needed. A needed copy that has not expired is broadcast as it is,
                            // and an unneeded item is marked skipped even when its copy is stale.
                            if (cacheStorage.getUrlLastUpdateTime(item) +
                            		item.getType().getCacheExpirationPeriod() < System.currentTimeMillis() &&
                            		stillNeeded) {
                            	// Undoes a skip mark from an earlier pass, since this pass will
                            	// try the download.
                            	item.setSkipped(false);
                            	
                            	MyLog.v("CacheController_LargeGallery", "downloading to cache: " + url);
								if (CacheController_LargeGallery.this.downloadToCache(item)) {
                                    MyLog.v("CacheController_LargeGallery", "notifying on download: " + url);
									CacheController_LargeGallery.this.notifyUrlDataUpdated(item);
								}
								else if (item.canRetry()) {
                                    // When the download fails, the item is queued again as long as
                                    // canRetry is true. Otherwise it is marked skipped and left
                                    // without a broadcast.
                                    MyLog.v("CacheController_LargeGallery", "re-enqueueing: " + url);
									DownloadQueue.enqueueUrl(item);
								}
								else {
                                    MyLog.v("CacheController_LargeGallery", "can't retry; skipping: " + url);
									item.setSkipped(true);
								}
                            }
                            else {
                                MyLog.v("CacheController_LargeGallery", "not downloading: " + url + "; updated="  +
                                		cacheStorage.getUrlLastUpdateTime(item) + "; exp=" + 
                                		item.getType().getCacheExpirationPeriod() +
                                		"; now=" + System.currentTimeMillis()+"; need="+stillNeeded);
                            	MyLog.v("CacheController_LargeGallery", "stillNeeded: " + stillNeeded+ ": " + url);
								if (stillNeeded) {
	                                MyLog.v("CacheController_LargeGallery", "notifying on existing: " + url);
									notifyUrlDataUpdated(item);
								} else {
                                    MyLog.v("CacheController_LargeGallery", "skipping: " + url);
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

            // Lowest priority stops downloads and storage writes from competing with the UI thread
            // for the CPU.
            setPriority(Thread.MIN_PRIORITY);
        }

    }

}
