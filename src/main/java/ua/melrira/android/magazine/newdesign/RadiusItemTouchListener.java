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
         * Action 0 is ACTION_DOWN and 1 is ACTION_UP; any other action is left unhandled and
         * returns false.
         */
        public boolean onTouch(View v, MotionEvent event) {
            boolean bTouchHandled = false;
            switch (event.getAction()) {
                case 0:
                    // The press must be consumed, or this view gets no ACTION_UP and the list
                    // never closes.
                    bTouchHandled = true;
                    v.setBackgroundColor(Color.rgb(51, 181, 229));
                    String sRadiusSelected = tvRadiiMenu.getText().toString();
                    tvRadius.setText(sRadiusSelected);
                    // 4 is INVISIBLE and 0 is VISIBLE, so picking a radius swaps tvClose for the
                    // llButtons row.
                    tvClose.setVisibility(4);
                    llButtons.setVisibility(0);
                    break;
                case 1:
                    bTouchHandled = true;
                    // Colour 0 is fully transparent, undoing the press highlight.
                    v.setBackgroundColor(0);
                    llRadiiMenuList.setVisibility(4);
                    break;
            }
            return bTouchHandled;
        }
    }
