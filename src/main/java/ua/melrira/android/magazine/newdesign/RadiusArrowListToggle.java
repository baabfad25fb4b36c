/*
 * Opens or closes the radius list from one click handler, and the list's own visibility is the
 * only state it reads to pick a branch. Opening shows the list, plays the fragment's shared fadeIn
 * animation on every item and attaches a per-item touch listener. Those listeners get the radius
 * label, tvClose, llButtons and the list. Closing only hides the list.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

    /**
     * Toggles the radius list from the arrow beside the radius. Like RadiusListToggle, opening
     * restarts the animation on all five items and installs fresh touch listeners bound to their
     * items; these (RadiusItemPressListener) pick the radius and close the list on the press itself.
     */
    class RadiusArrowListToggle implements View.OnClickListener {
        final FragmentLayoutSupport.FirmsFilterFragment fragment;
        /**
         * Its visibility decides whether a click opens or closes the list.
         */
        private final LinearLayout llRadiiMenuList;
        private final TextView tvRadiiMenu1;
        private final TextView tvRadiiMenu2;
        private final TextView tvRadiiMenu3;
        private final TextView tvRadiiMenu4;
        private final TextView tvRadiiMenu5;
        /**
         * tvRadius, tvClose and llButtons are only passed on to the item listeners; this class
         * never changes them itself.
         */
        private final TextView tvRadius;
        private final TextView tvClose;
        private final LinearLayout llButtons;

        RadiusArrowListToggle(FragmentLayoutSupport.FirmsFilterFragment fragment, LinearLayout llRadiiMenuList, TextView tvRadiiMenu1, TextView tvRadiiMenu2, TextView tvRadiiMenu3, TextView tvRadiiMenu4, TextView tvRadiiMenu5, TextView tvRadius, TextView tvClose, LinearLayout llButtons) {
            this.fragment = fragment;
            this.llRadiiMenuList = llRadiiMenuList;
            this.tvRadiiMenu1 = tvRadiiMenu1;
            this.tvRadiiMenu2 = tvRadiiMenu2;
            this.tvRadiiMenu3 = tvRadiiMenu3;
            this.tvRadiiMenu4 = tvRadiiMenu4;
            this.tvRadiiMenu5 = tvRadiiMenu5;
            this.tvRadius = tvRadius;
            this.tvClose = tvClose;
            this.llButtons = llButtons;
        }

        public void onClick(View v) {
            // A list that is INVISIBLE or GONE is opened and a visible one is hidden.
            if (llRadiiMenuList.getVisibility() != View.VISIBLE) {
                llRadiiMenuList.setVisibility(View.VISIBLE);
                // The same Animation object is shared by all five items, so it is reset once,
                // before any item starts it.
                fragment.fadeIn.reset();
                // Stops any animation still running on an item, so each one starts fadeIn afresh.
                tvRadiiMenu1.clearAnimation();
                tvRadiiMenu2.clearAnimation();
                tvRadiiMenu3.clearAnimation();
                tvRadiiMenu4.clearAnimation();
                tvRadiiMenu5.clearAnimation();
                tvRadiiMenu1.startAnimation(fragment.fadeIn);
                tvRadiiMenu2.startAnimation(fragment.fadeIn);
                tvRadiiMenu3.startAnimation(fragment.fadeIn);
                tvRadiiMenu4.startAnimation(fragment.fadeIn);
                tvRadiiMenu5.startAnimation(fragment.fadeIn);
                // Each open creates new listener objects that replace whatever touch listener an
                // item had before, and each is bound to its own item.
                tvRadiiMenu1.setOnTouchListener(new RadiusItemPressListener(this, tvRadiiMenu1, tvRadius, tvClose, llButtons, llRadiiMenuList));
                tvRadiiMenu2.setOnTouchListener(new RadiusItemPressListener(this, tvRadiiMenu2, tvRadius, tvClose, llButtons, llRadiiMenuList));
                tvRadiiMenu3.setOnTouchListener(new RadiusItemPressListener(this, tvRadiiMenu3, tvRadius, tvClose, llButtons, llRadiiMenuList));
                tvRadiiMenu4.setOnTouchListener(new RadiusItemPressListener(this, tvRadiiMenu4, tvRadius, tvClose, llButtons, llRadiiMenuList));
                tvRadiiMenu5.setOnTouchListener(new RadiusItemPressListener(this, tvRadiiMenu5, tvRadius, tvClose, llButtons, llRadiiMenuList));
                // Returning here skips the hide step below.
                return;
            }
            // INVISIBLE rather than GONE keeps the list's space in the layout, and the next click
            // reopens it.
            llRadiiMenuList.setVisibility(View.INVISIBLE);
        }
    }
