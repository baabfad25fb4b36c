/*
 * Reacts to the first change in the time picker. While AddPlaceFragment.bEt_Edited is false it
 * hides tv_close_time_picker_dialog, shows llDialog_time_picker_OKCancel and sets the flag, so
 * later changes leave both views alone until the flag is cleared.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.timepicker.TimePicker;

class HoursTimeChangeListener implements TimePicker.OnTimeChangedListener {
    final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    private final TextView tv_close_time_picker_dialog;
    private final LinearLayout llDialog_time_picker_OKCancel;
    HoursTimeChangeListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner,
            TextView tv_close_time_picker_dialog, LinearLayout llDialog_time_picker_OKCancel) {
        this.owner = owner;
        this.tv_close_time_picker_dialog = tv_close_time_picker_dialog;
        this.llDialog_time_picker_OKCancel = llDialog_time_picker_OKCancel;
    }
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The flag is static in AddPlaceFragment, so an edit registered by any listener suppresses
        // this swap as well.
        if(!AddPlaceFragment.bEt_Edited) {
            tv_close_time_picker_dialog.setVisibility(View.INVISIBLE);
            llDialog_time_picker_OKCancel.setVisibility(View.VISIBLE);
            AddPlaceFragment.bEt_Edited = true;
        }
    }
}
