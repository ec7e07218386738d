/*
 * Payment screen where the user picks one of six amounts and starts a WeixinPay payment. It also
 * handles NFC tags sent to it. onCreate wires the views, sets up NFC, then passes its launching
 * intent through onNewIntent. Each tag intent goes to CardManager.loadye, and showDataye closes
 * the screen on a device with no NFC adapter. onResume and onPause turn foreground tag dispatch on
 * and off, and onClick keeps the six amount boxes acting like radio buttons.
 */
package com.nordatec.kssmk.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.CardManager;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.Constants;
import com.nordatec.kssmk.util.WeixinPay;

import java.util.List;

public class CzMoneyActivity extends BaseActivity implements View.OnClickListener {

	private Resources res;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Used as the click listener in initView, so it must be set before initView runs, or every
	 * listener there would be null.
	 */
	private CzMoneyActivity instance = null;
	/**
	 * The view fields are static, so they point at the views of the most recently created
	 * instance.
	 */
	public static ImageButton btnwb = null;
	public static CheckBox checkBox_50 = null;
	public static CheckBox checkBox_100 = null;
	public static CheckBox checkBox_200 = null;
	public static CheckBox checkBox_10 = null;
	public static CheckBox checkBox_20 = null;
	public static CheckBox checkBox_30 = null;
	public static String aa = "0000";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czmoney);
		ActivityisClose.getInstance().addActivity(this);
		// Must stay before initView.
		instance = this;

		res = getResources();
		initView();
		btnwb = (ImageButton) findViewById(R.id.wback);
		btnwb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 获得NFC适配器以及PendingIntent，便于在onResume和onPause中控制NFC监听
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// With SINGLE_TOP, a tag scanned while this screen is on top goes to onNewIntent of this
		// instance instead of opening a second copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Handles a launch that already carries a tag. On a normal launch there is no EXTRA_TAG,
		// so l stays null and only the NFC check in showDataye runs.
		onNewIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {

		Parcelable t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		List<String> l = null;
		if (t != null)
			l = CardManager.loadye(t, res);
		showDataye(l);

	}

	private void showDataye(List<String> l) {

		// Closes the screen only when no data was read and the device has no NFC adapter. Example:
		// a phone without NFC opened from a menu gives t == null, l == null and nfcAdapter ==
		// null, so it shows the toast and finishes. If an adapter exists, an empty list is
		// ignored.
		if((l==null||l.size()==0)&&nfcAdapter==null){
			Toast.makeText(CzMoneyActivity.this, "\u60a8\u7684\u5361\u6ca1\u6709NFC\u529f\u80fd\uff0c\u4e0d\u652f\u6301\u8be5\u5145\u503c\u529f\u80fd\u7684\u4f7f\u7528\uff01", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		// Refreshed on every resume, so the title reflects NFC being switched on or off in
		// settings while the app was in the background.
		refreshStatus();
	}

	private void refreshStatus() {
		String tip;
		if (nfcAdapter == null)
			tip = res.getString(R.string.tip_nfc_notfound);
		else if (nfcAdapter.isEnabled())
			tip = res.getString(R.string.tip_nfc_enabled);
		else
			tip = res.getString(R.string.tip_nfc_disabled);

		// Title is built as app name, "  --  ", then the NFC status text.
		StringBuilder s = new StringBuilder(res.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}

	private void initView() {
		RelativeLayout RelativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		RelativeLayout01.setOnClickListener(instance);
		checkBox_50 = (CheckBox) findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_100 = (CheckBox) findViewById(R.id.checkBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) findViewById(R.id.checkBox_200);
		checkBox_200.setOnClickListener(instance);
		checkBox_10 = (CheckBox) findViewById(R.id.checkBox_10);
		checkBox_10.setOnClickListener(instance);
		checkBox_20 = (CheckBox) findViewById(R.id.checkBox_20);
		checkBox_20.setOnClickListener(instance);
		checkBox_30 = (CheckBox) findViewById(R.id.checkBox_30);
		checkBox_30.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayout01:
			// Sets the shared flag to 1 before WeixinPay is constructed; the pay row in
			// DfPayDetailActivity does not set it.
			Constants.FLAG=1;
			new WeixinPay(instance);
			break;

		// 选中某一金额时，取消其余金额的选中状态
		case R.id.checkBox_50:
			// Clears the other five boxes only when this one becomes checked. setChecked does not
			// fire OnClickListener, so this does not recurse. Unchecking a box clears no others,
			// so zero boxes may be selected. Example: tapping 50 while 100 is checked leaves only
			// 50 checked, and tapping 50 again leaves none.
			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}
			break;
		case R.id.checkBox_100:
			if (checkBox_100.isChecked()) {
				checkBox_50.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}
			break;
		case R.id.checkBox_200:
			if (checkBox_200.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}
			break;
		case R.id.checkBox_10:
			if (checkBox_10.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}
			break;
		case R.id.checkBox_20:
			if (checkBox_20.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_30.setChecked(false);
			}
			break;
		case R.id.checkBox_30:
			if (checkBox_30.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_10.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

}
