/*
 * Shows a list of institutions fetched from the remote service for the payment type in jfxx, and
 * hands the tapped one back to the calling screen. onCreate builds the widgets and adapter first;
 * initData then shows the progress dialog and starts CompanyTask. The task's onPostExecute parses
 * the reply into list, the adapter's backing list, and refreshes the view. A tap returns the name
 * and id joined by an underscore with RESULT_OK, and both back paths return RESULT_OK with an
 * empty return_result.
 */
package com.nordatec.kssmk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.CallService;
import com.nordatec.kssmk.util.Constants;
import com.nordatec.kssmk.util.DialogUtil;
import com.nordatec.kssmk.util.IntentUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private CompanyListActivity instance;
    private ListView listView_company;
    private ProgressDialog myProgressDialog;
    private String resultString = "";
    private ObjectMapper objectMapper = null;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Backing list handed to the adapter. getData appends to this same instance, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();
    private RelativeLayout menu_shzs_title;
    private TextView textView_main_title;
    /**
     * Read once when the activity is created. It selects the header style and title, and it is
     * sent as jfxm in the request.
     */
    private int jfxx = Constants.JFXX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        instance = this;
        instance.initWidgets();
        // Must follow initWidgets, which creates the dialog and adapter that initData and the task
        // use.
        instance.initData();
        ActivityisClose.getInstance().addActivity(instance);
    }

    private void initData() {
        myProgressDialog.show();
        new CompanyTask().execute();
    }

    private void initWidgets() {
        myProgressDialog = DialogUtil.showProgressDialog(instance, "正在查询，请稍后！");
        listView_company = (ListView) findViewById(R.id.listView_company);
        menu_shzs_title = (RelativeLayout) findViewById(R.id.menu_shzs_title);
        textView_main_title = (TextView) findViewById(R.id.textView_main_title);
        // Only 10, 30, 40 and 50 change the header; any other value keeps the layout's defaults.
        switch (jfxx) {
            case 10:
                menu_shzs_title.setBackgroundResource(R.color.Crimson);
                textView_main_title.setText("燃气费缴费");
                break;
            case 30:
                menu_shzs_title.setBackgroundResource(R.drawable.icon_df_top);
                textView_main_title.setText("电费缴费");
                break;
            case 40:
                menu_shzs_title.setBackgroundResource(R.color.Crimson);
                textView_main_title.setText("手机充值");
                break;
            case 50:
                menu_shzs_title.setBackgroundResource(R.color.BlueViolet);
                textView_main_title.setText("有线电视");
                break;
        }

        // sydwId and sydw come from each server object; imageId is added by getData.
        mSimpleAdapter = new SimpleAdapter(instance, list, R.layout.activity_companylist_item,
                new String[]{"imageId","sydwId","sydw"}, new int[]{R.id.imageView_item, R.id.textView_sydeId, R.id.textView_item});
        listView_company.setAdapter(mSimpleAdapter);
        listView_company.setOnItemClickListener(instance);
    }

    private void getData(String result) {
        objectMapper = new ObjectMapper();
        try {
            // readValue with List.class turns each JSON object into a LinkedHashMap. A parse
            // failure throws before the loop, so no rows are added.
            List<LinkedHashMap<String, Object>> list_result = objectMapper.readValue(result, List.class);
            for(int i =0;i<list_result.size();i++)
            {
                ApplicationInfo appInfo = instance.getApplicationInfo();
                // Looks up a drawable named icon_company_ plus the id, so id 12 gives
                // icon_company_12. getIdentifier returns 0 when no such drawable exists.
                int imageId = getResources().getIdentifier("icon_company_"+list_result.get(i).get("sydwId"), "drawable",appInfo.packageName);
                list_result.get(i).put("imageId",imageId );
                list.add(list_result.get(i));
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void func_back(View view) {
        Intent i = new Intent();
        i.putExtra("return_result", "");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; it returns the same empty result as func_back. Other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("return_result", "");
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void func_home(View view) {
        IntentUtil.start_activity(instance, MainActivity.class);
    }

    public class CompanyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // The body is built by string concatenation: jfxx 30 gives {"jfxm":"30"}.
            String param = "{\"jfxm\":\"" + jfxx + "\"}";
            try {
                resultString = CallService.queryRemoteInfor("mobileInstitutionInfo", param);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before parsing. On failure the list stays empty and no message is shown.
            myProgressDialog.dismiss();
            if (result) {
                getData(resultString);
                mSimpleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent i = new Intent();
        // Reads the name and id from the tapped row's text views rather than from list, then joins
        // them: name A and id 12 return A_12.
        TextView textView_item = (TextView) view.findViewById(R.id.textView_item);
        TextView textView_sydwId = (TextView) view.findViewById(R.id.textView_sydeId);
        i.putExtra("return_result", textView_item.getText().toString()+"_"+textView_sydwId.getText().toString());
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
