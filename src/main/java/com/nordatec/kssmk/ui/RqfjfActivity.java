/*
 * Lets the user look up a gas bill by one of five conditions picked from a bottom menu, typed or
 * dictated. The menu sets conditionKey, onActivityResult sets the department label and sydwId from
 * CompanyListActivity's reply, and the voice recognizer fills the text field. Tapping query shows
 * the progress dialog and starts QueryTask, which sends these fields to the mobilePayinfo service
 * off the UI thread. On ResCode 1000 it opens RqfPayDetailActivity with the raw response;
 * otherwise it toasts errorString. The voice dialog is rebuilt on each onResume and released in
 * onDestroy.
 */
package com.nordatec.kssmk.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.CallService;
import com.nordatec.kssmk.util.Constants;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.LogUtil;
import com.nordatec.kssmk.util.ToastUtil;
import com.qq.wx.voice.recognizer.VoiceRecognizerDialog;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for querying gas bills by account number or another chosen condition. The department
 * defaults to the label set in initWidgets with sydwId "100001", and CompanyListActivity can
 * replace both. A non-empty query opens RqfPayDetailActivity with the raw service response.
 */
public class RqfjfActivity extends BaseActivity implements
		View.OnClickListener, VoiceRecognizerListener {
	private RqfjfActivity instance;

	private static final String TAG = LogUtil.makeLogTag(RqfjfActivity.class);
	private RelativeLayout layout_choose_dep, layout_choose_query_conditions,
			relativeLayout_conditions_right, relativeLayout_dep_right;
	private RelativeLayout relativeLayout_qfcx;
	private TextView textview_condition_content;
	private TextView textview_dep;
	private ImageView imageView_condition_content, imageView_condition;
	private View menu_view;
	/**
	 * The five rows of the condition menu, in the order account number, ID card number, mobile
	 * number, name and address, matching the hints their listeners set.
	 */
	private View[] menuItems;
	private PopupWindow mPopupWindow;
	private ScrollView scrollview_parent_sfjf;
	/**
	 * Passed to the recognizer's init in preInitVoiceRecognizer; a non-zero return from init shows
	 * a failure toast.
	 */
	public static final String screKey = "YOUR_VOICE_SDK_KEY"; // 语音sdk 注册key
	private VoiceRecognizerDialog mVoiceRecognizerDialog; // 语音识别对象
	private String mRecognizerResult; // 识别结果内容
	/**
	 * Replaced by a new window on each call to turnToReco.
	 */
	private PopupWindow yylrPopupWindow;
	private ProgressDialog myProgressDialog;
	public static final int ABNF = 0;
	public static final int WORDLIST = 1;
	/** The key the typed condition is sent under, as chosen in the condition menu. */
	String conditionKey = "hh";
	/**
	 * Sent as the sydwId request field; onActivityResult overwrites it with the id part of the
	 * company list's reply.
	 */
	String sydwId = "100001";
	/**
	 * errorString and resultString are written by QueryTask.doInBackground and read by its
	 * onPostExecute on the UI thread.
	 */
	String errorString = "";
	String resultString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rqfjf);
		LogUtil.i(TAG, "RqfjfActivity onCreate called...");
		// Must be assigned before initWidgets, which registers this same object as the click
		// listener for every tappable view.
		instance = RqfjfActivity.this;

		initWidgets();
		// The condition menu is inflated and wired once here, and only shown or dismissed
		// afterwards.
		initPopuWindow(R.layout.popup_activity_sfjf);

	}

	private void initWidgets() {
		layout_choose_dep = (RelativeLayout) findViewById(R.id.layout_choose_dep);
		layout_choose_query_conditions = (RelativeLayout) findViewById(R.id.layout_choose_query_conditions);
		relativeLayout_qfcx = (RelativeLayout) findViewById(R.id.relativeLayout_qfcx);
		textview_dep = (TextView) findViewById(R.id.textview_dep);
		textview_dep.setText("苏州燃气");
		textview_condition_content = (TextView) findViewById(R.id.editText_condition_content);
		scrollview_parent_sfjf = (ScrollView) findViewById(R.id.scrollview_parent_sfjf);
		relativeLayout_conditions_right = (RelativeLayout) findViewById(R.id.relativeLayout_conditions_right);
		relativeLayout_dep_right = (RelativeLayout) findViewById(R.id.relativeLayout_dep_right);
		imageView_condition_content = (ImageView) findViewById(R.id.imageView_condition_content);
		imageView_condition = (ImageView) findViewById(R.id.imageView_condition);
		layout_choose_dep.setOnClickListener(instance);
		layout_choose_query_conditions.setOnClickListener(instance);
		relativeLayout_qfcx.setOnClickListener(instance);
		relativeLayout_conditions_right.setOnClickListener(instance);
		relativeLayout_dep_right.setOnClickListener(instance);
		imageView_condition_content.setOnClickListener(instance);
		// Kept for reuse: the query click shows it, and QueryTask.onPostExecute dismisses it on
		// both success and failure.
		myProgressDialog = DialogUtil.showProgressDialog(instance, "正在查询，请稍后....");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relativeLayout_conditions_right:
			// The isShowing check keeps a second tap from showing an already open menu again.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(scrollview_parent_sfjf,
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.imageView_condition_content:
			turnToReco(); // 启动语音识别
			break;
		case R.id.relativeLayout_dep_right:
			// Sets the shared Constants.JFXX before the company list starts. Request code 0 is the
			// one onActivityResult checks for.
			Constants.JFXX = 10;
			Intent intent = new Intent();
			intent.setClass(instance, CompanyListActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_to_left, 0);
			break;
		case R.id.relativeLayout_qfcx: // 点击查询按钮
			/** 隐藏键盘 */
			hideKeyboard(view);
			// Only an empty string is rejected; whitespace-only input is still sent.
			if (textview_condition_content.getText().toString().equals("")) {
				ToastUtil.showShort(instance, "户号不可为空，请输入户号！");
				return;
			} else {
				// The dialog is shown before the task starts, so it covers the whole network call
				// until onPostExecute dismisses it.
				myProgressDialog.show();
				new QueryTask().execute();
			}
			break;
		case R.id.relativeLayout_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void initPopuWindow(int menuViewID) {
		// 获取自定义布局文件的视图
		menu_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(menuViewID, null);
		// 创建PopupWindow实例
		mPopupWindow = new PopupWindow(menu_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// An outside-touchable, focusable window with a background drawable set closes on taps
		// outside it and takes the back key.
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		mPopupWindow.update();
		// 设置popWindow弹出窗体可点击
		mPopupWindow.setTouchable(true);

		// 设置popWindow的焦点
		mPopupWindow.setFocusable(true);

		// Indices 0 to 4 must match the five listeners below.
		menuItems = new View[5];

		menuItems[0] = menu_view.findViewById(R.id.layout_menuitem_shh);
		menuItems[1] = menu_view.findViewById(R.id.layout_menuitem_sfzh);
		menuItems[2] = menu_view.findViewById(R.id.layout_menuitem_sjh);
		menuItems[3] = menu_view.findViewById(R.id.layout_menuitem_xm);
		menuItems[4] = menu_view.findViewById(R.id.layout_menuitem_zz);

		((TextView) menu_view.findViewById(R.id.textview_shh))
				.setTextColor(getResources().getColor(R.color.FireBrick));
		((TextView) menu_view.findViewById(R.id.textview_sfz))
				.setTextColor(getResources().getColor(R.color.FireBrick));
		((TextView) menu_view.findViewById(R.id.textview_xm))
				.setTextColor(getResources().getColor(R.color.FireBrick));
		((TextView) menu_view.findViewById(R.id.textview_sj))
				.setTextColor(getResources().getColor(R.color.FireBrick));
		((TextView) menu_view.findViewById(R.id.textview_zz))
				.setTextColor(getResources().getColor(R.color.FireBrick));

		// Each row sets conditionKey to the field name QueryTask sends the typed text under, then
		// swaps the icon and hint and closes the menu. The menu is closed whether it is dismissed
		// before or after the icon changes.
		menuItems[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "hh";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_rqf_cxtj_shh));
				textview_condition_content.setHint("请输入户号");
			}
		});
		menuItems[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "sfzh";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_rqf_cxtj_sfz));
				textview_condition_content.setHint("请输入身份证号");
			}
		});
		menuItems[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "sjh";
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_rqf_cxtj_sj));
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_condition_content.setHint("请输入手机号");
			}
		});
		menuItems[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "xm";
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_rqf_cxtj_xm));
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_condition_content.setHint("请输入姓名");
			}
		});
		menuItems[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "zz";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_rqf_cxtj_zz));
				textview_condition_content.setHint("请输入住址");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出
			LogUtil.i("onKeyDown", "KEYCODE_BACK");
			// Back closes the condition menu first, then the voice dialog, and only leaves the
			// screen when neither is showing.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else if (mVoiceRecognizerDialog.isShowing()) {
				mVoiceRecognizerDialog.onDismiss();
			} else {
				onBackPressed();
			}
			isHandle = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtil.i("onKeyDown", "KEYCODE_HOME");
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
			isHandle = true;
		}

		// True for back and home; every other key returns false without calling the superclass.
		return isHandle;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A null result Intent, as when the list returns with no data, becomes an empty string
			// and leaves the department unchanged.
			String returnString = data == null ? "" : data.getStringExtra("return_result");
			if (!returnString.equals("")) {
				// The reply is split on "_": the part before it is the label and the part after is
				// the id. For example, "label_100002" shows "label" and sets sydwId to "100002".
				textview_dep.setText(returnString.split("_")[0]);
				sydwId = returnString.split("_")[1];
			}
		}
	}

	// 点击语音识别界面
	private void turnToReco() {
		View popview = LayoutInflater.from(instance).inflate(
				R.layout.voicerecognizer_demo, null);
		final TextView mStartRecordTv = (TextView) popview
				.findViewById(R.id.start_record);
		Button mStartBtn = (Button) popview.findViewById(R.id.complete);
		// The complete button clears its label and opens the recognizer dialog; results arrive in
		// onGetResult.
		mStartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStartRecordTv.setText("");
				mVoiceRecognizerDialog.show();
			}
		});
		Button cancelButton = (Button) popview.findViewById(R.id.cancel);
		// Only the complete button is offered; the cancel button is hidden, and the window closes
		// on an outside tap.
		cancelButton.setVisibility(View.GONE);
		// A new window is built on every tap of the microphone icon.
		yylrPopupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		yylrPopupWindow
				.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		yylrPopupWindow.setTouchable(true);
		yylrPopupWindow.setFocusable(true);// 设置失去焦点消失
		yylrPopupWindow.setOutsideTouchable(true);
		yylrPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		yylrPopupWindow.showAtLocation(scrollview_parent_sfjf, Gravity.BOTTOM,
				0, 0);

	}

	@Override
	public void onVolumeChanged(int volume) {

	}

	@Override
	public void onGetError(int errorCode) {

	}

	@Override
	public void onGetVoiceRecordState(VoiceRecordState state) {

	}

	// 初始化语音识别组件
	@Override
	public void onResume() {
		// 每次激活后重建语音组件
		super.onResume();
		// Rebuilding here gives each return to the screen a fresh recognizer, so it is ready
		// before any key or tap handler uses it.
		preInitVoiceRecognizer();
	}

	// 构造语音识别UI
	private void preInitVoiceRecognizer() {
		// The previous recognizer is destroyed before being replaced, so only one is alive at a
		// time.
		if (mVoiceRecognizerDialog != null) {
			mVoiceRecognizerDialog.onDestroy();
		}
		mVoiceRecognizerDialog = new VoiceRecognizerDialog(this, -1);
		mVoiceRecognizerDialog.setSilentTime(1000);
		mVoiceRecognizerDialog.setOnRecognizerResultListener(this);
		// The listener is set before init, and init's return is checked: non-zero means the SDK
		// did not start.
		int ret = mVoiceRecognizerDialog.init(screKey);
		if (ret != 0) {
			Toast.makeText(this, "failed to init", Toast.LENGTH_LONG).show();
		}
	}

	// vr 销毁
	@Override
	protected void onDestroy() {
		// Released before the superclass teardown.
		mVoiceRecognizerDialog.onDestroy();
		super.onDestroy();
	}

	// 语音识别回调接口
	@Override
	public void onGetResult(VoiceRecognizerResult result) {

		// Cleared first, so a null result or null word list blanks the text field instead of
		// leaving an earlier result.
		mRecognizerResult = "";

		if (null == result || (null == result.words)) {
			textview_condition_content.setText(mRecognizerResult);
			return;
		}

		int wordSize = result.words.size();
		StringBuilder results = new StringBuilder();
		for (int i = 0; i < wordSize; i++) {
			VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words.get(i);
			// Null words, or words with null text, are skipped; spaces inside each word are
			// removed.
			if (null == word || null == word.text) {
				continue;
			}
			// Each word is preceded by a line break, and trim removes the leading and trailing
			// ones, so breaks stay only between words.
			results.append("\r\n");
			results.append(word.text.replace(" ", ""));
		}

		results.append("\r\n");
		String str_result = results.toString().trim();
		// Spoken Chinese digits become ASCII digits, with "幺" also read as 1. For example, the
		// words "一二" and "三四" give "12\r\n34".
		str_result = str_result.replaceAll("零", "0").replaceAll("一", "1")
				.replaceAll("二", "2").replaceAll("三", "3").replaceAll("四", "4")
				.replaceAll("五", "5").replaceAll("六", "6").replaceAll("七", "7")
				.replaceAll("八", "8").replaceAll("九", "9").replaceAll("幺",
						"1");
		mRecognizerResult = str_result;
		textview_condition_content.setText(mRecognizerResult);
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	public void func_back(View view) {
		onBackPressed();
	}

	/**
	 * Runs the bill query off the UI thread and hands the outcome to onPostExecute through the
	 * boolean result and the activity's errorString and resultString fields. The urls parameter is
	 * not used.
	 */
	public class QueryTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			boolean flag = false;
			JSONObject requestObj = new JSONObject();
			try {
				// The typed text is sent under whichever key the menu chose. With the default "hh"
				// and the text "123", the request holds hh 123, jfxm 10, sydwId 100001 and an
				// empty dlfs.
				requestObj.put(conditionKey, textview_condition_content.getText()
						.toString());
				requestObj.put("jfxm", "10");
				requestObj.put("sydwId", sydwId);
				requestObj.put("dlfs", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The response is kept whole in resultString, because success passes it unparsed
				// to the next screen.
				resultString = CallService.queryRemoteInfor("mobilePayinfo",
						requestObj.toString());
				JSONObject responseObj = new JSONObject(resultString);
				errorString = responseObj.getString("ResCode");
				// Only ResCode "1000" counts as success. On any other code, errorString becomes
				// the "tips" text. On a network or parse exception the flag stays false, and the
				// toast names the failure.
				if (errorString.equals("1000")) {
					flag = true;
				} else {
					flag = false;
					errorString = responseObj.getString("tips");
				}
			} catch (JSONException e) {
				errorString = "Json解析异常";
				LogUtil.e(TAG, "Json解析异常", e);
			} catch (Exception e) {
				errorString = "网络访问异常";
				LogUtil.e(TAG, "网络访问异常", e);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On success the raw JSON goes to RqfPayDetailActivity under the extra "result". The
			// progress dialog is dismissed on both paths.
			if (success) {
				IntentUtil.start_activity(instance, RqfPayDetailActivity.class,
						new BasicNameValuePair("result", resultString));
			} else {
				ToastUtil.showShort(instance, errorString);
			}
			myProgressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {

		}
	}
}
