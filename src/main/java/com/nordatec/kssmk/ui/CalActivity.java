/*
 * Lets the user pick a day on a DatePicker and hands it back as a formatted string in the result
 * Intent.
 */
package com.nordatec.kssmk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date choice for CarcxActivity: returns "date", then the display form "yyyy-MM-dd  星期X", "/"
 * and yyyyMMdd under return_result; back returns "".
 */
public class CalActivity extends BaseActivity {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_main);
		datePicker = (DatePicker) findViewById(R.id.Top_Date);
	}

	@SuppressLint("SimpleDateFormat")
	public void func_complete(View v) {
		Calendar cal = Calendar.getInstance();
		// DatePicker months are zero-based like Calendar's, so they pass through unchanged; the
		// time of day stays at the current time and is not formatted.
		cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		// EEEE under Locale.CHINA gives the weekday's Chinese name, and the slash splits the
		// display part from the compact yyyyMMdd part.
		String date = new SimpleDateFormat("yyyy-MM-dd  EEEE/yyyyMMdd", Locale.CHINA).format(cal.getTime());
		setResult(RESULT_OK, new Intent().putExtra("return_result", "date" + date));
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("return_result", ""));
		super.onBackPressed();
	}
}
