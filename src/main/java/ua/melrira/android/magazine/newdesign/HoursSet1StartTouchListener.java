/*
 * Handles taps on the preset-1 start-time field of one row in the hours dialog. When the finger
 * lifts, it loads both time pickers from that row's start and stop fields, using the field's text
 * or its hint when the text is empty. It then points the dialog's edited-field references at that
 * row's pair of fields and records the row and preset number in static fields of AddPlaceFragment.
 * Finally it shows the picker panel.
 */
package ua.melrira.android.magazine.newdesign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.MyLog;

// to open time picker dialog on editing  start time for preset 1
// onTap

class HoursSet1StartTouchListener implements View.OnTouchListener {
	/**
	 * The dialog owns the per-row start and stop field arrays, and `row` indexes both of them, so
	 * it must lie within their bounds.
	 */
	final AddPlaceFragment.MyDialogFragment_hoursSelection dialog;

	private final int row;

	private final TimePicker24Hours timePicker1;

	private final TimePicker24Hours timePicker2;

	private final LinearLayout llDialog_time_picker_OKCancel;

	private final TextView tv_close_time_picker_dialog;

	private final LinearLayout llDialog_hours_picker;

/////////////////////////////////////////

	HoursSet1StartTouchListener(AddPlaceFragment.MyDialogFragment_hoursSelection dialog, int row, TimePicker24Hours timePicker1, TimePicker24Hours timePicker2, LinearLayout llDialog_time_picker_OKCancel, TextView tv_close_time_picker_dialog, LinearLayout llDialog_hours_picker) {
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
		MyLog.v(getClass().getName(),"---- et_set1_start" + "  onTouch");
		// ACTION_DOWN returns true, which keeps the gesture coming to this view so that ACTION_UP
		// arrives. Any other action, such as a move or a cancel, returns false and is not
		// consumed.
		switch (event.getAction())	{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (true)	{
					String x;
					x = this.dialog.et_set1_start[this.row].getText().toString();
					// An empty field falls back to its hint, so the picker opens on the value the
					// field is showing.
					if (x.length()==0) {
						x = this.dialog.et_set1_start[this.row].getHint().toString();
					}
					Integer pos = -1;
					pos = x.indexOf(":");
					String sHour, sMinute;
					// This needs a colon with at least one character after it. For example,
					// "09:30" gives pos 2, so the hour is "09" (9) and the minute is "30" (30).
					// With no colon, or a colon at the end, the picker keeps its current value. A
					// non-numeric part makes Integer.valueOf throw NumberFormatException.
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
					if (pos>-1&&pos+1<x.length())	{
						sHour = x.substring(0,pos);
						sMinute = x.substring(pos+1);
						this.timePicker2.setCurrentHour(Integer.valueOf(sHour));
						this.timePicker2.setCurrentMinute2(Integer.valueOf(sMinute));
					}
					// These references, plus the static row and preset values below, tell later
					// code which pair of fields the picker result belongs to.
					this.dialog.et_start_edited = this.dialog.et_set1_start[this.row];
					this.dialog.et_stop_edited = this.dialog.et_set1_stop[this.row];
					AddPlaceFragment.bEt_Edited = false;
					AddPlaceFragment.iEt_Index = this.row;
					AddPlaceFragment.iEt_set = 1;
					// The OK/Cancel bar is hidden, while the close label and the hours picker
					// panel are shown.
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
