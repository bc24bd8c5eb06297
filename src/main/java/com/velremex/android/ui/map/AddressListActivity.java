/*
 * Joins the two parallel extras into two-line rows, with the name above the address, and shows
 * them in a plain list. A tap returns only the position, so the caller must map it back to its own
 * search results. The top bar's left button finishes without setting a result.
 */
package com.velremex.android.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places a map search found (extras nameList and addressList, parallel) and finishes
 * with result code 1 and the chosen position as extra index.
 */
public final class AddressListActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("选择地址");

		ArrayList<String> names = getIntent().getStringArrayListExtra("nameList");
		ArrayList<String> addresses = getIntent().getStringArrayListExtra("addressList");
		List<String> rows = new ArrayList<String>();
		// Only names is walked. Both extras must be present, and addresses must have at least as
		// many entries as names.
		for (int i = 0; i < names.size(); i++) {
			rows.add(names.get(i) + "\n" + addresses.get(i));
		}
		ListView list = (ListView) findViewById(R.id.activity_address_list_view);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("index", position);
				// The result code is 1, not RESULT_OK (-1), so the caller must test for 1.
				setResult(1, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Leaving this way sets no result, so the caller receives the default cancelled code.
		if (v.getId() == R.id.head_top_bar_left) {
			finish();
		}
	}
}
