/*
 * Inflates activity_help as its whole content in onCreate and adds no state or behaviour of its
 * own.
 */
package com.alderix.activities;

import android.app.Activity;
import android.os.Bundle;

import com.alderix.videompthree.R;

/**
 * Says what each option of the main screen does.
 */
public class Activity_Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
