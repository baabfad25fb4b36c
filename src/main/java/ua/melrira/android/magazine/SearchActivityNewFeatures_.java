/*
 * Shows a one-screen announcement with four bullet markers and a "touch to continue" prompt, and
 * closes when the content layout is tapped or touched. Views are looked up and wired in
 * initializeControls on every onResume. Both listeners call finalizeAnn, which hides two views and
 * then calls finish. The back key does not close the screen. onDestroy detaches background
 * drawable callbacks and empties the view tree recursively.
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

public class SearchActivityNewFeatures_ extends Activity {

	View layout1, layoutContent, layout3, layout6, layout;
	
	View layout0_1, layout0_2;
	
	View relLayout;
	
	View frLayout1;
	
	TextView textViewAnn, textViewBullet;
	
	TextView textViewToContinue;
	
	String strAnn;
	
	int startx , starty , endx, endy;
	
	ImageView imgView; Bitmap bitmap; Canvas canvas; Paint paint, paintX;
	
	View rl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_features_);
		
    	
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		initializeControls();
		
	}
	
	/**
	 * Runs on every resume; setting a listener again replaces the earlier one, so repeated resumes
	 * do not stack listeners.
	 */
	private void initializeControls()
	{
		layout = findViewById(R.id.searchActivityLinearLayoutContent);

		rl = findViewById(R.id.relativeLayout1);
		
		layout0_2 = findViewById(R.id.linearLayout0_2);
	
		textViewAnn = (TextView) findViewById(R.id.textView1);
		
		textViewBullet = (TextView) findViewById(R.id.textViewBullet1);
		// The one field is reused for all four bullets, so afterwards it refers only to the
		// fourth.
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		
		textViewBullet = (TextView) findViewById(R.id.textViewBullet2);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		
		textViewBullet = (TextView) findViewById(R.id.textViewBullet3);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		
		textViewBullet = (TextView) findViewById(R.id.textViewBullet4);
		textViewBullet.setText(Html.fromHtml("<b>&#8226;</b>"));
		
		textViewToContinue = (TextView) findViewById(R.id.textView2);
		// The <br> tag, parsed by Html.fromHtml, splits the prompt over two lines.
		textViewToContinue.setText(Html.fromHtml("Прикоснитесь к экрану,<br>чтобы продолжить"));
		
		//setOnClickListener
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finalizeAnn();

			}
		});
		
		// Returning false leaves the event unconsumed, so the view's own touch handling, and with
		// it the click listener, still receives the gesture.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				finalizeAnn();
				
				return false;
			}
		});
		
		
	}
	
	/**
	 * The two views are hidden before finish so they are not visible while the activity closes.
	 */
	private void finalizeAnn()
	{
		rl.setVisibility(View.INVISIBLE);
		layout0_2.setVisibility(View.INVISIBLE);
		finish();
	}

	//ОСВОБОЖДАЕМ ПАМЯТЬ ОТ ПЕРЕМЕННЫХ
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// In multi-layout mode the shared frame layout of ApplicationLayout is emptied as well.
		if (GlobalParameters.bMultiLayout == true) {
			ApplicationLayout.frameLayout1_2.removeAllViews();
		}
		
		unbindDrawables(findViewById(R.id.searchActivityLinearLayoutContent));
		System.gc();
	}
	
	/**
	 * Depth first: children are unbound before their parent is emptied, so each background
	 * drawable loses its callback while its view is still reachable.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {

			view.getBackground().setCallback(null);

		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException ex) {
				// AdapterViews, ListViews and potentially other ViewGroups
				// don't support the removeAllViews operation
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key means only a touch on the content layout closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
