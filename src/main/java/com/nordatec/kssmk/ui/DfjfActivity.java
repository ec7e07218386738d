/*
 * Drives the bill query screen for bill type 30. A tap on the unit row sets Constants.JFXX to 30
 * and opens CompanyListActivity for a result, whose "name_id" answer updates the shown unit and
 * sydwId. A tap on the query row checks the account field, shows the progress dialog and runs
 * QueryTask, which posts the account, bill type and unit to the mobilePayinfo method on a
 * background thread. onPostExecute then opens the detail screen or toasts the error; errorString
 * and resultString carry the outcome between the two.
 */
package com.nordatec.kssmk.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.CallService;
import com.nordatec.kssmk.util.Constants;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.LogUtil;
import com.nordatec.kssmk.util.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Electricity bill query: pick the unit, type the account number, and a found bill opens
 * DfPayDetailActivity with the service's answer.
 */
public class DfjfActivity extends BaseActivity implements View.OnClickListener {
	private DfjfActivity instance;
	private TextView textview_dep, textview_condition_content;
	private ProgressDialog myProgressDialog;
	/**
	 * Unit id sent with each query until a unit is picked from the list.
	 */
	String sydwId = "300001";
	String errorString = "";
	String resultString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfjf);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		textview_dep = (TextView) findViewById(R.id.textview_dep);
		textview_condition_content = (TextView) findViewById(R.id.editText_condition_content);
		((RelativeLayout) findViewById(R.id.relativeLayout_dep_right)).setOnClickListener(instance);
		((RelativeLayout) findViewById(R.id.relativeLayout_qfcx)).setOnClickListener(instance);
		// Built once here and only shown when a query starts; onPostExecute dismisses it on both
		// outcomes.
		myProgressDialog = DialogUtil.showProgressDialog(instance, "正在查询，请稍后....");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relativeLayout_dep_right:
			// Read by CompanyListActivity to choose which units to list; 30 matches the jfxm value
			// QueryTask sends.
			Constants.JFXX = 30;
			Intent intent = new Intent();
			intent.setClass(instance, CompanyListActivity.class);
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_to_left, 0);
			break;
		case R.id.relativeLayout_qfcx:
			hideKeyboard(view);
			if (textview_condition_content.getText().toString().equals("")) {
				ToastUtil.showShort(instance, "户号不可为空，请输入户号！");
			} else {
				myProgressDialog.show();
				new QueryTask().execute();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A missing result Intent counts as no choice, and an empty answer leaves the unit
			// unchanged. Otherwise the answer splits at "_": "name_300001" shows name and sets
			// sydwId to 300001.
			String returnString = data == null ? "" : data.getStringExtra("return_result");
			if (!returnString.equals("")) {
				textview_dep.setText(returnString.split("_")[0]);
				sydwId = returnString.split("_")[1];
			}
		}
	}

	public class QueryTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			JSONObject requestObj = new JSONObject();
			try {
				requestObj.put("hh", textview_condition_content.getText().toString());
				requestObj.put("jfxm", "30");
				requestObj.put("sydwId", sydwId);
				requestObj.put("dlfs", "");
				// Blocking network call, made here because doInBackground runs off the main
				// thread.
				resultString = CallService.queryRemoteInfor("mobilePayinfo", requestObj.toString());
				JSONObject responseObj = new JSONObject(resultString);
				errorString = responseObj.getString("ResCode");
				// Code 1000 means a bill was found; any other code swaps in the service's tips
				// text as the message to toast.
				if (errorString.equals("1000")) {
					flag = true;
				} else {
					errorString = responseObj.getString("tips");
				}
			} catch (JSONException e) {
				errorString = "Json解析异常";
				LogUtil.e(TAG, "Json解析异常", e);
			} catch (Exception e) {
				errorString = "网络访问异常";
				LogUtil.e(TAG, "网络访问异常", e);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On success the whole reply text goes to DfPayDetailActivity under the extra
			// "result".
			if (success) {
				IntentUtil.start_activity(instance, DfPayDetailActivity.class,
						new BasicNameValuePair("result", resultString));
			} else {
				ToastUtil.showShort(instance, errorString);
			}
			myProgressDialog.dismiss();
		}
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	public void func_back(View view) {
		onBackPressed();
	}
}
