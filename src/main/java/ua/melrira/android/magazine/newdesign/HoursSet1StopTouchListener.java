/*
 * Handles taps on the preset-1 stop-time field of one row in the hours dialog. On ACTION_UP it
 * does the same work as HoursSet1StartTouchListener. It fills both pickers from that row's start
 * and stop fields, using the text or the hint when the text is empty. It also sets the dialog's
 * edited-field references and AddPlaceFragment's static row and preset values, then opens the
 * picker panel. Because both pickers are always loaded, tapping either field opens the same
 * start/stop pair.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// to open time picker dialog on editing  end time for preset 1
// onTap


class HoursSet1StopTouchListener implements View.OnTouchListener {
	final AddPlaceFragment.MyDialogFragment_hoursSelection dialog;

	private final int row;

	private final TimePicker24Hours timePicker1;

	private final TimePicker24Hours timePicker2;

	private final LinearLayout llDialog_time_picker_OKCancel;

	private final TextView tv_close_time_picker_dialog;

	private final LinearLayout llDialog_hours_picker;

	/**
	 * Every argument is stored unchanged. The row must be a valid index into the dialog's
	 * et_set1_start and et_set1_stop arrays.
	 */
	HoursSet1StopTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection dialog, int row, TimePicker24Hours timePicker1, TimePicker24Hours timePicker2, LinearLayout llDialog_time_picker_OKCancel, TextView tv_close_time_picker_dialog, LinearLayout llDialog_hours_picker) {
		this.dialog = dialog;
		this.row = row;
		this.timePicker1 = timePicker1;
		this.timePicker2 = timePicker2;
		this.llDialog_time_picker_OKCancel = llDialog_time_picker_OKCancel;
		this.tv_close_time_picker_dialog = tv_close_time_picker_dialog;
		this.llDialog_hours_picker = llDialog_hours_picker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.v(getClass().getName(),"---- et_set1_stop" + "  onTouch");
		// Consuming ACTION_DOWN keeps the gesture on this view so ACTION_UP is delivered, while
		// other actions return false.
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (true)	{
					String x;
					x = this.dialog.et_set1_start[this.row].getText().toString();
					if (x.length()==0) {
						x = this.dialog.et_set1_start[this.row].getHint().toString();
					}
					Integer pos = -1;
					pos = x.indexOf(":");
					String sHour, sMinute;
					// The value is split at the first colon. For example, "17:45" sets timePicker1
					// to 17 and 45. Text without a colon, or ending in one, leaves the picker as
					// it was.
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.timePicker1.setCurrentHour(Integer.valueOf(sHour));
						this.timePicker1.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					x = this.dialog.et_set1_stop[this.row].getText().toString();
					if (x.length()==0) {
						x = this.dialog.et_set1_stop[this.row].getHint().toString();
					}
					pos = -1;
					pos = x.indexOf(":");
					// The stop value goes to timePicker2, so the start time always appears in the
					// first picker and the stop time in the second.
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.timePicker2.setCurrentHour(Integer.valueOf(sHour));
						this.timePicker2.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					this.dialog.et_start_edited = this.dialog.et_set1_start[this.row];
					this.dialog.et_stop_edited = this.dialog.et_set1_stop[this.row];
					AddPlaceFragment.bEt_Edited = false;
					AddPlaceFragment.iEt_Index = this.row;
					// Preset number 1 and the row are stored statically, where code outside this
					// listener can read them when the picker value is applied.
					AddPlaceFragment.iEt_set = 1;
					this.llDialog_time_picker_OKCancel.setVisibility(View.INVISIBLE);
					this.tv_close_time_picker_dialog.setVisibility(View.VISIBLE);
					this.llDialog_hours_picker.setVisibility(View.VISIBLE);
					// The hours picker panel becomes visible with the OK/Cancel bar hidden.
					AddPlaceFragment.bEt_Edited = false;
				}
				break;
			default:
				return false;
		}
		return true;
	}
}
