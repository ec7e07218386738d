/*
 * Shows the destinations from the city_group_list string array in a list and returns the tapped
 * one to the calling screen as the activity result.
 */
package com.nordatec.kssmk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.base.BaseActivity;

/**
 * Destination list for CarcxActivity: a tap returns "city" followed by the name under
 * return_result; back returns "".
 */
public class CityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// Kept final so the click listener can index it by the tapped position; the adapter shows
		// the same array, so positions line up.
		final String[] cities = getResources().getStringArray(R.array.city_group_list);
		ListView ListView_city = (ListView) findViewById(R.id.ListView_city);
		ListView_city.setAdapter(new ArrayAdapter<String>(this, R.layout.citylist_item,
				R.id.group_list_item_text, cities));
		ListView_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("return_result", "city" + cities[position]));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the screen, so the caller still
		// gets RESULT_OK with empty text rather than a cancel.
		setResult(RESULT_OK, new Intent().putExtra("return_result", ""));
		super.onBackPressed();
	}
}
