/*
 * Stand-in for Maps v2's MapView (Play services are served by no registry).
 * The code only declares fields of this type.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	public MapView(Context context) {
		super(context);
	}
}
