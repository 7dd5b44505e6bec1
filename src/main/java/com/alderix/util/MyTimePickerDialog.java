/*
 * Builds an AlertDialog around a TimePicker set to the start time. The values are read from the
 * picker only when OK is pressed, so the listener gets what the user left set, not the start time.
 */
package com.alderix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog holding a TimePicker set to the given time; its OK button hands the picked time to the
 * listener. The pickers always show 0 to 23 hours, so is24HourView changes nothing.
 */
public class MyTimePickerDialog extends AlertDialog {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hour, int minute, int second);
	}

	public MyTimePickerDialog(Context context, String title, final OnTimeSetListener listener,
			int hour, int minute, int second, boolean is24HourView) {
		super(context);
		// Final, so the click handler can read this same picker later.
		final TimePicker picker = new TimePicker(context);
		picker.setCurrentTime(hour, minute, second);
		setTitle(title);
		setView(picker);
		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker itself is passed back too, along with hour, minute and second in that
				// order.
				listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(),
						picker.getCurrentSecond());
			}
		});
	}
}
