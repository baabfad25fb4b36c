/*
 * Shows a list of photos, given as URLs in the launching Intent, one at a time through a
 * GLSurfaceView driven by a GlRenderer, and lets the user page through them, share the current one
 * or ask for an upgrade of it. onCreate resets the static finish flags and records the start
 * orientation. The overridden onReadyForInitialization reads the Intent extras, inflates the
 * layout and calls initializeControls, which measures the display and then calls setGallery to
 * build the surface, the renderer and the touch listener. Each gesture is classified as a swipe or
 * a tap and becomes a numbered action request to the renderer, guarded by the renderer's busy
 * flag, while advSelected, selectedPosition and the arrow icons track the current index. Sharing
 * runs in an AsyncTask that downloads the photo into the external cache and opens a send chooser;
 * on slow connections a tap in the inner bands opens a dialog offering share and upgrade instead
 * of toggling the share button.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.opengl.GlRenderer;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.storage.StorageLocation;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyHttpClientForImageDownloader;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Represents an Activity that shows full size image and a gallery to browse
 * photos.
 * 
 */
@SuppressWarnings("deprecation")
public class ImageActivityOpenGL2 extends ActivityBase {
    /**
     * Set as the "&cd" field on the shared tracker in onCreate, so the app-view hit sent from
     * onStart carries this screen name.
     */
    private static final String SCREEN_LABEL = "Image Gallery OpenGL";
    /**
     * Static, so it is shared by every instance; onKeyDown keeps the Back key waiting while it is
     * false, and onCreate resets it to true for each new instance.
     */
    public static boolean canFinish = true;
    /**
     * Raised by onKeyDown for as long as it waits on canFinish, and reset to false in onCreate.
     */
    public static boolean haveToFinish = false;

    private final String TAG = "ImageActivityOpenGL2 Screen";

    Context mContext;

    /**
     * Read from the "theme" extra; 1 selects the light dialog layout in CustomDialogClass and any
     * other value selects the dark one.
     */
    private int mTheme = 1; // default theme - Light
    private int sPositionAT;

    /**
     * Passed unchanged into the GlRenderer constructor in setGallery.
     */
    private String key;
    /**
     * Must be present in the Intent: initializeControls reads its length, and setGallery hands it
     * to the renderer and uses it as advAmount.
     */
    private String[] photoUrlArray;
    /**
     * Index into photoUrlArray of the photo on screen; setArrows keeps it equal to advSelected,
     * and sharePhoto and upgradePhoto read it.
     */
    private int selectedPosition;
    private LinearLayout imageActivityLinearLayoutContent;
    private LinearLayout linearLayoutGalleryRegion;
    private RelativeLayout relativeLayoutGalleryIcons;
    private LinearLayout imageLayout;
    private ImageView imageViewIconLeft;
    private ImageView imageViewIconRight;
    private Button imageButtonShare;
    private ZoomControls imageControlsZoom;
    /**
     * Built once in setGallery; its isTotalActionBusy flag decides whether a gesture may start a
     * new transition.
     */
    private GlRenderer mGlRenderer, mGlRenderer2;
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs on the UI
     * thread.
     */
    Handler ui_handler;
    /**
     * Holds a requested-orientation constant; when rotation is disabled onConfigurationChanged
     * requests it again.
     */
    private int mRuntimeOrientation;
    /**
     * advSelected is the current photo index as seen by the touch listener and advAmount the photo
     * count; a step is taken only when the new index stays within 0..advAmount-1.
     */
    int advSelected, advAmount;

    /**
     * Taken from the "inetSpeed" extra; showSubmenu treats 2 as a slow connection and opens the
     * dialog instead of toggling the share button.
     */
    private int inetSpeed = 1;
    /**
     * With the value true, onConfigurationChanged re-requests the orientation captured in onCreate
     * instead of following the device.
     */
    private boolean mDisableScreenRotation = true;
    private boolean mHasFastInet = true; // default
    /**
     * Static handle to the running instance, assigned in onReadyForInitialization.
     */
    public static Activity actvty = null;

    /**
     * After initializeControls, mWidth is the longer and mHeight the shorter side of the display
     * in pixels; mPrefWidth is the width handed to the renderer.
     */
    private int mWidth, mHeight, mPrefWidth;

    private GLSurfaceView glSurfaceView; // для OpenGL

    /**
     * Activity-wide copy of the last ACTION_DOWN position, written by the gallery touch listener.
     */
    private float mLastTouchX = 0;
    private float mLastTouchY = 0;
    /**
     * Ratio of horizontal to vertical pixel density, e.g. xdpi 320 and ydpi 320 give 1.0; passed
     * to the renderer.
     */
    private float mXYratio;

    /**
     * Wait dialog created by upgradePhoto and handed to the renderer; kept here so onDestroy can
     * dismiss it.
     */
    WaitDialog dialog;
    /**
     * timeout and useErrorControl come from the Intent and are passed to setPrefParams of the HTTP
     * client used by sharePhoto.
     */
    int timeout;
    Boolean useErrorControl;
    /**
     * Created anew on each tap in showSubmenu when inetSpeed is 2; the dialog's own listeners
     * dismiss it through this field.
     */
    CustomDialogClass image_dialog;

    /**
     * Maps the current configuration to a requested-orientation constant; for a configuration that
     * is neither landscape nor portrait it compares display sides, e.g. 1280x800 gives landscape
     * while equal sides give portrait.
     */
    private int getRequestedScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        final Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth() > display.getHeight()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MyLog.v(TAG, " --- onCongigChanged mDisableScreeRotation="
                + mDisableScreenRotation);
        MyLog.v(TAG, " --- onCongigChanged mRuntimeOrientation="
                + mRuntimeOrientation);
        // Re-requesting the stored orientation pins the activity to the orientation it started in;
        // otherwise the new orientation is recorded so a later lock would keep it.
        if (mDisableScreenRotation) {
            setRequestedOrientation(mRuntimeOrientation);
            super.onConfigurationChanged(newConfig);
            return;
        } else {
            mRuntimeOrientation = getRequestedScreenOrientation();
            super.onConfigurationChanged(newConfig);
            return;
        }
    }

	@Override
    public void onStart() {
        super.onStart();
        // The screen name was set on the tracker in onCreate, so this app view is reported under
        // SCREEN_LABEL.
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
        // The static flags outlive earlier instances, so each new instance starts from "may
        // finish" and "no finish pending".
        canFinish = true;
        haveToFinish = false;
        // Captured here, before any rotation, so onConfigurationChanged has a value to restore.
        mRuntimeOrientation = getRequestedScreenOrientation();

        System.gc();

        // Bound to the thread running onCreate, the main thread, which showSubmenu and the dialog
        // rely on when they post work.
        ui_handler = new Handler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onReadyForInitialization() {

        unregisterSiblingTerminationReceiver();
        // Published in the static field before the layout and controls are set up.
        ImageActivityOpenGL2.actvty = this;
        mContext = this;

        MyLog.v("ImageActivityOpenGL2.onReadyForIniialization: ",
                " --- initialized=" + initialized);
        // The layout must be inflated before initializeControls looks up its views.
        setContentView(R.layout.activity_image2);

        Intent receivedIntent = getIntent();

        key = receivedIntent.getStringExtra("key");
        @SuppressWarnings("unused")
		String url = receivedIntent.getStringExtra("url");
        photoUrlArray = receivedIntent
                .getStringArrayExtra("photoUrlArray");
        // Defaults to 0, the first photo, when the extra is missing.
        selectedPosition = receivedIntent.getIntExtra(
                "photoUrlArrayPosition", 0);
        MyLog.v("ImageActivity.onReadyForInitialization(): ",
                " --- going to run initializeControls()");

        // A missing timeout becomes 0 and a missing useErrorControl becomes true before both reach
        // the downloader.
        timeout = receivedIntent.getIntExtra("ua.melrira.android.magazine.timeout", 0);
        useErrorControl = receivedIntent.getBooleanExtra(
                "ua.melrira.android.magazine.useErrorControl", true);
        // Defaults to 1, which showSubmenu treats as a normal connection.
        inetSpeed = receivedIntent.getIntExtra("inetSpeed",
                1);
        mTheme = receivedIntent.getIntExtra("theme",
                1);

        // Runs only after all the extras it and setGallery read have been stored in fields.
        initializeControls(); // does all binding between UI elements
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On Back, the downloader's static alertDialogResponse is set to 2, then this thread waits
        // in 20 ms steps until canFinish is true, raising haveToFinish on each pass so whichever
        // code cleared canFinish can see a finish is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyHttpClientForImageDownloader.alertDialogResponse = 2;
            while (!canFinish) {
                haveToFinish = true;
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Drops the surface's drawing cache before the activity finishes.
            if (glSurfaceView != null) {
                glSurfaceView.destroyDrawingCache();
            }
            finish();
        }
        // The event is still passed to the superclass after finish(), so the default Back handling
        // also runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Same static signal as the Back key, so the downloader sees it even when the activity
        // ends some other way.
        MyHttpClientForImageDownloader.alertDialogResponse = 2;
        MyLog.v("ImageActivity: ", " --- onDestroy()");
        // cancel(true) may interrupt a running task; the share task's onCancelled then dismisses
        // its own wait dialog and clears the field.
        if (imageLoaderTask != null) {
            imageLoaderTask.cancel(true);
        }
        if (imageLoaderTask2 != null) {
            imageLoaderTask2.cancel(true);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();

        // Walks the content tree after super.onDestroy so its views release their background
        // drawables.
        unbindDrawables(findViewById(R.id.imageActivityLinearLayoutContent));
        System.gc();
    }

    /**
     * Depth first: each view's background callback is cleared so the drawable no longer points
     * back at the view, children are visited before their parent's removeAllViews so none is
     * skipped, and a null view ends the walk at that branch.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (((ViewGroup) view).getChildAt(i) != null) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                }
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (final UnsupportedOperationException e) {
                    // AdapterViews, like ListView, don't support removeAllViews
                } catch (final NullPointerException e) {
                    // just return in this case
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records whether setGallery has already built the GL view, under "alreadyRan";
        // onRestoreInstanceState does not read it back.
        super.onSaveInstanceState(outState);
        if (initialized) {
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
     * Binds the views, measures the display, picks the preferred width, then calls setGallery; the
     * sizes must be known first because the GlRenderer constructor receives them.
     */
    private void initializeControls() {
        MyLog.v("ImageActivity.initializeControls(): ",
                " --- at the beginning");

        imageActivityLinearLayoutContent = (LinearLayout) findViewById(R.id.imageActivityLinearLayoutContent);

        linearLayoutGalleryRegion = (LinearLayout) findViewById(R.id.activity_imageLinearLayoutGalleryRegion);
        relativeLayoutGalleryIcons = (RelativeLayout) findViewById(R.id.activity_imageRelativeLayoutGalleryIcons);
        imageLayout = (LinearLayout) findViewById(R.id.activity_imageGallery);
        imageViewIconLeft = (ImageView) findViewById(R.id.activity_imageImageViewIconLeft);
        imageViewIconRight = (ImageView) findViewById(R.id.activity_imageImageViewIconRight);
        imageButtonShare = (Button) findViewById(R.id.activity_imageButtonShare);
        imageControlsZoom = (ZoomControls) findViewById(R.id.activity_imageControlsZoom);

        // Zoom controls start hidden and their listeners below do nothing.
        imageControlsZoom.hide();

        // to prevent click events routing to the layer below:
        imageViewIconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imageViewIconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        mPrefWidth = mWidth;
        mXYratio = dm.xdpi / dm.ydpi;
        MyLog.v(TAG, "--- mXYratioo=" + Float.toString(mXYratio));
        // Swaps so mWidth is always the longer side, e.g. a portrait 720x1280 display yields
        // mWidth 1280 and mHeight 720.
        if (mWidth < mHeight) { // is portrait
            int tt = mWidth;
            mWidth = mHeight;
            mHeight = tt;
            MyLog.v("ImageActivity.getPhotosSerial: ",
                    "width and height exchanged for correct photoe size request");
        }

        mPrefWidth = mWidth;
        if (mPrefWidth > 3000) {
            mPrefWidth = 2560;
        }

        // perfInetSpeed returning 2 marks a slow connection, and the renderer then gets
        // GlobalParameters.mPrefWidth_LG_SlowInet; any other result sets mPrefWidth to 0.
        int perfAccess = perfInetSpeed();
        if (perfAccess == 2) { // slow internet
            mPrefWidth = GlobalParameters.mPrefWidth_LG_SlowInet;
        } else {
            mPrefWidth = 0;
        }

        MyLog.v("ImageActivity.initializeControls: ", " --- mPrefWidth = "
                + mPrefWidth);

        MyLog.v("ImageActivity.initializeControls: ",
                " --- photoUrlArray.length=" + photoUrlArray.length);
        MyLog.v("ImageActivity.initializeControls: ",
                " --- going to run setGalleryarg()");
        // setGallery reads mPrefWidth, mWidth, mHeight and mXYratio, all set above.
        setGallery();
        MyLog.v("ImageActivity.initializeControls: ",
                " --- setGallery() done");

        // Counts the action, reports a "SharePhoto" event and starts the download-and-share task.
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titlePart;
                titlePart = "";
                GlobalParameters.mActionsCounter += 1;
                // The version number is read once from the "apprater" preferences
                // ("version_saved", default 0) and cached in GlobalParameters for later events.
                if (GlobalParameters.mVersionNumber == null) {
                    GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
                }
                // titlePart is the empty string here, so title1 is the version string alone, e.g.
                // "42" when version_saved is 42.
                String title1 = GlobalParameters.mVersionNumber
                		+ ((null == titlePart) ? "?"
                                : "");
                MyApp.getGaTracker().send(MapBuilder
                		.createEvent("SharePhoto",
                				title1,
                				titlePart,
                				(long)GlobalParameters.mActionsCounter).build());
                sharePhoto();
            }
        });
        
        // Both zoom handlers are empty, so pressing the hidden controls has no effect.
        imageControlsZoom.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        imageControlsZoom.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Do not forget to pause the surface view
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        System.gc();
        super.onResume();

        // Do not forget to resume the surface view
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }

        MyLog.v("ImageActivity.onResume: ", " --- initialized=" + initialized);
    }

    /**
     * Reference to the running share task; it is cleared in onPostExecute or onCancelled and
     * cancelled from onDestroy.
     */
    private AsyncTask<Integer, Integer, Boolean> imageLoaderTask = null;
    private AsyncTask<Integer, Integer, Bitmap> imageLoaderTask2 = null;

    /**
     * Each call starts a new task and overwrites imageLoaderTask, so only the latest share can be
     * cancelled from onDestroy.
     */
    protected void sharePhoto() {
        class BezhevetcContainetLoaderTask extends
                AsyncTask<Integer, Integer, Boolean> {
            /**
             * The task's own wait dialog, hiding the activity field of the same name; shown before
             * the download and dismissed when the task ends or is cancelled.
             */
            WaitDialog dialog = new WaitDialog(ImageActivityOpenGL2.this);

            @Override
            protected void onPreExecute() {
                dialog.show(R.string.wait_dialog_message_reading);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            /**
             * Runs off the UI thread: derives the full-size URL, downloads it, copies it into the
             * external cache directory and opens a send chooser for the file; any failure is
             * caught and logged, and true is returned in every case.
             */
            @Override
            protected Boolean doInBackground(Integer... params) {
                boolean r = true;
                boolean download = false;

                // Size segments are removed from the URL of the current photo, e.g.
                // ".../r600/abc.jpg" becomes ".../abc.jpg"; replace acts on every occurrence of
                // each segment.
                String url = photoUrlArray[selectedPosition];
                url = url.replace("/r300/", "/");
                url = url.replace("/r600/", "/");
                url = url.replace("/r650/", "/");
                MyLog.v("ImageActivityOpenGL2", "SharePhoto, url: " + url);

                try {
                    MyHttpClientForImageDownloader httpClient = new MyHttpClientForImageDownloader();
                    httpClient.setPrefParams(useErrorControl, timeout);
                    InputStream src = null;
                    // A null stream leaves download false, so nothing is written and no chooser
                    // opens.
                    src = httpClient.getHttpResponseStream3nofnf(mContext, url);
                    if (src != null) {
                        download = true;
                        MyLog.v(TAG,
                                "--- photo has been downloaded, url=" + url);
                        try {
                            StorageLocation storageLocation = new StorageLocation(
                                    getApplicationContext());
                            String path = null;
                            // path stays null when external storage is not mounted; new File(null)
                            // then throws and the outer catch logs it, so no chooser opens.
                            if (StorageLocation.isExternalStorageMounted()) {
                                path = storageLocation
                                        .getMyExternalStorageCacheDir();
                            }
                            File folder = new File(path);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            // The extension is the last dot-separated part, lowercased, e.g.
                            // ".../abc.JPG" gives "jpg".
                            String[] x = url.split("\\.");
                            String ext = "";
                            if (x.length > 0) {
                                ext = x[x.length - 1];
                            }
                            ext = ext.toLowerCase();

                            // File names use a 1-based index, e.g. selectedPosition 0 gives
                            // "picture_1.jpg"; sharing the same position again overwrites that
                            // file.
                            File file = new File(folder,
                                    "picture_"
                                            + Integer
                                                    .toString(selectedPosition + 1)
                                            + "." + ext);
                            String localPath = file.getAbsolutePath();
                            OutputStream dst = new BufferedOutputStream(
                                    new FileOutputStream(localPath),
                                    50000);
                            byte[] bytes = new byte[50000];
                            int count;

                            try {
                                // Copies in chunks of up to 50000 bytes until read returns -1,
                                // yielding between chunks so other threads get time.
                                while ((count = src.read(bytes)) != -1) {
                                    Thread.yield();
                                    dst.write(bytes, 0, count);
                                }
                                src.close();
                                dst.flush();
                                dst.close();
                                file = new File(localPath);
                                download = true;
                                MyLog.v(TAG,
                                        "--- photo file has been written, path="
                                                + localPath);

                                if (download) {
                                    // The file is shared as a file Uri in EXTRA_STREAM with the
                                    // generic image type, through a chooser titled by
                                    // R.string.activity_vehicleShareTo.
                                    Uri uri = Uri.fromFile(file);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    MyLog.v(TAG, "sharePhoto, url = " + url);
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    sendIntent.setType("image/*"); // тип контента
                                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.activity_vehicleShareTo)));
                                } else {
                                    MyLog.v("CacheController",
                                            "--- photo file wasn't written, download="
                                                    + download);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Closing again in finally covers the path where write throws
                                    // before the explicit close.
                                    dst.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Releases the download stream on every path once it has been
                                // opened, including when the output file cannot be created.
                                src.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!download) {
                    MyLog.v("CacheController",
                            "--- photo file wasn't written, download="
                                    + download);
                }
                return r;
            }

            @Override
            protected void onCancelled() {
                // Cancellation from onDestroy still removes the wait dialog and forgets the task.
                dialog.dismiss();
                imageLoaderTask = null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The Boolean result is not inspected; completion only dismisses the dialog and
                // clears the task reference.
                dialog.dismiss();

                imageLoaderTask = null;
            }
        }

        imageLoaderTask = (BezhevetcContainetLoaderTask) new BezhevetcContainetLoaderTask()
                .execute();

    }

    /**
     * Stores the index and shows each arrow unless the index is at that end, e.g. with advAmount 5
     * and index 4 the right arrow is hidden; with a single photo both are hidden.
     */
    private void setArrows(int advSelected, int advAmount) {
        selectedPosition = advSelected;

        if (advSelected == 0) {
            imageViewIconLeft.setVisibility(RelativeLayout.INVISIBLE);
        } else {
            imageViewIconLeft.setVisibility(RelativeLayout.VISIBLE);
        }
        if (advSelected == advAmount - 1) {
            imageViewIconRight.setVisibility(RelativeLayout.INVISIBLE);
        } else {
            imageViewIconRight.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * Guards setGallery so the surface, renderer and touch listener are created only once;
     * onSaveInstanceState also saves it.
     */
    private boolean initialized = false;

    /**
     * Logs the current memory figures, then on the first call builds the GL surface and renderer
     * for the current position, attaches the gesture listener, adds the surface to imageLayout and
     * sets the arrows.
     */
    private void setGallery() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        MyLog.v(TAG, " memoryInfo.availMem " + memoryInfo.availMem);
        MyLog.v(TAG, " memoryInfo.lowMemory " + memoryInfo.lowMemory);
        MyLog.v(TAG, " memoryInfo.threshold " + memoryInfo.threshold);
        if (!initialized) {

            // The surface takes imageLayout's context, and the renderer is set before the view is
            // added, as GLSurfaceView requires a renderer before it starts drawing.
            glSurfaceView = new GLSurfaceView(imageLayout.getContext());
            mGlRenderer = new GlRenderer(imageLayout.getContext(), key,
                    photoUrlArray, mPrefWidth, mWidth, mHeight, mXYratio,
                    selectedPosition, 1);
            glSurfaceView.setRenderer(mGlRenderer);
            // Touch handling works on its own copies of the count and index, taken from the Intent
            // data.
            advAmount = photoUrlArray.length;
            advSelected = selectedPosition;

            // Only ACTION_DOWN and ACTION_UP matter: DOWN stores the start point, and UP decides
            // between a swipe and a tap from the distance moved since then.
            glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                private float mPreviousX;
                private float mPreviousY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    float x = event.getX();
                    float y = event.getY();
                    float dx;
                    float dy;

                    MyLog.v("ImageActivity.onTouch:",
                            " --- mGlRenderer.isTotalActionBusy() = "
                                    + mGlRenderer.isTotalActionBusy());
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        MyLog.v("ImageActivity.onTouch:",
                                " --- MotionEvent.ACTION_DOWN");
                        // The listener's private start point feeds dx and dy; the activity fields
                        // keep the same values for other code.
                        mPreviousX = x;
                        mPreviousY = y;
                        mLastTouchX = x;
                        mLastTouchY = y;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        dx = x - mPreviousX;
                        dy = y - mPreviousY;
                        float dispXmax_;
                        float dispYmax_;
                        MyLog.v("ImageActivity.onTouch:",
                                " --- MotionEvent.ACTION_UP");
                        // dispXmax_ is half of the display width and dispYmax_ half of its
                        // height in either orientation.
                        dispXmax_ = getDisplay().getWidth() / 2f;
                        dispYmax_ = getDisplay().getHeight() / 2f;

                        // Movement above 5 pixels on either axis counts as a swipe, e.g. dx 3 and
                        // dy 4 is a tap while dx 6 and dy 0 is a swipe.
                        if ((Math.abs(dx) > 5)
                                || (Math.abs(dy) > 5)) {
                            MyLog.v("ImageActivity.glSurfaceView: ",
                                    " --- move event");

                            // The busy flag is raised before a step is requested, so further
                            // swipes and edge taps are refused until the renderer's
                            // isTotalActionBusy returns false again.
                            if (!mGlRenderer.isTotalActionBusy()) { // only at
                                                                    // this time
                                                                    // user can
                                                                    // scroll
                                                                    // photos

                                mGlRenderer.setTotalActionBusy(true);
                                MyLog.v("ImageActivity.glSurfaceView: ",
                                        " --- setTotalActionBusy(true)");
                                
                                // Each displacement is scaled by half the display side along its
                                // axis; e.g. on 1280x720, halves 640 and 360, dx -200 and dy 100
                                // give 0.3125 against 0.278, so the swipe is horizontal.
                                if ((Math.abs(dx) / dispXmax_) > (Math.abs(dy) / dispYmax_)) {
                                    // Swiping right steps back with request 1 and swiping left
                                    // steps forward with request -1, each only when the index can
                                    // move that way.
                                    if (dx > 0) {
                                        if (advSelected > 0) {
                                            advSelected--;
                                            setArrows(advSelected, advAmount);
                                            mGlRenderer.setActionRequest(1);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- move event 1");
                                            
                                        }
                                    } else {
                                        if (advSelected + 1 < advAmount) {
                                            advSelected++;
                                            setArrows(advSelected, advAmount);
                                            mGlRenderer.setActionRequest(-1);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- move event -1");
                                            
                                        }
                                    }
                                } else {
                                    // Swiping down steps forward with request 2 and swiping up
                                    // steps back with request -2, each only when the index can
                                    // move that way.
                                    if (dy > 0) {
                                        if (advSelected + 1 < advAmount) {
                                            advSelected++;
                                            setArrows(advSelected, advAmount);
                                            mGlRenderer.setActionRequest(2);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- move event 2");
                                            
                                        }
                                    } else {
                                        if (advSelected > 0) {
                                            advSelected--;
                                            setArrows(advSelected, advAmount);
                                            mGlRenderer.setActionRequest(-2);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- move event -2");
                                            
                                        }
                                    }
                                }

                            } else {
                                MyLog.v("ImageActivity.glSurfaceView: ",
                                        " --- mTotalActionBusy=true");
                            }
                        } else { // click event
                            MyLog.v("ImageActivity.glSurfaceView: ",
                                    " --- click event");

                            // A tap is first sorted by its larger scaled distance from the centre;
                            // along that axis the inner band (between the centre and 0.5 or 1.5
                            // half-sides) opens the submenu and the outer quarter steps through
                            // the photos.
                            if (!mGlRenderer.isTotalActionBusy()) { // only at
                                                                    // this time
                                                                    // user can
                                                                    // scroll
                                                                    // photos

                                if ((Math.abs((x - dispXmax_) / dispXmax_)) > (Math
                                        .abs((y - dispYmax_) / dispYmax_))) { // horizontal

                                    // On the right, e.g. width 1280 (half 640): x 800 is below 960
                                    // and opens the submenu, while x 1100 steps forward with
                                    // request 3.
                                    if (x > (dispXmax_)) {// right

                                        if ((x < (1.5f * dispXmax_))) {

                                            showSubmenu((int) x, (int) y);
                                        } else {

                                            mGlRenderer.setTotalActionBusy(true);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- setTotalActionBusy(true)");
                                            if (advSelected + 1 < advAmount) {
                                                advSelected++;
                                                setArrows(advSelected,
                                                        advAmount);
                                                mGlRenderer.setActionRequest(3);
                                                MyLog.v("ImageActivity.glSurfaceView: ",
                                                        " --- click event 3");
                                            }
                                        }
                                    } else { // left
                                        // On the left, x above 0.5 half-widths opens the submenu;
                                        // the outer quarter steps back with request -3.
                                        if ((x > (0.5f * dispXmax_))) {

                                            showSubmenu((int) x, (int) y);
                                        } else {

                                            mGlRenderer.setTotalActionBusy(true);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- setTotalActionBusy(true)");
                                            if (advSelected > 0) {
                                                advSelected--;
                                                setArrows(advSelected,
                                                        advAmount);
                                                mGlRenderer.setActionRequest(-3);
                                                MyLog.v("ImageActivity.glSurfaceView: ",
                                                        " --- click event -3");
                                            }
                                        }
                                    }
                                } else { // vertical
                                    // Bottom outer quarter steps back with request -4, e.g. height
                                    // 720 (half 360) with y 650, which is not below 540; y between
                                    // 360 and 540 opens the submenu.
                                    if ((y > (dispYmax_))) { // bottom

                                        if ((y < (1.5f * dispYmax_))) {

                                            showSubmenu((int) x, (int) y);
                                        } else {

                                            mGlRenderer.setTotalActionBusy(true);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- setTotalActionBusy(true)");
                                            if (advSelected > 0) {
                                                advSelected--;
                                                setArrows(advSelected,
                                                        advAmount);
                                                mGlRenderer.setActionRequest(-4);
                                                MyLog.v("ImageActivity.glSurfaceView: ",
                                                        " --- click event -4");
                                                
                                            }
                                        }
                                    } else { // top
                                        // Top outer quarter, y at most 0.5 half-heights, steps
                                        // forward with request 4; y between that and the centre
                                        // opens the submenu.
                                        if ((y > (0.5f * dispYmax_))) {

                                            showSubmenu((int) x, (int) y);
                                        } else {

                                            mGlRenderer.setTotalActionBusy(true);
                                            MyLog.v("ImageActivity.glSurfaceView: ",
                                                    " --- setTotalActionBusy(true)");
                                            if (advSelected + 1 < advAmount) {
                                                advSelected++;
                                                setArrows(advSelected,
                                                        advAmount);
                                                mGlRenderer.setActionRequest(4);
                                                MyLog.v("ImageActivity.glSurfaceView: ",
                                                        " --- click event 4");
                                            }
                                        }
                                    }
                                }

                            } else {
                                MyLog.v("ImageActivity.glSurfaceView: ",
                                        " --- mTotalActionBusy=true");
                            }
                        }

                        break;
                    }
                    default:
                        break;
                    }
                    return true; // indicate event was handled
                }
            });

            // The surface is added only after its renderer and listener are set, so its first
            // touch is already handled.
            imageLayout.addView(glSurfaceView);
            MyLog.v("ImageActivztyOGL2, onGlobalLayout()", "--- imageLayout.addView(glSurfaceView) done");
            // Arrow icons start matching the initial position passed in the Intent.
            setGalleryRightLeftVisibility(selectedPosition);
            initialized = true;
        }
        // Set on every call, including calls after the first.
        initializedListView = true;
    }
    /**
     * A fresh wait dialog is kept in the field so onDestroy can dismiss it, then the renderer is
     * asked to upgrade the photo at the current index with that dialog and the UI handler.
     */
    private void upgradePhoto() {
        dialog = new WaitDialog(ImageActivityOpenGL2.this);
        mGlRenderer.upgradePhoto(selectedPosition, dialog, ui_handler);
    }
    
    /**
     * A slow connection (inetSpeed 2) gets a new options dialog on each tap; any other speed
     * toggles the share button between visible and invisible.
     */
    private void showSubmenu(int x, int y) {

        MyLog.v("ImageActivity: ", " --- showSubmenu");
        MyLog.v(TAG, "--showSubmenu, inetSpeed=" + inetSpeed+", GlobalParameters.mPrefWidth_LG_SlowInet=300");
        if (inetSpeed == 2) {

            // minimal
            image_dialog = new CustomDialogClass(ImageActivityOpenGL2.this);
            // Posting defers show() until the current touch dispatch has returned on the main
            // thread.
            ui_handler.post(new Runnable() {

                @Override
                public void run() {
                    image_dialog.show();
                }
            });
            

        } else {
            
            if (imageButtonShare.getVisibility() == View.INVISIBLE) {
                imageButtonShare.setVisibility(View.VISIBLE);
            } else {
                imageButtonShare.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Options dialog with a close text and two pairs of table rows, one pair for share and one for
     * upgrade; as an inner class it reads mTheme and image_dialog from the activity.
     */
    public class CustomDialogClass extends Dialog implements
            android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        public TextView tv_close;
        public TableRow tr_share1, tr_share2, tr_upgrade1, tr_upgrade2;

        public CustomDialogClass(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView, as Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mTheme == 1) {
                setContentView(R.layout.image_gallery_dialog_light);
            } else {
                setContentView(R.layout.image_gallery_dialog_dark);
            }

            tr_share1 = (TableRow) findViewById(R.id.tableRow1);
            tr_share2 = (TableRow) findViewById(R.id.tableRow1_2);
            tr_upgrade1 = (TableRow) findViewById(R.id.tableRow2);
            tr_upgrade2 = (TableRow) findViewById(R.id.tableRow2_2);
            tv_close = (TextView) findViewById(R.id.TextView_close);

            // The close text turns blue on press and is cleared on release or any other action,
            // where it also closes the dialog; returning false lets the view's own handling, and
            // so its click listener, run as well.
            tv_close.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MyLog.v("ImageActivity3s: ",
                                " --- tv_close, onTouch, ACTION_UP");
                        v.setBackgroundColor(0x00000000);
                        image_dialog.dismiss();
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        break;
                    }
                    default: {
                        v.setBackgroundColor(0x00000000);
                        break;
                    }

                    }

                    return false;
                }
            });

            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image_dialog.dismiss();

                }
            });
            
            // Both rows of a pair act as one item: pressing either highlights both, and release or
            // any other action clears both.
            tr_share1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MyLog.v("ImageActivity3s: ",
                                " --- tv_close, onTouch, ACTION_UP");
                        v.setBackgroundColor(0x00000000);
                        tr_share2.setBackgroundColor(0x00000000);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        tr_share2.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        break;
                    }
                    default: {
                        v.setBackgroundColor(0x00000000);
                        tr_share2.setBackgroundColor(0x00000000);
                        break;
                    }

                    }

                    return false;
                }
            });

            tr_share2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MyLog.v("ImageActivity3s: ",
                                " --- tv_close, onTouch, ACTION_UP");
                        v.setBackgroundColor(0x00000000);
                        tr_share1.setBackgroundColor(0x00000000);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        tr_share1.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        break;
                    }
                    default: {
                        v.setBackgroundColor(0x00000000);
                        tr_share1.setBackgroundColor(0x00000000);
                        break;
                    }

                    }

                    return false;
                }
            });

            // Same analytics and share path as the share button, after which the dialog closes.
            tr_share1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titlePart;
                    titlePart = "";
                    GlobalParameters.mActionsCounter += 1;
                    if (GlobalParameters.mVersionNumber == null) {
                        GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
                    }
                    String title1 = GlobalParameters.mVersionNumber
                            + ((null == titlePart) ? "?"
                                    : "");
                    MyApp.getGaTracker().send(MapBuilder
                            .createEvent("SharePhoto",
                                    title1,
                                    titlePart,
                                    (long)GlobalParameters.mActionsCounter).build());
                    sharePhoto();
                    image_dialog.dismiss();

                }
            });

            // Second row of the share pair, with the same action as the first.
            tr_share2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titlePart;
                    titlePart = "";
                    GlobalParameters.mActionsCounter += 1;
                    if (GlobalParameters.mVersionNumber == null) {
                        GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
                    }
                    String title1 = GlobalParameters.mVersionNumber
                            + ((null == titlePart) ? "?"
                                    : "");
                    MyApp.getGaTracker().send(MapBuilder
                            .createEvent("SharePhoto",
                                    title1,
                                    titlePart,
                                    (long)GlobalParameters.mActionsCounter).build());
                    sharePhoto();
                    image_dialog.dismiss();

                }
            });
            
            tr_upgrade1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MyLog.v("ImageActivity3s: ",
                                " --- tv_close, onTouch, ACTION_UP");
                        v.setBackgroundColor(0x00000000);
                        tr_upgrade2.setBackgroundColor(0x00000000);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        tr_upgrade2.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        break;
                    }
                    default: {
                        v.setBackgroundColor(0x00000000);
                        tr_upgrade2.setBackgroundColor(0x00000000);
                        break;
                    }

                    }

                    return false;
                }
            });

            tr_upgrade2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MyLog.v("ImageActivity3s: ",
                                " --- tv_close, onTouch, ACTION_UP");
                        v.setBackgroundColor(0x00000000);
                        tr_upgrade1.setBackgroundColor(0x00000000);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        tr_upgrade1.setBackgroundColor(Color.rgb(51, 181, 229)); // blue
                        break;
                    }
                    default: {
                        v.setBackgroundColor(0x00000000);
                        tr_upgrade1.setBackgroundColor(0x00000000);
                        break;
                    }

                    }

                    return false;
                }
            });

            // Reports an "UpgradePhoto" event, posts upgradePhoto to the main thread and closes
            // the dialog.
            tr_upgrade1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titlePart;
                    titlePart = "";
                    GlobalParameters.mActionsCounter += 1;
                    if (GlobalParameters.mVersionNumber == null) {
                        GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
                    }
                    String title1 = GlobalParameters.mVersionNumber
                            + ((null == titlePart) ? "?"
                                    : "");
                    MyApp.getGaTracker().send(MapBuilder
                            .createEvent("UpgradePhoto",
                                    title1,
                                    titlePart,
                                    (long)GlobalParameters.mActionsCounter).build());

                    // upgradePhoto runs from the handler after this click, so it follows the
                    // dismiss call below.
                    ui_handler.post(new Runnable() {
                    
                                    @Override
                                 public void run() {
                                        upgradePhoto();
                                    }
                                });
                    image_dialog.dismiss();
                }
            });

            // Second row of the upgrade pair, with the same action as the first.
            tr_upgrade2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titlePart;
                    titlePart = "";
                    GlobalParameters.mActionsCounter += 1;
                    if (GlobalParameters.mVersionNumber == null) {
                        GlobalParameters.mVersionNumber = String.valueOf(getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved", 0));
                    }
                    String title1 = GlobalParameters.mVersionNumber
                            + ((null == titlePart) ? "?"
                                    : "");
                    MyApp.getGaTracker().send(MapBuilder
                            .createEvent("UpgradePhoto",
                                    title1,
                                    titlePart,
                                    (long)GlobalParameters.mActionsCounter).build());

                    ui_handler.post(new Runnable() {
                    
                                    @Override
                                 public void run() {
                                        upgradePhoto();
                                    }
                                });
                    image_dialog.dismiss();
                }
            });

        }

        @Override
        public void onClick(View v) {
            // Branches on the id of the clicked view, as the OnClickListener interface the class
            // declares requires.
            switch (v.getId()) {
            case R.id.TextView_close:
                d.dismiss();
                break;
            default:
                break;
            }
            dismiss();
        }
    }

    /**
     * Applies the same end-of-list rule as setArrows, using photoUrlArray.length and leaving
     * selectedPosition unchanged; e.g. position 0 of 3 hides the left arrow and shows the right
     * one.
     */
    protected void setGalleryRightLeftVisibility(int position) {
        if (position + 1 == photoUrlArray.length) {
            imageViewIconRight.setVisibility(RelativeLayout.INVISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
                    " imageViewIconRight INVISIVLE");
        } else {
            imageViewIconRight.setVisibility(RelativeLayout.VISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
                    " imageViewIconRight VISIVLE");
        }

        if (position == 0) {
            imageViewIconLeft.setVisibility(RelativeLayout.INVISIBLE);

            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
                    " imageViewIconLeft INVISIBLE");
        } else {
            imageViewIconLeft.setVisibility(RelativeLayout.VISIBLE);
            MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
                    " imageViewIconLeft VISIBLE");
        }
    }

    private boolean initializedListView = false;
    private boolean initializedImages = false;
    /**
     * Posts refreshGallery to the UI thread as soon as notifyDataChanged is called.
     */
    DataChangeNotifier dataChangeNotifie = new DataChangeNotifier();
    private boolean loadingLargeImage = false;

    /**
     * Replaces the first "/r" followed by digits with "/r" plus the display width, e.g. width 1080
     * turns ".../r300/a.jpg" into ".../r1080/a.jpg"; a URL with no such segment comes back
     * unchanged.
     */
    protected String adjustPhotoUrlToScreenSize(String photoUrl) {

        String adjustedPhotoUrl;
        Display display = getDisplay();
        int width = display.getWidth();
        String widthStr = "/r" + Integer.toString(width);
        adjustedPhotoUrl = photoUrl.replaceFirst("/r\\d+", widthStr);
        MyLog.v("ImageActivity:adjustPhotoUrlToScreenSize: ",
                " adjustedPhotoUrl=" + adjustedPhotoUrl);
        return adjustedPhotoUrl;
    }

    private boolean galleryItemSelected = false;

    /**
     * Both notifier classes post calls to this method on the UI thread.
     */
    protected void refreshGallery() {
    }

    protected class DataChangeNotifier {

        /**
         * runOnUiThread runs the refresh at once when already on the UI thread, otherwise posts it
         * there.
         */
        protected void notifyDataChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGallery();
                }
            });
        }
    }

    private DataChangeNotifier2 dataChangeNotifier = new DataChangeNotifier2();

    /**
     * Coalesces change notices while a list reports that it is scrolling: with no scrolling, a
     * notice refreshes at once; during scrolling at most one 200 ms timer is pending, and it
     * refreshes once scrolling has stopped.
     */
    protected class DataChangeNotifier2 {
        /**
         * Delay between checks of the scrolling flag while a change is pending.
         */
        private static final int AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS = 200;

        /**
         * Toggled by listIsScrollingNow and listIsNotScrollingNow and cleared by cancel; the timer
         * task reads it before deciding to refresh or wait again.
         */
        private boolean isScrolling = false;
        private Timer callbackDelayTimer = null;

        public void listIsScrollingNow() {
            synchronized (this) {
                MyLog.v(getClass().getName(),
                        "listIsScrollingNow: " + System.currentTimeMillis());
                isScrolling = true;
            }
        }

        public void listIsNotScrollingNow() {
            synchronized (this) {
                MyLog.v(getClass().getName(),
                        "listIsNotScrollingNow: " + System.currentTimeMillis());
                isScrolling = false;
            }
        }

        /**
         * Goes through the same scrolling check as dataHasChanged; it adds no delay of its own.
         */
        public void notifyLater() {
            dataHasChanged();
        }

        public void dataHasChanged() {
            synchronized (this) {
                // there may be several data providers registered,
                // therefore sync is needde
                if (!isScrolling) {
                    MyLog.v(getClass().getName(),
                            "dataHasChanged: not scrolling; notifying "
                                    + System.currentTimeMillis());
                    // Trace: with scrolling on, a first change schedules the timer and a second is
                    // dropped while it is pending; if scrolling stops before it fires, one refresh
                    // covers both.
                    notifyDataChanged();
                } else if (callbackDelayTimer == null) {
                    MyLog.v(getClass().getName(),
                            "dataHasChanged: scrolling; scheduleNewDelay "
                                    + System.currentTimeMillis());
                    scheduleNewDelay();
                }
            }
        }

        /**
         * Drops any pending timer and clears the scrolling flag, so the next change refreshes
         * immediately.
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

        /**
         * Each call creates a new Timer, so the task runs on that Timer's thread, not the UI
         * thread.
         */
        protected void scheduleNewDelay() {
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // Cleared first, so a dataHasChanged arriving from now on may schedule another
                    // delay instead of being dropped.
                    callbackDelayTimer = null;

                    if (!isScrolling) {
                        MyLog.v(getClass().getName(),
                                "callbackDelayTimer: not scrolling; notifying "
                                        + System.currentTimeMillis());
                        notifyDataChanged();
                    } else {
                        MyLog.v(getClass().getName(),
                                "callbackDelayTimer: scrolling; scheduleNewDelay "
                                        + System.currentTimeMillis());
                        // Still scrolling, so another 200 ms wait starts; this repeats until
                        // scrolling stops.
                        scheduleNewDelay();
                    }
                }
            };

            callbackDelayTimer = new Timer();
            callbackDelayTimer.schedule(tt,
                    AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS);
        }

        protected void notifyDataChanged() {
            // Needed because the timer path calls this from a Timer thread, while refreshGallery
            // has to run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGallery();
                    MyLog.v(getClass().getName(),
                            "otifyDataChanged(): run() refreshList() done");
                }
            });
        }
    }
}
