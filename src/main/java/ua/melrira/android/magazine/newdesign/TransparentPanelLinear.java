package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel laid over a screen while it waits; the owner gives it a translucent background.
 */
public class TransparentPanelLinear extends LinearLayout {

	public TransparentPanelLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
