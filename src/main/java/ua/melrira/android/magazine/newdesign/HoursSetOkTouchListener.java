/*
 * Commits the hours chosen in the dialog. A press highlights the control's parent. The first MOVE
 * or UP after it, guarded by the shared AddPlaceFragment.bClickStart flag, makes the open preset
 * the selected one and builds its description. It keeps that description in AddPlaceFragment's
 * saved fields, writes it with the preset settings to shared preferences, shows it in
 * editTextHours and dismisses the hours dialog. The MOVE and UP branches do the same work, and the
 * flag lets only one of them commit per press.
 */
package ua.melrira.android.magazine.newdesign;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import ua.melrira.android.magazine.utils.MyLog;

class HoursSetOkTouchListener implements View.OnTouchListener {

    private final AddPlaceFragment.MyDialogFragment_hoursSelection owner;
    HoursSetOkTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection owner) {
        this.owner = owner;
    }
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

            // A move after the press commits just as a release would and returns true. The flag
            // cleared here keeps the UP of the same gesture from saving again.
            case MotionEvent.ACTION_MOVE:
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    // iSelectedPreset is set before the description is built, and description2
                    // is read only after that build. Keep this order.
                    AddPlaceFragment.iSelectedPreset = AddPlaceFragment.iOpenPreset;
                    AddPlaceFragment.newHoursDescription = AddPlaceFragment.construct_selected_hours_description();
                    AddPlaceFragment.savedHoursDescription = AddPlaceFragment.newHoursDescription;
                    AddPlaceFragment.savedHoursDescription2 = AddPlaceFragment.description2;
                    android.content.SharedPreferences settingsParameters;
                    SharedPreferences.Editor editor;
                    // Mode 0 is Context.MODE_PRIVATE. Any reader of these values has to use the
                    // same file name and the keys downtime, downtime2 and downtime_parameters.
                    settingsParameters = owner.getActivity().getSharedPreferences("new_place_text_parameters", 0);
                    editor = settingsParameters.edit();
                    editor.putString("downtime", AddPlaceFragment.savedHoursDescription);
                    editor.putString("downtime2", AddPlaceFragment.savedHoursDescription2);
                    MyLog.v(AddPlaceFragment.class.getSimpleName(),  "editor.putString(downtime2 2:" + AddPlaceFragment.savedHoursDescription2);
                    // sTmpSavedHoursSettings is read only after this call for iOpenPreset, so
                    // downtime_parameters is written after it runs.
                    owner.tmpStoreHoursSettings(AddPlaceFragment.iOpenPreset);
                    editor.putString("downtime_parameters", AddPlaceFragment.sTmpSavedHoursSettings);
                    // commit() writes synchronously on the UI thread, so the values are on disk
                    // before the dialog is dismissed below.
                    editor.commit();

                    MyLog.v(AddPlaceFragment.class.getSimpleName(),
                            "btn_close_hours_sets_dialog_ok, saved params: set=" + AddPlaceFragment.iOpenPreset
                                    + ", data=" + AddPlaceFragment.sTmpSavedHoursSettings);

                    // editTextHours may be null; then only the saved fields and the preferences
                    // carry the new description.
                    if(AddPlaceFragment.editTextHours != null)
                        AddPlaceFragment.editTextHours.setText(AddPlaceFragment.savedHoursDescription);

                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));

                    // Dismissing last means the preferences and the hours field are already
                    // updated when the dialog closes.
                    AddPlaceFragment.newHoursDialogFragment.dismiss();

                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // up
                if(AddPlaceFragment.bClickStart)
                {
                    AddPlaceFragment.bClickStart=false;
                    AddPlaceFragment.iSelectedPreset = AddPlaceFragment.iOpenPreset;
                    AddPlaceFragment.newHoursDescription = AddPlaceFragment.construct_selected_hours_description();
                    AddPlaceFragment.savedHoursDescription = AddPlaceFragment.newHoursDescription;
                    AddPlaceFragment.savedHoursDescription2 = AddPlaceFragment.description2;
                    android.content.SharedPreferences settingsParameters;
                    SharedPreferences.Editor editor;
                    settingsParameters = owner.getActivity().getSharedPreferences("new_place_text_parameters", 0);
                    editor = settingsParameters.edit();
                    editor.putString("downtime", AddPlaceFragment.savedHoursDescription);
                    editor.putString("downtime2", AddPlaceFragment.savedHoursDescription2);
                    MyLog.v(AddPlaceFragment.class.getSimpleName(),  "editor.putString(downtime2:" + AddPlaceFragment.savedHoursDescription2);
                    owner.tmpStoreHoursSettings(AddPlaceFragment.iOpenPreset);
                    editor.putString("downtime_parameters", AddPlaceFragment.sTmpSavedHoursSettings );
                    editor.commit();

                    MyLog.v(AddPlaceFragment.class.getSimpleName(),
                            "btn_close_hours_sets_dialog_ok, saved params: set=" + AddPlaceFragment.iOpenPreset
                                    + ", data=" + AddPlaceFragment.sTmpSavedHoursSettings);

                    if(AddPlaceFragment.editTextHours != null)
                        AddPlaceFragment.editTextHours.setText(AddPlaceFragment.savedHoursDescription);
                    ((View)view.getParent()).setBackgroundColor(Color.rgb(255,255,255));

                    AddPlaceFragment.newHoursDialogFragment.dismiss();

                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
