package com.nordatec.kssmk.util;

import android.app.Activity;

/** TEMPORARY: the payment issue writes WeixinPay. */
public class WeixinPay {
	public WeixinPay(Activity activity) {
		throw new UnsupportedOperationException("WeixinPay not written yet");
	}
}
