/*
 * Handles touches on a control that closes the time picker. The press highlights the control's
 * parent and sets the shared AddPlaceFragment.bClickStart flag. The first MOVE or UP after it
 * resets the parent to white and hides both tv_close_time_picker_dialog and llDialog_hours_picker.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

class TimePickerTouchListener implements View.OnTouchListener {

    final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    TimePickerTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner,
            TextView tv_close_time_picker_dialog, LinearLayout llDialog_hours_picker) {
        this.owner = owner;
        this.tv_close_time_picker_dialog = tv_close_time_picker_dialog;
        this.llDialog_hours_picker = llDialog_hours_picker;
    }
    private final TextView tv_close_time_picker_dialog;
    private final LinearLayout llDialog_hours_picker;
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        MyLog.v(this.getClass().getName(), "---- tv_add_place2_ready  onTouch");
        switch(event.getAction()){
            // Returning true claims the gesture, so the MOVE and UP events reach this listener.
            case MotionEvent.ACTION_DOWN:
                // down
                ((View)view.getParent()).setBackgroundColor(Color.rgb(51,181,229));
                AddPlaceFragment.bClickStart = true;
                ret = true;
                break;
            // A move after the press hides the views just as a release would, but returns false.
            // The flag is cleared so the following UP does nothing.
            case MotionEvent.ACTION_MOVE:
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));

                    tv_close_time_picker_dialog.setVisibility(View.INVISIBLE);
                    llDialog_hours_picker.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // up
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));
                    tv_close_time_picker_dialog.setVisibility(View.INVISIBLE);
                    // Only visibility and colour change here; no time value is read or stored.
                    llDialog_hours_picker.setVisibility(View.INVISIBLE);

                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
