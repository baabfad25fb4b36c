/*
 * Handles touches on one radius menu item. Pressing down highlights the item, copies its text into
 * tvRadius and swaps tvClose for llButtons. Lifting clears the highlight and hides the list.
 * Returning true for ACTION_DOWN makes the view keep delivering the gesture, so the matching
 * ACTION_UP reaches this listener.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

    class RadiusItemTouchListener implements View.OnTouchListener {
        final RadiusListToggle listener;
        private final TextView tvRadiiMenu;
        private final TextView tvRadius;
        private final TextView tvClose;
        private final LinearLayout llButtons;
        private final LinearLayout llRadiiMenuList;

        RadiusItemTouchListener(RadiusListToggle listener, TextView tvRadiiMenu, TextView tvRadius, TextView tvClose, LinearLayout llButtons, LinearLayout llRadiiMenuList) {
            this.listener = listener;
            this.tvRadiiMenu = tvRadiiMenu;
            this.tvRadius = tvRadius;
            this.tvClose = tvClose;
            this.llButtons = llButtons;
            this.llRadiiMenuList = llRadiiMenuList;
        }

        /**
         * Any action but ACTION_DOWN and ACTION_UP is left unhandled and returns false.
         */
        public boolean onTouch(View v, MotionEvent event) {
            boolean bTouchHandled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bTouchHandled = true;
                    v.setBackgroundColor(Color.rgb(51, 181, 229));
                    // The text is read from the stored tvRadiiMenu, not from v, so the listener
                    // must be attached to that same item.
                    String sRadiusSelected = tvRadiiMenu.getText().toString();
                    tvRadius.setText(sRadiusSelected);
                    // Picking a radius swaps tvClose for the llButtons row.
                    tvClose.setVisibility(View.INVISIBLE);
                    llButtons.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                    bTouchHandled = true;
                    // Undoes the press highlight.
                    v.setBackgroundColor(Color.TRANSPARENT);
                    // The list is hidden only on release, so the highlight set on press stays
                    // visible until the finger lifts.
                    llRadiiMenuList.setVisibility(View.INVISIBLE);
                    break;
            }
            return bTouchHandled;
        }
    }
