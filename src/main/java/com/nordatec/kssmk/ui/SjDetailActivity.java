/*
 * Shows the details of one record passed in as a JSON string extra named "result", and starts a
 * WeixinPay when the pay row is tapped. onCreate registers the screen with ActivityisClose, finds
 * the views and then fills them, an order that matters because initData writes into the views that
 * initWidget looks up.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.WeixinPay;

import org.json.JSONException;
import org.json.JSONObject;

public class SjDetailActivity extends BaseActivity {
	private SjDetailActivity instance = null;
	private TextView TextView_ddh=null,TextView_sjh=null,TextView_yys=null,TextView_gsd=null;
	private RelativeLayout RelativeLayout_weixin=null;
	private JSONObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_detail);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		initWidget();
		initData();

	}

	private void initData() {
		String resultString = instance.getIntent().getExtras()
				.getString("result");
		try {
			obj=new JSONObject(resultString);
			TextView_sjh.setText(obj.getString("hh"));
			TextView_ddh.setText(obj.getString("ddh"));
			// The zz value is split on "|" and parts 1 and 2 go to two views, so "a|b|c" shows "b"
			// and "c"; a missing key stops the filling at that view.
			TextView_yys.setText(obj.getString("zz").split("\\|")[1]);
			TextView_gsd.setText(obj.getString("zz").split("\\|")[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		TextView_ddh=(TextView)findViewById(R.id.TextView_ddh);
		TextView_sjh=(TextView)findViewById(R.id.TextView_sjh);
		TextView_yys=(TextView)findViewById(R.id.TextView_yys);
		TextView_gsd=(TextView)findViewById(R.id.TextView_gsd);
		RelativeLayout_weixin=(RelativeLayout)findViewById(R.id.RelativeLayout_weixin);
		RelativeLayout_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Constructing WeixinPay with this screen is the whole action; no reference is
				// kept.
				new WeixinPay(instance);
			}
		});
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	public void func_back(View view) {
		onBackPressed();
	}

}
