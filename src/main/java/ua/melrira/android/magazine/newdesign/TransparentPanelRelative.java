package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Panel laid over a screen while it waits; the owner gives it a translucent background.
 */
public class TransparentPanelRelative extends RelativeLayout {

	public TransparentPanelRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
