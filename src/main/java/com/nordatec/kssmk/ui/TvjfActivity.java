/*
 * A payment-query screen: the user picks a paying unit, chooses which condition to search by,
 * types or dictates a value, and starts a remote query. onCreate binds the widgets and builds the
 * condition popup once. Each condition menu item sets conditionKey and the field's label, icon and
 * hint. The query button starts a QueryTask that posts conditionKey, the typed value and sydwId;
 * on success it stores the unit name in the application, opens the detail screen with the raw
 * response and finishes this screen. The voice recognizer dialog is rebuilt on every onResume, and
 * its results are written into the same condition field.
 */
package com.nordatec.kssmk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.qq.wx.voice.recognizer.VoiceRecognizerResult.Word;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every widget registered in initWidgets, and its own
 * recognizer listener, so all voice callbacks below arrive on this instance.
 */
public class TvjfActivity extends BaseActivity implements
		android.view.View.OnClickListener, VoiceRecognizerListener {
	private static final String TAG = LogUtil.makeLogTag(TvjfActivity.class);

	private PopupWindow mPopupWindow;// 查询条件弹窗
	private PopupWindow yylrPopupWindow;// 语音录入弹窗
	private ProgressDialog myProgressDialog; // 查询提示框

	private RelativeLayout layout_choose_dep, layout_choose_query_conditions; // 用于控制弹窗和点击事件
	private RelativeLayout relativeLayout_conditions_right,
			relativeLayout_qfcx, relativeLayout_dep_right; 
	// 缴费查询按钮,查询条件右选框,缴费单位右侧

	private TextView textview_dep, textview_choose_condition,
			textview_condition_content; // 缴费单位,查询条件,条件内容
	/**
	 * Passed to the recognizer's init on every resume; a nonzero return only shows a toast, and
	 * the dialog object is kept anyway.
	 */
	public static final String screKey = "YOUR_VOICE_RECOGNIZER_KEY";

	private ImageView imageView_condition_content, imageView_condition; // 语音录入 , 查询条件图标
	/**
	 * Assigned in onCreate before initWidgets runs, because initWidgets registers this reference
	 * as the listener and would otherwise register null.
	 */
	private TvjfActivity instance;

	private ScrollView scrollview_parent_sfjf;
	private View[] menuItems; // 查询条件按钮
	private View menu_view;
	
	private VoiceRecognizerDialog mVoiceRecognizerDialog;
	/**
	 * Reset to an empty string at the start of each recognition result, so a null result clears
	 * the condition field.
	 */
	private String mRecognizerResult;

	/** The key the typed condition is sent under, as chosen in the condition menu. */
	String conditionKey = "hh";
	/**
	 * Default unit id sent with every query until the unit picker returns a different one through
	 * onActivityResult.
	 */
	String sydwId = "500001";
	/**
	 * Both strings are written by QueryTask on its background thread and read in onPostExecute on
	 * the UI thread after the task ends.
	 */
	String errorString = "";
	String resultString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvjf);
		LogUtil.i(TAG, "SfjfActivity onCreate called...");
		instance = this;
		this.initWidgets();
		this.initPopuWindow(R.layout.popup_activity_sfjf);
		ActivityisClose.getInstance().addActivity(instance);
	}
	  public static final int ABNF = 0x0;
	  public static final int WORDLIST = 0x1;

	/**
	 * 绑定控件
	 */
	private void initWidgets() {
		layout_choose_dep = (RelativeLayout) findViewById(R.id.layout_choose_dep);
		layout_choose_query_conditions = (RelativeLayout) findViewById(R.id.layout_choose_query_conditions);

		relativeLayout_qfcx = (RelativeLayout) findViewById(R.id.relativeLayout_qfcx);

		textview_dep = (TextView) findViewById(R.id.textview_dep);
		textview_dep.setText("昆山有线电视公司");
		textview_choose_condition = (TextView) findViewById(R.id.textview_choose_condition);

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
		// One dialog is created here and reused: it is shown before each query starts and
		// dismissed in onPostExecute.
		myProgressDialog = DialogUtil.showProgressDialog(instance, "正在查询，请稍后....");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			this.onBackPressed();
			break;
		case R.id.relativeLayout_conditions_right:
			if (mPopupWindow != null) {
				if (!mPopupWindow.isShowing()) {
					// Anchored to the bottom of the scroll view. The isShowing check stops a
					// second tap from showing the popup again while it is open.
					mPopupWindow.showAtLocation(scrollview_parent_sfjf,
							Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.relativeLayout_qfcx:
			this.hideKeyboard(v);
			// Only an exact empty string is rejected, so a value made only of spaces is still
			// sent.
			if (textview_condition_content.getText().toString().equals("")) {
				ToastUtil.showShort(instance, "户号不可为空，请输入户号！");
			} else {
				myProgressDialog.show();
				// A new task object is needed for each query because an AsyncTask instance can be
				// executed only once.
				new QueryTask().execute();
			}
			break;
		case R.id.imageView_condition_content:
			this.turnToReco();
			break;
		case R.id.relativeLayout_dep_right:
			// Sets the shared static to 50 before opening the unit list, the same value this
			// screen sends as "jfxm" in its query.
			Constants.JFXX = 50;
			Intent intent = new Intent();
			intent.setClass(instance, CompanyListActivity.class);
			// Request code 0 is the one onActivityResult checks for the unit selection.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_to_left, 0);
			break;
		}
	}

	/**
	 * 初始化各Popu
	 */
	private void initPopuWindow(int menuViewID) {
		menu_view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(menuViewID, null);
		
		mPopupWindow = new PopupWindow(menu_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// Setting a background drawable together with outside touchable lets a tap outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		 // The five items map, in order, to the keys hh, sfzh, sjh, xm and zz that the handlers
		 // below assign.
		 menuItems = new View[5];
		 menuItems[0] = menu_view.findViewById(R.id.layout_menuitem_shh);
		 menuItems[1] = menu_view.findViewById(R.id.layout_menuitem_sfzh);
		 menuItems[2] = menu_view.findViewById(R.id.layout_menuitem_sjh);
		 menuItems[3] = menu_view.findViewById(R.id.layout_menuitem_xm);
		 menuItems[4] = menu_view.findViewById(R.id.layout_menuitem_zz);

		 // Every handler sets conditionKey, dismisses the popup and updates the label, icon and
		 // hint. None clears the typed text, so a value entered before switching is sent under the
		 // new key.
		 menuItems[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					conditionKey = "hh";
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					textview_choose_condition.setText("户号");
					imageView_condition.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_tv_cxtj_shh));
					textview_condition_content.setHint("请输入户号");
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
				imageView_condition
						.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_tv_cxtj_sfz));
					textview_condition_content.setHint("请输入身份证号");
			  }
		  });
		  menuItems[2].setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  conditionKey = "sjh";
				  imageView_condition.setImageDrawable(getResources().getDrawable(R.drawable.icon_tv_cxtj_sj));
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					textview_choose_condition.setText("手机号");
					textview_condition_content.setHint("请输入手机号");
			  }
		  });
		  menuItems[3].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					conditionKey = "xm";
					imageView_condition.setImageDrawable(getResources().getDrawable(R.drawable.icon_tv_cxtj_xm));
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					textview_choose_condition.setText("姓名");
					textview_condition_content.setHint("请输入姓名");
				}
			});
		  menuItems[4].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					conditionKey = "zz";
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					imageView_condition.setImageDrawable(getResources().getDrawable(R.drawable.icon_tv_cxtj_dz));
					textview_choose_condition.setText("住址");
					textview_condition_content.setHint("请输入住址");
				}
			});
	}

	/**
	 * 处理Back键和Home键,返回值表示是否已处理该事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the condition popup first, then the voice dialog, and only when neither is
		// showing leaves the screen. Back and Home return true to mark the event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i("onKeyDown", "KEYCODE_BACK");
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else if (mVoiceRecognizerDialog.isShowing()) {
				mVoiceRecognizerDialog.onDismiss();
			}else {
				onBackPressed();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtil.i("onKeyDown", "KEYCODE_HOME");
			// Home starts the launcher as a new task instead of leaving through the back stack.
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
		} else {
			// Any other key returns false so the event is passed on for default handling.
			return false;
		}

		return true;
	}

	/**
	 * 接收缴费单位选择结果,格式为"单位名称_单位ID"
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A null result intent gives an empty string, which is treated the same as no item
			// being chosen.
			String returnString = data == null ? "" : data.getStringExtra("return_result");
			// 若用户没有点击返回的item
			if (!returnString.equals("")) {
				// The returned value is "name_id"; for example "UnitA_123" shows "UnitA" and sets
				// sydwId to "123".
				textview_dep.setText(returnString.split("_")[0]);
				sydwId = returnString.split("_")[1];
			}
		}
	}

	/**
	 * 转到语音识别
	 */
	private void turnToReco() {
		// A new popup is built on every tap of the voice icon. Its complete button clears the
		// prompt text and opens the recognizer dialog, and the cancel button is hidden.
		View popview = LayoutInflater.from(instance).inflate(R.layout.voicerecognizer_demo, null);
		final TextView mStartRecordTv = (TextView) popview.findViewById(R.id.start_record);
		Button mStartBtn = (Button)popview.findViewById(R.id.complete);
		mStartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mStartRecordTv.setText("");
				mVoiceRecognizerDialog.show();
			}
		});
		Button  mCloseBtn= (Button)popview.findViewById(R.id.cancel);
		mCloseBtn.setVisibility(View.GONE);
		// yylrPopupWindow is replaced on each call, so only the latest popup is referenced.
		yylrPopupWindow = new PopupWindow(popview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yylrPopupWindow.setAnimationStyle(R.style.popupwindow_anim_down2up_style);
		yylrPopupWindow.setTouchable(true);
		yylrPopupWindow.setFocusable(true);
		yylrPopupWindow.setOutsideTouchable(true);
		yylrPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		yylrPopupWindow.showAtLocation(scrollview_parent_sfjf,Gravity.BOTTOM, 0, 0);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here means the recognizer is fresh each time the screen returns to the
		// foreground; preInitVoiceRecognizer destroys the previous dialog first.
		this.preInitVoiceRecognizer();
	}
	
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
    	// Releases the recognizer before the activity is torn down.
    	mVoiceRecognizerDialog.onDestroy();
        super.onDestroy();
    }
	@Override
	public void onGetError(int errorCode) {
	}

	@Override
	public void onGetResult(VoiceRecognizerResult result) {
		// Each word's spaces are removed and words are joined by line breaks. For example, words
		// "一三五" and "八" build "\r\n一三五\r\n八\r\n", which is trimmed to "一三五\r\n八" and then becomes
		// "135\r\n8".
		mRecognizerResult="";
		if(result!=null&&result.words!=null){
			int wordSize = result.words.size();
			StringBuilder results  = new StringBuilder();
			for(int i=0;i<wordSize;i++){
				Word word = (Word) result.words.get(i);
				if(word!=null&&word.text!=null){
					results.append("\r\n");
                   results.append(word.text.replace(" ", ""));
				}
			}
			results.append("\r\n");
			// 将识别出的中文数字转换为阿拉伯数字
				this.mRecognizerResult =results.toString().trim().replaceAll("零", "0").replaceAll("一", "1").replaceAll("二", "2").replaceAll("三", "3").replaceAll("四", "4").replaceAll("五", "5").replaceAll("六", "6").replaceAll("七", "7").replaceAll("八", "8").replaceAll("九", "9").replaceAll("幺", "1");			
		}
		
		// Runs even when the result or its word list is null, in which case the field is set to
		// the empty string from above.
		this.textview_condition_content.setText(this.mRecognizerResult);
	}

	@Override
	public void onGetVoiceRecordState(VoiceRecordState state) {
	}

	@Override
	public void onVolumeChanged(int volume) {
	}
	 public void func_home(View view) {
		 IntentUtil.start_activity(instance,MainActivity.class);
	    }
	    public void func_back(View view) {
	    	this.onBackPressed();
	    }
	/**
	 * An inner (non-static) class, so it reads and writes the activity's fields directly:
	 * conditionKey, sydwId, the condition field, errorString and resultString.
	 */
	public class QueryTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
				// Request body: the typed condition value under the chosen condition's key, "jfxm"
				// is the fixed fee type "50", and "sydwId" is the selected unit.
				JSONObject requestObj = new JSONObject();
				try {
					requestObj.put(conditionKey, textview_condition_content.getText()
							.toString());
					requestObj.put("jfxm", "50");
					requestObj.put("sydwId", sydwId);
					// "dlfs" is always sent as an empty string.
					requestObj.put("dlfs", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// flag stays false whenever an exception is thrown, and errorString then holds the
				// matching message.
				boolean flag = false;
				try {
					// 开始查询缴费信息
					resultString = CallService.queryRemoteInfor(
							"mobilePayinfo", requestObj.toString());
					JSONObject responseObj = new JSONObject(resultString);
					// "1000" marks success; any other code shows the response's "tips". A missing
					// key makes getString throw, which falls into the JSON-error branch.
					errorString = responseObj.getString("ResCode");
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
			if (success) {
				// The shown unit name is stored on the application before the detail screen opens,
				// and the raw response string is passed under "result".
				YhtApplication yhtApplication = (YhtApplication) instance.getApplication();
				yhtApplication.setCompany(textview_dep.getText().toString());
				IntentUtil.start_activity(instance,
						TvDetailActivity.class, new BasicNameValuePair("result", resultString));
				// Finishing removes this query screen, so going back from the detail screen does
				// not return here.
				instance.finish();
			} else {
				ToastUtil.showShort(instance, errorString);
			}
			// Dismissed on both success and failure, after the toast or the new screen has been
			// started.
			myProgressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
		}
	}
}
