/*
 * Shows the cities of one province and opens the nearby list for the chosen city. The province
 * comes from the shared CommonObject store under "_key_province", and the caller writes it before
 * starting this screen. Its cities are requested from NearbyComponent, and getHandler's doMessage
 * stores the result in cityLists and the adapter. The search button filters that cached list
 * locally. An item click writes the city, its coordinates and the city type back into CommonObject
 * before starting NearbyListActivity.
 */
package com.velremex.android.ui.setting.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.adapter.CityAdapter;
import com.velremex.android.api.City;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.NearbyComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CityActivity
 */
public final class CityActivity extends ParentActivity {
	private City province;
	private ListView mList;
	private CityAdapter cityAdapter;
	private TextView txtTitle;
	/**
	 * Full result of the city query, kept so a search can filter it and an empty search can
	 * restore it; null until the query succeeds.
	 */
	private List<City> cityLists;
	/**
	 * Read from "_key_city_type" and passed on unchanged, so NearbyListActivity can tell a plain
	 * nearby search from a city search.
	 */
	private int type;
	private EditText edtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_layout);

		province = (City) CommonObject.findObject("_key_province");
		type = CommonObject.findInteger("_key_city_type");

		mList = (ListView)findViewById(R.id.activity_nearby_citylist);
		txtTitle = (TextView)findViewById(R.id.activity_nearby_title_txt);
		edtSearch = (EditText)findViewById(R.id.search_title_edit);
		cityAdapter = new CityAdapter(this);
		mList.setAdapter(cityAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = cityAdapter.getItem(position);
				// These values must be stored before startActivity, because the next screen reads
				// them from CommonObject in its onCreate.
				CommonObject.putObject("_key_city_type", type);
				CommonObject.putObject("_key_city", city);

				CommonObject.putDouble("_key_latitude", city.getLat());
				CommonObject.putDouble("_key_longitude", city.getLot());
				Intent intent = new Intent();
				intent.setClass(CityActivity.this, NearbyListActivity.class);
				startActivity(intent);
			}
		});

		// Without a province nothing is requested, so the list stays empty and search does
		// nothing.
		if (province != null) {
			txtTitle.setText(province.getName());
			NearbyComponent.defaultComponent().searchCity(province.getId(), mHandler);
		}
	}

	/**
	 * 通过搜索来更新listView
	 * 
	 * @param name
	 */
	private void searchCity(final String name) {
		// Before the query result arrives there is nothing to filter, so a search is ignored.
		if (cityLists != null) {
			if (!TextUtils.isEmpty(name)) {
				List<City> searchList = new ArrayList<City>();
				// 进行城市查询
				for (City city : cityLists) {
					String cityName = city.getName();// 获取地区名称
					// Case-sensitive substring match: the query "an" over "Xian", "Hunan" and
					// "Beijing" keeps Xian and Hunan.
					if (cityName.contains(name))
						searchList.add(city);
				}

				cityAdapter.updateList(searchList);
			} else {
				cityAdapter.updateList(cityLists);
			}
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@SuppressWarnings("unchecked")
			public void doMessage(Message msg) {
				switch (msg.what) {
					case IMessageDefine.MSG_QUERY_CITY_SUCCEED:// 获取城市成功
						// Replaces the cached list as a whole, so a later search filters this new
						// list.
						cityLists = (List<City>) msg.obj;
						cityAdapter.updateList(cityLists);

						break;
					case IMessageDefine.MSG_QUERY_CITY_FAILED:// 获取城市失败
						showText(R.string.nearby_getcity_failed);

						break;
					default: {

						break;
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_nearby_left: // left
				finish();

				break;
			case R.id.search_title_btn: {
				String name = edtSearch.getText().toString().trim();
				VelremexUtils.hideVirtualKeyPad(this, edtSearch);
				searchCity(name);
			}

				break;
			default:

				break;
		}
	}
}
