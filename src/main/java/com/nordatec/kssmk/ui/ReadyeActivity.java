/*
 * Reads a card's number, expiry date and balance over NFC and shows them. A tag from the launch
 * intent or a later one goes to CardManager.loadye. A non-empty result fills the three text views
 * and swaps the tap-card prompt for the card panel. A null or empty result goes to showHint, which
 * either finishes when there is no NFC adapter, shows the prompt when NFC is on, or hides both and
 * offers the settings screen when NFC is off. Foreground dispatch runs only between onResume and
 * onPause, and the hint bitmap is recycled in onDestroy.
 */
package com.nordatec.kssmk.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.CardManager;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ImageUtil;

import java.util.List;

/**
 * 查余额
 */
public class ReadyeActivity extends BaseActivity {
	// 卡号
	private TextView textView_kh;
	// 有效期
	private TextView textView_yxq;
	// 余额
	private TextView textView_ye;
	// 卡类型
	private TextView textView_label_type;

	// 查卡提示
	private LinearLayout LinearLayout_ckt;

	private RelativeLayout RelativeLayout_kxx;

	// 查卡提示图片
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yecx);
		res = getResources();
		initViews();
		// Must be set before onNewIntent below, since showHint branches on it; null means the
		// device has no NFC.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(
				this,
				0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// A launch from the home screen carries no tag, which yields null and so the hint.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		List<String> result = tag != null ? CardManager.loadye(tag, res)
				: null;
		showDataye(result);
	}

	private void initViews() {
		textView_kh = (TextView) this.findViewById(R.id.textView_kh);
		textView_yxq = (TextView) this.findViewById(R.id.textView_yxq);
		textView_ye = (TextView) this.findViewById(R.id.textView_ye);
		textView_label_type = (TextView) this
				.findViewById(R.id.textView_label_type);
		
		LinearLayout_ckt = (LinearLayout) this
				.findViewById(R.id.LinearLayout_ckt);
		imageView_ckt = (ImageView) this.findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(ReadyeActivity.this,
				R.drawable.img_chaka_bg);
		imageView_ckt.setImageBitmap(bitmap_ckt);

		RelativeLayout_kxx = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout_kxx);
	}

	public void func_back(View view) {
		finish();
	}

	private void showDataye(List<String> dataye) {
		if (dataye == null || dataye.size() == 0) {
			showHint();
		} else {
			// Expects at least three entries, in the order card number, expiry date, balance; the
			// type label is a fixed string and not taken from the card.
			textView_kh.setText(dataye.get(0));
			textView_yxq.setText(dataye.get(1));
			textView_ye.setText(dataye.get(2));
			textView_label_type.setText("昆通卡");
			// The prompt and the card panel are shown one at a time.
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// Dispatch is limited to CardManager's filters and tech lists and lasts only until
			// onPause turns it off.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		refreshStatus();
	}

	private void refreshStatus() {
		// Rebuilt on every resume so the title tracks NFC being switched on or off, for example
		// after returning from settings.
		String nfc = nfcAdapter == null ? res
				.getString(R.string.tip_nfc_notfound)
				: nfcAdapter.isEnabled() ? res
						.getString(R.string.tip_nfc_enabled) : res
						.getString(R.string.tip_nfc_disabled);
		StringBuilder builder = new StringBuilder(
				res.getString(R.string.app_name));
		builder.append("  --  ");
		builder.append(nfc);
		setTitle(builder);
		
	}

	private void showHint() {
		if (nfcAdapter == null) {
			LinearLayout_ckt.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机没有NFC功能，不支持该功能的使用！",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (nfcAdapter.isEnabled()) {
			// NFC is on but no card was read, so the prompt is shown and the card panel hidden.
			LinearLayout_ckt.setVisibility(View.VISIBLE);
			RelativeLayout_kxx.setVisibility(View.GONE);
		} else {
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.GONE);
			// NFC is off: both areas stay hidden and 是 opens the general settings screen; onResume
			// later refreshes only the title.
			new AlertDialog.Builder(this)
					.setTitle("NFC未打开")
					.setMessage("是否对NFC进行设置?")
					.setPositiveButton(
							"是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击“是”跳转至系统设置界面
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}
							})
					.setNeutralButton(
							"否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击“否”关闭对话框
									dialog.cancel();
								}
							}).show();

		}

	}
	@Override
	protected void onDestroy() {
		// bitmap_ckt is decoded in initViews during onCreate, so it is set here; the check keeps
		// it from being recycled twice.
		if (!bitmap_ckt.isRecycled()) {
			bitmap_ckt.recycle();
		}
		super.onDestroy();
	}
}
