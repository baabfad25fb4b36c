/*
 * Handles a touch on one item of the radius list that RadiusArrowListToggle opens. Each of the
 * five items gets its own instance, bound to that item's TextView and sharing tvRadius, tvClose,
 * llButtons and the list, and a new one replaces it on every open.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

    class RadiusItemPressListener implements View.OnTouchListener {
        final RadiusArrowListToggle listener;
        /**
         * The item this listener belongs to; its text is what gets copied, whatever view v is
         * passed.
         */
        private final TextView tvRadiiMenu;
        private final TextView tvRadius;
        private final TextView tvClose;
        private final LinearLayout llButtons;
        private final LinearLayout llRadiiMenuList;

        RadiusItemPressListener(RadiusArrowListToggle listener, TextView tvRadiiMenu, TextView tvRadius, TextView tvClose, LinearLayout llButtons, LinearLayout llRadiiMenuList) {
            this.listener = listener;
            this.tvRadiiMenu = tvRadiiMenu;
            this.tvRadius = tvRadius;
            this.tvClose = tvClose;
            this.llButtons = llButtons;
            this.llRadiiMenuList = llRadiiMenuList;
        }

        /**
         * Unlike RadiusItemTouchListener, this acts entirely on ACTION_DOWN: the item's text goes
         * into tvRadius and the list closes at once, with no highlight.
         */
        public boolean onTouch(View v, MotionEvent event) {
            boolean bTouchHandled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the press is consumed; the later ACTION_UP returns false.
                    bTouchHandled = true;
                    String sRadiusSelected = tvRadiiMenu.getText().toString();
                    tvRadius.setText(sRadiusSelected);
                    // Choosing a radius swaps tvClose for the llButtons row, the same as
                    // RadiusItemTouchListener does.
                    tvClose.setVisibility(View.INVISIBLE);
                    llButtons.setVisibility(View.VISIBLE);
                    llRadiiMenuList.setVisibility(View.INVISIBLE);
                    break;
            }
            // Moves, cancels and the release leave bTouchHandled false, so they go on to the
            // view's own handling.
            return bTouchHandled;
        }
    }
