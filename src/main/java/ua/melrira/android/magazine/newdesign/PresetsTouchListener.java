/*
 * Handles touches on a control that acts as a three-way toggle in the hours dialog. The press
 * highlights the control's parent and sets the shared AddPlaceFragment.bClickStart flag. The first
 * MOVE or UP after it clears the flag and picks one action from the current visibility: leave the
 * presets panel for the hours view, open the presets panel when the selected-hours text is hidden,
 * or otherwise dismiss the whole dialog. Both branches return true once they act.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

class PresetsTouchListener implements View.OnTouchListener {

    private final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    PresetsTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner,
            LinearLayout llDialog_presets_innner, TextView titleField, TableLayout tl_set1,
                         TableLayout tl_set2,
            Button btn_close_hours_sets_dialog) {
        this.owner = owner;
        this.llDialog_presets_innner = llDialog_presets_innner;
        this.titleField = titleField;
        this.tl_set1 = tl_set1;
        this.tl_set2 = tl_set2;
        this.btn_close_hours_sets_dialog = btn_close_hours_sets_dialog;
    }
    private final LinearLayout llDialog_presets_innner;
    private final TextView titleField;
    private final TableLayout tl_set1;
    private final TableLayout tl_set2;
    private final Button btn_close_hours_sets_dialog;
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        MyLog.v(this.getClass().getName(), "---- tv_add_place2_ready  onTouch");
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // down
                ((View)view.getParent()).setBackgroundColor(Color.rgb(51,181,229));
                AddPlaceFragment.bClickStart = true;
                ret = true;
                break;

            // Any move after the press acts as the release, so a slight drag runs the toggle. The
            // UP that follows finds the flag cleared and does nothing.
            case MotionEvent.ACTION_MOVE:
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));
                    // With the presets panel open, return to the hours view. tl_set1 is shown only
                    // when activeSet is 1, and tl_set2 for any other value. The last saved
                    // description is put back into the hours text.
                    if(llDialog_presets_innner != null && llDialog_presets_innner.getVisibility() == View.VISIBLE)
                    {
                        titleField.setText("Время работы");
                        MyLog.v(AddPlaceFragment.class.getSimpleName(), "tv_cancel_hours, 1");
                        // Example: activeSet 1 shows tl_set1, while activeSet 2, 0 or any other
                        // value shows tl_set2.
                        if(AddPlaceFragment.activeSet == 1) {
                            tl_set1.setVisibility(View.VISIBLE);
                            tl_set2.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            tl_set1.setVisibility(View.INVISIBLE);
                            tl_set2.setVisibility(View.VISIBLE);
                        }
                        llDialog_presets_innner.setVisibility(View.INVISIBLE);
                        AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setText(AddPlaceFragment.savedHoursDescription);
                        AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Second case: the presets panel is not visible and the selected-hours
                        // text is hidden, so the presets panel is opened. Third case: the text is
                        // visible, so the dialog is dismissed. For example, with the hours view
                        // showing, a tap closes the dialog rather than opening the presets.
                        if(AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.getVisibility() != View.VISIBLE) {
                            tl_set1.setVisibility(View.INVISIBLE);
                            tl_set2.setVisibility(View.INVISIBLE);
                            titleField.setText("Выберите предустановку");
                            // This branch needs llDialog_presets_innner to be non-null, since only
                            // the first condition tests it.
                            llDialog_presets_innner.setVisibility(View.VISIBLE);
                            // On the next tap the presets panel is visible, so the first case runs
                            // and restores this text.
                            AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(View.GONE);

                            // ll_CancelAndOk is checked before it is hidden below, so the flag
                            // records whether it was showing when the panel opened: visible gives
                            // false, hidden gives true.
                            if(AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.getVisibility() == View.VISIBLE) {
                                AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = false;
                            }
                            else {
                                AddPlaceFragment.bPresetsCloseBtnCloseShouldBeVisible = true;
                            }

                            AddPlaceFragment.MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(View.INVISIBLE);
                            btn_close_hours_sets_dialog.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Dismissing goes through the static
                            // AddPlaceFragment.newHoursDialogFragment rather than the owner.
                            AddPlaceFragment.newHoursDialogFragment.dismiss();
                        }
                    }
                    ret = true;
                }
                break;
            // The release path repeats the move path step for step, so a change to one has to be
            // made in both.
            case MotionEvent.ACTION_UP:
                // up
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));
                    if(llDialog_presets_innner != null && llDialog_presets_innner.getVisibility() == View.VISIBLE)
                    {
                        titleField.setText("Время работы");
                        MyLog.v(AddPlaceFragment.class.getSimpleName(), "tv_cancel_hours, 1");
                        if(AddPlaceFragment.activeSet == 1) {
                            tl_set1.setVisibility(View.VISIBLE);
                            tl_set2.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            tl_set1.setVisibility(View.INVISIBLE);
                            tl_set2.setVisibility(View.VISIBLE);
                        }
                        llDialog_presets_innner.setVisibility(View.INVISIBLE);
                        AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setText(AddPlaceFragment.savedHoursDescription);
                        AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(View.VISIBLE);
                    }
                    else {
                        if(AddPlaceFragment.MyDialogFragment_hoursSelection.et_hours_selected.getVisibility() != View.VISIBLE) {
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
                        }
                        else {
                            // This path writes no preferences or saved description before the
                            // dialog closes.
                            AddPlaceFragment.newHoursDialogFragment.dismiss();
                        }
                    }

                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
