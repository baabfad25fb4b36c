package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// to open time picker dialog on editing  start time for preset 1
// onTap

class AddPlaceFragment$MyDialogFragment_hoursSelection$2 implements View.OnTouchListener {
	final /*synthetic*/ AddPlaceFragment.MyDialogFragment_hoursSelection this$1;

	private final /*synthetic*/ int val$l_i;

	private final /*synthetic*/ TimePicker24Hours val$time_picker1;

	private final /*synthetic*/ TimePicker24Hours val$time_picker2;

	private final /*synthetic*/ LinearLayout val$llDialog_time_picker_OKCancel;

	private final /*synthetic*/ TextView val$tv_close_time_picker_dialog;

	private final /*synthetic*/ LinearLayout val$llDialog_hours_picker;

/////////////////////////////////////////

	AddPlaceFragment$MyDialogFragment_hoursSelection$2(AddPlaceFragment.MyDialogFragment_hoursSelection this$1, int val$i, TimePicker24Hours val$time_picker1, TimePicker24Hours val$time_picker2, LinearLayout val$llDialog_time_picker_OKCancel, TextView val$tv_close_time_picker_dialog, LinearLayout val$llDialog_hours_picker) {
		this.this$1 = this$1;
		this.val$l_i = val$i;
		this.val$time_picker1 = val$time_picker1;
		this.val$time_picker2 = val$time_picker2;
		this.val$llDialog_time_picker_OKCancel = val$llDialog_time_picker_OKCancel;
		this.val$tv_close_time_picker_dialog = val$tv_close_time_picker_dialog;
		this.val$llDialog_hours_picker = val$llDialog_hours_picker;
	}

	/**
	 * Loads this row's preset 1 start and stop times into the two pickers, records the row as the
	 * one being edited, and opens the picker panel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.v(getClass().getName(),"---- et_set1_start" + "  onTouch");
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				// DOWN has to be consumed (true) or UP is never delivered to this listener.
				break;
			case MotionEvent.ACTION_UP:
				if (true)	{
					String x;
					x = this.this$1.et_set1_start[this.val$l_i].getText().toString();
					// An empty field falls back to its hint, so an unedited row starts from the
					// hint's time.
					if (x.length()==0) {
						x = this.this$1.et_set1_start[this.val$l_i].getHint().toString();
					}
					Integer pos = -1;
					pos = x.indexOf(":");
					String sHour, sMinute;
					// Needs a colon with at least one character after it, otherwise picker1 keeps
					// its previous value. For "08:30", pos is 2, hour "08" gives 8 and minute "30"
					// gives 30. A part that is not a plain integer throws NumberFormatException.
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.val$time_picker1.setCurrentHour(Integer.valueOf(sHour));
						this.val$time_picker1.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					x = this.this$1.et_set1_stop[this.val$l_i].getText().toString();
					if (x.length()==0) {
						x = this.this$1.et_set1_stop[this.val$l_i].getHint().toString();
					}
					pos = -1;
					pos = x.indexOf(":");
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.val$time_picker2.setCurrentHour(Integer.valueOf(sHour));
						this.val$time_picker2.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					this.this$1.et_start_edited = this.this$1.et_set1_start[this.val$l_i];
					this.this$1.et_stop_edited = this.this$1.et_set1_stop[this.val$l_i];
					AddPlaceFragment.bEt_Edited = false;
					// The OK handler writes the picked times back to this row index.
					AddPlaceFragment.iEt_Index = this.val$l_i;
					AddPlaceFragment.iEt_set = 1;
					// The OK handler reverses these three visibility changes.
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
