/*
 * A menu of payment entries: each row opens its own activity through IntentUtil.start_activity,
 * and the back button calls onBackPressed. initViews binds the back button and six rows to this
 * activity as their shared click listener, and onClick maps each clicked view id to its target
 * screen. func_dkf shows a placeholder toast and is not bound in initViews.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;

public class SpendActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ImageButton_back;
	private RelativeLayout RelativeLayout_water;
	private RelativeLayout RelativeLayout_electric;
	private RelativeLayout RelativeLayout_gas;
	private RelativeLayout RelativeLayout_phone;
	private RelativeLayout RelativeLayout_tv;
	private RelativeLayout RelativeLayout_car;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the ActivityisClose singleton before the layout is set, as the other
		// screens here do.
		ActivityisClose.getInstance().addActivity(this);

		setContentView(R.layout.spend);
		initViews();
	}

	/**
	 * Every view looked up here must exist in R.layout.spend, or the setOnClickListener call after
	 * it throws.
	 */
	private void initViews() {

		// 返回
		ImageButton_back = (ImageButton) findViewById(R.id.imageButton_back);
		ImageButton_back.setOnClickListener(this);

		// 水费
		RelativeLayout_water = (RelativeLayout) findViewById(R.id.RelativeLayout_water);
		RelativeLayout_water.setOnClickListener(this);

		// 电费
		RelativeLayout_electric = (RelativeLayout) findViewById(R.id.RelativeLayout_electric);
		RelativeLayout_electric.setOnClickListener(this);

		// 燃气
		RelativeLayout_gas = (RelativeLayout) findViewById(R.id.RelativeLayout_gas);
		RelativeLayout_gas.setOnClickListener(this);

		// 手机
		RelativeLayout_phone = (RelativeLayout) findViewById(R.id.RelativeLayout_phone);
		RelativeLayout_phone.setOnClickListener(this);

		// 电视
		RelativeLayout_tv = (RelativeLayout) findViewById(R.id.RelativeLayout_tv);
		RelativeLayout_tv.setOnClickListener(this);

		// 车牌号
		RelativeLayout_car = (RelativeLayout) findViewById(R.id.RelativeLayout_car);
		RelativeLayout_car.setOnClickListener(this);

	}

	// 功能开发中提示
	public void func_dkf(View view) {
		Toast.makeText(SpendActivity.this, "功能正在开发中...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		// Any id not listed falls through the switch and does nothing.
		switch (view.getId()) {
		case R.id.imageButton_back:
			onBackPressed();
			break;

		case R.id.RelativeLayout_water:
			IntentUtil.start_activity(this, SfjfActivity.class);
			break;

		case R.id.RelativeLayout_electric:
			IntentUtil.start_activity(this, DfjfActivity.class);
			break;

		case R.id.RelativeLayout_gas:

			IntentUtil.start_activity(this, RqfjfActivity.class);
			break;

		case R.id.RelativeLayout_phone:
			// The phone row opens SjjfActivity, the top-up screen that leads to SjDetailActivity.
			IntentUtil.start_activity(this, SjjfActivity.class);
			break;

		case R.id.RelativeLayout_tv:
			IntentUtil.start_activity(this, TvjfActivity.class);
			break;
		case R.id.RelativeLayout_car:
			IntentUtil.start_activity(this, CarcxActivity.class);
			break;

		}
	}
}
