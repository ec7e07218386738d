/*
 * Payment detail screen for a gas bill. It reads a JSON string from the "result" extra and shows
 * its "hm" field. Three payment rows are wired up: the first creates a WeixinPay with this
 * activity, and the other two show a toast naming the payment method. Back and home buttons either
 * return to the previous screen or start the home screen.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.ToastUtil;
import com.nordatec.kssmk.util.WeixinPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信缴费，燃气费缴费详情界面
 */
public class RqfPayDetailActivity extends BaseActivity {
	public ListView listView_paydetail;

	public TextView textView_hm, textView_address, TextView_zjje;
	/**
	 * This screen, set in onCreate. Click handlers and WeixinPay use it as their context.
	 */
	private RqfPayDetailActivity instance = null;
	private JSONObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rqf_pay_detail);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance); // 加入Activity管理，便于统一关闭
		initWidget();
		initData();
	}

	private void initData() {
		// The activity must be started with a String extra named "result"; getExtras() would be
		// null without any extras.
		String resultString = instance.getIntent().getExtras().getString("result");
		try {
			obj = new JSONObject(resultString);
			String hm = obj.getString("hm");
			textView_hm.setText(hm);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initWidget() {
		textView_hm = (TextView) this.findViewById(R.id.textView_hm);
		textView_address = (TextView) this.findViewById(R.id.textView_address);
		TextView_zjje = (TextView) this.findViewById(R.id.TextView_zjje);
		RelativeLayout RelativeLayout01 = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout01);
		RelativeLayout RelativeLayout03 = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout03);
		RelativeLayout RelativeLayout04 = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout04);
		RelativeLayout01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The WeixinPay object is built with this activity and not kept, so all of its
				// work starts from its constructor.
				new WeixinPay(instance);
			}
		});
		RelativeLayout03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort(instance, "银联卡支付！");
			}
		});
		RelativeLayout04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort(instance, "市民卡支付！");
			}
		});
	}

	public void func_back(View view) {
		// Behaves like the system back key.
		onBackPressed();
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}
}
