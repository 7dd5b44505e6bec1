/*
 * Lays three NumberPickers side by side in the LinearLayout, hours then minutes then seconds.
 * setCurrentTime sets all three together and each getter reads one picker's current value, so
 * nothing else holds the time.
 */
package com.alderix.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a time of day to the second: hours (0 to 23), minutes and seconds (0 to 59).
 */
public class TimePicker extends LinearLayout {
	private final NumberPicker hour;
	private final NumberPicker minute;
	private final NumberPicker second;

	public TimePicker(Context context) {
		super(context);
		hour = addPicker(context, 23);
		minute = addPicker(context, 59);
		second = addPicker(context, 59);
	}

	/**
	 * Every picker starts its range at 0, and the order of the calls in the constructor is the
	 * order shown on screen.
	 */
	private NumberPicker addPicker(Context context, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		addView(picker);
		return picker;
	}

	public void setCurrentTime(int hours, int minutes, int seconds) {
		hour.setValue(hours);
		minute.setValue(minutes);
		second.setValue(seconds);
	}

	public int getCurrentHour() {
		return hour.getValue();
	}

	public int getCurrentMinute() {
		return minute.getValue();
	}

	public int getCurrentSecond() {
		return second.getValue();
	}
}
