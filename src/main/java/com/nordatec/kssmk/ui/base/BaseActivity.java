/*
 * Common base for the app's screens: each instance keeps an exit receiver registered while it
 * lives and offers a keyboard helper.
 */
package com.nordatec.kssmk.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordatec.kssmk.util.LogUtil;

/**
 * Base of every screen: closes itself when MainActivity broadcasts the exit action, and hides the
 * soft keyboard on request.
 */
public class BaseActivity extends Activity {
	/**
	 * Per-subclass log tag, its simple class name.
	 */
	protected final String TAG = LogUtil.makeLogTag(getClass());

	private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; a broadcast of this action finishes every
		// screen between the two.
		registerReceiver(exitReceiver, new IntentFilter("net.loonggg.exitapp"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	/**
	 * Takes any view in the window whose soft keyboard should close.
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
