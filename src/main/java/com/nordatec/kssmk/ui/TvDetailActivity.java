/*
 * Shows the "hm" value from a JSON result passed in as the extra "result", stores it joined with
 * "hh" in the YhtApplication object, and offers payment choices. onCreate must call initWidget
 * before initData, because initData writes into textView_hm, which initWidget looks up. The first
 * payment row hides the keyboard and constructs WeixinPay with this activity; the other two rows
 * only show toasts. The four amount boxes act as a single choice by unchecking each other, but
 * this class stores no amount.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.app.YhtApplication;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.ToastUtil;
import com.nordatec.kssmk.util.WeixinPay;

import org.json.JSONException;
import org.json.JSONObject;

public class TvDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used as the Context, the click listener and the source of the
	 * intent and application.
	 */
	private TvDetailActivity instance = null;
	private CheckBox checkBox_50;
	private CheckBox checkBox_100;
	private CheckBox checkBox_200;
	private CheckBox checkBox_300;
	public TextView textView_address;
	public TextView TextView_zjje;
	public TextView textView_hm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_detail);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		initWidget();
		initData();
	}

	private void initData() {
		// Expects a JSON object string with "hm" and "hh" keys.
		String resultString = instance.getIntent().getExtras().getString("result");
		JSONObject obj;
		try {
			// A missing or bad key throws JSONException, which is only printed. If "hm" is missing
			// nothing is shown or stored; if only "hh" is missing, hm is shown but setResult is
			// skipped.
			obj = new JSONObject(resultString);
			String hm = obj.getString("hm");
			textView_hm.setText(hm);

			YhtApplication yhtApplication = (YhtApplication) instance.getApplication();
			// Stored as hm, an underscore, then hh; for example hm "A" and hh "123" give "A_123".
			yhtApplication.setResult(hm + "_" + obj.getString("hh"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initWidget() {

		textView_hm = (TextView) findViewById(R.id.textView_hm);

		RelativeLayout RelativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		RelativeLayout01.setOnClickListener(instance);
		RelativeLayout RelativeLayout03 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		RelativeLayout03.setOnClickListener(instance);
		RelativeLayout RelativeLayout04 = (RelativeLayout) findViewById(R.id.RelativeLayout04);
		RelativeLayout04.setOnClickListener(instance);

		checkBox_50 = (CheckBox) findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_100 = (CheckBox) findViewById(R.id.CheckBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) findViewById(R.id.CheckBox_200);
		checkBox_200.setOnClickListener(instance);
		checkBox_300 = (CheckBox) findViewById(R.id.CheckBox_300);
		checkBox_300.setOnClickListener(instance);

	}

	public void func_back(View view) {
		onBackPressed();
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayout01:
			// The keyboard is hidden before WeixinPay is created. The new object is not kept in
			// any field.
			hideKeyboard(v);
			new WeixinPay(instance);
			break;
		case R.id.RelativeLayout03:
			ToastUtil.showShort(instance, "银联卡支付！");
			break;
		case R.id.RelativeLayout04:
			ToastUtil.showShort(instance, "市民卡支付！");
			break;
		// The 50 box clears the others only when the click leaves it checked. The other three
		// boxes clear the rest on every click.
		case R.id.checkBox_50:
			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_300.setChecked(false);
			}
			break;
		case R.id.CheckBox_100:
			checkBox_50.setChecked(false);
			checkBox_200.setChecked(false);
			checkBox_300.setChecked(false);
			break;
		case R.id.CheckBox_200:
			checkBox_50.setChecked(false);
			checkBox_100.setChecked(false);
			checkBox_300.setChecked(false);
			break;
		case R.id.CheckBox_300:
			checkBox_50.setChecked(false);
			checkBox_200.setChecked(false);
			checkBox_100.setChecked(false);
			break;

		}
	}
}
