/*
 * Keeps three counters (adult, child, xtp) shown in EditText fields, each with an increment and a
 * decrement handler that parses the cached string, changes it by one and writes it back; the other
 * handlers go back, open MainActivity or create a WeixinPay.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.WeixinPay;

public class BookActivity extends BaseActivity {

	private EditText EditText_adult;
	private EditText EditText_child;
	private EditText EditText_xtp;
	private EditText EditText_name;
	private EditText EditText_phone;
	/**
	 * These cached copies are what the handlers parse and update, not the EditText text, so a
	 * value typed into a field is not picked up by the next click.
	 */
	private String adultStr;
	private String childStr;
	private String xtpStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		ActivityisClose.getInstance().addActivity(BookActivity.this);

		// This must follow setContentView so that findViewById finds the views of the layout just
		// set.
		initWidgets();
	}

	private void initWidgets() {
		EditText_adult = (EditText) findViewById(R.id.EditText_adult);
		EditText_child = (EditText) findViewById(R.id.EditText_child);
		EditText_xtp = (EditText) findViewById(R.id.EditText_xtp);
		EditText_name = (EditText) findViewById(R.id.EditText_name);
		EditText_phone = (EditText) findViewById(R.id.EditText_phone);

		// The counters are seeded from the layout's initial text, and the handlers call
		// Integer.parseInt on them, so they must hold integers.
		adultStr = EditText_adult.getText().toString();
		childStr = EditText_child.getText().toString();
		xtpStr = EditText_xtp.getText().toString();
	}

	public void func_crjia(View v) {
		adultStr = String.valueOf(Integer.parseInt(adultStr) + 1);
		EditText_adult.setText(adultStr);
	}

	public void func_crjian(View v) {
		adultStr = String.valueOf(Integer.parseInt(adultStr) - 1);
		// Decrementing from 0 gives -1, which is reset to "0" ("0" -> -1 -> "0"), so a
		// non-negative counter never drops below zero.
		if (Integer.parseInt(adultStr) == -1)
			adultStr = "0";
		EditText_adult.setText(adultStr);
	}

	public void func_etjia(View v) {
		childStr = String.valueOf(Integer.parseInt(childStr) + 1);
		EditText_child.setText(childStr);
	}

	public void func_etjian(View v) {
		childStr = String.valueOf(Integer.parseInt(childStr) - 1);
		if (Integer.parseInt(childStr) == -1)
			childStr = "0";
		EditText_child.setText(childStr);
	}

	public void func_xtjia(View v) {
		xtpStr = String.valueOf(Integer.parseInt(xtpStr) + 1);
		EditText_xtp.setText(xtpStr);
	}

	public void func_xtjian(View v) {
		xtpStr = String.valueOf(Integer.parseInt(xtpStr) - 1);
		if (Integer.parseInt(xtpStr) == -1)
			xtpStr = "0";
		EditText_xtp.setText(xtpStr);
	}

	public void func_back(View v) {
		onBackPressed();
	}

	public void func_home(View v) {
		IntentUtil.start_activity(BookActivity.this, MainActivity.class);
	}

	public void func_buy(View v) {
		// The WeixinPay instance is built with this activity as its argument and is not stored.
		new WeixinPay(BookActivity.this);
	}
}
