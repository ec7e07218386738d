/*
 * Payment detail screen that fills three text fields with fixed literal values and offers three
 * payment rows. The first row constructs WeixinPay; the other two only show a short toast.
 * func_back and func_home take a View, the signature an android:onClick layout attribute needs.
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

public class DfPayDetailActivity extends BaseActivity {
	public TextView textView_hm;
	public TextView textView_address;
	public TextView TextView_zjje;
	public ListView listView_paydetail;
	private DfPayDetailActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_df_pay_detail);
		instance = this;
		 ActivityisClose.getInstance().addActivity(instance);
		// initWidget must run before initData, because initData writes to the fields it assigns;
		// reversing them would throw a NullPointerException.
		initWidget();
		initData();
	}
	/**
	 * 绑定数据
	 */
	private void initData() {
		textView_hm.setText("李明");
		textView_address.setText("江苏省昆山市");
		TextView_zjje.setText("35.00");
		
	}
	/**
	 * 获取界面控件
	 */
	private void initWidget() {
		textView_hm = (TextView) findViewById(R.id.textView_hm);
		textView_address = (TextView) findViewById(R.id.textView_address);
		TextView_zjje = (TextView) findViewById(R.id.TextView_zjje);
		RelativeLayout RelativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		RelativeLayout RelativeLayout03 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		RelativeLayout RelativeLayout04 = (RelativeLayout) findViewById(R.id.RelativeLayout04);
		RelativeLayout01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new WeixinPay(instance);
			}
		});
		RelativeLayout03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToastUtil.showShort(instance, "银联卡支付！");
			}
		});
		RelativeLayout04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToastUtil.showShort(instance, "市民卡支付！");
			}
		});
	}	
	public void func_back(View view){
		onBackPressed();
	}
	public void func_home(View view){
		// Opens MainActivity through IntentUtil, with this screen as the context.
		IntentUtil.start_activity(instance, MainActivity.class);
	}
	
}
