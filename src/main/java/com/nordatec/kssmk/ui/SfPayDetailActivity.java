/*
 * Shows one bill's detail from the JSON string passed under the intent extra "result". The text
 * "hm" fills the top field, and "mx", itself a JSON array string, is parsed by Jackson into one
 * LinkedHashMap per entry. getData adds a computed "yjje" amount to each map before
 * PayDetailAdapter lists them. The screen registers itself with ActivityisClose on creation, and
 * the pay button builds a WeixinPay for this activity.
 */
package com.nordatec.kssmk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.adapter.PayDetailAdapter;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.IntentUtil;
import com.nordatec.kssmk.util.WeixinPay;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class SfPayDetailActivity extends BaseActivity {
	private SfPayDetailActivity instance = null;

	public TextView textView_hm, textView_address, TextView_zjje;
	private PayDetailAdapter myPayDetailAdapter;
	public ListView listView_paydetail;
	/**
	 * Filled by getData and handed to PayDetailAdapter; it starts empty and is only appended to.
	 */
	private List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sf_detail);
		instance = SfPayDetailActivity.this;
		ActivityisClose.getInstance().addActivity(instance);
		initWidget();
		initData();
	}

	private void initData() {
		// The extras must hold "result"; it is the JSON text built by the calling screen.
		String resultString = instance.getIntent().getExtras()
				.getString("result");
		JSONObject obj;
		// If "hm" or "mx" is missing, the JSONException is caught, the list stays empty and no
		// adapter is set on the list view.
		try {
			obj = new JSONObject(resultString);
			String hm = obj.getString("hm");
			textView_hm.setText(hm);
			String mx = obj.getString("mx");
			getData(mx);
			myPayDetailAdapter = new PayDetailAdapter(instance, list);
			listView_paydetail.setAdapter(myPayDetailAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		textView_hm = (TextView) findViewById(R.id.textView_hm);
		listView_paydetail = (ListView) findViewById(R.id.listView_paydetail);
		textView_address = (TextView) findViewById(R.id.textView_address);
		TextView_zjje = (TextView) findViewById(R.id.TextView_zjje);
	}

	private void getData(String json) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// With the raw List type, Jackson reads each JSON object in the array as a
			// LinkedHashMap with keys in document order.
			List<LinkedHashMap<String, Object>> templist = objectMapper.readValue(json, List.class);
			for (int i = 0; i < templist.size(); i++) {
				// The amount due is the base amount plus the late fee, added in decimal. For
				// example, cbje 100.5 and znj 2.3 give "102.8". A missing key throws
				// NullPointerException, which none of the catch blocks handle.
				double yjje = BigDecimal.valueOf(Double.parseDouble(templist.get(i).get("cbje")
						.toString()))
						.add(BigDecimal.valueOf(Double.parseDouble(templist.get(i).get("znj")
								.toString()))).doubleValue();
				// The sum is stored as a String under "yjje", next to the entry's own fields.
				templist.get(i).put("yjje", yjje + "");
				list.add(templist.get(i));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void func_wxapi(View view) {
		// Only constructs WeixinPay for this activity; any payment work happens in its
		// constructor.
		new WeixinPay(instance);
	}

	public void func_back(View view) {
		onBackPressed();
	}

	public void func_home(View view) {
		IntentUtil.start_activity(instance, MainActivity.class);
	}
}
