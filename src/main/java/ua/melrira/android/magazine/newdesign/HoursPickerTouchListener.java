/*
 * Handles touches on a control that closes the hours picker panel. It tracks one press through the
 * static AddPlaceFragment.bClickStart flag, which the other dialog listeners also set and clear. A
 * press highlights the touched view itself, and the first MOVE or UP after it resets the
 * background to white and hides llDialog_hours_picker.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ua.melrira.android.magazine.utils.MyLog;

class HoursPickerTouchListener implements View.OnTouchListener {

    private final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    HoursPickerTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner,
                             LinearLayout llDialog_hours_picker) {
        this.owner = owner;
        this.llDialog_hours_picker = llDialog_hours_picker;
    }
    private final LinearLayout llDialog_hours_picker;
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        MyLog.v(this.getClass().getName(), "---- tv_add_place2_ready  onTouch");
        switch(event.getAction()){
            // Returning true here is what makes Android deliver the MOVE and UP events of this
            // gesture to the listener.
            case MotionEvent.ACTION_DOWN:
                // down
                AddPlaceFragment.bClickStart = true;
                view.setBackgroundColor(Color.rgb(51,181,229));
                ret = true;
                break;

            // Any movement after the press acts like a release. Clearing the flag makes the
            // following UP do nothing, so the panel is hidden once per press.
            case MotionEvent.ACTION_MOVE:
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    view.setBackgroundColor(Color.rgb(255,255,255));

                    llDialog_hours_picker.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // up
                if(AddPlaceFragment.bClickStart)
                {

                    AddPlaceFragment.bClickStart=false;
                    view.setBackgroundColor(Color.rgb(255,255,255));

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
