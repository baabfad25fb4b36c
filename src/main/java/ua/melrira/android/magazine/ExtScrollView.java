/*
 * A ScrollView whose scrolling can be switched off and which, when GlobalParameters.ADMOB_ON is
 * set, hides or shows a given ad view as the content scrolls. The ad logic is skipped while adView
 * is null, so setAdView must supply the ad and four layouts before scrolling for it to take
 * effect. Measured layout heights define a window of scroll offsets: inside it the ad is made
 * invisible, outside it the ad is made visible only if setAdViewInitialVisibility(true) was
 * called.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class ExtScrollView extends ScrollView {

    public ExtScrollView(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }
    private View			adView = null;
    private LinearLayout	activity_vehicleLinearLayoutButtonsBottom = null;
    private LinearLayout    activity_vehicleLinearLayoutGalleryRegion;
    private LinearLayout	activity_vehicleLinearLayoutScrollableBody;
    private LinearLayout	activity_vehicleWWW;
    private boolean bAdViewInitialVisibility = false; 
    
	public void setAdView( View view, LinearLayout activity_vehicleLinearLayoutButtonsBottom, LinearLayout activity_vehicleLinearLayoutGalleryRegion, LinearLayout activity_vehicleLinearLayoutScrollableBody, LinearLayout activity_vehicleWWW )
	{
		adView = view;
		this.activity_vehicleLinearLayoutButtonsBottom = activity_vehicleLinearLayoutButtonsBottom;
		this.activity_vehicleLinearLayoutGalleryRegion = activity_vehicleLinearLayoutGalleryRegion;
		this.activity_vehicleLinearLayoutScrollableBody = activity_vehicleLinearLayoutScrollableBody;
		this.activity_vehicleWWW = activity_vehicleWWW;
	}
	
    public void setAdViewInitialVisibility( boolean visible ) {
    	bAdViewInitialVisibility = visible;
    }

    private boolean mScrollable = true;

    public void setIsScrollable(boolean isScrollable){
        mScrollable = isScrollable;
    }

    public boolean getIsScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
        case MotionEvent.ACTION_DOWN: {
            // With scrolling off, a down event returns false, so this view does not claim the
            // gesture; other actions still go to ScrollView.
            return (mScrollable) ? super.onTouchEvent(ev) : mScrollable;
            }
       default: return super.onTouchEvent(ev);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Not intercepting leaves every touch to the children while scrolling is off.
      if (!mScrollable)
          return false;
      return super.onInterceptTouchEvent(ev);
    }
    
    
    protected void onScrollChanged(int l,int t, int oldl, int oldt)
    {
    	if ( GlobalParameters.ADMOB_ON )
    	{
    		if ( adView != null )
    		{
    			long l1 	= activity_vehicleLinearLayoutGalleryRegion.getMeasuredHeight();
    			long x1 	= activity_vehicleLinearLayoutButtonsBottom.getMeasuredHeight();
    			long x2 	= activity_vehicleWWW.getMeasuredHeight();
    			long x3 	= activity_vehicleLinearLayoutScrollableBody.getMeasuredHeight();
    			// x is the body height minus the bottom buttons, the web section and 6 px; _x is
    			// the viewport height minus the ad height.
    			long x  	= x3 - x1 - 6 - x2;
    			long _x1 	= getMeasuredHeight();
    			long _x2	= 0;
    			if ( adView != null )
    				_x2 	= (long)adView.getMeasuredHeight();
    			
    			long _x		= _x1 - _x2;
    			long delta1	= x - t - _x1;
    			long delta2	= x3 - 6 - t - _x;
    	        MyLog.v( "ExtScrollView", "t=" + t + ", x=" + x + ", _x=" + _x + ", delta1=" + delta1 + ", delta2=" + delta2 );
    	        // Example: body 3000, buttons 200, web 300, viewport 1000, ad 100 give x 2494 and
    	        // _x 900. At t = 1600, delta1 = -106 and delta2 = 494, so the ad is hidden. At t =
    	        // 1000 (delta1 494) or t = 2200 (delta2 -106) it is shown, if initial visibility
    	        // was set; otherwise it is left as it is.
    	        if ( delta1 < 0 && delta2 > 0 && t > 0 )
    	        	adView.setVisibility(View.INVISIBLE);
	        	else if ( bAdViewInitialVisibility )
	        		adView.setVisibility(View.VISIBLE);
    		}
    	}	
    	if ( GlobalParameters.EPOM_ON ) {
    		
    	}
    		
    	super.onScrollChanged(l, t, oldl, oldt);
    }
    
}
