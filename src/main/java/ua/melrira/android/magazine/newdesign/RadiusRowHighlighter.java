/*
 * Gives press feedback on a radius row by colouring the row behind the touched child view. Nothing
 * here clears the colour.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

    class RadiusRowHighlighter implements View.OnTouchListener {
        final FragmentLayoutSupport.FirmsFilterFragment fragment;

        RadiusRowHighlighter(FragmentLayoutSupport.FirmsFilterFragment fragment) {
            this.fragment = fragment;
        }

        // Highlights the parent row on press; the event is left to other handlers
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((View) v.getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
                    break;
            }
            return false;
        }
    }
