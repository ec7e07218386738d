/*
 * Runs CardManager.credit against an NFC card tag. While the screen is resumed, foreground
 * dispatch routes tag intents back to this activity through onNewIntent. Each intent, including
 * the launch intent passed on from onCreate, stores its tag in p and starts a CzTask. The task
 * calls credit with the tag, the resources and mon, and stores the returned text in result.
 * onPostExecute shows that text and the card panel, or, when the text is null or empty, a hint
 * chosen by the NFC state.
 */
package com.nordatec.kssmk.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.CardManager;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.ImageUtil;
import com.nordatec.kssmk.util.LogUtil;
import com.nordatec.kssmk.util.ToastUtil;

public class CzActivity extends BaseActivity {
	private String TAG = CzActivity.class.getSimpleName();
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;
	private Resources res;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	Parcelable p;
	private ProgressDialog myProgressDialog;
	private static String mon = "0001";
	/**
	 * Shared across tasks and set only when a task has a tag. A tagless intent therefore shows the
	 * previous value, or null on first launch.
	 */
	String result = null;
	private LinearLayout LinearLayout_ckt;
	private RelativeLayout RelativeLayout_kxx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cz);
		LogUtil.w(TAG, "onCreate called!");
		res = getResources();
		initWidgets();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Relaunches this same class with SINGLE_TOP, so a dispatched tag arrives in onNewIntent
		// of the running instance.
		pendingIntent = PendingIntent
				.getActivity(
						this,
						0,
						new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);
		onNewIntent(getIntent());
	}

	private void initWidgets() {
		LinearLayout_ckt = (LinearLayout) findViewById(R.id.LinearLayout_ckt);
		RelativeLayout_kxx = (RelativeLayout) findViewById(R.id.RelativeLayout_kxx);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.img_chaka_bg);
		imageView_ckt.setImageBitmap(bitmap_ckt);
		myProgressDialog = DialogUtil.showProgressDialog(this, "正在充值，请勿移开卡片。。。。");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// With a tag, the dialog stays up during the credit call. Without one, any open dialog is
		// closed, but a task is still started.
		if (p != null) {
			myProgressDialog.show();
		} else {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
		new CzTask().execute();
	}

	private void showData(String data) {
		// A non-empty result is toasted and swaps the prompt panel for the info panel.
		if (data != null && data.length() != 0) {
			LogUtil.w("", "data=  " + data);
			ToastUtil.showShort(this, data);
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.VISIBLE);
		} else {
			LogUtil.w("", "data=  " + data);
			showHint();
		}
	}

	private void showHint() {
		// With no adapter, the prompt is hidden and a toast is shown. With NFC enabled, the prompt
		// is shown. With NFC disabled, both panels are hidden and a dialog offers to open the
		// general settings screen.
		if (nfcAdapter == null) {
			LinearLayout_ckt.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机没有NFC功能，不能进行充值", Toast.LENGTH_SHORT).show();
		} else if (nfcAdapter.isEnabled()) {
			LinearLayout_ckt.setVisibility(View.VISIBLE);
			RelativeLayout_kxx.setVisibility(View.GONE);
		} else {
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.GONE);
			new AlertDialog.Builder(this).setTitle("NFC未打开").setMessage("是否对NFC进行设置?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						}
					}).setNeutralButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
	}

	public class CzTask extends AsyncTask<String, Void, Boolean> {
		// The tag of the intent this task was made for, so a later tap can't take its place.
		private final Parcelable tag = p;

		@Override
		protected Boolean doInBackground(String... params) {
			if (tag != null) {
				result = (String) CardManager.credit(tag, res, mon);
			}
			// Returns true in every case; onPostExecute ignores the flag and reads result instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean boo) {
			super.onPostExecute(boo);
			myProgressDialog.dismiss();
			showData(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is active only between onResume and onPause.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS,
					CardManager.TECHLISTS);
		}
		refreshStatus();
	}

	/**
	 * Runs on each resume, so the title follows NFC being turned on in settings. The title is the
	 * app name, two dashes, then the state tip.
	 */
	private void refreshStatus() {
		String tip;
		if (nfcAdapter == null) {
			tip = res.getString(R.string.tip_nfc_notfound);
		} else if (nfcAdapter.isEnabled()) {
			tip = res.getString(R.string.tip_nfc_enabled);
		} else {
			tip = res.getString(R.string.tip_nfc_disabled);
		}
		StringBuilder s = new StringBuilder(res.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}

	public void func_back(View view) {
		onBackPressed();
	}
}
