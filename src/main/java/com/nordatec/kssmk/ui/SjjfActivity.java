/*
 * Lets the user tick one of four fixed top-up amounts, enter a number, and request a payment order
 * in the background, then opens SjDetailActivity with the server's reply. Clicking a box stores
 * its amount in jfje and unchecks the other three. The pay row needs a ticked box and a non-empty
 * number before it shows the progress dialog and runs QueryTask. QueryTask fills resultString and
 * errorString on the worker thread, and onPostExecute reads them on the UI thread to start the
 * detail screen or show a toast.
 */
package com.nordatec.kssmk.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.CallService;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.LogUtil;
import com.nordatec.kssmk.util.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SjjfActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used as both the Context and the shared click listener.
	 */
	private SjjfActivity instance = null;
	private EditText editText_sjf;
	private ProgressDialog myProgressDialog;
	private CheckBox checkBox_50;
	private CheckBox checkBox_100;
	private CheckBox checkBox_200;
	private CheckBox checkBox_300;
	/**
	 * Amount sent as "jfje"; empty until a box is clicked, and it keeps the last value set even if
	 * that box is later unchecked.
	 */
	private String jfje = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sjjf);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);

		initWidget();

	}

	private void initWidget() {
		// Created once here but shown only when a valid pay click starts QueryTask; onPostExecute
		// dismisses it.
		myProgressDialog = DialogUtil.showProgressDialog(instance, "正在处理，请稍后....");

		editText_sjf = (EditText) findViewById(R.id.editText_condition_content);

		checkBox_50 = (CheckBox) findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_100 = (CheckBox) findViewById(R.id.CheckBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) findViewById(R.id.CheckBox_200);
		checkBox_200.setOnClickListener(instance);
		checkBox_300 = (CheckBox) findViewById(R.id.CheckBox_300);
		checkBox_300.setOnClickListener(instance);

		RelativeLayout relativeLayout_pay = (RelativeLayout) findViewById(R.id.relativeLayout_pay);
		relativeLayout_pay.setOnClickListener(instance);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The 50 box acts only when the click leaves it checked, so unchecking it clears nothing
		// and leaves jfje unchanged.
		case R.id.checkBox_50:
			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_300.setChecked(false);
				jfje = "50";
			}
			break;
		// Unlike the 50 case, this and the next two cases run whether the click checked or
		// unchecked the box. The pay check reads box states, not jfje.
		case R.id.CheckBox_100:
			checkBox_50.setChecked(false);
			checkBox_200.setChecked(false);
			checkBox_300.setChecked(false);
			jfje = "100";
			break;

		case R.id.CheckBox_200:
			checkBox_50.setChecked(false);
			checkBox_100.setChecked(false);
			checkBox_300.setChecked(false);
			jfje = "200";
			break;

		case R.id.CheckBox_300:
			checkBox_50.setChecked(false);
			checkBox_200.setChecked(false);
			checkBox_100.setChecked(false);
			jfje = "300";
			break;

		case R.id.relativeLayout_pay:

			// The amount is checked before the number, so with neither set only the amount toast
			// appears; the number check rejects only empty text.
			if (!checkBox_50.isChecked() && !checkBox_100.isChecked() && !checkBox_200.isChecked()
					&& !checkBox_300.isChecked()) {
				ToastUtil.showShort(instance, "请选择充值金额！");
			} else if (editText_sjf.getText().toString().equals("")) {
				ToastUtil.showShort(instance, "手机号的格式不正确，确认输入");
				editText_sjf.requestFocus();
			} else {
				// Shown before execute so the dialog covers the whole network call.
				myProgressDialog.show();
				new QueryTask().execute();
			}
			break;
		}

	}

	/**
	 * Written in doInBackground and read in onPostExecute.
	 */
	String errorString = "";
	String resultString = "";

	public class QueryTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// A JSONException while building is only printed, and whatever was put so far is still
			// sent.
			JSONObject requestObj = new JSONObject();
			try {
				requestObj.put("hh", editText_sjf.getText().toString());
				requestObj.put("jfxm", "40");
				requestObj.put("sydw", "400001");
				requestObj.put("jfje", jfje);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				resultString = CallService.queryRemoteInfor("MobileCreatePayOrder", requestObj.toString());
				// Only ResCode "1000" counts as success; any other code replaces errorString with
				// the response's "tips" text.
				JSONObject responseObj = new JSONObject(resultString);
				errorString = responseObj.getString("ResCode");
				if (errorString.equals("1000")) {
					// Puts the entered number into the reply as "hh" so the detail screen receives
					// it with the order data.
					responseObj.put("hh", editText_sjf.getText().toString());
					resultString = responseObj.toString();
					result = true;
				} else {
					result = false;
					errorString = responseObj.getString("tips");
				}
			} catch (JSONException e) {
				errorString = "Json解析异常";
				LogUtil.e(TAG, "Json解析异常", e);
			} catch (Exception e) {
				errorString = "网络访问异常";
				LogUtil.e(TAG, "网络访问异常", e);
			}
			// Any exception leaves result false, and the toast names the failure.
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Passes the reply JSON to SjDetailActivity as the extra "result".
				IntentUtil.start_activity(instance, SjDetailActivity.class, new BasicNameValuePair("result", resultString));
			} else {
				ToastUtil.showShort(instance, errorString);
			}
			// Runs on both branches, so the dialog closes on success and on failure.
			myProgressDialog.dismiss();

		}
	}

	/**
	 * Takes a View, the shape a layout's android:onClick handler needs; func_back follows the same
	 * pattern.
	 */
	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	public void func_back(View view) {
		onBackPressed();
	}
}
