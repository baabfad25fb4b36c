/*
 * Handles touches on a control that switches the hours dialog from its hours tables to the presets
 * panel. A press only sets the shared AddPlaceFragment.bClickStart flag. The first MOVE or UP
 * after it clears the flag and runs the switch once: it hides both tables and the selected-hours
 * text, shows the presets panel and its close button, and hides ll_CancelAndOk. Finally it has the
 * owner store the settings of preset iOpenPreset.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

class HoursSetBackTouchListener implements View.OnTouchListener {

    private final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    HoursSetBackTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner,
            TableLayout tl_set1, TableLayout tl_set2, TextView titleField,
                              LinearLayout llDialog_presets_innner,
            Button btn_close_hours_sets_dialog) {
        this.owner = owner;
        this.tl_set1 = tl_set1;
        this.tl_set2 = tl_set2;
        this.titleField = titleField;
        this.llDialog_presets_innner = llDialog_presets_innner;
        this.btn_close_hours_sets_dialog = btn_close_hours_sets_dialog;
    }
    private final TableLayout tl_set1;
    private final TableLayout tl_set2;
    private final TextView titleField;
    private final LinearLayout llDialog_presets_innner;
    private final Button btn_close_hours_sets_dialog;
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        MyLog.v(this.getClass().getName(), "---- tv_add_place2_ready  onTouch");
        switch(event.getAction()){
            // No highlight is applied on this press. Returning true keeps the rest of the gesture
            // coming to this listener.
            case MotionEvent.ACTION_DOWN:
                // down
                AddPlaceFragment.bClickStart = true;
                ret = true;
                break;

            // A move counts as the release, so even a slight drag opens the presets panel. The UP
            // that follows finds the flag cleared and does nothing.
            case MotionEvent.ACTION_MOVE:
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    tl_set1.setVisibility(View.INVISIBLE);
                    tl_set2.setVisibility(View.INVISIBLE);
                    titleField.setText("Выберите предустановку");
                    llDialog_presets_innner.setVisibility(View.VISIBLE);
                    // GONE, unlike INVISIBLE, also drops the text field from the layout, so it
                    // takes no space while the presets panel is shown.
                    AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(View.GONE);

                    // The visibility of ll_CancelAndOk is read before it is hidden below. Read
                    // afterwards, it would always be INVISIBLE and the flag would always become
                    // true. Example: with ll_CancelAndOk showing,
                    // bPresetsCloseBtnCloseShouldBeVisible becomes false.
                    if(AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.getVisibility() == View.VISIBLE) {
                        AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = false;
                    }
                    else {
                        AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = true;
                    }
                    AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(View.INVISIBLE);
                    btn_close_hours_sets_dialog.setVisibility(View.VISIBLE);

                    owner.tmpStoreHoursSettings(AddPlaceFragment.iOpenPreset);
                }
                break;
            // The release path repeats the move path step for step, so a change to one has to be
            // made in both.
            case MotionEvent.ACTION_UP:
                // up
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    tl_set1.setVisibility(View.INVISIBLE);
                    tl_set2.setVisibility(View.INVISIBLE);
                    titleField.setText("Выберите предустановку");
                    llDialog_presets_innner.setVisibility(View.VISIBLE);
                    AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(View.GONE);
                    if(AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.getVisibility() == View.VISIBLE) {
                        AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = false;
                    }
                    else {
                        AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = true;
                    }
                    AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(View.INVISIBLE);
                    btn_close_hours_sets_dialog.setVisibility(View.VISIBLE);

                    owner.tmpStoreHoursSettings(AddPlaceFragment.iOpenPreset);
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
