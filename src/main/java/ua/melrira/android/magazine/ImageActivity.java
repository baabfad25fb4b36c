/*
 * Shows a full-screen, swipeable gallery of photos whose URLs come in the launching intent,
 * downloads each photo on a background task at a width fitted to the screen, and lets the user
 * share the selected photo. onReadyForInitialization reads the intent extras, builds a placeholder
 * bitmap and a byte-sized LRU memory cache, then initializeControls wires the views and calls
 * setGallery. The gallery adapter's getView calls loadBitmap, which shows a cached bitmap or the
 * placeholder and starts a BitmapWorkerTask, keeping at most two queued. Each task downloads,
 * scales and centers the photo, evicts the oldest cached keys until it fits, caches it and
 * refreshes the adapter, so the next getView finds it in the cache. The back key handler and the
 * tasks share the haveToFinish and canFinish flags, and taps in the central zones of the gallery
 * toggle the share button, whose task saves the photo at full resolution to external cache storage
 * and opens a share chooser.
 */
package ua.melrira.android.magazine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.cache.Downloader;
import ua.melrira.android.magazine.data.provider.inet.ConnectionException;
import ua.melrira.android.magazine.data.provider.inet.DataTransferException;
import ua.melrira.android.magazine.data.provider.inet.WebGetRequest;
import ua.melrira.android.magazine.data.provider.inet.WebRequest;
import ua.melrira.android.magazine.data.record.PhotoRecord;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.storage.StorageLocation;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Holds state shared between the UI thread, which runs the adapter, listeners and task callbacks,
 * and the background threads of the download tasks.
 */
public class ImageActivity extends ActivityBase
{
    // UI:
    private LinearLayout imageActivityLinearLayoutContent;
    private LinearLayout linearLayoutGalleryRegion;
    private RelativeLayout relativeLayoutGalleryIcons;
    private ExtGallery galleryPhotos;
    private ImageView imageViewIconLeft, imageViewIconRight;
    private Button imageButtonShare;

    private static final String SCREEN_LABEL = "Large Image Gallery";

    // Data:
    private String   key;
    /**
     * Gallery positions are indices into this array, and the same index, as a string, is the key
     * of the memory cache.
     */
    private String[] photoUrlArray;
    /**
     * Starts at the "photoUrlArrayPosition" extra (0 when absent) and then follows the gallery
     * selection; sharePhoto reads it to choose the photo to share.
     */
    private int      selectedPosition;
    /**
     * Width written into download URLs: the screen's long side, 2560 when that side is over 3000,
     * or the slow-network value from GlobalParameters when perfInetSpeed() returns 2.
     */
    private int mPrefWidth;
    /**
     * Display size ordered so that width is the long side; every downloaded photo is drawn
     * centered on a canvas of exactly this size.
     */
    int width, height;

    // My:
    private boolean canFinish = true;
    /**
     * haveToFinish is set only by the back key handler; canFinish is false while a worker task is
     * downloading and true again when a task ends, is cancelled or skips its work.
     */
    private boolean haveToFinish = false;
    /**
     * Starts true and is not reassigned here, so onConfigurationChanged takes the branch that
     * locks the orientation captured in onCreate.
     */
    private boolean mDisableScreenRotation = true;
    private boolean mHasFastInet = true;
    /**
     * loadBitmap cancels the oldest queued tasks while two or more are queued, so after adding the
     * new one the queue holds at most two.
     */
    final int queuedThreadsMaxNum = 2;

    /**
     * FIFO of started download tasks, used to skip duplicate requests for a position and to cancel
     * the oldest; a task removes itself in onPostExecute, or loadBitmap polls it out when
     * cancelling it.
     */
    protected ArrayBlockingQueue<BitmapWorkerTask> readerTasks = new ArrayBlockingQueue<BitmapWorkerTask>(50);
    /**
     * Set on each ACTION_DOWN in the gallery touch handler.
     */
    private float mLastTouchX = 0.0f;
    private float mLastTouchY = 0.0f;
    private boolean initialized = false;
    private boolean initializedListView = false;
    private boolean initializedImages = false;

    /**
     * Posts refreshGallery to the UI thread; see DataChangeNotifier.
     */
    DataChangeNotifier dataChangeNotifie = new DataChangeNotifier();
    private boolean loadingLargeImage = false;

	/**
	 * Decoded, composed bitmaps keyed by gallery position as a string; its capacity is cacheSize
	 * bytes because sizeOf measures bytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Positions in the order they were cached, oldest first; worker tasks poll it to pick eviction
	 * victims. ArrayBlockingQueue.add throws IllegalStateException once 100 keys are held. Entries
	 * that LruCache drops by itself stay listed here, and removing such a key later does nothing.
	 */
	private ArrayBlockingQueue<Integer> mCacheKeys = new ArrayBlockingQueue<Integer>(100);
    private int sPositionAT;
    /**
     * Landscape-sized bitmap with the hourglass drawable centered, shown in an image view until
     * its photo is in the cache; rebuilt on every initialization.
     */
    private static Bitmap bitmap_hourglass;
    private AsyncTask<Integer, Integer, Boolean> imageLoaderTask = null;
    /**
     * The share task while it runs; both of its end callbacks set it back to null, and onDestroy
     * cancels it if it is still set.
     */
    private AsyncTask<Integer, Integer, Boolean> imageLoaderTask2 = null;
    /**
     * Lets getView update the arrow icons once, the first time the initially selected position is
     * rendered.
     */
    private boolean galleryItemSelected = false;
    private DataChangeNotifier2 dataChangeNotifier = new DataChangeNotifier2();
    /**
     * Orientation captured in onCreate; onConfigurationChanged maps it to the requested
     * orientation to keep the screen from rotating.
     */
    private int mRuntimeOrientation;
    final String TAG = "ImageActivity";
    /**
     * Falls back to the configuration and then to the display size
     * when the orientation is reported as undefined.
     * @return One of these values:
     *  <li>See {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}</li>
     *  <li>See {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}</li>
     *  <li>See {@link android.content.res.Configuration#ORIENTATION_SQUARE}</li>
     */
    @SuppressWarnings("deprecation")
	protected int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation = getResources().getConfiguration().orientation;
        // ORIENTATION_UNDEFINED is 0, so it has to be converted to a defined value
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            Configuration config = getResources().getConfiguration();
            orientation = config.orientation;
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                // if height and widht of screen are equal then
                // it is square orientation
                if (display.getWidth() == display.getHeight()) {
                    orientation = Configuration.ORIENTATION_SQUARE;
                } else { // if widht is less than height than it is portrait
                    if (display.getWidth() < display.getHeight()) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    } else { // if it is not any of the above it will defineitly be landscape
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            }
        }	
        return orientation;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reasserts the orientation captured at creation: landscape and portrait lock to
        // themselves, and any other value requests UNSPECIFIED, which does not lock.
        if (mDisableScreenRotation) {
            setRequestedOrientation(mRuntimeOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : (mRuntimeOrientation == Configuration.ORIENTATION_PORTRAIT
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            super.onConfigurationChanged(newConfig);
        } else {
            // With rotation allowed, the new orientation is recorded so a later lock uses it.
            mRuntimeOrientation = getScreenOrientation();
            super.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        
        // Captured before any configuration change can arrive, so onConfigurationChanged has a
        // value to lock to.
        mRuntimeOrientation = getScreenOrientation();
        canFinish = true;
        haveToFinish = false;

        System.gc();
    }
    
	/**
	 * Sets up the layout, the placeholder bitmap, the memory cache and the controls.
	 */
    @Override
	protected void onReadyForInitialization() {
        unregisterSiblingTerminationReceiver();
        setContentView(R.layout.activity_image);

        // Activity parameters
        Intent receivedIntent = getIntent();
        // Used only by readBitmapToPhotoCache when it fetches through DataAdapter.
        key           = receivedIntent.getStringExtra("key");
        receivedIntent.getStringExtra("url");         // not used
        photoUrlArray           = receivedIntent.getStringArrayExtra("photoUrlArray");
        selectedPosition        = receivedIntent.getIntExtra("photoUrlArrayPosition", 0);
        final Display display = getDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // Swaps to landscape order, e.g. a 1080x1920 portrait display gives width 1920 and height
        // 1080, so images composed for either orientation share one size.
        if (width < height) {
        	int tmp = width;
        	width = height;
        	height = tmp;
        }
        mPrefWidth = width;
        // E.g. a 3200-pixel long side requests 2560, while 2880 is requested as is; the
        // slow-network check below overrides both.
        if (mPrefWidth > 3000)
        	mPrefWidth = 2560;
        if (perfInetSpeed() == 2)
        	mPrefWidth = GlobalParameters.mPrefWidth_LG_SlowInet;
        MyLog.v("ImageActivity.onReadyForIniialization: ", " --- mPrefWidth = " + mPrefWidth);
        
        Bitmap cs = null;

        // Placeholder sized like the composed photos so the gallery item does not change size when
        // the real image arrives.
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hourglass);
        // The subtraction is divided as integers before the float conversion, e.g. width 1920 and
        // a 100-pixel hourglass give dx 910.
        float dx = ( width - bmp.getWidth()) / 2;
        float dy = ( height - bmp.getHeight()) / 2;	        
        comboImage.drawBitmap(bmp, dx, dy, null);        
        bitmap_hourglass = cs;
        
        // The hourglass pixels are already copied into cs, so the decoded source can be released.
        bmp.recycle();

        //initialize mCacheKeys
        mCacheKeys.clear();
        
        //restrict cache size to 1/6 of the delivered to the app memory
        int memClass = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass reports megabytes, e.g. 48 gives 48*1048576/6 = 8,388,608 bytes, while
        // one 1920x1080 ARGB_8888 bitmap takes 8,294,400 bytes, so on such a device only one
        // composed photo fits at a time.
        cacheSize = 1024 * 1024 * memClass / 6;   
        MyLog.v("ImageActivity", " --- memClass = " + memClass);
        
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        // Must follow creation of the cache and placeholder, because setGallery's getView
        // immediately calls loadBitmap, which reads both.
        initializeControls();

    }
    
	/**
	 * Byte budget of mMemoryCache; worker tasks compare against it before adding a bitmap.
	 */
	int cacheSize;
	/**
	 * Called from worker threads and from onPostExecute on the UI thread, hence the lock on
	 * mMemoryCache. An existing entry is never replaced, and the key must parse as an integer or
	 * Integer.valueOf throws NumberFormatException before the key is recorded.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    synchronized (mMemoryCache) {
	        if (getBitmapFromMemCache(key) == null) {
	            mMemoryCache.put(key, bitmap);
	            mCacheKeys.add(Integer.valueOf(key));
	            MyLog.v("ImageActivity", " --- added to cache key = " + key);
	        }
	    }
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	 
	/**
	 * resId is a gallery position, not a resource id. On a cache hit the bitmap is shown at once;
	 * on a miss the placeholder is shown and a download task starts, unless one for this position
	 * is already queued.
	 */
	public void loadBitmap(int resId, ImageView imageView) {
		String imageKey = String.valueOf(resId);
		
		synchronized (mMemoryCache) {//invoke only in UI thread
		
			final Bitmap bitmap = getBitmapFromMemCache(imageKey);
			if (bitmap == null) {			
				imageView.setImageBitmap(bitmap_hourglass);
		        final BitmapWorkerTask task;
		        boolean hasThisTask = false;
		        // A duplicate leaves the placeholder showing; the queued task's
		        // notifyDataSetChanged triggers a new getView that then hits the cache.
		        for (BitmapWorkerTask readerTask : readerTasks) {
		        	if (readerTask.getId() == resId) {
		        		hasThisTask = true;
		        	}
		        }
		        if (hasThisTask)
		        	return;
		        task = new BitmapWorkerTask(imageView, resId);
		
		        int queuedThreadsNum;
		        if (readerTasks.isEmpty())
		        	queuedThreadsNum = 0;
		        else
		        	queuedThreadsNum = readerTasks.size();
		        MyLog.v("ImageActivity", " --- queuedThreadsNum = " + queuedThreadsNum);
		        // E.g. with tasks for positions 3 and 4 queued, the task for 3 is polled and
		        // cancelled, leaving one, and the new task makes two again. cancel(true) also
		        // interrupts the worker thread.
		        while (queuedThreadsNum >= queuedThreadsMaxNum) {
		        	BitmapWorkerTask readerTasksFirst = readerTasks.poll();
		        	readerTasksFirst.cancel(true);	
		        	
		        	System.gc();
		            boolean waitDalvikGC = false;
		            while (waitDalvikGC) {
		                try {
		                    Thread.sleep(20);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		            }
		            if (readerTasks.isEmpty())
		            	queuedThreadsNum = 0;
		            else
		            	queuedThreadsNum = readerTasks.size();
		            MyLog.v("ImageActivity", " --- queuedThreadsNum = " + queuedThreadsNum);            
		        }
		        
		        // After trimming, fewer than two tasks are queued, so offer stays within the
		        // capacity of 50.
		        readerTasks.offer(task);
		        task.execute(resId);
		        
			}
			else {
				if (imageView != null) {
					try {				
						// setImageBitmap can throw on a bitmap that has been recycled, so the
						// broken-photo image is shown instead.
						imageView.setImageBitmap(bitmap);							
					} catch (Exception e) {
						imageView.setImageBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.broken_photo));;
							}
					int myImageViewWidth = imageView.getMeasuredWidth();
					int myImageViewHeight = imageView.getMeasuredHeight();
					MyLog.v("ImageActivity", " --- matrix, imageView.width=" + myImageViewWidth + ", height=" + myImageViewHeight +
							", bitmap.width=" + width + ", height=" + height);			
				}
				else
					MyLog.v("ImageActivity", " --- imageView = null, resId = " + resId);			
			}
		}
	}
	
	/**
	 * One task per gallery position: doInBackground downloads, scales, centers and caches the
	 * photo off the UI thread, and onPostExecute, back on the UI thread, refreshes the adapter so
	 * getView calls loadBitmap again and finds the cached bitmap.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Boolean> {
			private ImageView mImageView;
			private int mResId;
			/**
			 * Result of doInBackground, read by onPostExecute; null means the download or decode
			 * failed.
			 */
			public Bitmap bitmap;
			
			BitmapWorkerTask(ImageView iv, int resId) {
				mImageView = iv;
				mResId = resId;	
			}
			
			public int getId()
			{
				return mResId;
			}
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				
				Boolean res = Boolean.valueOf(true);
				// haveToFinish is set by the back key handler. Tasks that start after that do no
				// download and report canFinish.
				if (haveToFinish) {
					canFinish = true;
					res = Boolean.valueOf(false);
					return res;
				}
				
				// Marks a download in progress.
				canFinish = false;
				Bitmap bmp = null;
				try {
					// params[0] carries the same position as mResId, so it indexes photoUrlArray
					// and becomes the cache key.
					InputStream photoStream = getPhotoStream_GalleryLarge(
								photoUrlArray[params[0].intValue()], mPrefWidth);
					try {
						// If decoding yields null, bitmap.getWidth below throws, the catch sets
						// bitmap to null and onPostExecute caches the broken-photo image under
						// this position.
						bitmap = BitmapFactory.decodeStream(photoStream);
					} finally {
						if (photoStream != null) {
							try {
								photoStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				
				    // On the slow connection photos keep their downloaded size and are only
				    // centered, cropping at the canvas edges if they are larger.
				    if (perfInetSpeed() != 2)
				    	adjustSmallBitmap2(width, height);
				    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas comboImage = new Canvas(bmp);
		
					// Integer division then +1, e.g. a 1440-wide scaled photo on a 1920 canvas
					// gets dx (480/2)+1 = 241.
					float dx = ( width - bitmap.getWidth()) / 2 + 1;
					float dy = ( height - bitmap.getHeight()) / 2 + 1;
					
					comboImage.drawBitmap(bitmap, dx, dy, null);
					// use the centered one
					bitmap = bmp;
					MyLog.v("ImageActivity", " --- bitmap cs: dx=" + dx + ", dy=" + dy);
				
				} catch (java.lang.Exception e) {
					bitmap = null;				
				}
				
				if (bitmap != null) {
				
					//check if there is enough space in cache
					int bitmap_size = bitmap.getRowBytes() * bitmap.getHeight();
					MyLog.v("ImageActivity", "cacheSize0 = " + cacheSize);
					MyLog.v("ImageActivity", "cacheSize = " + mMemoryCache.size());
					MyLog.v("ImageActivity", "bitmap size = " + bitmap_size);
					boolean oK = false;
					
				    // Evicts the oldest keys until the new bitmap fits, e.g. with a budget of
				    // 8,388,608, 8,294,400 bytes cached and a new 8,294,400-byte bitmap, one
				    // eviction drops the total to zero and the add proceeds.
				    while (mCacheKeys.size() != 0) {
				    	if(mMemoryCache.size() + bitmap_size < cacheSize) {
				    		MyLog.v("ImageActivity", "mMemoryCache.size() + bitmap_size < cacheSize");
				    		oK = true;
				    		break;
				    	}
				    		
				    	MyLog.v("ImageActivity", "oK = " + oK);
				    	int keyToRemove = mCacheKeys.poll();
				    	MyLog.v("ImageActivity", "keyToRemove = " + keyToRemove);
				    	MyLog.v("ImageActivity", "key to remove = " + keyToRemove);
				    	mMemoryCache.remove(String.valueOf(keyToRemove));
				    	MyLog.v("ImageActivity", "cacheSize = " + mMemoryCache.size());
				        // wait for bitmap to delete
				        while (mMemoryCache.get(Integer.toString(keyToRemove)) != null) {
				            try {
				                Thread.sleep(20);
				            } catch (InterruptedException e) {
				                e.printStackTrace();
				            }
				        }
				    }
				
					// When the keys run out before the bitmap fits, it is still added, and
					// LruCache trims itself on put.
					if (oK || mCacheKeys.size() == 0)	{
						addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
						MyLog.v("ImageActivity", "bitmap added to cache");
						
					}
				}
				
				return res;
			}
			
			@Override
			protected void onCancelled() {
				MyLog.v("ImageActivity", "Download task stopped");
				canFinish = true;
				super.onCancelled();
			}
			
			
			@Override
			protected void onPostExecute(Boolean result) {
				// After the back key has been pressed, the task leaves the queue and gallery
				// untouched and only reports canFinish.
				if (!haveToFinish) {
				    // Removal lets a later loadBitmap request this position again and frees a slot
				    // under queuedThreadsMaxNum.
				    readerTasks.remove(this);
					if (bitmap != null)
						((BaseAdapter) galleryPhotos.getAdapter()).notifyDataSetChanged();
					else {
						// The broken-photo image is cached under this position, so later getView
						// calls show it instead of starting another download.
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.broken_photo);
						addBitmapToMemoryCache(String.valueOf(mResId), bitmap);
						((BaseAdapter) galleryPhotos.getAdapter()).notifyDataSetChanged();
					}					
				    canFinish = true;
				}	
				else {
				    canFinish = true;
				}
			}		
			
			/**
			 * Scales this.bitmap to fit inside dstWidth x dstHeight while keeping its aspect
			 * ratio. E.g. 800x600 into 1920x1080: both sides are smaller and 0.5625 <= 0.75, so
			 * width becomes 1080/0.75 = 1440, giving 1440x1080. A 3000x1000 photo: wider than the
			 * box and 0.5625 > 0.333, so height becomes 1920*0.333 = 640, giving 1920x640.
			 */
			protected void adjustSmallBitmap2(int dstWidth, int dstHeight) {
				MyLog.v("adjustSmallBitmap:", " --- just enter");
				if (bitmap != null) {				
				float dstRatio = (float) dstHeight / (float) dstWidth;
				int srcHeight = bitmap.getHeight();
				int srcWidth = bitmap.getWidth();
				float srcRatio = (float) srcHeight / (float) srcWidth;
				MyLog.v("adjustSmallBitmap:", "dstRatio,srcHeight,srcWidth,dstHeight,dstWidth " +
						Float.toString(dstRatio) + ";" + 
				Integer.toString(srcHeight) + "," + Integer.toString(srcWidth) + ";" + 
				Integer.toString(dstHeight) + "," + Integer.toString(dstWidth));
				
					// Both sides smaller: grows the photo until one side meets the box, choosing
					// the side by comparing aspect ratios.
					if ((srcWidth < dstWidth) && (srcHeight < dstHeight)) {
						if (dstRatio <= srcRatio) {
							float fx = dstHeight/srcRatio;
							dstWidth = (int) fx;
							MyLog.v("adjustSmallBitmap1:", "dstHeight,dstWidth,fx " +
							Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
						}
						else {
							float fx = dstWidth * srcRatio;
							dstHeight = (int) fx;
							MyLog.v("adjustSmallBitmap2:", "dstHeight,dstWidth,fx " +
							Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
						}
					}
					else if (srcWidth > dstWidth) {
						if (dstRatio > srcRatio) {
							float fx = dstWidth * srcRatio;
							dstHeight = (int) fx;
							MyLog.v("adjustSmallBitmap3:", "dstHeight,dstWidth,fx " +
							Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
						}
						else {
							float fx = dstHeight/srcRatio;
							dstWidth = (int) fx;
							MyLog.v("adjustSmallBitmap4:", "dstHeight,dstWidth,fx " +
							Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
						}
					}
					else if (srcHeight <= dstHeight) {
						MyLog.v("adjustSmallBitmap7:", " = srcBitmap");
						
						return;
					}
					else 
						if (dstRatio > srcRatio) {
						float fx = dstWidth * srcRatio;
						dstHeight = (int) fx;
						MyLog.v("adjustSmallBitmap5:", "dstHeight,dstWidth,fx " +
						Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
					}
					else {
						float fx = dstHeight/srcRatio;
						dstWidth = (int) fx;
						MyLog.v("adjustSmallBitmap6:", "dstHeight,dstWidth,fx " +
						Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
					}
							
				// Filtering is off, so scaling samples nearest pixels; the unscaled bitmap is
				// replaced but not recycled here.
				bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
				}
			}

		    /**
		     * Creates new photo input stream by given photo url, with
		     * with preferred width
		     */
		    private InputStream getPhotoStream_GalleryLarge(String url, int preferredWidth)
		    {
		        InputStream is = null;
		        if (url != null && url.length() > 0)
		        {
		            if(preferredWidth > 0)
		            {
		                url = url.replaceAll(
		                        "(http\\S+s3.ua/ab)/(r\\d+/)*(img/photos\\S+)",
		                        "$1/r" + preferredWidth + "/$3");
		            }
		            MyLog.v("melrira.ua:InetDataProvider:getPhoto_GalleryLarge:", "--------------- Loading2: " + url);
		
		            is = getStream_GalleryLarge2(url);
		        }
		        return is;
		    }
		    
		    /**
		     * Returns null when the request raises ConnectionException or DataTransferException;
		     * the caller closes the stream after decoding.
		     */
		    private InputStream getStream_GalleryLarge2(String url)
		    {
	
		        MyLog.v("ImageActivity", "downloadUrl: " + url);
		
		        InputStream is = null;   
		
		        try
		        {
		            WebRequest request = new WebGetRequest(url);
		            is = new BufferedInputStream(request.execute(), 50000);
		        }
		        catch (ConnectionException e) { 
		            e.printStackTrace();
		        }
		        catch (DataTransferException e) {
		            e.printStackTrace();
		        }
		
		        MyLog.v("ImageActivity", "downloadUrl done");
		        return is;
		    }			
		}



    /**
     * Cancels the share and loader tasks if they are still set, then ends the app's own process,
     * which also drops the static photo cache and placeholder bitmap.
     */
    @Override
    protected void onDestroy()
    {
        MyLog.v("ImageActivity: ", " --- onDestroy()");

        if (imageLoaderTask != null) {
            imageLoaderTask.cancel(true);
        }
        if (imageLoaderTask2 != null) {
            imageLoaderTask2.cancel(true);
        }

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
        
        super.onDestroy();

        unbindDrawables(findViewById(R.id.imageActivityLinearLayoutContent));
        if (galleryPhotos!=null)
            galleryPhotos = null;
        mMemoryCache = null;
        mCacheKeys = null;
        System.gc();
    }

    /* Unbind view drawables - needs to free up memory */
    private void unbindDrawables(View view) {
        // Detaching the callback drops the background drawable's reference to the view, so a
        // drawable held elsewhere does not keep the view alive.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Depth-first: every child is unbound before its parent's children are removed.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            }
            catch(UnsupportedOperationException ex){
                // some view groups don't support removing their children
            }
        }
    }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The flag is stored under "alreadyRan"; onRestoreInstanceState here reads nothing back
    	// beyond the superclass.
    	if (initialized)
    		outState.putBoolean("alreadyRan", true);
    	else
    		outState.putBoolean("alreadyRan", false);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Looks up the views of activity_image, attaches the selection, arrow and share listeners, and
     * builds the gallery last, since the adapter's first getView calls
     * setGalleryRightLeftVisibility, which needs the arrow views found here.
     */
    private void initializeControls()
    {
        MyLog.v("ImageActivity.initializeControls(): ", " --- at the beginning");

        // UI - find views
        imageActivityLinearLayoutContent = (LinearLayout)findViewById(R.id.imageActivityLinearLayoutContent);
        linearLayoutGalleryRegion        = (LinearLayout)findViewById(R.id.activity_imageLinearLayoutGalleryRegion);
        relativeLayoutGalleryIcons       = (RelativeLayout)findViewById(R.id.activity_imageRelativeLayoutGalleryIcons);        
        galleryPhotos = (ExtGallery)findViewById(R.id.activity_imageGalleryPhotos);

        imageViewIconLeft   = (ImageView)findViewById(R.id.activity_imageImageViewIconLeft);
        imageViewIconRight  = (ImageView)findViewById(R.id.activity_imageImageViewIconRight);
        imageButtonShare = (Button)findViewById(R.id.activity_imageButtonShare);

        // UI - events:
        // - onItemSelected()
        galleryPhotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                MyLog.v("ImageActivity.galleryPhotos.onItemSelected: ", " arg2=" + Integer.toString(arg2) + ", arg3=" + Long.toString(arg3));

                // Keeps selectedPosition in step with the gallery so sharePhoto and the arrow
                // icons use the current photo.
                selectedPosition = arg2;
                setGalleryRightLeftVisibility(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                MyLog.v("ImageActivity.galleryPhotos.onNothingSelected: ", " -----");

            }
        });

        // - left and right image icons:
        imageViewIconLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final int step = 1;
                int currSelection = galleryPhotos.getSelectedItemPosition();

                // Stops at the first photo; a tap on the left arrow at position 0 does nothing.
                if(currSelection > 0)
                    galleryPhotos.setSelection(currSelection - step);
            }
        });
        imageViewIconRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final int step = 1;
                int currSelection = galleryPhotos.getSelectedItemPosition();

                // Stops at the last photo, e.g. with 5 photos a tap at position 4 does nothing.
                if(currSelection + 1 < photoUrlArray.length)
                    galleryPhotos.setSelection(currSelection + step);
            }
        });
        imageButtonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The counter and the version string live in static GlobalParameters; the version
				// is read once from the "apprater" preferences, key "version_saved", default 0.
				GlobalParameters.mActionsCounter++;
		        if (GlobalParameters.mVersionNumber == null) {
		        	GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext()
		                    .getSharedPreferences("apprater", Context.MODE_PRIVATE)
		
		                    .getInt("version_saved", 0));
		        }
		        // Sends an analytics event in category "SharePhoto" with the version as action, an
		        // empty label and the action counter as value, before the share task starts.
		        MyApp.getGaTracker().send(MapBuilder
			            .createEvent("SharePhoto",                    // Event category (required)
			            GlobalParameters.mVersionNumber+(
			            		GlobalParameters.mVersionNumber == null ? "?" : ""),
			            "",  // Event label
			            (long) GlobalParameters.mActionsCounter)  // Event value
			            .build());								
                sharePhoto();
			}
            
        });
        
        MyLog.v("ImageActivity.initializeControls: ", " --- gointg to run setGalleryarg()");
        setGallery(); // <-------- ImageAdapter + adding images to it

        MyLog.v("ImageActivity.initializeControls: ", " --- setGallery() done");
    }    

    @Override
    protected void onResume()
    {
    	System.gc();
    	super.onResume();
        MyLog.v("ImageActivity.onResume: ", " --- initialized=" + initialized);
    }

	/**
	 * Toggles the share button between visible and invisible; the tap coordinates do not affect
	 * the result.
	 */
	private void showSubmenu(int x, int y) {
		
		if (imageButtonShare.getVisibility() == View.INVISIBLE) {
			imageButtonShare.setVisibility(View.VISIBLE);
		}
		else {
			imageButtonShare.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Replaces the static list with size null slots, dropping anything cached before, so indices
     * line up with photoUrlArray.
     */
    private void photoCache_create(int size)
    {
        ImageActivityDataCache.photoCache = new ArrayList<>();
        for (int i=0; i<size; i++)
        {
            ImageActivityDataCache.photoCache.add(null);
          }
      }

    /**
     * Sets up the gallery from the memory cache without starting downloads: it first makes sure
     * the static photoCache has a slot per URL, then its getView shows the cached bitmap rescaled
     * by adjustSmallBitmap or the hourglass drawable.
     */
    private void setGallery_()
    {
        if(ImageActivityDataCache.photoCache == null)
        {
            MyLog.v("ImageActivity.setGallery:", " --- going to run (1) photoCache.create() with photoUrlArray.length=");
            photoCache_create(photoUrlArray.length);
            MyLog.v("ImageActivity.setGallery:", " --- (1) done");
        }
        else if(photoUrlArray.length > ImageActivityDataCache.photoCache.size())
        {
            MyLog.v("ImageActivity.setGallery:", " --- going to run (2) photoCache.create() with photoUrlArray.length=" + photoUrlArray.length);
            photoCache_create(photoUrlArray.length);
            MyLog.v("ImageActivity.setGallery:", " --- (2) done");
        }

        MyLog.v("ImageActivity.getPhotosAsync - before - ", " selectedPosition=" + Integer.toString(selectedPosition));

        loadingLargeImage = true;
        System.gc();
        
        BaseAdapter adapter = new BaseAdapter()
        {
            Boolean sAlreadyRun = false;
            @Override
            public int getCount()
            {
                return photoUrlArray == null ? 0 : photoUrlArray.length;
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {

                MyLog.v("ImageActivity.getView", 
                		" position=" + Integer.toString(position) + 
                		", length=" + Integer.toString(photoUrlArray.length) + 
                		", selected position=" + Integer.toString(selectedPosition) + 
                		", galleryItemSelected=" + Boolean.toString(galleryItemSelected));
                if (!galleryItemSelected) {
                	MyLog.v("ImageActivity.getView", " !galleryItemSelected = true");                
                	if (selectedPosition == position) {//to get images right and left of selected 
                		setGalleryRightLeftVisibility(position);
                		galleryItemSelected = true;
                	}
               }
                
                LinearLayout lay = null;
                ImageView imgv = null;                
                View view = null;
                try
                {                 
                		Bitmap bitmap = getBitmapFromMemCache(String.valueOf(position));		
                		// adjustSmallBitmap returns null for a null bitmap, which leads to the
                		// hourglass branch below.
                		bitmap = adjustSmallBitmap(bitmap, width, height);
	                	
		                if(convertView == null)
		                {
		                    lay = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_image_gallery_item, null);
		                    view = lay;
		
		                    imgv = (ImageView) lay.findViewById(R.id.activity_imageGalleryItemImageViewPicture);
		                    final Display display = getDisplay();
		                    int width = display.getWidth();
		                    int height = display.getHeight();
		                    imgv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		                }
		                else
		                {
		                	view = convertView;
		                    imgv = (ImageView) view;
		                }
	                        
                        if (bitmap != null) {
                            imgv.setImageBitmap(bitmap);
                            MyLog.v("ImageActivity.getView", "+ " + position + ": bitmap set");
                        }
                        else {
                        	MyLog.v("ImageActivity.getView", "- " + position + ": bitmap == null");	
                        	imgv.setImageResource(R.drawable.hourglass);                      
                        }
                } catch (NullPointerException e) {e.printStackTrace();}

                lay.setBackgroundResource(R.drawable.background_list_image);

                if (convertView == null)                
                    imgv.setBackgroundResource(R.drawable.background_gallery_large);                                        
                else
                    view = convertView;
                
                return view;
            }

        };

        galleryPhotos.setAdapter(adapter);

        galleryPhotos.setSelection(selectedPosition);
        setGalleryRightLeftVisibility(selectedPosition);
        MyLog.v("ImageActivity.setGallery.setGalleryRightLeftVisibility: ", 
        		" position=" + Integer.toString(selectedPosition));

        initializedListView = true;
    }
    
  /**
   * Builds the adapter that drives downloads: getView inflates an item sized to the display and
   * hands its image view to loadBitmap. It also sets the gallery spacing and selection and
   * installs the tap handler that toggles the share button.
   */
  private void setGallery()
  {
      loadingLargeImage = true;
      System.gc();
      
      BaseAdapter adapter = new BaseAdapter()
      {
          Boolean sAlreadyRun = false;
          @Override
          public int getCount()
          {
              return photoUrlArray == null ? 0 : photoUrlArray.length;
          }

          @Override
          public Object getItem(int position)
          {
              return null;
          }

          @Override
          public long getItemId(int position)
          {
              return 0;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {

        	  MyLog.v("ImageActivity.getView", 
              		" position=" + Integer.toString(position) + 
              		", length=" + Integer.toString(photoUrlArray.length) + 
              		", selected position=" + Integer.toString(selectedPosition) + 
              		", galleryItemSelected=" + Boolean.toString(galleryItemSelected));
              // Runs once: when the initially selected position is first rendered the arrows are
              // set for it, and later selections go through onItemSelected.
              if (!galleryItemSelected) {
              	MyLog.v("ImageActivity.getView", " !galleryItemSelected = true");                
              	if (selectedPosition == position) {//to get images right and left of selected 
              		setGalleryRightLeftVisibility(position);
              		galleryItemSelected = true;
              	}
             }
              
              LinearLayout lay = null;
              View view = null;
              try
              {  
            	  ImageView imgv;
	                if(convertView == null)
	                {
	                    lay = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_image_gallery_item, null);
	                    view = lay;

	                    imgv = (ImageView) lay.findViewById(R.id.activity_imageGalleryItemImageViewPicture);
	                    final Display display = getDisplay();
	                    int width = display.getWidth();
	                    int height = display.getHeight();
	                    // Each item fills the whole display, so the gallery shows one photo at a
	                    // time.
	                    imgv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	                }
	                else
	                {
	                    imgv = (ImageView) convertView;
	                }
	                        
              			// A cache hit shows the photo now; otherwise the placeholder shows until
              			// the task's notifyDataSetChanged makes the gallery call getView again.
              			loadBitmap((Integer)position, imgv);
              		
              		
              } catch (NullPointerException e) {e.printStackTrace();}

              lay.setBackgroundResource(R.drawable.background_list_image);

              if (convertView == null) {               
                  // Passes the item's measured height and the current selection to the gallery's
                  // own fields on every getView.
                  galleryPhotos.viewWidth = lay.getMeasuredHeight();
                  galleryPhotos.itemSelected = galleryPhotos.getSelectedItemPosition();
              }
              else {
                  galleryPhotos.viewWidth = convertView.getMeasuredHeight();
                  galleryPhotos.itemSelected = galleryPhotos.getSelectedItemPosition();
                  view = convertView;
              }
              
              return view;
          }
      };

      // Zero animation duration makes arrow taps and setSelection jump without a scroll animation;
      // itemsSpacing repeats the same 30 for the gallery's own use.
      galleryPhotos.setAnimationDuration(0);
      galleryPhotos.setSpacing(30);
      galleryPhotos.setAdapter(adapter);

      galleryPhotos.setSelection(selectedPosition);
      galleryPhotos.itemsSpacing = 30;
      setGalleryRightLeftVisibility(selectedPosition);
      MyLog.v("ImageActivity.setGallery.setGalleryRightLeftVisibility: ", 
      		" position=" + Integer.toString(selectedPosition));
      
      // ACTION_DOWN stores the start point; ACTION_UP treats a movement over 5 pixels on either
      // axis as a swipe left to the gallery, and otherwise classifies the tap by zone.
      galleryPhotos.setOnTouchListener(new View.OnTouchListener()
      {
          
          float  mPreviousX, mPreviousY;
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
              float x = event.getX();
              float y = event.getY();
              switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN: {//0
                      MyLog.v("ImageActivity.onTouch:", " --- MotionEvent.ACTION_DOWN");
                      mPreviousX = x;
                      mPreviousY = y;
                      mLastTouchX = x;
                      mLastTouchY = y;

                      break;
                  }
                  case MotionEvent.ACTION_UP: {//1
                      float dx = x - mPreviousX;
                      float dy = y - mPreviousY;
                      MyLog.v("ImageActivity.onTouch:", " --- MotionEvent.ACTION_UP");

                      float  dispMidX, dispMidY;
                      // The long side is always treated as X, so the zones are computed for
                      // landscape whatever the current orientation.
                      if (getDisplay().getWidth() > getDisplay().getHeight())
                      {
                          dispMidX = getDisplay().getWidth() / 2.0f;
                          dispMidY = getDisplay().getHeight() / 2.0f;
                      }
                      else
                      {
                          dispMidX = getDisplay().getHeight() / 2.0f;
                          dispMidY = getDisplay().getWidth() / 2.0f;
                      }
                      boolean  thereWasMove = Math.abs(dx) > 5.0f ||  Math.abs(dy) > 5.0f;
                      if(thereWasMove)
                      {

                          MyLog.v("ImageActivity.glSurfaceView: ", " --- move event");
                      }
                      else
                      {
                          MyLog.v("ImageActivity.glSurfaceView: ", " --- click event, dx=" + dx);
                          // Picks the axis on which the tap lies farther from the center, in
                          // relative terms. E.g. on 1920x1080 (midX 960, midY 540) a tap at (1200,
                          // 500) gives 0.25 against 0.074, so the horizontal zones apply.
                          boolean clickIsOnHorizontalLine = Math.abs((x - dispMidX)/dispMidX) > Math.abs((y - dispMidY)/dispMidY);
                          if(clickIsOnHorizontalLine)
                          {
                              if(Math.abs(dx) < 5.0f)
                              {
                                  if(x > dispMidX)
                                  {
                                      // Only the inner band toggles the button: with midX 960, x
                                      // from 481 to 1439 toggles, while a tap at x 1700 falls
                                      // through to the gallery.
                                      if(x <  1.5f * dispMidX)
                                      {
                                    	  showSubmenu((int)x, (int)y);
                                    	  // Returning true consumes the tap so the gallery does
                                    	  // not also act on it.
                                    	  return true;
                                      }
                                  }
                                  else
                                  {
                                      if(x > 0.5f * dispMidX)
                                      {
                                    	  showSubmenu((int)x, (int)y);
                                    	  return true;
                                      }
                                  }
                              }
                          }
                          else {
                              if(Math.abs(dy) < 5.0f)
                              {
                                  // Same banding on the vertical axis, e.g. with midY 540, y from
                                  // 271 to 809 toggles.
                                  if(y > dispMidY)
                                  {
                                      if(y <  1.5f * dispMidY)
                                      {
                                    	  showSubmenu((int)x, (int)y);
                                    	  return true;
                                      }
                                  }
                                  else
                                  {
                                      if(y > 0.5f * dispMidY)
                                      {
                                    	  showSubmenu((int)x, (int)y);
                                    	  return true;
                                      }
                                  }
                              }
                          }
                      }
                      break;
                  }
              }

              // return true to disable gallery touch
              return false;
          }
      });

      initializedListView = true;
    }
    
    /**
     * Hides the right arrow on the last photo and the left one on the first; with a single photo
     * at position 0 both are hidden.
     */
    protected void setGalleryRightLeftVisibility(int position)
    {
        if(position + 1 == photoUrlArray.length)
        {
            imageViewIconRight.setVisibility(ImageView.INVISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconRight INVISIVLE");
        }
        else
        {
            imageViewIconRight.setVisibility(ImageView.VISIBLE);

            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconRight VISIVLE");
        }

        if(position == 0)
        {
            imageViewIconLeft.setVisibility(ImageView.INVISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconLeft INVISIBLE");
        }
        else
        {
            imageViewIconLeft.setVisibility(ImageView.VISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconLeft VISIBLE");
        }

    }

    
    /**
     * Downloads the selected photo at full resolution in the background behind a wait dialog,
     * saves it to the app's external cache directory and opens a share chooser with its file Uri.
     */
    protected void sharePhoto() {

        // run this task asynchronously
    	imageLoaderTask2 = new AsyncTask<Integer, Integer, Boolean>()
        {
            WaitDialog dialog = new WaitDialog(ImageActivity.this);

            @Override
            protected void onPreExecute()
            { // UI thread
                dialog.show(R.string.wait_dialog_message_reading);
            }

            @Override
            protected Boolean doInBackground(Integer... params)
            { // non-UI thread
                boolean result = true;
                boolean downloaded = false;

                //make an url that links to the best resolution
                String url = photoUrlArray[selectedPosition];
                // Drops only a "/r300/" resize segment, e.g. ".../ab/r300/img/photos/a.jpg"
                // becomes ".../ab/img/photos/a.jpg"; a segment with any other width is kept.
                url = url.replace("/r300/", "/");

                MyLog.v("CacheController", "downloading to cache: " + url);
                try {
                    Downloader downloader = new Downloader();
                    InputStream src = downloader.downloadUrl(url);
                    if (src != null) {
                        downloaded = true;

                        MyLog.v("ImageActivity", "--- photo has been downloaded, url=" + url);
                        FileOutputStream dstFileStream;
                        try {
                            String path = null;
                            StorageLocation storageLocation = new StorageLocation(getApplicationContext());
                            // When external storage is not mounted, path stays null, new
                            // File(null) throws NullPointerException, the outer catch logs it and
                            // no chooser opens.
                            if (StorageLocation.isExternalStorageMounted()) {
                                path = storageLocation.getMyExternalStorageCacheDir();
                            }
                            File folder = new File(path);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            
                            // The extension is the text after the last dot of the URL, lowercased,
                            // e.g. "a.JPG" gives "jpg".
                            String[] nameParts = url.split("\\.");//it means one dot
                            String ext = "";
                            if (nameParts.length > 0)
                            	ext = nameParts[nameParts.length-1];
                            ext = ext.toLowerCase();
                            
                            
                            // Named by one-based position, e.g. position 0 gives picture_1.jpg, so
                            // sharing the same photo again overwrites the file.
                            File file = new File(folder, "picture_" + Integer.toString(selectedPosition+1 ) + "." + ext);
                            String path2 = file.getAbsolutePath();
                            dstFileStream = new FileOutputStream(path2);
                            OutputStream dst = new BufferedOutputStream(dstFileStream, 50000);
                            byte[] bytes = new byte[50000];
                            int count;
                            try {
                                // Copies in 50000-byte chunks until read returns -1 at end of
                                // stream.
                                while ((count = src.read(bytes)) != -1) {
                                    Thread.yield();
                                    dst.write(bytes, 0, count);
                                }
                                src.close();
                                dst.flush();
                                dst.close();
                                
                                file = new File(path2);
                                downloaded = true;//assuming
                                MyLog.v("ImageActivity", "--- photo file has been written, path=" + path2);
                               
                                //Send Uri to cache file
                                if (downloaded) {
                                    Uri uri=Uri.fromFile(file);
                                	Intent sendIntent = new Intent();  
                                	sendIntent.setAction(Intent.ACTION_SEND);  
    
                                	MyLog.v("ImageActivity", "sharePhoto, url = " + url);  
                                	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                	sendIntent.setType("image/*");
                                	startActivity(Intent.createChooser(sendIntent, 
                                			getResources().getText(R.string.activity_vehicleShareTo))); 
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing again in finally covers the IOException path; on success
                                // the streams are already closed, and the exceptions from these
                                // extra closes are ignored.
                                try {
                                    src.close();
                                } catch (IOException ignored) {
                                }
                                try {
                                    dst.close();
                                } catch (IOException ignored) {
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed download is only logged; result stays true either way.
                if (!downloaded) {
                    MyLog.v("CacheController", "--- photo file wasn't written, download=" + downloaded);
                }
                
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            { // UI thread
            }

            @Override
            protected void onCancelled()
            { // UI thread
                // Both end paths dismiss the dialog and clear the task reference, so onDestroy
                // does not cancel a finished task.
                dialog.dismiss();
                imageLoaderTask2 = null;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {                                                // UI thread
                dialog.dismiss();
                imageLoaderTask2 = null;
            }

        };
        imageLoaderTask2.execute();
    
    }
    
    /**
     * Applies the same fit-to-box rules as the worker task's scaling, but returns a new bitmap and
     * recycles srcBitmap, so callers must not use the source afterwards. Returns srcBitmap itself
     * when it already fits with one side matching, and null for null input.
     */
    protected Bitmap adjustSmallBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight)
    {
        Bitmap bitmap = null;
        MyLog.v("adjustSmallBitmap:", " --- just enter");
        if (srcBitmap != null) {

            float dstRatio = (float) dstHeight / (float) dstWidth;
            int srcHeight = srcBitmap.getHeight();
            int srcWidth = srcBitmap.getWidth();
            float srcRatio = (float) srcHeight / (float) srcWidth;
            MyLog.v("adjustSmallBitmap:", "dstRatio,srcHeight,srcWidth,dstHeight,dstWidth " +
            Float.toString(dstRatio) + ";" + 
            Integer.toString(srcHeight) + "," + Integer.toString(srcWidth) + ";" + 
            Integer.toString(dstHeight) + "," + Integer.toString(dstWidth));
            
            if (srcBitmap != null) {

                if ((srcWidth < dstWidth) && (srcHeight < dstHeight)) {
                    if (dstRatio <= srcRatio) {
                        float fx = dstHeight/srcRatio;
                        dstWidth = (int) fx;
                        MyLog.v("adjustSmallBitmap1:", "dstHeight,dstWidth,fx " +
                        Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                    }
                    else {
                        float fx = dstWidth * srcRatio;
                        dstHeight = (int) fx;
                        MyLog.v("adjustSmallBitmap2:", "dstHeight,dstWidth,fx " +
                        Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                    }
                }
                else if (srcWidth > dstWidth) {
                    if (dstRatio > srcRatio) {
                        float fx = dstWidth * srcRatio;
                        dstHeight = (int) fx;
                        MyLog.v("adjustSmallBitmap3:", "dstHeight,dstWidth,fx " +
                        Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                    }
                    else {
                        float fx = dstHeight/srcRatio;
                        dstWidth = (int) fx;
                        MyLog.v("adjustSmallBitmap4:", "dstHeight,dstWidth,fx " +
                        Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                    }
                }
                else if (srcHeight <= dstHeight) {
                    MyLog.v("adjustSmallBitmap7:", " = srcBitmap");
                    
                    return srcBitmap;
                }
                else 
                    if (dstRatio > srcRatio) {
                    float fx = dstWidth * srcRatio;
                    dstHeight = (int) fx;
                    MyLog.v("adjustSmallBitmap5:", "dstHeight,dstWidth,fx " +
                    Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                }
                else {
                    float fx = dstHeight/srcRatio;
                    dstWidth = (int) fx;
                    MyLog.v("adjustSmallBitmap6:", "dstHeight,dstWidth,fx " +
                    Integer.toString(dstHeight) + "," + Integer.toString(dstWidth) + "," + Float.toString(fx));
                }
                        
                MyLog.v("adjustSmallBitmap:", " --- going to return");
                bitmap = Bitmap.createScaledBitmap(srcBitmap, dstWidth, dstHeight, false);
                // The source is recycled only when a scaled copy was made; the early return above
                // hands back the source intact.
                srcBitmap.recycle();
                System.gc();
            }
        }
        return bitmap;
    }
  
    // Independent utilities
    protected void readBitmapToPhotoCache(int index,int width, int height) throws IOException
    {
        final Display display = getDisplay();
        int prefWidth = display.getWidth();
        if (display.getWidth() < display.getHeight())
            prefWidth = display.getHeight();
        
        MyLog.v("ImageActivity: readBitmapToPhotoCache: ", "prefWidth set first to " + prefWidth);
        
        // Caps the requested width at 800, e.g. a 1920-pixel long side requests 800.
        if(prefWidth > 800)
            prefWidth = 800;
        DataAdapter activity = new DataAdapter(new int[]{3});
        // The URL is first rewritten to the current display width by adjustPhotoUrlToScreenSize,
        // and prefWidth is passed separately.
        PhotoRecord photoRecord = activity.getPhoto_LargeGallery(key, adjustPhotoUrlToScreenSize(photoUrlArray[index]), prefWidth, this);
        ImageActivityDataCache.photoCache.set(index, photoRecord.getData());
        MyLog.v("readBitmapToPhotoCache:   position ", Integer.toString(index) + " is set");
    }
    
    @Override
    protected void onPause()
    {
        try {
            // Any exception from cancelling is swallowed so onPause always reaches super.onPause.
            if(imageLoaderTask != null)
                imageLoaderTask.cancel(true);
        } catch (Exception ex) {
        }

        super.onPause();
    }

    /**
     * Back sets haveToFinish and finishes at once. haveToFinish makes any download task that
     * starts return without fetching, and finished tasks leave the gallery untouched.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // tell the download tasks to stop
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            {
                haveToFinish = true;
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    // Photo-scale
    protected String adjustPhotoUrlToScreenSize(String photoUrl)
    {
        // get screen size
        final Display display = getDisplay();
        int width = display.getWidth();
        final String dimensionsString = "/r" + Integer.toString(width);
        String adjustedPhotoUrl = photoUrl.replaceFirst("/r\\d+", dimensionsString);
        MyLog.v("ImageActivity:adjustPhotoUrlToScreenSize: ", " adjustedPhotoUrl=" + adjustedPhotoUrl);

        return adjustedPhotoUrl;
    }
    
    /**
     * Makes the gallery call getView again for visible items; it must run on the UI thread, which
     * is why both notifier classes post it through runOnUiThread.
     */
    protected void refreshGallery()
    {
        ((BaseAdapter) galleryPhotos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Lets code off the UI thread request a gallery refresh.
     */
    protected class DataChangeNotifier
    {
    	protected void notifyDataChanged()
    	{
    		runOnUiThread(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{

	    			refreshGallery();
	    		}
	    	});
    	}
    }
  
    /**
     * Holds back gallery refreshes while a list is scrolling. Callers report scroll start and
     * stop, and dataHasChanged refreshes at once when idle or arms a single 200 ms timer that
     * re-arms itself until scrolling stops, then refreshes.
     */
    protected class DataChangeNotifier2
    {
        private static final int AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS = 200;

        private boolean isScrolling = false;
        private Timer callbackDelayTimer = null;

        public void listIsScrollingNow()
        {
            
            synchronized(this) {
                MyLog.v(getClass().getName(), "listIsScrollingNow: " + System.currentTimeMillis());
                
            	isScrolling = true;
            }
        }

        public void listIsNotScrollingNow()
        {
            synchronized(this)
            {
                MyLog.v(getClass().getName(), "listIsNotScrollingNow: " + System.currentTimeMillis());
                
                isScrolling = false;
            }
        }                   

        public void notifyLater()
        {
        	
    		dataHasChanged();
        }

        public void dataHasChanged()
        {
            synchronized(this)
            {
                // Idle means an immediate refresh; while scrolling, a non-null timer means a
                // refresh is already pending, so repeated changes collapse into one.
                if(! isScrolling)
                {
                    MyLog.v(getClass().getName(), "dataHasChanged: not scrolling; notifying " + System.currentTimeMillis());
                    
                    notifyDataChanged();
                }
                else if(callbackDelayTimer == null)
                {
                    MyLog.v(getClass().getName(), "dataHasChanged: scrolling; scheduleNewDelay " + System.currentTimeMillis());
                    
                    scheduleNewDelay();
                }
            }
        }
        
        /**
         * Stops any pending timer and clears the scrolling flag, so the next change refreshes at
         * once.
         */
        public void cancel()
        {
            synchronized(this)
            {
                if(callbackDelayTimer != null)
                {
                    callbackDelayTimer.cancel();
                    callbackDelayTimer = null;
                }
                isScrolling = false;
            }
        }

        protected void scheduleNewDelay()
        {
            TimerTask callbackDelayTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cleared first so a dataHasChanged arriving after this run can schedule a
                    // fresh delay.
                    callbackDelayTimer = null;
                    if(! isScrolling)
                    {
                        MyLog.v(getClass().getName(), "callbackDelayTimer: not scrolling; notifying " + System.currentTimeMillis());
                        
                        notifyDataChanged();
                    }
                    else
                    {
                        MyLog.v(getClass().getName(), "callbackDelayTimer: scrolling; scheduleNewDelay " + System.currentTimeMillis());
                        
                        scheduleNewDelay();
                    }
                }
            };
            // Each delay creates a new Timer, and its task runs on that timer's thread.
            callbackDelayTimer = new Timer();
            callbackDelayTimer.schedule(callbackDelayTask, AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS);
        }

        protected void notifyDataChanged()
        {
            // The timer thread cannot touch views, so the refresh is posted to the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshGallery();
                    
                    MyLog.v(getClass().getName(), "otifyDataChanged(): run() refreshList() done");
                }
            });
        }

    }
}
