/*
 * Shows a horizontally swiping gallery of large photos, using the URL list, the selected index and
 * the key from the launching intent. After layout, setGallery sizes the static list
 * ImageActivityDataCache.photoCache. It then starts a background AsyncTask that downloads, scales
 * and stores each photo, beginning with the selected one and moving outward, and attaches an
 * adapter that reads that list. Each finished download goes through DataChangeNotifier2, which
 * refreshes the adapter on the UI thread and defers the refresh while getView is running.
 * Lifecycle methods cancel the loader on pause and destroy, and restart the bulk load on resume if
 * it had not finished.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.cache.DataItem;
import ua.melrira.android.magazine.data.cache.Downloader;
import ua.melrira.android.magazine.data.cache.UrlType;
import ua.melrira.android.magazine.data.record.PhotoRecord;
import ua.melrira.android.magazine.utils.MyLog;

public class ImageActivityOpenGL extends ActivityBase {

    private LinearLayout imageActivityLinearLayoutContent;
    /**
     * True only once the gallery adapter is set and a background load has finished normally; saved
     * as "alreadyRan" in onSaveInstanceState.
     */
    private boolean initialized = false;
    /**
     * Set at the end of setGallery; onResume and onPostExecute use it to tell whether the adapter
     * exists.
     */
    private boolean initializedListView = false;
    /**
     * Set when a background load finishes normally. Until then getView leaves missing bitmaps to
     * the bulk load instead of starting single-photo loads.
     */
    private boolean initializedImages = false;

    DataChangeNotifier dataChangeNotifie = new DataChangeNotifier();
    private boolean loadingLargeImage = false;

    /**
     * Latest loader task. It is cleared in onPostExecute or onCancelled, so onResume can tell that
     * no load is running.
     */
    private AsyncTask<Integer, Integer, Boolean> imageLoaderTask = null;
    private LinearLayout linearLayoutGalleryRegion;
    private RelativeLayout relativeLayoutGalleryIcons;
    private Gallery galleryPhotos;
    private boolean galleryItemSelected = false;
    private ImageView imageViewIconLeft;
    private ImageView imageViewIconRight;
    private int sPositionAT;

    /**
     * Passed down the photo download path together with each URL.
     */
    private String key;
    private String[] photoUrlArray;
    /**
     * Index of the photo shown first; defaults to 0 and also sets the order of the bulk load.
     */
    private int selectedPosition;

    private GLSurfaceView glSurfaceView;

    /**
     * URL list the shared cache was last sized for. Being static, it outlives the activity, so a
     * new instance showing the same list keeps the bitmaps already loaded.
     */
    private static String[] photoCacheUrlArray = null;

    Context mContext;

    /**
     * Tracks whether getView is running, so refreshes requested from the loader thread can be held
     * back.
     */
    private DataChangeNotifier2 dataChangeNotifier = new DataChangeNotifier2();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; onReadyForInitialization does that.
        super.onCreate(savedInstanceState);
        System.gc();
    }

    /**
     * Reads the extras and builds the views. photoUrlArray must be present, since setGallery and
     * the arrow handlers read its length without a null check.
     */
    @Override
    protected void onReadyForInitialization() {
        unregisterSiblingTerminationReceiver();

        setContentView(R.layout.activity_image);

        Intent intent = getIntent();

        key = intent.getStringExtra("key");
        intent.getStringExtra("url");
        photoUrlArray = intent.getStringArrayExtra("photoUrlArray");
        selectedPosition = intent.getIntExtra("photoUrlArrayPosition",0);
        
        initializeControls();
    }

    @Override
    protected void onDestroy() {
        MyLog.v("ImageActivity: ", " --- onDestroy()");

        // Cancelling first means onPostExecute will not run for this destroyed activity, and
        // cancel(true) interrupts the worker thread if it is running.
        if (imageLoaderTask != null) {
            imageLoaderTask.cancel(true);
        }

        super.onDestroy();
        
        // Detaching drawables and child views after destruction lets the view tree and its bitmaps
        // be released.
        unbindDrawables(findViewById(R.id.imageActivityLinearLayoutContent));
      
        System.gc();
    }
    
    /**
     * Walks the view tree depth first, so children are cleared before their parent's child list is
     * emptied. Each background drawable drops its callback reference to its view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView subclasses such as the gallery throw UnsupportedOperationException from
            // removeAllViews, so that case is skipped and the walk goes on.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // do nothing, just return
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(initialized) {
            outState.putBoolean("alreadyRan", true);
        } else {
            outState.putBoolean("alreadyRan", false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Looks up the views, wires the arrows to step the gallery selection, then builds the gallery
     * through setGallery.
     */
    private void initializeControls() {
        MyLog.v("ImageActivity.initializeControls(): ", " --- at the beginning");

        imageActivityLinearLayoutContent = (LinearLayout) findViewById(R.id.imageActivityLinearLayoutContent);
        linearLayoutGalleryRegion = (LinearLayout)findViewById(R.id.activity_imageLinearLayoutGalleryRegion);
        relativeLayoutGalleryIcons = (RelativeLayout)findViewById(R.id.activity_imageRelativeLayoutGalleryIcons);
        galleryPhotos = (Gallery)findViewById(R.id.activity_imageGalleryPhotos);
        imageViewIconLeft = (ImageView)findViewById(R.id.activity_imageImageViewIconLeft);
        imageViewIconRight = (ImageView)findViewById(R.id.activity_imageImageViewIconRight);

        galleryPhotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                MyLog.v("ImageActivity.galleryPhotos.onItemSelected: ", " arg2=" + Integer.toString(arg2) + ", arg3=" + Long.toString(arg3));
                // Keeps the arrows in step with the gallery when the user swipes.
                setGalleryRightLeftVisibility(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                MyLog.v("ImageActivity.galleryPhotos.onNothingSelected: ", " -----");
                
            }
        });

        imageViewIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currSelection = galleryPhotos.getSelectedItemPosition();
                // Stops at the first photo: selection 0 does nothing, selection 3 moves to 2.
                if (currSelection > 0) {
                   galleryPhotos.setSelection(currSelection - 1);
                }

            }
        });

        imageViewIconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currSelection = galleryPhotos.getSelectedItemPosition();
                // Stops at the last index: with 5 photos, selection 4 gives 5 < 5, which is false,
                // so nothing changes.
                if ((currSelection + 1) < photoUrlArray.length) {
                   galleryPhotos.setSelection(currSelection + 1);
                }
            }
        });

        MyLog.v("ImageActivity.initializeControls: ", " --- preparing OpenGL view");

        MyLog.v("ImageActivity.initializeControls: ", " --- going to run setGalleryarg()");
        setGallery();
        MyLog.v("ImageActivity.initializeControls: ", " --- setGallery() done");
    }

    @Override
    protected void onResume()
    {
        System.gc();
        // Forwards resume to the surface field only when one is set, as GLSurfaceView needs its
        // host's lifecycle calls.
        if (glSurfaceView != null)
        glSurfaceView.onResume();
        super.onResume();
        // A bulk load cancelled in onPause is started again here.
        if (initializedListView && !initializedImages
                && (imageLoaderTask == null || imageLoaderTask.isCancelled())) {
            // The position argument is ignored in mode 1. Slots already filled are skipped by
            // getBMPandPublish, so only missing photos are downloaded again.
            getPhotosAsync(0, 1);
        }
        MyLog.v("ImageActivity.onResume: ", " --- initialized=" + initialized);
    }

    /**
     * Replaces the shared cache with a list of length nulls. The nulls are needed because the
     * loader stores with set(position), which requires the index to exist, and a null slot means
     * not yet loaded.
     */
    private void photoCache_create(int length) {
        ImageActivityDataCache.photoCache = new ArrayList<Bitmap>();
        for(int i =0; i<length; i++) {
            ImageActivityDataCache.photoCache.add(null);
        }
    }

    /**
     * Must run after the views and photoUrlArray are set, since it reads both.
     */
    private void setGallery() {
        // The cache is shared across activity instances. It is rebuilt only when missing,
        // shorter than the URL list or filled for other URLs, so loaded bitmaps are reused otherwise.
        if (ImageActivityDataCache.photoCache == null) {
            MyLog.v("ImageActivity.setGallery:", " --- going to run (1) photoCache.create() with photoUrlArray.length=");
            photoCache_create(photoUrlArray.length);
            MyLog.v("ImageActivity.setGallery:", " --- (1) done");
        } else if (photoUrlArray.length > ImageActivityDataCache.photoCache.size()
                || !Arrays.equals(photoUrlArray, photoCacheUrlArray)) {
            MyLog.v("ImageActivity.setGallery:", " --- going to run (2) photoCache.create() with photoUrlArray.length=" + photoUrlArray.length);
            photoCache_create(photoUrlArray.length);
            MyLog.v("ImageActivity.setGallery:", " --- (2) done");
        }
        // Kept by reference so the next setGallery can compare contents with Arrays.equals. For
        // example, reopening with the same URLs in a new array keeps the cache.
        photoCacheUrlArray = photoUrlArray;

        MyLog.v("ImageActivity.getPhotosAsync - before - ", " selectedPosition="+ Integer.toString(selectedPosition));
        loadingLargeImage = true;
        // Started before the adapter exists. The worker writes into the cache by index, and the
        // refreshes it triggers reach the adapter once the adapter is attached.
        getPhotosAsync(0, 1); // load all large images, starting from the selected one

        System.gc();
        BaseAdapter ba = new BaseAdapter() {
            
            Boolean sAlreadyRun = false;

            // Every call builds a new GLSurfaceView and marks scrolling for its duration, so
            // loader refreshes wait in DataChangeNotifier2 until the view is returned.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                GLSurfaceView glSurfaceView = new GLSurfaceView(ImageActivityOpenGL.this);
                glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                        // Only size changes are handled and nothing is drawn per frame; the bitmap
                        // itself is shown by the inflated layout's ImageView.
                        gl.glViewport(0, 0, width, height);
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {
                    }
                });
                
                dataChangeNotifier.listIsScrollingNow(); // hold back refreshes while the view is built
                MyLog.v("ImageActivity.getView", " position=" + Integer.toString(position) +
                        ", length=" + Integer.toString(photoUrlArray.length) + 
                        ", selected position=" + Integer.toString(selectedPosition) +
                        ", galleryItemSelected=" + Boolean.toString(galleryItemSelected));
                

                // One-shot latch: the first time the selected position is built, the arrows are
                // set for it, and later calls no longer change them here.
                if (!galleryItemSelected) {
                    MyLog.v("ImageActivity.getView", " !galleryItemSelected = true");
                    if (selectedPosition == position) {
                        setGalleryRightLeftVisibility(position);
                        galleryItemSelected = true;
                    }
                }

                LinearLayout imageLayout = null;
                View currentView = null;
                try {
                    
                    // A null entry means the photo is not loaded yet. The index stays in range
                    // because setGallery sizes the cache to at least the URL list length.
                    Bitmap bmp = ImageActivityDataCache.photoCache.get(position);
                    
                    if (convertView == null) {
                        imageLayout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.activity_image_gallery_item, null);
                        
                        currentView = imageLayout;
                    
                        Display display = getDisplay();
                        display.getWidth();
                        display.getHeight();
                        
                        // The new GL view is attached only to a freshly inflated layout.
                        imageLayout.addView(glSurfaceView);
                    }
                    
                    if (bmp != null) {
                        ((ImageView) imageLayout.findViewById(R.id.activity_imageGalleryItemImageViewPicture)).setImageBitmap(bmp);
                        MyLog.v("ImageActivity.getView", "+ " + position + ": bitmap set");
                    } else {
                        MyLog.v("ImageActivity.getView", "- " + position + ": bitmap == null");

                        // Before the bulk load completes, missing bitmaps are left to it.
                        // Afterwards a null slot, for example one left by an IOException, starts a
                        // mode 2 load for just this position, with the scrolling mark cleared
                        // first.
                        if (initializedImages) {
                            dataChangeNotifier.listIsNotScrollingNow();
                            getPhotosAsync(position, 2); // load one image
                        }
                        if (!sAlreadyRun) {
                            sAlreadyRun = true;
                        }
                    }
                } catch (NullPointerException e) {
                    // The failure is printed, and the method goes on to the background and return
                    // steps.
                    e.printStackTrace();
                }
                imageLayout.setBackgroundResource(R.drawable.background_list_image);
                // The scrolling mark is cleared on both paths, letting refreshes requested during
                // this call go through.
                if (convertView == null) {
                    dataChangeNotifier.listIsNotScrollingNow();
                } else {
                    currentView = convertView;
                    dataChangeNotifier.listIsNotScrollingNow();
                }
                
              return currentView;
            }

            @Override
            public long getItemId(int position) {
                // Item ids and objects are not used; the gallery works by position only.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // Zero items when no URL list was passed.
                return (photoUrlArray == null) ? 0 : photoUrlArray.length;
            }
        };
        galleryPhotos.setAdapter(ba);
        
        // The arrows are set directly here as well as through onItemSelected.
        galleryPhotos.setSelection(selectedPosition); // bring the selected image into view
        setGalleryRightLeftVisibility(selectedPosition);
        MyLog.v("ImageActivity.setGallery.setGalleryRightLeftVisibility: ", " position=" + Integer.toString(selectedPosition));
        // Marks the adapter ready; onPostExecute sets initialized only after this.
        initializedListView = true;
    }

    /**
     * Hides the right arrow on the last index and the left arrow on index 0. With a single photo
     * both are hidden; with 5 photos, index 2 shows both.
     */
    protected void setGalleryRightLeftVisibility(int arg2) {
        if ((arg2 + 1) == photoUrlArray.length) {
            imageViewIconRight.setVisibility(ImageView.INVISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconRight INVISIVLE");
        } else {
            imageViewIconRight.setVisibility(ImageView.VISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconRight VISIVLE");
        }
        if (arg2 == 0) {
            imageViewIconLeft.setVisibility(ImageView.INVISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconLeft INVISIBLE");
        } else {
            imageViewIconLeft.setVisibility(ImageView.VISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ", " imageViewIconLeft VISIBLE");
        }
    }

    /**
     * Fits the bitmap into dstWidth x dstHeight while keeping its aspect ratio, by fixing the side
     * that limits it and deriving the other. For a target of 800x480 (ratio 0.6), a 400x300 bitmap
     * (0.75) is smaller on both sides, and 0.6 <= 0.75 gives width 480/0.75 = 640, so it is
     * enlarged to 640x480. A 1600x1200 bitmap gives the same 640x480. A bitmap of 800x480 or
     * 800x300 is returned as is.
     */
    protected Bitmap adjustSmallBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        float photoDimentionRatio = (float)dstHeight / dstWidth;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        float bitmapDimentionRatio = (float)bitmapHeight / bitmapWidth;
        MyLog.v("adjustSmallBitmap:","dstRatio,srcHeight,srcWidth,dstHeight,dstWidth "+
     Float.toString(photoDimentionRatio)+";"+Integer.toString(bitmapHeight)+","+Integer.toString(bitmapWidth)+";"+Integer.toString(dstHeight)+","+Integer.toString(dstWidth));
        if (bitmap == null)
            return null;

        float Fx;
        // Both sides strictly smaller: scale up until the limiting side reaches the target.
        if ((bitmapWidth < dstWidth) && (bitmapHeight < dstHeight)) {
            if (photoDimentionRatio <= bitmapDimentionRatio) {
           Fx=dstHeight / bitmapDimentionRatio;
                 dstWidth  = (int)Fx;
               MyLog.v("adjustSmallBitmap1:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
             }else{
           // Wider in shape than the target: the width is kept and the height derived, so a
           // 400x200 bitmap (0.5) on 800x480 gets height 800*0.5 = 400.
           Fx=dstWidth*bitmapDimentionRatio;
                 dstHeight = (int)Fx;
               MyLog.v("adjustSmallBitmap2:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
             }
        }else{
            // Too wide: the same ratio test as above, but the result shrinks the bitmap.
            if (bitmapWidth > dstWidth) {
                 if (photoDimentionRatio > bitmapDimentionRatio) {
                        Fx=dstWidth*bitmapDimentionRatio;
                        dstHeight = (int)Fx;
                      MyLog.v("adjustSmallBitmap3:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
                      }else{
           Fx=dstHeight / bitmapDimentionRatio;
                      dstWidth  = (int)Fx;
                   MyLog.v("adjustSmallBitmap4:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
                        }
                 }else{
                       // The width fits but the height overflows. For example, 600x1000 (ratio
                       // about 1.67) on 800x480 takes the else branch: width = 480/1.67 = 288,
                       // giving 288x480.
                       if (bitmapHeight > dstHeight) {
                             if (photoDimentionRatio > bitmapDimentionRatio) {
                             Fx=dstWidth*bitmapDimentionRatio;
                             dstHeight = (int)Fx;
                             MyLog.v("adjustSmallBitmap5:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
                              }else{
             Fx=dstHeight / bitmapDimentionRatio;
                                    dstWidth  = (int)Fx;
                                    MyLog.v("adjustSmallBitmap6:","dstHeight,dstWidth,fx "+Integer.toString(dstHeight)+","+Integer.toString(dstWidth)+","+Float.toString(Fx));
                               }
                              }else{
                                  MyLog.v("adjustSmallBitmap7:"," = srcBitmap");
                                  return bitmap;
                                   }
                     }
               }
        // Filtering is off, so the scaling is unfiltered.
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
    }

    /**
     * Loads one photo through DataAdapter rather than the task's own downloader, then fits it like
     * the loader does and stores it in the shared cache at position. The requested width is the
     * longer display side capped at 800: 1280x720 gives 800, 480x320 gives 480.
     */
    protected Bitmap readBitmapToPhotoCache(int position, int dstWidth, int dstHeight)
            throws IOException {
        Bitmap bitmap;

        Display display = getDisplay();

        int preferredWidth = display.getWidth();
        if (display.getWidth() < display.getHeight()) {
            preferredWidth = display.getHeight();
        } 
        
        MyLog.v("ImageActivity: readBitmapToPhotoCache: ", "prefWidth set first to " + preferredWidth);
        if (preferredWidth > 800) {
            preferredWidth = 800;
        }

        DataAdapter dataAdapter = new DataAdapter(new int[] {
            3
        });
        // The URL gets the display width, not preferredWidth; preferredWidth goes to DataAdapter
        // separately.
        String adjustedPhotoUrl = adjustPhotoUrlToScreenSize(photoUrlArray[position]);
        PhotoRecord photoRecord = dataAdapter.getPhoto_LargeGallery(key, adjustedPhotoUrl, preferredWidth, this);

        bitmap = photoRecord.getData();

        bitmap = adjustSmallBitmap(bitmap, dstWidth, dstHeight);
                
        ImageActivityDataCache.photoCache.set(position, bitmap);

        MyLog.v("readBitmapToPhotoCache:   position ", Integer.toString(position) + " is set");

        return bitmap;
    }

    @Override
    protected void onPause() {
        try {
            // The catch also covers a null task when no load was started.
            imageLoaderTask.cancel(true);
        } catch (Exception e) {
            // do nothing
        }

        // GLSurfaceView needs onPause forwarded too.
        if (glSurfaceView != null)
            glSurfaceView.onPause();
        
        super.onPause();
    }

    /**
     * Starts a new loader task and overwrites imageLoaderTask; an earlier task is not cancelled
     * here. Mode 1 loads every missing photo around selectedPosition and ignores position; mode 2
     * loads only position.
     */
    protected void getPhotosAsync(int position, int mode) {
        MyLog.v("ImageActivity.getPhotosAsync()", " - going to run async image loader");
        // The downloader reads this context from the worker thread.
        mContext = this;

        imageLoaderTask = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                Boolean result = true;

                // The result stays true; per-photo IOExceptions are caught further down.
                getPhotosSerial(params[0], params[1]);

                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                MyLog.v("ImageActivity.onProgressUpdate", "* " + values[0] + " read");
            }

            @Override
            protected void onCancelled() {
                // Clears the field only if it still points to this task, so a newer task started
                // meanwhile is not forgotten.
                if (imageLoaderTask == this) {
                    imageLoaderTask = null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread after a load that was not cancelled. Any normal finish,
                // including a mode 2 single load, sets initializedImages.
                imageLoaderTask = null;
                initializedImages = true;

                if (initializedListView) {
                    initialized = true;
                    MyLog.v("ImageActivity.getPhotosAsync", " --- onPostExecute set initialized = true");
                }
            }

            protected void getPhotosSerial(int position, int mode) {
                
                // The target size uses the longer display side as width, so 480x800 becomes
                // 800x480 and bitmaps are fitted to the landscape shape in either orientation.
                Display display = getDisplay();
                int dstWidth = display.getWidth();
                int dstHeight = display.getHeight();
                MyLog.v("ImageActivity.getPhotosSerial: ", "width=" + Integer.toString(dstWidth) +
                        ", height=" + Integer.toString(dstHeight));
                
                if (dstWidth < dstHeight) {
                    int i = dstHeight;
                    dstHeight = dstWidth;
                    dstWidth = i;
                    MyLog.v("ImageActivity.getPhotosSerial: ", "width and height exchanged for correct photoe size request");
                }

                if (mode == 2) {
                    getBMPandPublish(position, dstWidth, dstHeight);
                }
                else { // mode == 1
                    // Loads outward from the selection. With 5 photos and selectedPosition 2 the
                    // order is 2, 3, 1, 4, 0; the loop runs length times, and later passes find
                    // both sides out of range.
                    int j=selectedPosition;
                    for(int i=0; i<photoUrlArray.length; i++) {
                        System.gc();
                        if (i == 0) {
                            getBMPandPublish(j, dstWidth, dstHeight);
                        } else {
                            if ((selectedPosition + i) < photoUrlArray.length) {
                                j=selectedPosition + i;
                                getBMPandPublish(j, dstWidth, dstHeight);
                            }
                            if ((selectedPosition - i) >= 0) {
                                j=selectedPosition - i;                               
                                getBMPandPublish(j, dstWidth, dstHeight);
                            }
                        }
                    }
                }
            }

            
            // Out-of-range positions are ignored and filled slots are not downloaded again. After
            // a successful read a refresh is requested, deferred while getView runs. An
            // IOException leaves the slot null, so a later getView can retry it in mode 2.
            protected void getBMPandPublish(int position, int dstWidth, int dstHeight) {
                if (position < 0 || position >= photoUrlArray.length)
                    return;
                Bitmap bmp = ImageActivityDataCache.photoCache.get(position);
                if (bmp == null) {
                    try {
                        readBitmapToPhotoArray(position, dstWidth, dstHeight);
                        MyLog.v("getBMPandPublish:   readBitmap OK on position ", Integer.toString(position));
                        dataChangeNotifier.dataHasChanged();
                    }
                    catch (IOException e) {
                        MyLog.v("getBMPandPublish:   got IOException on position ", Integer.toString(position));
                    }
                }
                else {
                    MyLog.v("getBMPandPublish:   Bitmap OK on position ", Integer.toString(position) + " is available");
                }
            }

            // The requested width is the longer display side; above 3000 it is set to 2560, so
            // 3200 becomes 2560 while 2960 stays. The decoded bitmap is fitted by
            // adjustSmallBitmap and written into the shared cache that the adapter reads on the UI
            // thread.
            private void readBitmapToPhotoArray(int position, int dstWidth, int dstHeight) throws IOException {
                Display display = getDisplay();

                int preferredWidth = display.getWidth();
                if (display.getWidth() < display.getHeight()) {
                    preferredWidth = display.getHeight();
                }

                MyLog.v("ImageActivity: readBitmapToPhotoArray: ", "prefWidth set first to " + preferredWidth);
                if (preferredWidth > 3000) {
                    preferredWidth = 2560;
                }

                System.gc();
                
                PhotoRecord photoRecord = getPhoto_GalleryLarge(key, photoUrlArray[position], preferredWidth);
                
                Bitmap bitmap2 = photoRecord.getData();
                
                bitmap2 = adjustSmallBitmap(bitmap2, dstWidth,  dstHeight);
                
                ImageActivityDataCache.photoCache.set(position, bitmap2);

                MyLog.v("ImageActivity.readBitmapToPhotoArray:", " --- bitmap assigned on cache array position " + position);
            }

            // The stream is closed in finally even if decoding throws; a null stream is left
            // alone.
            private PhotoRecord getPhoto_GalleryLarge(String key, String url, int preferredWidth)
                    throws IOException {
                InputStream stream = getPhotoStream_GalleryLarge(key, url, preferredWidth);
                try {
                    return new PhotoRecord(url, BitmapFactory.decodeStream(stream));
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            }

            private InputStream getPhotoStream_GalleryLarge(String key, String url, int preferredWidth) {

                // A null or empty URL yields no stream.
                if ((url == null) || (url.length() <= 0)) {
                    return null;
                }

                InputStream result = null;

                if (preferredWidth > 0) {
                    // Replaces any run of "r<digits>/" segments right after the "/ab" prefix with
                    // a single "r<preferredWidth>/". For example, ".../ab/r320/img/photos/a.jpg"
                    // with 1280 becomes ".../ab/r1280/img/photos/a.jpg". A matching path with no
                    // such segment gets one inserted, and URLs that do not match are unchanged.
                    String adjustedThumb = url.replaceAll("(http\\S+s3.ua/ab)/(r\\d+/)*(img/photos\\S+)", "$1/r" + preferredWidth + "/$3");
                    url = adjustedThumb;
                }

                MyLog.v("melrira.ua:InetDataProvider:getPhoto_GalleryLarge:", "--------------- Loading2: " + url);

                DataItem dataItem = new DataItem(url, UrlType.AdvertPicture);

                result = getStream_GalleryLarge(dataItem);

                return result;
            }

            // A new Downloader per call. Any exception is printed and null is returned, and that
            // null goes on to the decoder.
            private InputStream getStream_GalleryLarge(DataItem dataItem) {
                InputStream result = null;
                MyLog.v("ImageActivity.getStream_GalleryLarge", " --- just started");
                Downloader downloadCache = new Downloader();
                MyLog.v("ImageActivity.getStream_GalleryLarge", " --- got downloader");
                try {
                    result = downloadCache.downloadUrl(dataItem, mContext);
                    MyLog.v("ImageActivity.getStream_GalleryLarge", " --- got input stream");
                }
                catch (Exception downloadProblem) {
                    downloadProblem.printStackTrace();
                }

                return result;
            }

        };
        // The two values come back as params[0] and params[1] in doInBackground.
        imageLoaderTask.execute(new Integer[] {
                position, mode
        });
    }

    /**
     * Replaces only the first "/r<digits>" with the display width, so "/r640/" on a 720-wide
     * display becomes "/r720/". A URL without one is returned unchanged.
     */
    protected String adjustPhotoUrlToScreenSize(String photoUrl) {
        Display display = getDisplay();
        int width = display.getWidth();

        String prefWidth = "/r" + Integer.toString(width);

        String adjustedPhotoUrl = photoUrl.replaceFirst("/r\\d+", prefWidth);

        MyLog.v("ImageActivity:adjustPhotoUrlToScreenSize: ", " adjustedPhotoUrl=" + adjustedPhotoUrl);

        return adjustedPhotoUrl;
    }

    /**
     * Makes the gallery call getView again for its items, which picks up new cache entries. This
     * must run on the UI thread, which is why both notifiers post it through runOnUiThread.
     */
    protected void refreshGallery() {
        ((BaseAdapter) galleryPhotos.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Posts a refresh to the UI thread straight away, with no deferral.
     */
    protected class DataChangeNotifier {

        protected void notifyDataChanged() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshGallery();
                }
            });
        }
    }

    /**
     * Defers refreshes while getView marks scrolling; calls from the loader thread and the UI
     * thread lock on this instance. A change reported while scrolling starts at most one 200 ms
     * timer. When it fires, it refreshes if scrolling has ended or waits again, so changes during
     * scrolling collapse into one refresh.
     */
    protected class DataChangeNotifier2 {

        private static final int AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS = 200;

        private boolean isScrolling = false;

        private Timer callbackDelayTimer = null;

        public void listIsScrollingNow() {
            synchronized (this) {
                MyLog.v(getClass().getName(), "listIsScrollingNow: " + System.currentTimeMillis());
                isScrolling = true;
            }
        }

        public void listIsNotScrollingNow() {
            synchronized (this) {
                MyLog.v(getClass().getName(), "listIsNotScrollingNow: " + System.currentTimeMillis());
                isScrolling = false;
            }
        }

        public void notifyLater() {
            dataHasChanged();
        }

        public void dataHasChanged() {
            synchronized (this) {
                if (isScrolling == false) {
                    MyLog.v(getClass().getName(), "dataHasChanged: not scrolling; " + "notifying " + System.currentTimeMillis());
                    notifyDataChanged();
                }
                else {
                    // Only one timer is kept pending; further changes during scrolling are covered
                    // by it.
                    if (callbackDelayTimer == null) {
                        MyLog.v(getClass().getName(), "dataHasChanged: scrolling; " + "scheduleNewDelay " + System.currentTimeMillis());
                        scheduleNewDelay();
                    }
                }
            }
        }

        /**
         * Drops any pending timer and the scrolling mark, so no deferred refresh arrives later.
         */
        public void cancel() {
            synchronized (this) {
                if (callbackDelayTimer != null) {
                    callbackDelayTimer.cancel();
                    callbackDelayTimer = null;
                }
                isScrolling = false;
            }
        }

        protected void scheduleNewDelay() {
            TimerTask tt = new TimerTask() {

                @Override
                public void run() {
                    // Locks the outer notifier rather than the task, so it is mutually exclusive
                    // with the other methods.
                    synchronized (DataChangeNotifier2.this) {
                        if (callbackDelayTimer != null) {
                            // Stops this timer's thread now that its single task has run; each
                            // wait gets a new Timer.
                            callbackDelayTimer.cancel();
                        }
                        callbackDelayTimer = null;
                        if (isScrolling == false) {
                            MyLog.v(getClass().getName(), "callbackDelayTimer: " + "not scrolling; " + "notifying "
                                    + System.currentTimeMillis());
                            notifyDataChanged();
                        }
                        else {
                            MyLog.v(getClass().getName(), "callbackDelayTimer: " + "scrolling; " + "scheduleNewDelay "
                                    + System.currentTimeMillis());
                            scheduleNewDelay();
                        }
                    }
                }
            };

            // Called with the lock held, either from dataHasChanged or from the timer task itself.
            callbackDelayTimer = new Timer();
            callbackDelayTimer.schedule(tt, AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS);
        }

        protected void notifyDataChanged() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshGallery();
                    MyLog.v(getClass().getName(), "otifyDataChanged(): run() refreshList() done");
                }
            });
        }
    }
}
