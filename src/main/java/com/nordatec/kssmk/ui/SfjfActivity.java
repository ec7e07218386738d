/*
 * Lets the user look up payment information by choosing a unit, a condition type and a typed or
 * spoken value, then opens a detail screen with the server's answer. onCreate finds the views,
 * registers the screen as their click listener and builds the condition menu. onClick routes each
 * tap: the query button starts QueryTask, which sends a JSON request through CallService and, on
 * success, passes the raw response text to SfPayDetailActivity. The unit comes back from
 * CompanyListActivity through onActivityResult as a name and an id joined by an underscore. Voice
 * input uses a VoiceRecognizerDialog rebuilt in onResume, and onGetResult writes the recognized
 * words into the condition field.
 */
package com.nordatec.kssmk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.app.YhtApplication;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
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

public class SfjfActivity extends BaseActivity implements OnClickListener,
		VoiceRecognizerListener {

	/**
	 * Passed to VoiceRecognizerDialog.init in preInitVoiceRecognizer; a nonzero return there only
	 * shows a failure toast.
	 */
	public static final String screKey = "YOUR_VOICE_APP_KEY"; // 开发者KEY
	private static final String TAG = LogUtil.makeLogTag(SfjfActivity.class);
	/**
	 * This screen, set in onCreate. Click listeners, dialogs and the background task all use it
	 * as their Context.
	 */
	private SfjfActivity instance = null;

	private RelativeLayout layout_choose_dep = null, relativeLayout_qfcx = null,
			relativeLayout_conditions_right = null,
			relativeLayout_dep_right = null,
			layout_choose_query_conditions = null;

	private ImageView imageView_condition = null, imageView_condition_content = null;

	private ProgressDialog myProgressDialog = null;

	private TextView textview_dep = null, textview_choose_condition = null,
			textview_condition_content = null;

	private ScrollView scrollview_parent_sfjf = null;

	private RelativeLayout relativeLayout_back = null;
	public static final int ABNF = 0x00;
	public static final int WORDLIST = 0x01;

	private VoiceRecognizerDialog mVoiceRecognizerDialog;

	private String mRecognizerResult;

	private PopupWindow mPopupWindow;

	private View[] menuItems;

	private View menu_view;

	/**
	 * Voice input panel; turnToReco builds a fresh one on each tap of the microphone icon and
	 * replaces this reference.
	 */
	private PopupWindow yylrPopupWindow;

	/** The key the typed condition is sent under, as chosen in the condition menu. */
	String conditionKey = "hh";
	/**
	 * Unit id sent with each query; it starts at this default and is replaced by the id part of
	 * the CompanyListActivity result.
	 */
	String sydwId = "200001";
	/**
	 * Written by QueryTask in the background and read in onPostExecute, it holds the message shown
	 * in a toast when the query fails.
	 */
	String errorString = "";
	/**
	 * Raw response body of the last query, handed unchanged to the detail screen on success.
	 */
	String resultString = "";
	/**
	 * One object kept for the activity's life; each query's puts overwrite the values already
	 * stored under the same keys.
	 */
	JSONObject requestObj = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfjf);
		LogUtil.i(TAG, "SfjfActivity onCreate called...");
		// Must be set before initWidgets, which registers this reference as the click listener and
		// the progress dialog's context.
		instance = this;
		ActivityisClose.getInstance().addActivity(this);
		initWidgets();
		// Builds the condition menu once; onClick only shows it.
		initPopuWindow(R.layout.popup_activity_sfjf);
	}

	private void initWidgets() {
		layout_choose_dep = (RelativeLayout) findViewById(R.id.layout_choose_dep);
		layout_choose_query_conditions = (RelativeLayout) findViewById(R.id.layout_choose_query_conditions);
		relativeLayout_qfcx = (RelativeLayout) findViewById(R.id.relativeLayout_qfcx);
		textview_dep = (TextView) findViewById(R.id.textview_dep);
		textview_choose_condition = (TextView) findViewById(R.id.textview_choose_condition);
		textview_condition_content = (TextView) findViewById(R.id.editText_condition_content);
		scrollview_parent_sfjf = (ScrollView) findViewById(R.id.scrollview_parent_sfjf);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_conditions_right = (RelativeLayout) findViewById(R.id.relativeLayout_conditions_right);
		relativeLayout_dep_right = (RelativeLayout) findViewById(R.id.relativeLayout_dep_right);
		imageView_condition_content = (ImageView) findViewById(R.id.imageView_condition_content);
		imageView_condition = (ImageView) findViewById(R.id.imageView_condition);

		layout_choose_dep.setOnClickListener(instance);
		layout_choose_query_conditions.setOnClickListener(instance);
		relativeLayout_qfcx.setOnClickListener(instance);
		relativeLayout_back.setOnClickListener(instance);
		relativeLayout_conditions_right.setOnClickListener(instance);
		relativeLayout_dep_right.setOnClickListener(instance);
		imageView_condition_content.setOnClickListener(instance);

		// Created here, shown just before a QueryTask starts and dismissed in its onPostExecute.
		myProgressDialog = DialogUtil.showProgressDialog(instance,
				"正在查询，请稍后....");
	}

	@Override
	public void onClick(View view) {
		// Handles clicks from the views registered in initWidgets; layout_choose_dep and
		// layout_choose_query_conditions reach the default branch and do nothing.
		switch (view.getId()) {
		case R.id.relativeLayout_back:
			onBackPressed();
			break;

		case R.id.imageView_condition_content:
			turnToReco();
			break;

		case R.id.relativeLayout_dep_right:
			// Global value set before the unit picker starts; the picker's answer arrives in
			// onActivityResult under request code 0.
			Constants.JFXX = 20;
			Intent intent = new Intent();
			intent.setClass(instance, CompanyListActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_to_left, 0);
			break;
		case R.id.relativeLayout_qfcx:
			// 隐藏软键盘
			hideKeyboard(view);
			// Only an exactly empty field blocks the query; a field of spaces passes and is sent
			// as typed.
			if (textview_condition_content.getText().toString().equals("")) {
				ToastUtil.showShort(instance, "户号不可为空，请输入户号！");
			} else {
				// The task takes no parameters and reads the form fields itself.
				myProgressDialog.show();
				new QueryTask().execute();
			}
			break;

		case R.id.relativeLayout_conditions_right:
			// The null check covers a tap before initPopuWindow has run; the isShowing check keeps
			// the same window from being shown twice.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(scrollview_parent_sfjf,
						Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}

	}

	private void initPopuWindow(int menuViewID) {
		// 加载弹出菜单布局
		menu_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(menuViewID, null);
		mPopupWindow = new PopupWindow(menu_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(true);
		// 设置空背景，使点击外部可关闭弹窗
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow的弹出和消失效果
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		mPopupWindow.update();

		// 设置触屏可用，前提确保PopupWindow的背景不为空
		mPopupWindow.setTouchable(true);
		// 设置点击屏幕其他地方可用于消失mpopupwindow，前提是触屏可用
		mPopupWindow.setFocusable(true);

		// The five entries change the label and icon of the chosen condition, and the key the
		// query sends the typed text under.
		menuItems = new View[5];
		menuItems[0] = menu_view.findViewById(R.id.layout_menuitem_shh);
		menuItems[1] = menu_view.findViewById(R.id.layout_menuitem_sfzh);
		menuItems[2] = menu_view.findViewById(R.id.layout_menuitem_sjh);
		menuItems[3] = menu_view.findViewById(R.id.layout_menuitem_xm);
		menuItems[4] = menu_view.findViewById(R.id.layout_menuitem_zz);

		// Each entry stores its key, dismisses the menu if open and updates the label and icon;
		// the entries do these steps in different orders, but each ends in the same state.
		menuItems[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "hh";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_choose_condition.setText("水户号");
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_querypay_shh));
				
			}
		});
		menuItems[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "sfzh";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_choose_condition.setText("身份证号");
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_querypay_id));
				
			}
		});
		menuItems[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "sjh";
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_querypay_phone));
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_choose_condition.setText("手机号");
				
			}
		});
		menuItems[3].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "xm";
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_querypay_name));
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				textview_choose_condition.setText("姓名");
				
			}
		});
		menuItems[4].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionKey = "zz";
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				imageView_condition.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_querypay_address));
				textview_choose_condition.setText("住址");

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key; only back and home are consumed, and every other key
		// goes to default handling.
		boolean isHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i("onKeyDown", "KEYCODE_BACK");
			// Back first closes the condition menu, then the voice dialog, and leaves the screen
			// only when neither is open.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}else if(mVoiceRecognizerDialog.isShowing()){
				mVoiceRecognizerDialog.onDismiss();
			}else{
				onBackPressed();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtil.i("onKeyDown", "KEYCODE_HOME");
			// Goes to the home screen by starting the launcher intent rather than finishing this
			// activity.
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
		} else {
			isHandle = false;
		}
		return isHandle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			String returnString = data == null ? "" : data.getStringExtra("return_result");
			// A picker that returns without data counts as no pick.
			if (!returnString.equals("")) {
				// The result is split as name_id: for "Waterworks_200002" the label shows
				// "Waterworks" and sydwId becomes "200002".
				textview_dep.setText(returnString.split("_")[0]);
				sydwId = returnString.split("_")[1];
			}
			break;
		}
	}

	/**
	 * Runs the query off the UI thread; doInBackground returns true only when the response's
	 * ResCode is "1000", and leaves resultString and errorString for onPostExecute.
	 */
	public class QueryTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// The typed text goes under whichever key the condition menu last set, next to
				// fixed fields and the chosen unit id.
				requestObj.put(conditionKey, textview_condition_content.getText().toString());
				requestObj.put("jfxm", "20");
				requestObj.put("sydwId", sydwId);
				requestObj.put("dlfs", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean flag = false;
			try {
				resultString = CallService.queryRemoteInfor("mobilePayinfo",
						requestObj.toString());

				JSONObject responseObj = new JSONObject(resultString);
				// getString throws JSONException when ResCode, or tips on the failure branch, is
				// missing, which lands in the JSON catch below.
				errorString = responseObj.getString("ResCode");
				if (errorString.equals("1000")) {
					// On success the chosen unit label is stored on the application object before
					// the detail screen opens.
					YhtApplication yhtApplication = (YhtApplication) instance
							.getApplication();
					yhtApplication.setCompany(textview_dep.getText().toString());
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
			if (success) {
				IntentUtil.start_activity(instance, SfPayDetailActivity.class,
						new BasicNameValuePair("result", resultString));

			} else {
				ToastUtil.showShort(instance, errorString);
			}
			// Dismissed on both outcomes, so the dialog shown in onClick closes after every query.
			myProgressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Shows the voice input panel at the bottom of the screen; its complete button clears the
	 * prompt text and opens the recognizer dialog, whose results arrive in onGetResult.
	 */
	private void turnToReco() {

		View popview = LayoutInflater.from(instance).inflate(
				R.layout.voicerecognizer_demo, null);
		final TextView mStartRecordTv = (TextView) popview
				.findViewById(R.id.start_record);
		Button mStartBtn = (Button) popview.findViewById(R.id.complete);

		mStartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mStartRecordTv.setText("");
				mVoiceRecognizerDialog.show();
			}
		});
		Button cancelButton = (Button) popview.findViewById(R.id.cancel);

		// Only the button that opens the recognizer stays visible; a touch outside the panel
		// closes it.
		cancelButton.setVisibility(View.GONE);

		yylrPopupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		yylrPopupWindow
				.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		yylrPopupWindow.setTouchable(true);
		// 设置点击屏幕其他地方可用于消失mpopupwindow，前提是触屏可用
		yylrPopupWindow.setFocusable(true);
		yylrPopupWindow.setOutsideTouchable(true);
		// 设置空背景，使点击外部可关闭弹窗
		yylrPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		yylrPopupWindow.showAtLocation(scrollview_parent_sfjf, Gravity.BOTTOM,
				0, 0);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new recognizer is created on every resume; preInitVoiceRecognizer releases the one
		// from the earlier resume, and onDestroy the last one.
		preInitVoiceRecognizer();
	}

	/**
	 * Releases any earlier recognizer before making a new one, so repeated resumes leave one live
	 * instance; a failed init keeps the new dialog assigned, so it is still released later.
	 */
	private void preInitVoiceRecognizer() {
		if (mVoiceRecognizerDialog != null) {
			mVoiceRecognizerDialog.onDestroy();
		}
		mVoiceRecognizerDialog = new VoiceRecognizerDialog(this, -1);
		mVoiceRecognizerDialog.setSilentTime(1000);
		mVoiceRecognizerDialog.setOnRecognizerResultListener(this);
		int ret = mVoiceRecognizerDialog.init(screKey);
		if (ret != 0) {
			Toast.makeText(this, "failed to init", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the recognizer created by the most recent onResume.
		mVoiceRecognizerDialog.onDestroy();
		super.onDestroy();

	}

	@Override
	public void onGetError(int errorCode) {
	}

	@Override
	public void onGetResult(VoiceRecognizerResult result) {

		// Starts empty, so a null result or null word list clears the condition field.
		mRecognizerResult = "";
		if (result != null && result.words != null) {
			int wordSize = result.words.size();
			StringBuilder results = new StringBuilder();
			for (int i = 0; i < wordSize; i++) {
				VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words
						.get(i);
				if (word != null && word.text != null) {
					// Each word gets a leading line break and loses its spaces, and trim later
					// drops only the outer breaks.
					results.append("\r\n");
					results.append(word.text.replace(" ", ""));
				}
			}
			// For the words "一二" and "三" the builder holds "\r\n一二\r\n三\r\n"; trim and the digit
			// replacement below give "12\r\n3".
			results.append("\r\n");

			// 转换中文数字
			mRecognizerResult = results.toString().trim()
					.replaceAll("零", "0").replaceAll("一", "1")
					.replaceAll("二", "2").replaceAll("三", "3")
					.replaceAll("四", "4").replaceAll("五", "5")
					.replaceAll("六", "6").replaceAll("七", "7")
					.replaceAll("八", "8").replaceAll("九", "9")
					.replaceAll("幺", "1");
		}

		textview_condition_content.setText(mRecognizerResult);

	}

	@Override
	public void onGetVoiceRecordState(VoiceRecordState state) {
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

	/**
	 * Takes the clicked View so it can act as a click handler, and starts MainActivity through
	 * IntentUtil.
	 */
	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}

	public void func_back(View view) {
		onBackPressed();
	}

}
