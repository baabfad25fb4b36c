/*
 * Copies the clicked checkbox's checked state into the static flag
 * FragmentLayoutSupport.blnOnlyWorkingFirms, which other code can read, and logs the new value.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.View;
import android.widget.CheckBox;

import ua.melrira.android.magazine.utils.MyLog;

    class OnlyWorkingFirmsClickListener implements View.OnClickListener {
        final FragmentLayoutSupport.FirmsFilterFragment fragment;

        OnlyWorkingFirmsClickListener(FragmentLayoutSupport.FirmsFilterFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            // The cast means this listener only works on a CheckBox; on any other view it throws
            // ClassCastException.
            if (((CheckBox) v).isChecked()) {
                FragmentLayoutSupport.blnOnlyWorkingFirms = true;
            } else {
                FragmentLayoutSupport.blnOnlyWorkingFirms = false;
            }
            MyLog.v(getClass().getName(), "---- onPrepareFilterDialog, onClick(), blnOnlyWorkingFirms=" + FragmentLayoutSupport.blnOnlyWorkingFirms);
        }
    }
