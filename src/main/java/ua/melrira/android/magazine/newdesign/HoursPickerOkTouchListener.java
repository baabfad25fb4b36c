/*
 * Handles touches on the OK control of the hours-selection dialog. Pressing it highlights its
 * parent view. The first move or release after that press hides the picker widgets and shows the
 * cancel/ok row. It then writes both pickers' padded times into the active set's start and stop
 * fields at the shared index and refreshes the hours description. Static fields on
 * AddPlaceFragment (bClickStart, iEt_Index, activeSet) link the press to the commit and choose the
 * row that is written.
 */
package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// onTap
class HoursPickerOkTouchListener implements View.OnTouchListener {
	final AddPlaceFragment.MyDialogFragment_hoursSelection dialog;

	private final TextView tv_close_time_picker_dialog;

	private final LinearLayout llDialog_hours_picker;

	private final Button btn_close_hours_sets_dialog;

	private final TimePicker24Hours timePicker1;

	private final TimePicker24Hours timePicker2;

//////////////////////////////////////////

	HoursPickerOkTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection dialog, TextView tv_close_time_picker_dialog, LinearLayout llDialog_hours_picker, Button btn_close_hours_sets_dialog, TimePicker24Hours timePicker1, TimePicker24Hours timePicker2) {
		this.dialog = dialog;
		this.tv_close_time_picker_dialog = tv_close_time_picker_dialog;
		this.llDialog_hours_picker = llDialog_hours_picker;
		this.btn_close_hours_sets_dialog = btn_close_hours_sets_dialog;
		this.timePicker1 = timePicker1;
		this.timePicker2 = timePicker2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.v(getClass().getName(),"---- tv_ok_time_picker_dialog" + "  onTouch");
		String sH1, sM1, sH2, sM2;

		// ACTION_DOWN only arms bClickStart; the commit below runs only while that flag is set.
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				((View) v.getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
				AddPlaceFragment.bClickStart = true;
				break;
			// a move after the press commits the selection just like a release
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Clearing the flag here lets just one move or release commit per press; later
				// moves or the release then return false.
				if (AddPlaceFragment.bClickStart)	{
					AddPlaceFragment.bClickStart = false;
					((View) v.getParent()).setBackgroundColor(Color.rgb(255, 255, 255));
					this.tv_close_time_picker_dialog.setVisibility(View.INVISIBLE);
					this.llDialog_hours_picker.setVisibility(View.INVISIBLE);
					this.dialog.ll_CancelAndOk.setVisibility(View.VISIBLE);
					this.btn_close_hours_sets_dialog.setVisibility(View.INVISIBLE);
					// Minutes come from getCurrentMinute2, and each value goes through the
					// dialog's pad before being joined as "H:M".
					sH1=this.dialog.pad(this.timePicker1.getCurrentHour());
					sM1=this.dialog.pad(this.timePicker1.getCurrentMinute2());
					sH2=this.dialog.pad(this.timePicker2.getCurrentHour());
					sM2=this.dialog.pad(this.timePicker2.getCurrentMinute2());
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						MyLog.v(getClass().getName(),"---- tv_ok_time_picker_dialog  onTouch, iEt_Index=" + AddPlaceFragment.iEt_Index + ", activeSet=" + AddPlaceFragment.activeSet);
					}
					// A negative index still hides the pickers and returns true, but writes
					// nothing and leaves the description unchanged.
					if (AddPlaceFragment.iEt_Index >= 0)	{
						// Only activeSet 1 targets the set1 arrays; any other value, 0 included,
						// writes into set2.
						if (AddPlaceFragment.activeSet == 1)	{
							this.dialog.et_set1_start[AddPlaceFragment.iEt_Index].setText(""+sH1+":"+sM1);
							this.dialog.et_set1_stop [AddPlaceFragment.iEt_Index].setText(""+sH2+":"+sM2);
							this.dialog.cb_set1 [AddPlaceFragment.iEt_Index].setChecked(true);
							// The row label is replaced by its own hint text.
							this.dialog.tv_set1 [AddPlaceFragment.iEt_Index].setText(this.dialog.tv_set1[AddPlaceFragment.iEt_Index].getHint());
						} else {
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								MyLog.v(getClass().getName(),"---- tv_ok_time_picker_dialog  onTouch, setText=" + sH1 + ":" + sM1 + ", " + sH2 + ":" + sM2);
							}
							this.dialog.et_set2_start[AddPlaceFragment.iEt_Index].setText(""+sH1+":"+sM1);
							this.dialog.et_set2_stop [AddPlaceFragment.iEt_Index].setText(""+sH2+":"+sM2);
							this.dialog.cb_set2 [AddPlaceFragment.iEt_Index].setChecked(true);
							this.dialog.tv_set2 [AddPlaceFragment.iEt_Index].setText(this.dialog.tv_set2[AddPlaceFragment.iEt_Index].getHint());
						}
						// when returning from selection set
						AddPlaceFragment.newHoursDescription = AddPlaceFragment.construct_selected_hours_description();
						AddPlaceFragment.newHoursDescription2 = AddPlaceFragment.description2;

						// The summary field may be null, so the text is only set when it exists.
						if (this.dialog.et_hours_selected!=null) {
							this.dialog.et_hours_selected.setText(AddPlaceFragment.newHoursDescription);
						}
					}
				} else {
					return false;
				}
				break;
			default:
				// Other actions are reported as not consumed.
				return false;
		}
		return true;
	}
}
