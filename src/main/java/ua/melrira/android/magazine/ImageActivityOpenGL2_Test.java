/*
 * Shows a fixed list of photos on an OpenGL surface and lets the user share the selected one.
 * onReadyForInitialization inflates the layout, prefixes each relative photo path with the host
 * held in a string resource, and runs initializeControls. initializeControls looks up the views,
 * measures the display so that mWidth is the longer side, and calls setGallery, which adds a
 * GLSurfaceView whose renderer is built with those sizes. The share button sends an analytics
 * event and starts sharePhoto, a background task that downloads the photo at selectedPosition into
 * the external cache directory and opens a send chooser, with a toast on failure. The two inner
 * notifier classes forward data-change events to refreshGallery on the UI thread; the second holds
 * them back while a list scrolls.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import ua.melrira.android.magazine.data.cache.Downloader;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.opengl.GRenderer_test;
import ua.melrira.android.magazine.opengl.GlRenderer;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.storage.StorageLocation;
import ua.melrira.android.magazine.utils.MyLog;

public class ImageActivityOpenGL2_Test extends ActivityBase {
	
	/**
	 * Set in setGallery to the number of photo URLs and the starting selection.
	 */
	int advAmount;
	int advSelected;
	
	public static boolean []isPhotoReady=new boolean[30];

	
	private String key;
	/**
	 * Index into photoUrlArray: sharePhoto reads it on its background thread, setArrows writes it,
	 * and the saved file name uses it plus one.
	 */
	private int selectedPosition;
	

	private LinearLayout linearLayoutGalleryRegion;
	private RelativeLayout relativeLayoutGalleryIcons;
	private LinearLayout imageActivityLinearLayoutContent;
	private LinearLayout imageLayout;
	private ImageView imageViewIconLeft;
	private ImageView imageViewIconRight;
	private Button imageButtonShare;
	private ZoomControls imageControlsZoom;

	private GLSurfaceView glSurfaceView;
	private GRenderer_test mGlRenderer;
	private GlRenderer mGlRenderer2;

	private final String TAG=ImageActivityOpenGL2_Test.class.getSimpleName();

	
	private int mWidth;
	private int mHeight;
	/**
	 * The longer display side, capped at 2560 when it exceeds 3000.
	 */
	private int mPrefWidth;
	/**
	 * Horizontal to vertical dpi ratio, shown only in the showSubmenu toast.
	 */
	private float mXYratio;
	private int sPositionAT;
	private float mLastTouchX=0.0F;
	private float mLastTouchY=0.0F;

	
	/**
	 * Guards setGallery so that the GL surface is added only once, and is saved as "alreadyRan" in
	 * onSaveInstanceState.
	 */
	private boolean initialized=false;
	private boolean initializedListView=false;
	private boolean initializedImages=false;
	DataChangeNotifier dataChangeNotifie=new DataChangeNotifier();

	
	
	private boolean loadingLargeImage=false;
	
	/**
	 * Relative paths; onReadyForInitialization prepends the host, so shares use full URLs.
	 */
	private String[]  photoUrlArray={
				"ab/img/photos/2012/07/24/img567.jpg",
				"ab/img/photos/2012/09/06/foto08231.JPG",
				"ab/img/photos/2012/08/08/imag0067.jpg",
				"ab/img/photos/2012/09/10/img1693.JPG"
				};
    /**
     * The share task in flight; the task clears this field on finish or cancel only while it still
     * points to that same task.
     */
    private AsyncTask<Integer, Integer, Boolean> imageLoaderTask = null;
	private boolean galleryItemSelected=false;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
	}
	
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	

	@Override
	protected void onReadyForInitialization() {
		
		unregisterSiblingTerminationReceiver();
		
		
		 
		MyLog.v("ImageActivityOpenGL2.onReadyForIniialization: ", " --- initialized="+initialized);
		// The layout must be inflated before initializeControls, because every findViewById there
		// depends on it.
		setContentView(R.layout.activity_image2_test);

		key="";
		selectedPosition=0;
		// The photos lie on the host that the setting web_url_photos_test names.
		for(int i=0;i<photoUrlArray.length;i++) photoUrlArray[i]=getString(R.string.web_url_photos_test)+photoUrlArray[i];


		MyLog.v("ImageActivity.onReadyForInitialization(): ", " --- going to run initializeControls()");
		initializeControls();

	}


	@Override
	protected void onDestroy() {
		
			
		MyLog.v("ImageActivity: ", " --- onDestroy()");
		// cancel(true) asks for the download thread to be interrupted; a cancelled task calls
		// onCancelled instead of onPostExecute, so no failure toast appears after the screen is
		// gone.
		if(imageLoaderTask!=null)imageLoaderTask.cancel(true);
		
		super.onDestroy();

		// Detaches drawables from the whole content tree once the activity is destroyed.
		unbindDrawables(findViewById(R.id.imageActivityLinearLayoutContent));

		
		System.gc();
	}


	 /**
	  * Walks the view tree depth first, clearing each background's callback and then emptying each
	  * group after its children are handled. The catch covers view groups such as AdapterView,
	  * whose removeAllViews throws UnsupportedOperationException.
	  */
	 private void unbindDrawables(View view) {
		    if (view.getBackground() != null) {
		    	
		      view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        unbindDrawables(((ViewGroup) view).getChildAt(i));
		      }
		      try{
		      ((ViewGroup) view).removeAllViews();
		      }catch (UnsupportedOperationException e) {
			}
		    }
		  }



	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		if(initialized) outState.putBoolean("alreadyRan", true);
		else  outState.putBoolean("alreadyRan", false);

	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		
	}

	
	
	



	private void initializeControls() {

		MyLog.v("ImageActivity.initializeControls(): ", " --- at the beginning");
		imageActivityLinearLayoutContent=(LinearLayout)findViewById(R.id.imageActivityLinearLayoutContent);
		linearLayoutGalleryRegion=(LinearLayout)findViewById(R.id.activity_imageLinearLayoutGalleryRegion);

		relativeLayoutGalleryIcons=(RelativeLayout)findViewById(R.id.activity_imageRelativeLayoutGalleryIcons);
		imageLayout=(LinearLayout)findViewById(R.id.activity_imageGallery);

		imageViewIconLeft=(ImageView)findViewById(R.id.activity_imageImageViewIconLeft);
		imageViewIconRight=(ImageView)findViewById(R.id.activity_imageImageViewIconRight);

		imageButtonShare=(Button)findViewById(R.id.activity_imageButtonShare);
		imageControlsZoom=(ZoomControls)findViewById(R.id.activity_imageControlsZoom);
		imageControlsZoom.hide();

		imageViewIconLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		imageViewIconRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		
		// Reads the real pixel size and dpi of the default display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth=dm.widthPixels; mHeight=dm.heightPixels;
		MyLog.v(TAG,"mWidth="+mWidth+", mHeight="+mHeight+",dm.widthPixels="+dm.widthPixels+"dm.heightPixels="+dm.heightPixels);
		
		// Takes the longer side, e.g. 1080x1920 gives 1920, and 3200 would be capped to 2560
		// below.
		mPrefWidth=mWidth;
		if(mWidth<mHeight){mPrefWidth=mHeight;}
		mXYratio=dm.xdpi/dm.ydpi;
		MyLog.v(TAG,"--- mXYratioo="+Float.toString(mXYratio));
		MyLog.v("ImageActivity: readBitmapToPhotoArray: ","mPrefWidth set first to "+mPrefWidth);
		if(mPrefWidth>3000){mPrefWidth=2560;}
		
		
		// keep width as the longer side for the photo size request
		if(mWidth<mHeight){
			// Example: portrait 1080x1920 becomes mWidth=1920, mHeight=1080, and the renderer in
			// setGallery receives these swapped values.
			int saved=mWidth;
			mWidth=mHeight;
			mHeight=saved;
			MyLog.v("ImageActivity.getPhotosSerial: ","width and height exchanged for correct photoe size request");
		}

		
		MyLog.v("ImageActivity.initializeControls: ", " --- photoUrlArray.length="+photoUrlArray.length);

		MyLog.v("ImageActivity.initializeControls: ", " --- going to run setGalleryarg()");
		// Must run after the sizes above are set, since setGallery passes mWidth and mHeight to
		// the renderer.
		setGallery();
		MyLog.v("ImageActivity.initializeControls: ", " --- setGallery() done");
		
		imageButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

		         // Now prepare the event tag.
		         String versVal = GlobalParameters.mVersionNumber;
		         
		         // Caches the version string globally on first use, falling back to
		         // "version_saved" in the "apprater" preferences, with 0 when it is absent.
		         if(GlobalParameters.mVersionNumber==null) {
		        	 int ver=getApplicationContext().getSharedPreferences("apprater", 0).getInt("version_saved",0);
		        	 versVal=String.valueOf(ver);

			         
			         GlobalParameters.mVersionNumber= versVal;
		         }
		         
		         // The running action count is incremented before sending and becomes the event
		         // value.
		         GlobalParameters.mActionsCounter++;
		         
		         
		         // Event category "SharePhoto", action the version string, empty label.
		         MyApp.getGaTracker()
		         		.send(MapBuilder.createEvent("SharePhoto",versVal, "", (long)GlobalParameters.mActionsCounter)
		                  .build()
		              );
				
				
				sharePhoto();
				
			}
		});
		imageControlsZoom.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		imageControlsZoom.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

	}


	@Override
	protected void onResume() {

		System.gc();

		// glSurfaceView stays null until setGallery runs; once it exists, it must get the
		// activity's resume and pause calls so that its GL thread starts and stops with the
		// screen.
		if(glSurfaceView!=null){
		glSurfaceView.onResume();
		}
		super.onResume();
		
		MyLog.v("ImageActivity.onResume: ", " --- initialized="+initialized);
	}

	@Override
	protected void onPause() {
		if(glSurfaceView!=null){
		glSurfaceView.onPause();
		}
		super.onPause();
	}



	



	
	// Downloads the selected photo into the cache dir and offers it to share.
	protected void sharePhoto(){
		
		
		// Takes no parameters; everything it needs comes from the fields selectedPosition and
		// photoUrlArray.
		imageLoaderTask = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
            	
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                // r is the task result; f records whether a download stream was obtained.
                boolean r = true;
                boolean f=false;
                String url=photoUrlArray[selectedPosition];

                
                MyLog.v("CacheController", "downloading to cache: " + url);
                
                try {
                    Downloader downloader = new Downloader();
                    // A null stream skips all file work, leaves f false, and so makes r false.
                    InputStream is = downloader.downloadUrl(url);
                    if (is != null) { f=true;
	                    MyLog.v(TAG, "--- photo has been downloaded, url=" + url);
                
                    
                    
        			
        			try {
						
                    	// The target directory is the app's external cache directory when external
                    	// storage is mounted.
                    	StorageLocation storageLocation = new StorageLocation(getApplicationContext());
                    	String path;
                    	if(StorageLocation.isExternalStorageMounted()){
                			path=storageLocation.getMyExternalStorageCacheDir();
                		}else{
                			path=null;
                		}

                    	
                    	File dir=new File(path);
                    	// mkdirs also creates any missing parent directories.
                    	if(!dir.exists()){
            				dir.mkdirs();
            			}

                    	
        				// The extension is the text after the last dot, lowercased, e.g.
        				// ".../img1693.JPG" gives "jpg".
        				String []x=url.split("\\.");
        				String ext="";
        				if(x.length>0) ext=x[x.length-1];
        				ext=ext.toLowerCase();
        				ext=ext.replace("/r300/", "/");

        				// Example: position 0 with a .jpg URL writes picture_1.jpg;
        				// FileOutputStream truncates, so sharing the same position again
        				// overwrites the earlier file.
        				String fullLocalFilePath=new File(dir, "picture_"+Integer.toString(selectedPosition+1)+"."+ext).getAbsolutePath();

                		
        				// The stream buffer and the read buffer are each 50000 bytes.
        				OutputStream os = new BufferedOutputStream(new FileOutputStream(fullLocalFilePath), 50000);
        		        byte[] buffer = new byte[50000];

        		        try {
                    
        			        while (true) {
        			        	
        			            // Copies chunk by chunk until read returns -1 at end of stream.
        			            int b = is.read(buffer);
        			            if (b == -1) {
        			            	
        			            	
        			            	// Both streams are closed before the Uri is built, so the file
        			            	// is complete when another app opens it.
        			            	is.close();
        			            	os.flush();
        		                	os.close();
        		                	File fio=null;
        		                	
        		                	
        		                	// read file we wrote to storage
        		                	fio=new File(fullLocalFilePath);
        		                	
        		                	
        		                	
        		                	f=true;
        		                	MyLog.v(TAG, "--- photo file has been written, path=" +fullLocalFilePath);
        		                	
        		                	if(f){
        		                		Uri uri=Uri.fromFile(fio);
        		                		Intent sendIntent=new Intent();
        		                		sendIntent.setAction(Intent.ACTION_SEND);
        		                		MyLog.v(TAG, "sharePhoto, url = " + url);
        		                		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        		                		sendIntent.setType("image/*");
        		                		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.activity_vehicleShareTo)));
        		                		break;
        		                	}
        		                	MyLog.v("CacheController", "--- photo file wasn't written, download=" + f);
        		                	
        		                	break;
        			            }else{
        			            	Thread.yield();
        			            	os.write(buffer, 0, b);
        			            }
        			        }

                    } catch (IOException e) {
                        r = false;
                        e.printStackTrace();
                    } finally {
                        // Makes sure the output stream is closed when a write throws partway
                        // through.
                        closeQuietly(os);
                    }
                    
                } catch (FileNotFoundException e) {
                    r = false;
                    e.printStackTrace();
                } finally {
                    // Makes sure the download stream is closed on every path.
                    closeQuietly(is);
                }
                	
                } 
                    } catch (Exception e) {
                        // Any other exception, such as a runtime failure while preparing the
                        // directory, also yields a false result.
                        r = false;
                        e.printStackTrace();
                    }
                    if (f==false) {
                        r = false;
                    	MyLog.v("CacheController", "--- photo file wasn't written, download=" + f);
                    }
                    
                // r is false when the download or write failed; onPostExecute then tells the
                // user.
                return r;
                
                
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                
            }

            @Override
            protected void onCancelled() {
                // The identity check keeps a newer task's reference from being cleared by an older
                // one.
                if (imageLoaderTask == this) imageLoaderTask = null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
               if (imageLoaderTask == this) imageLoaderTask = null;
               // A null or false result shows the share-failed toast.
               if (result == null || !result) {
                   Toast.makeText(getApplicationContext(), R.string.activity_image_share_failed, Toast.LENGTH_SHORT).show();
               }

            }
        };

        imageLoaderTask.execute();
		
		
	}
	
	/**
	 * Ignores null, and logs an IOException from close instead of throwing it.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the selection and hides each arrow at its end: with advAmount 4, index 0 hides the
	 * left arrow and index 3 hides the right arrow.
	 */
	private void setArrows(int advSelected,int advAmount) {
		selectedPosition=advSelected;
		if (advSelected == 0) {
			imageViewIconLeft.setVisibility(View.INVISIBLE);
		} else
			imageViewIconLeft.setVisibility(View.VISIBLE);

		if (advSelected == advAmount - 1) {
			imageViewIconRight.setVisibility(View.INVISIBLE);
		} else
			imageViewIconRight.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * Builds the GL surface at the size set in initializeControls, adds it to the image layout,
	 * and updates the arrows for the current selection.
	 */
	private void setGallery() {
		
			if(!initialized){
			
				glSurfaceView=new GLSurfaceView(imageLayout.getContext());
				mGlRenderer=new GRenderer_test(this,mWidth,mHeight);
				
				
				
				glSurfaceView.setRenderer(mGlRenderer);

		   		advAmount = photoUrlArray.length;
		   		advSelected=selectedPosition;
		   		
		   		// Assigns a fixed id only when the surface has none.
		   		if(glSurfaceView.getId()==View.NO_ID){
		   			glSurfaceView.setId(111);
		   			}

				imageLayout.addView(glSurfaceView);
				
				MyLog.v("ImageActivztyOGL2, onGlobalLayout()","--- imageLayout.addView(glSurfaceView) done");
				// At the start selectedPosition is 0, so the left arrow is hidden.
				setGalleryRightLeftVisibility(selectedPosition);
				
				
				initialized = true;
	            }

			// Set on every call, whether or not the surface was just added.
			initializedListView = true;

		}
	

	
	
	/**
	 * Toggles the share button between visible and invisible, and shows a centred toast with the
	 * measured width, height, preferred width and dpi ratio.
	 */
	private void showSubmenu(int x, int y) {
		
		if(imageButtonShare.getVisibility()==View.INVISIBLE){
			imageButtonShare.setVisibility(View.VISIBLE);
		}else{
			imageButtonShare.setVisibility(View.INVISIBLE);
		}
		
		Context context = getApplicationContext();
		CharSequence text = 
				"W="+mWidth+",H="+mHeight+",mPW="+mPrefWidth+",ratio="+Float.toString(mXYratio);
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();toast.show();toast.show();toast.show();toast.show();
	}
	
	
	
	
	
		
	/**
	 * Shows the arrows by position: with 4 photos, position 3 hides the right arrow, and position
	 * 0 hides the left one.
	 */
	protected void setGalleryRightLeftVisibility(int position) {
		if (position + 1 == photoUrlArray.length) {
			// hide "->" in the right side
			imageViewIconRight.setVisibility(View.INVISIBLE);
			MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
					" imageViewIconRight INVISIVLE");
		} else {
			imageViewIconRight.setVisibility(View.VISIBLE);
			MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
					" imageViewIconRight VISIVLE");
		}

		if (position == 0) {
			imageViewIconLeft.setVisibility(View.INVISIBLE);
			MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
					" imageViewIconLeft INVISIBLE");
		} else {
			imageViewIconLeft.setVisibility(View.VISIBLE);
			MyLog.v("ImageActivity.setGalleryRightLeftVisibility: ",
					" imageViewIconLeft VISIBLE");
		}

	}
	
	

	
	// correct string "/r<digits>..." to "/r<current-screen-width>"
	protected String adjustPhotoUrlToScreenSize(String photoUrl){
		
		Display display = getDisplay();
		int width = display.getWidth();
		
		String sizeField="/r"+Integer.toString(width);
		
		// Replaces only the first "/r" followed by digits, e.g. ".../r300/a.jpg" at width 720
		// becomes ".../r720/a.jpg"; a URL with no such part is returned unchanged.
		String adjustedPhotoUrl=photoUrl.replaceFirst("/r\\d+",sizeField);
		MyLog.v("ImageActivity:adjustPhotoUrlToScreenSize: ", " adjustedPhotoUrl="+adjustedPhotoUrl);
		return adjustedPhotoUrl;
		
	}
	
	
	/**
	 * Posts refreshGallery to the UI thread, so it can be triggered from any thread.
	 */
	protected class DataChangeNotifier{
		protected void notifyDataChanged(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					refreshGallery();

				}
			});
		}
	}
	
	protected void refreshGallery() {
		
	}
	
	
	/**
	 * Defers refreshGallery while a list is scrolling: the scroll callbacks set the flag, and
	 * dataHasChanged either refreshes at once or leaves a single delayed recheck.
	 */
	protected class DataChangeNotifier2 {
		  /**
		   * The delay between rechecks of the scrolling flag.
		   */
		  private static final int AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS = 200;

		  private boolean isScrolling=false;
		  private Timer callbackDelayTimer=null;
		  
		  		public void listIsScrollingNow(){
		        	synchronized(this){
		        		MyLog.v(getClass().getName(), "listIsScrollingNow: "+System.currentTimeMillis());
		        		this.isScrolling=true;
		        	}
		        }
		        public void listIsNotScrollingNow(){
		        	synchronized(this){
		        		MyLog.v(getClass().getName(), "listIsNotScrollingNow: "+System.currentTimeMillis());
		        		this.isScrolling=false;
		        	}
		        }
		        public void notifyLater(){
		        	dataHasChanged();
		        }
		        
		        /**
		         * Several changes during one scroll collapse into a single pending timer, because
		         * a new delay is scheduled only when none is pending.
		         */
		        public void dataHasChanged(){
		        	synchronized(this){
		        		if(!isScrolling){
		        			MyLog.v(getClass().getName(),"dataHasChanged: not scrolling; notifying "+System.currentTimeMillis());
		        			notifyDataChanged();
		        		}else{
		        			if(callbackDelayTimer==null){
		        				MyLog.v(getClass().getName(),"dataHasChanged: scrolling; scheduleNewDelay "+System.currentTimeMillis());
		        				scheduleNewDelay();
		        			}else{
		        				// no anction, because notification has been scheduled
		        			}
		        		}
		        	}
		        }
		        
		        /**
		         * Stops any pending recheck and resets the flag, so the next change refreshes at
		         * once.
		         */
		        public void cancel(){
		        	synchronized(this){
		        		if(callbackDelayTimer!=null){
		        			callbackDelayTimer.cancel();
		        			callbackDelayTimer=null;
		        		}
		        		this.isScrolling=false;
		        	}
		        }
		        
		        /**
		         * Each recheck creates a new Timer. The task clears the field, then refreshes if
		         * scrolling has stopped, or schedules another 200 ms wait. Example: a change at 0
		         * ms with scrolling ending at 350 ms rechecks at 200 ms and refreshes at about 400
		         * ms.
		         */
		        protected void scheduleNewDelay(){
		          TimerTask tt=new TimerTask() {
		            @Override
		            public void run() {
		              // check again if scrolling is on
		              callbackDelayTimer=null;
		              if(!isScrolling){
		                MyLog.v(getClass().getName(),"callbackDelayTimer: not scrolling; notifying " + System.currentTimeMillis());
		                notifyDataChanged();
		              }else{
		                MyLog.v(getClass().getName(),"callbackDelayTimer: scrolling; scheduleNewDelay " + System.currentTimeMillis());
		                scheduleNewDelay();
		              }
		            }
		          };
		          callbackDelayTimer=new Timer();
		          callbackDelayTimer.schedule(tt, AFTER_SCROLL_NOTIFICATION_DELAY_TIME_MILLIS);
		        }
		        
		        /**
		         * Hops to the UI thread because the Timer task calls this from a background
		         * thread.
		         */
		        protected void notifyDataChanged(){
		            runOnUiThread(new Runnable(){
		                @Override
		                public void run() {
		                  refreshGallery();
		                  MyLog.v(getClass().getName(), "otifyDataChanged(): run() refreshList() done");
		                }
		            });
		        }
		      }
	
	/**
	 * The delayed notifier instance, held by the activity.
	 */
	private DataChangeNotifier2 dataChangeNotifier=new DataChangeNotifier2();

	
}
