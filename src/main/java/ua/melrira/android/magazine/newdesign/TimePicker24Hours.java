package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.util.AttributeSet;

import ua.melrira.android.magazine.timepicker.TimePicker;

/**
 * The 24-hour picker of the opening-hours dialog; it sets and reads the minute wheel too.
 */
public class TimePicker24Hours extends TimePicker {

	public TimePicker24Hours(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Integer getCurrentMinute2() {
		return mMinutePicker.getValue();
	}

	public void setCurrentMinute2(Integer currentMinute) {
		if (currentMinute.intValue() == mMinutePicker.getValue()) {
			return;
		}
		mMinutePicker.setValue(currentMinute);
		onTimeChanged();
	}
}
