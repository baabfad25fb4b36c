/*
 * Shows a one-time overlay that points out the search-history icon, then closes on the first
 * touch. onCreate paints a dark translucent bitmap the size of the display. onResume looks up the
 * views and registers a one-shot layout listener. After layout, that listener cuts a transparent
 * circle around the icon, draws an arrow from mid-screen to it, and installs the bitmap as a
 * background. Any click or touch on the content hides the overlay views and finishes the activity,
 * and the back key is swallowed.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

public class SearchActivityNewFeatures extends Activity {
	
	ImageView imgView; 
	/**
	 * Placeholder coordinates; the layout listener overwrites all four from measured view
	 * positions.
	 */
	int startx, starty, endx, endy;

	View layout, layout1, layout3, layout6, relLayout, layout0_1, layout0_2, frLayout1;
	String strAnn;
	TextView textViewAnn;
	
	Bitmap bitmap;
	Paint  paint;
	Paint  paintX;

	Canvas canvas;

	@Override
	public void onCreate(Bundle savedinstanceState){
		super.onCreate(savedinstanceState);
		setContentView(R.layout.activity_new_features_search);

		// The default Paint colour is opaque black, so alpha 0xE8 fills the whole display-sized
		// bitmap with a nearly opaque dark veil.
		bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas = new Canvas(bitmap);
		paint.setAlpha(0xE8);
		canvas.drawRect(0, 0, getWindowManager().getDefaultDisplay().getWidth(),  getWindowManager().getDefaultDisplay().getHeight(), paint);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so each resume re-registers the listeners and the layout callback.
		initializeControls();
	}

	private void initializeControls() {
		layout = findViewById(R.id.searchActivityLinearLayoutContent);
		layout1 = findViewById(R.id.linearLayout1);
		layout3 = findViewById(R.id.linearLayout3);
		layout6 = findViewById(R.id.linearLayout6);
		relLayout = findViewById(R.id.relativeLayout1);
		layout0_1 = findViewById(R.id.linearLayout0_1);
		layout0_2 = findViewById(R.id.linearLayout0_2);
		frLayout1 = findViewById(R.id.frameLayout1);

		textViewAnn = (TextView) findViewById(R.id.textView1);
		strAnn = "История поиска";		
		textViewAnn.setText(strAnn);

		imgView = (ImageView) findViewById(R.id.activity_searchImageViewHistory);
		startx = 50;
		starty = 100;
		endx = 150;
		endy = 210;

		// View positions are only known after layout. The listener removes itself first, so the
		// circle and arrow are drawn once for each registration.
		imgView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				public void onGlobalLayout() {
					imgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					MyLog.v("...NewFeatures", " --- imgView.getBottom()=" + imgView.getMeasuredHeight());
					MyLog.v("...NewFeatures", " --- imgView.getWidth()=" + imgView.getMeasuredWidth());
					MyLog.v("...NewFeatures", " --- imgView.getLeft()=" + imgView.getLeft());
					MyLog.v("...NewFeatures", " --- imgView.getBottom()=" + imgView.getBottom());
					MyLog.v("...NewFeatures", " --- layout.getTop()=" + layout.getTop());

					endy = frLayout1.getTop(); 

					// The circle's horizontal centre is the icon's midpoint, offset by layout3's
					// left edge.
					endx = layout3.getLeft() + imgView.getLeft() + imgView.getMeasuredWidth()/2;
					startx = getWindowManager().getDefaultDisplay().getWidth()/2;
					// The arrow starts at the horizontal screen centre and below the icon area, at
					// layout6's top plus frLayout1's top.
					starty = layout6.getTop() + endy;

					float cx = endx;
					float cy = layout1.getMeasuredHeight()/2;

					// Half the icon's diagonal, later scaled by 1.7. For a 48 by 48 icon, the
					// diagonal is about 67.9, the radius is about 33.9, and after scaling it is
					// about 57.7.
					float radius = (float) Math.sqrt(imgView.getMeasuredWidth()*imgView.getMeasuredWidth() + imgView.getMeasuredHeight()*imgView.getMeasuredHeight())/2;
					int round_size=4;
					paintX = new Paint(Paint.ANTI_ALIAS_FLAG);
					// SRC_OUT with a fully transparent source colour sets every pixel under the
					// circle to zero alpha, which opens a clear hole in the veil.
					paintX.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
					paintX.setColor(0x00000000);
					paint.setStrokeWidth(round_size);
					radius *=1.7;
					// cut a transparent circle around the highlighted icon
					canvas.drawCircle(cx+1, cy+1, radius, paintX);					
					paint.setColor(0xFFFFFFFF);

					paint.setStyle(Paint.Style.FILL);
					paint.setStrokeWidth(1);

					endx = (int) cx + 1;
					endy = (int) cy + 1;
					// Slope of the line from the start point to the circle centre. The division is
					// done in float, so equal x values give Infinity; d then becomes 0 and e
					// becomes 1, which yields a vertical arrow.
					float tga = (float) Math.abs(endy - starty) / Math.abs(endx - startx);
					float radius2add = radius * 2;

					float d = (float) Math.sqrt(1.0/(1.0 + tga * tga)); //cos
					float e = (float)Math.sqrt(1.0 - d*d); //sin
					// Moves the arrow tip two radii from the circle centre, to the left and
					// downward along that slope, so the tip sits one radius outside the cleared
					// hole.
					endx -=  radius2add * d;
					endy +=  radius2add * e;

					// arrow head: tip at (endx, endy), base centered at (L0x, L0y)
					float half = radius / 2;
					// The base centre lies half a radius further back along the same direction. L1
					// and L2 are offset perpendicular to it by a quarter radius each way, giving a
					// base half a radius wide.
					float dx = half * d;
					float dy = half * e;
					float L0x = endx - dx;
					float L0y = endy + dy;

					float L1x = L0x + dy/2;
					float L1y = L0y + dx/2;

					float L2x = L0x - dy/2;
					float L2y = L0y - dx/2;
			
					Path path = new Path();
					path.moveTo(endx, endy);
					path.lineTo(L1x, L1y);
					path.lineTo(L2x, L2y);
					path.close();
					canvas.drawPath(path, paint);
					
					// Restores the thicker stroke for the shaft, which is drawn from the start
					// point to the arrowhead's base.
					paint.setStrokeWidth(round_size);
					canvas.drawLine(startx, starty, L0x, L0y, paint);
					layout0_2.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	
					MyLog.v("...NewFeatures", " --- starty=" + starty
									+ ", startx=" + startx
									);
				}
			});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalizeAnn();
			}
		});

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch fires on first contact, so the overlay closes on any press. Returning
				// false lets the click listener receive the event as well.
				finalizeAnn();
				return false;
		    }
		});
	}


	private void finalizeAnn() {
		// Hides the annotation views before finish, so they disappear even while the closing
		// transition runs.
		layout3.setVisibility(View.INVISIBLE);
		relLayout.setVisibility(View.INVISIBLE);
		layout0_2.setVisibility(View.INVISIBLE);
		layout0_1.setVisibility(View.INVISIBLE);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the history icon is unbound here; it is not a ViewGroup, so only its background
		// callback is cleared.
		unbindDrawables(findViewById(R.id.activity_searchImageViewHistory));
		System.gc();
	}

	/**
	 * Recursively detaches background drawables and removes children so that the views can be
	 * released.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews; that
			// case is ignored.
			try {
				((ViewGroup) view).removeAllViews();
			}
			catch(UnsupportedOperationException ex) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the overlay can only be dismissed by touching it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
