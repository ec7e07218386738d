package com.nordatec.kssmk.util;

import android.app.Activity;
import android.content.Intent;

import com.nordatec.kssmk.ui.CzActivity;

import wxpay.WeChatPay;

/**
 * Pays through WeChat Pay. A paid card top-up (Constants.FLAG 1) goes on to CzActivity, where the
 * card is tapped to be loaded; other payments only tell the user.
 */
public class WeixinPay {
	public WeixinPay(Activity activity) {
		if (!WeChatPay.requestPayment(activity)) {
			// FLAG is cleared on failure too, so a later payment is not taken for a top-up.
			Constants.FLAG = 0;
			ToastUtil.showShort(activity, "支付未完成");
		} else if (Constants.FLAG == 1) {
			// Cleared before CzActivity starts, so the top-up is not run twice.
			Constants.FLAG = 0;
			activity.startActivity(new Intent(activity, CzActivity.class));
		} else {
			ToastUtil.showShort(activity, "支付成功");
		}
	}
}
