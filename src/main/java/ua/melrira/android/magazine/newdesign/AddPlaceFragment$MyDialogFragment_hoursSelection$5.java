package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// to open time picker dialog on editing  end time for preset 2
// onTap

class AddPlaceFragment$MyDialogFragment_hoursSelection$5 implements View.OnTouchListener {
	final /*synthetic*/ AddPlaceFragment.MyDialogFragment_hoursSelection this$1;

	private final /*synthetic*/ int val$l_i;

	private final /*synthetic*/ TimePicker24Hours val$time_picker1;

	private final /*synthetic*/ TimePicker24Hours val$time_picker2;

	private final /*synthetic*/ LinearLayout val$llDialog_time_picker_OKCancel;

	private final /*synthetic*/ TextView val$tv_close_time_picker_dialog;

	private final /*synthetic*/ LinearLayout val$llDialog_hours_picker;

	AddPlaceFragment$MyDialogFragment_hoursSelection$5(AddPlaceFragment.MyDialogFragment_hoursSelection this$1, int val$i, TimePicker24Hours val$time_picker1, TimePicker24Hours val$time_picker2, LinearLayout val$llDialog_time_picker_OKCancel, TextView val$tv_close_time_picker_dialog, LinearLayout val$llDialog_hours_picker) {
		this.this$1 = this$1;
		this.val$l_i = val$i;
		this.val$time_picker1 = val$time_picker1;
		this.val$time_picker2 = val$time_picker2;
		this.val$llDialog_time_picker_OKCancel = val$llDialog_time_picker_OKCancel;
		this.val$tv_close_time_picker_dialog = val$tv_close_time_picker_dialog;
		this.val$llDialog_hours_picker = val$llDialog_hours_picker;
	}

	/**
	 * Opening from the stop field loads both pickers exactly as the start field does ($4): start
	 * into picker1, stop into picker2.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.v(getClass().getName(),"---- et_set2_stop" + "  onTouch");
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				// Returning true on DOWN is required for UP to reach this listener.
				break;
			case MotionEvent.ACTION_UP:
				if (true)	{
					String x;
					x = this.this$1.et_set2_start[this.val$l_i].getText().toString();
					// Logs the raw text, and the hint when the text is empty, which shows which
					// value the picker was loaded from.
					MyLog.v(getClass().getName(),"---- et_set2_start[_i].getText().toString() = " + x);
					if (x.length()==0) {
						x = this.this$1.et_set2_start[this.val$l_i].getHint().toString();
						MyLog.v(getClass().getName(),"---- et_set2_start[_i].getHint().toString() = " + x);
					}
					Integer pos = -1;
					pos = x.indexOf(":");
					String sHour, sMinute;
					// The text must contain a colon with at least one character after it. "17:45"
					// gives picker1 hour 17 and minute 45. Without a colon nothing is set.
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.val$time_picker1.setCurrentHour(Integer.valueOf(sHour));
						this.val$time_picker1.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					x = this.this$1.et_set2_stop[this.val$l_i].getText().toString();
					if (x.length()==0) {
						x = this.this$1.et_set2_stop[this.val$l_i].getHint().toString();
					}
					pos = -1;
					pos = x.indexOf(":");
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.val$time_picker2.setCurrentHour(Integer.valueOf(sHour));
						this.val$time_picker2.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					// These fields become the pair that the picker edits.
					this.this$1.et_start_edited = this.this$1.et_set2_start[this.val$l_i];
					this.this$1.et_stop_edited = this.this$1.et_set2_stop[this.val$l_i];
					AddPlaceFragment.bEt_Edited = false;
					AddPlaceFragment.iEt_Index = this.val$l_i;
					// Marks preset 2 as the set being edited.
					AddPlaceFragment.iEt_set = 2;
					this.val$llDialog_time_picker_OKCancel.setVisibility(View.INVISIBLE);
					this.val$tv_close_time_picker_dialog.setVisibility(View.VISIBLE);
					this.val$llDialog_hours_picker.setVisibility(View.VISIBLE);
					AddPlaceFragment.bEt_Edited = false;
				}
				break;
			default:
				return false;
		}
		return true;
	}
}
