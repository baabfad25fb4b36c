/*
 * Touch handler for one row's start field of the second hours preset. When the finger lifts, it
 * loads that row's start and stop times into the two pickers, records the row and preset in static
 * fields of AddPlaceFragment, and opens the hours picker panel. The dialog's et_set2_start and
 * et_set2_stop arrays, indexed by row, supply the fields. The dialog's et_start_edited and
 * et_stop_edited are then pointed at them.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// to open time picker dialog on editing  start time for preset 2
// onTap

class HoursSet2TimeTouchListener implements View.OnTouchListener {
	final AddPlaceFragment.MyDialogFragment_hoursSelection dialog;

	private final int row;

	private final TimePicker24Hours timePicker1;

	private final TimePicker24Hours timePicker2;

	private final LinearLayout llDialog_time_picker_OKCancel;

	private final TextView tv_close_time_picker_dialog;

	private final LinearLayout llDialog_hours_picker;

	HoursSet2TimeTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection dialog, int row, TimePicker24Hours timePicker1, TimePicker24Hours timePicker2, LinearLayout llDialog_time_picker_OKCancel, TextView tv_close_time_picker_dialog, LinearLayout llDialog_hours_picker) {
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
		MyLog.v(getClass().getName(),"---- et_set2_start" + "  onTouch");
		// Returning true for ACTION_DOWN and ACTION_UP keeps the view's own onTouchEvent from
		// handling them; every other action returns false and reaches the view.
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (true)	{
					String x;
					x = this.dialog.et_set2_start[this.row].getText().toString();
					MyLog.v(getClass().getName(),"---- et_set2_start[_i].getText().toString() = " + x);
					// An empty field falls back to its hint, so the picker starts from the time
					// shown as a placeholder.
					if (x.length()==0) {
						x = this.dialog.et_set2_start[this.row].getHint().toString();
						MyLog.v(getClass().getName(),"---- et_set2_start[_i].getHint().toString() = " + x);
					}
					Integer pos = -1;
					pos = x.indexOf(":");
					String sHour, sMinute;
					// Only text with a colon and something after it is read: "9:30" gives hour 9
					// and minute 30, while "9:" or "930" leaves the picker unchanged; a part that
					// is not a plain integer makes Integer.valueOf throw NumberFormatException.
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.timePicker1.setCurrentHour(Integer.valueOf(sHour));
						this.timePicker1.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					x = this.dialog.et_set2_stop[this.row].getText().toString();
					if (x.length()==0) {
						x = this.dialog.et_set2_stop[this.row].getHint().toString();
					}
					pos = -1;
					pos = x.indexOf(":");
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.timePicker2.setCurrentHour(Integer.valueOf(sHour));
						this.timePicker2.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					this.dialog.et_start_edited = this.dialog.et_set2_start[this.row];
					this.dialog.et_stop_edited = this.dialog.et_set2_stop[this.row];
					AddPlaceFragment.bEt_Edited = false;
					AddPlaceFragment.iEt_Index = this.row;
					AddPlaceFragment.iEt_set = 2;
					// The OK/Cancel row keeps its space in the layout but is hidden, while the
					// close label and the picker panel are shown.
					this.llDialog_time_picker_OKCancel.setVisibility(View.INVISIBLE);
					this.tv_close_time_picker_dialog.setVisibility(View.VISIBLE);
					this.llDialog_hours_picker.setVisibility(View.VISIBLE);
					AddPlaceFragment.bEt_Edited = false;
				}
				break;
			default:
				return false;
		}
		return true;
	}
}
