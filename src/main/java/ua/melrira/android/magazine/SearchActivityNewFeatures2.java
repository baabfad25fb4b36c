/*
 * Shows a second static annotation screen with four bold bullet markers and a caption, and closes
 * on the first touch. onCreate builds the same dark display-sized bitmap as the first annotation
 * screen. onResume fills in the bullet and caption text and attaches click and touch handlers to
 * the content. finalizeAnn hides the content and finishes. In multi-layout mode, onDestroy also
 * empties the shared frameLayout1_2 container, and the back key is swallowed.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.redesigned.ApplicationLayout;

public class SearchActivityNewFeatures2 extends Activity {
	
	ImageView imgView; 
	int startx, starty, endx, endy;

	View layout, layout1, layout3, layout6, relLayout, layout0_1, layoutContent, layout0_2, frLayout1;
	String strAnn;
	TextView textViewAnn, textViewBullet, textViewToContinue;
	
	Bitmap bitmap;
	Paint  paint;
	Paint  paintX;

	Canvas canvas;

	@Override
	public void onCreate(Bundle savedinstanceState){
		super.onCreate(savedinstanceState);
		setContentView(R.layout.activity_new_features_search_2);

		bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas = new Canvas(bitmap);
		paint.setAlpha(0xE8);
		// Opaque black at alpha 0xE8 fills the whole bitmap with a nearly opaque dark veil.
		canvas.drawRect(0, 0, getWindowManager().getDefaultDisplay().getWidth(),  getWindowManager().getDefaultDisplay().getHeight(), paint);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the texts and listeners are set again each time.
		initializeControls();
	}

	private void initializeControls() {
		layout = findViewById(R.id.searchActivityLinearLayoutContent);
		layoutContent = findViewById(R.id.LinearLayout1);
		
		layout0_2 = findViewById(R.id.linearLayout0_2);
		frLayout1 = findViewById(R.id.frameLayout1);

		textViewAnn = (TextView) findViewById(R.id.textView1);

		textViewBullet = (TextView) findViewById(R.id.textViewBullet1);
		// The numeric entity renders as a bold bullet character. The same field is reused for all
		// four bullet views, so only the last one stays referenced.
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		textViewBullet = (TextView) findViewById(R.id.textViewBullet2);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		textViewBullet = (TextView) findViewById(R.id.textViewBullet3);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		textViewBullet = (TextView) findViewById(R.id.textViewBullet4);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));

		textViewToContinue = (TextView) findViewById(R.id.textView2);
		// The caption is passed through Html.fromHtml so that it renders as a Spanned, like the
		// bullets.
		textViewToContinue.setText(Html.fromHtml("чтобы продолжить"));


		imgView = (ImageView) findViewById(R.id.activity_searchImageViewHistory);
		startx = 50;
		starty = 100;
		endx = 150;
		endy = 210;

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalizeAnn();
			}
		});

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes on first contact. Returning false lets the click listener still receive
				// the event.
				finalizeAnn();
				return false;
		    }
		});
	}


	private void finalizeAnn() {
		// Hides the content and the layout0_2 container before finishing.
		layoutContent.setVisibility(View.INVISIBLE);
		layout0_2.setVisibility(View.INVISIBLE);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In multi-layout mode the shared ApplicationLayout container is emptied when this screen
		// is destroyed.
		if(GlobalParameters.bMultiLayout){
			ApplicationLayout.frameLayout1_2.removeAllViews();
		}

		// Only the history icon view is passed in; as a non-ViewGroup, only its background
		// callback is cleared.
		unbindDrawables(findViewById(R.id.activity_searchImageViewHistory));
		System.gc();
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
			// that case is ignored.
			try {
				((ViewGroup) view).removeAllViews();
			}
			catch(UnsupportedOperationException ex) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; a touch on the content is the only way to close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
