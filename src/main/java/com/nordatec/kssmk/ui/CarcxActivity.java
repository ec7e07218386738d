/*
 * Collects a bus query from three inputs: a start station picked with two checkboxes that act as a
 * radio group, a destination typed in or picked in CityActivity, and a date that starts as today
 * or is picked in CalActivity. The fields cfrq and cfdd carry the date and station between the
 * click handlers, onActivityResult and QueryTask. A valid query runs QueryTask off the UI thread,
 * and its onPostExecute bundles the inputs with the raw reply and opens CarResultActivity. Both
 * pickers use request code 0, so their replies are told apart by a text prefix.
 */
package com.nordatec.kssmk.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.CallService;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CarcxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This screen, set in onCreate, used as the Context for dialogs, toasts and intents.
     */
    private CarcxActivity instance = null;
    /**
     * Created once in initWidget and reused for every query. It is shown when a query starts and
     * dismissed by QueryTask.onPostExecute whether the query succeeded or failed.
     */
    private ProgressDialog myProgressDialog;
    private RelativeLayout RelativeLayout_query;
    private RelativeLayout relativeLayout_conditions_right;
    private CheckBox checkBox_kn;
    private CheckBox checkBox_kb;
    private EditText EditText_ddzd;
    private EditText EditText_cfrq;
    /**
     * Holds the date in yyyyMMdd form, which is sent as driveDate. The text field shows a
     * different format, so this value must be updated whenever the date changes.
     */
    private String cfrq;
    /**
     * Station name sent as rstName. It stays null until a checkbox is first checked, and onClick
     * refuses to query while neither box is checked.
     */
    private String cfdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carcx);
        instance = this;
        ActivityisClose.getInstance().addActivity(instance);
        initWidget();
    }

    @SuppressLint("SimpleDateFormat")
    private void initWidget() {
        myProgressDialog = DialogUtil.showProgressDialog(instance, "正在处理，请稍后....");
        RelativeLayout_query = (RelativeLayout) findViewById(R.id.RelativeLayout_query);
        RelativeLayout_query.setOnClickListener(instance);
        relativeLayout_conditions_right = (RelativeLayout) findViewById(R.id.relativeLayout_conditions_right);
        relativeLayout_conditions_right.setOnClickListener(instance);
        checkBox_kn = (CheckBox) findViewById(R.id.CheckBox_kn);
        checkBox_kn.setOnClickListener(instance);
        checkBox_kb = (CheckBox) findViewById(R.id.CheckBox_kb);
        checkBox_kb.setOnClickListener(instance);
        EditText_ddzd = (EditText) findViewById(R.id.EditText_ddzd);
        EditText_cfrq = (EditText) findViewById(R.id.EditText_cfrq);
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyyMMdd");
        String dateString = sf.format(date);
        String dateString2 = sf2.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar counts Sunday as 1 through Saturday as 7. This remaps it to Monday 1 through
        // Sunday 7: Sunday 1 becomes 7 and Wednesday 4 becomes 3.
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayofweek == 1) {
            dayofweek = 7;
        } else {
            dayofweek -= 1;
        }
        String weekday;
        // Values 1 to 6 pick the numerals for Monday to Saturday. The default branch is reached
        // only by 7 and gives Sunday.
        switch (dayofweek) {
            case 1:
                weekday = "一";
                break;
            case 2:
                weekday = "二";
                break;
            case 3:
                weekday = "三";
                break;
            case 4:
                weekday = "四";
                break;
            case 5:
                weekday = "五";
                break;
            case 6:
                weekday = "六";
                break;
            default:
                weekday = "日";
                break;
        }
        // Two spaces separate the date from the weekday. onPostExecute later splits on a space and
        // keeps part 0, which is the yyyy-MM-dd date alone.
        EditText_cfrq.setText(dateString + "  星期" + weekday);
        cfrq = dateString2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RelativeLayout_query:
                hideKeyboard(v);
                // Checks run in the order station, destination, date. The first one that fails
                // shows its toast and stops, so each tap gives at most one message.
                if (!checkBox_kb.isChecked() && !checkBox_kn.isChecked()) {
                    ToastUtil.showShort(instance, "请选择出发站点！");
                } else if (EditText_ddzd.getText().toString().equals("")) {
                    ToastUtil.showShort(instance, "请输入到达目的地！");
                    EditText_ddzd.requestFocus();
                } else if (EditText_cfrq.getText().toString().equals("")) {
                    ToastUtil.showShort(instance, "请输入出发日期！");
                    EditText_cfrq.requestFocus();
                } else {
                    new QueryTask().execute();
                    myProgressDialog.show();
                }
                break;
            case R.id.CheckBox_kn:
                // Checking one box clears the other and records its station. Unchecking leaves
                // cfdd at its last value. setChecked does not fire the click listener, so clearing
                // the other box does not re-enter this method.
                if (checkBox_kn.isChecked()) {
                    checkBox_kb.setChecked(false);
                    cfdd = "昆山南站";
                }
                break;
            case R.id.CheckBox_kb:
                if (checkBox_kb.isChecked()) {
                    checkBox_kn.setChecked(false);
                    cfdd = "昆山北站";
                }
                break;
            case R.id.relativeLayout_conditions_right:
                final Intent intent = new Intent();
                intent.setClass(instance, CityActivity.class);
                // Request code 0 is shared with func_chooseTime; onActivityResult tells the two
                // replies apart.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.anim_right_to_left, 0);
                break;
        }
    }

    public void func_chooseTime(View v) {
        final Intent i = new Intent();
        i.setClass(instance, CalActivity.class);
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.anim_right_to_left, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers reply under code 0 with a return_result string. An empty string means
        // nothing was chosen, and nothing changes.
        if (requestCode == 0) {
            String returnString = data.getStringExtra("return_result");
            if (!returnString.equals("")) {
                // A reply starting with "city" carries the destination after those four
                // characters. Any other reply drops its first four characters and splits the rest
                // on "/": part 0 is shown and part 1 is stored in cfrq. For example, four
                // characters followed by A/B shows A and sends B.
                String city_string = returnString.substring(0, 4);
                if (city_string.equals("city")) {
                    EditText_ddzd.setText(returnString.substring(4));
                } else {
                    EditText_cfrq.setText(returnString.substring(4).split("/")[0]);
                    cfrq = returnString.substring(4).split("/")[1];
                }
            }
        }
    }

    public void func_home(View view) {
        IntentUtil.start_activity(instance, MainActivity.class);
    }

    public void func_back(View view) {
        onBackPressed();
    }

    /**
     * resultString and errorString are written on the background thread and read in onPostExecute,
     * which runs after doInBackground returns.
     */
    public class QueryTask extends AsyncTask<String, Void, Boolean> {
        JSONObject json = new JSONObject();
        String resultString;
        String errorString;

        @Override
        protected Boolean doInBackground(String... params) {
            // The request holds driveDate from cfrq, rstName from cfdd, and dstName from the
            // destination text exactly as typed.
            JSONObject requestObj = new JSONObject();
            try {
                requestObj.put("driveDate", cfrq);
                requestObj.put("rstName", cfdd);
                requestObj.put("dstName", EditText_ddzd.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // JSONException is caught before the general Exception so that each failure sets
                // its own toast text. Any failure returns false, and CarResultActivity is not
                // opened.
                resultString = CallService.queryRemoteInfor("mobileQueryBusDate", requestObj.toString());
            } catch (JSONException e) {
                errorString = "Json解析异常";
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                errorString = "网络访问异常";
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // Packs the station, the destination, the date text before the first space and
                    // the unparsed server reply into one JSON string. That string is passed to
                    // CarResultActivity as the result extra.
                    json.put("cfdd", cfdd);
                    json.put("ddzd", EditText_ddzd.getText().toString());
                    json.put("cfrq", EditText_cfrq.getText().toString().split(" ")[0]);
                    json.put("result", resultString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IntentUtil.start_activity(instance, CarResultActivity.class, new BasicNameValuePair("result", json.toString()));
            } else {
                ToastUtil.showShort(instance, errorString);
            }
            myProgressDialog.dismiss();
        }

    }

}
