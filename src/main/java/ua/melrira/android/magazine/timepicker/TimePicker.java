/*
 * Builds a horizontal row of two NumberPicker wheels, hour then minute, each counting from 0 and
 * showing its value with a leading zero. Every change the user makes on a wheel goes through
 * WheelChangeListener to onTimeChanged, which reports both current values to the one listener, if
 * any is set. setCurrentHour reports its own change, because NumberPicker.setValue does not call
 * the value-change listener.
 */
package ua.melrira.android.magazine.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker of two wheels, hours 0-23 and minutes 0-59, shown with two digits. It tells its
 * listener of every change of either wheel.
 */
public class TimePicker extends LinearLayout {

	/**
	 * Told of a new time, by the user or by a setter.
	 */
	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	protected final NumberPicker mHourPicker;
	protected final NumberPicker mMinutePicker;
	private OnTimeChangedListener mOnTimeChangedListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// addView appends, so creating the hour wheel first puts it on the left.
		mHourPicker = makeWheel(context, 23);
		mMinutePicker = makeWheel(context, 59);
	}

	private NumberPicker makeWheel(Context context, int max) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		wheel.setFormatter(new TwoDigitFormatter());
		wheel.setOnValueChangedListener(new WheelChangeListener());
		addView(wheel);
		return wheel;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		mOnTimeChangedListener = onTimeChangedListener;
	}

	public Integer getCurrentHour() {
		return mHourPicker.getValue();
	}

	public void setCurrentHour(Integer currentHour) {
		// Setting the hour already shown returns early, so the listener hears nothing; for
		// example, 7 while the wheel shows 7.
		if (currentHour.intValue() == mHourPicker.getValue()) {
			return;
		}
		mHourPicker.setValue(currentHour);
		onTimeChanged();
	}

	/**
	 * Both wheels are read at call time, so the listener always gets the pair as it stands now;
	 * with no listener set, the change is dropped.
	 */
	protected void onTimeChanged() {
		if (mOnTimeChangedListener != null) {
			mOnTimeChangedListener.onTimeChanged(this, mHourPicker.getValue(), mMinutePicker.getValue());
		}
	}

	private static class TwoDigitFormatter implements NumberPicker.Formatter {
		public String format(int value) {
			// Pads to two digits: 5 shows as 05, and 23 stays 23.
			return String.format("%02d", value);
		}
	}

	private class WheelChangeListener implements NumberPicker.OnValueChangeListener {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			onTimeChanged();
		}
	}
}
