/*
 * Shows a result passed in the launching intent: the "result" extra is parsed as JSON, and its
 * cfdd, ddzd and cfrq strings are written into text views, with cfdd and ddzd each shown twice;
 * the buttons go back, go home or open BookActivity.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CarResultActivity extends BaseActivity {

	private TextView TextView_cfdd;
	private TextView TextView_cfdd2;
	private TextView TextView_ddzd;
	private TextView TextView_ddzd2;
	private TextView TextView_cfrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_result);
		ActivityisClose.getInstance().addActivity(CarResultActivity.this);

		// initWidgets must run first, because initData writes into the view fields that it
		// assigns.
		initWidgets();
		initData();
	}

	private void initData() {
		String result = getIntent().getExtras().getString("result");
		// getString throws JSONException when a key is missing, and the constructor throws it for
		// invalid JSON; the catch only prints the trace, so views set before the failure keep
		// their new text and the rest stay as the layout left them.
		try {
			JSONObject obj = new JSONObject(result);
			TextView_cfdd.setText(obj.getString("cfdd"));
			TextView_cfdd2.setText(obj.getString("cfdd"));
			TextView_ddzd.setText(obj.getString("ddzd"));
			TextView_ddzd2.setText(obj.getString("ddzd"));
			TextView_cfrq.setText(obj.getString("cfrq"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidgets() {
		TextView_cfdd = (TextView) findViewById(R.id.TextView_cfdd);
		TextView_ddzd = (TextView) findViewById(R.id.TextView_ddzd);
		TextView_cfdd2 = (TextView) findViewById(R.id.TextView_cfdd2);
		TextView_ddzd2 = (TextView) findViewById(R.id.TextView_ddzd2);
		TextView_cfrq = (TextView) findViewById(R.id.TextView_cfdd_cfrq);
	}

	public void func_back(View v) {
		onBackPressed();
	}

	public void func_home(View v) {
		IntentUtil.start_activity(CarResultActivity.this, MainActivity.class);
	}

	public void func_book(View v) {
		IntentUtil.start_activity(CarResultActivity.this, BookActivity.class);
	}
}
