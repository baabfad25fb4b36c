/*
 * Shows a fixed layout and writes the default display's size in pixels, its metrics and the
 * resource density to the log under the "Test" tag, then converts the pixel size to
 * density-independent units.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class EpomBigBunnerActivity extends Activity {

    Activity activity;
	
    /**
     * Returns the default display of the window manager service.
     */
    public Display getDisplay()
    {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_epom_big_bunner);
        
        Display display = getDisplay();
    	int width  = display.getWidth();
        int height = display.getHeight();
	    
        Log.v("Test", "width = " + width + ", height = " + height);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float dens = getResources().getDisplayMetrics().density;
        float h = metrics.heightPixels;
        float w = metrics.widthPixels;
        Log.v("Test", "h = " + h + ", w = " + w);
        Log.v("Test", "density = " + dens);
        // Pixels divided by density give dp; e.g. 1080 px at density 3.0 gives 360 dp.
        float dpWidth = (width / dens);
        float dpHeight = (height / dens);
        
        activity = this;
    }
  
}
