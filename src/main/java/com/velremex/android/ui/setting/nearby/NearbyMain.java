/*
 * Front screen of the nearby feature, switching between a nearby list and a province browser. In
 * nearby mode a NearbyList shows people, journeys or groups around the position read from
 * IMAuthorizationData, and the title opens a dialog that changes the list's sub type. In city mode
 * a province list is fetched through NearbyComponent and filtered by the search box; a tap stores
 * the province and the mode in CommonObject and starts CityActivity. layoutType records the mode,
 * and changeType, setNearbytype and setCitytype keep it in step with the visible views. Started
 * with a nearby type above -1, the screen opens straight on that sub type with the mode switch
 * hidden.
 */
package com.velremex.android.ui.setting.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.CityAdapter;
import com.velremex.android.api.City;
import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.NearbyComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Nearby;
import com.velremex.android.ui.accessory.Dialog_Nearby_Out;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Activity;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.ui.netstate.VelremexBackendService;
import com.velremex.android.widget.NearbyList;

import java.util.ArrayList;
import java.util.List;

/**
 * NearbyMain
 */
public final class NearbyMain extends ParentActivity {
	

	/**
	 * Key shared with CityActivity and NearbyListActivity, which read it through
	 * CommonObject.findInteger.
	 */
	public static final String KEY_CITY_TYPE = "_key_city_type";
	/**
	 * TYPE_NEARBY and TYPE_CITY are the values of layoutType; NearbyListActivity compares against
	 * TYPE_NEARBY to decide whether to restrict results by city.
	 */
	public static final int TYPE_NEARBY = 1;
	public static final int TYPE_CITY = 2;

	/**
	 * Id passed to searchCity and reset to 0 on every mode switch. Above 0 it changes two things:
	 * the back key in city mode reloads the province list instead of leaving, and dialog choices
	 * no longer overwrite the title.
	 */
	private int cityId = 0;
	// 1是展示附近的列表页，2展示城市列表页
	private int layoutType = TYPE_NEARBY;
	/**
	 * Start values only; onCreate replaces both with the position from IMAuthorizationData before
	 * any search uses them.
	 */
	private double lat = 30.67;
	private double lon = 104.06f;
	
	private NearbyList listNearby;// 附近显示的列表信息
	private LinearLayout cityLayout;// 用来显示省份或城市的Layout
	private ListView provinceListView;// 省份或者城市列表
	private TextView txtTitle;
	private ImageView imgTriangle;
	private Button btnNearby;
	private CityAdapter provinceAdapter;
	private List<City> provinceLists;
	private EditText edtSearch;
	private int intent_type;
	private Dialog_Nearby dialog;// 附近点击标题后的列表框
	/**
	 * Rebuilt on every title tap when the screen was opened with a fixed sub type, so it always
	 * matches the list's current sub type.
	 */
	private Dialog_Nearby_Out dialogOut;
	/**
	 * 回调点击动作
	 */
	private NearbyList.onItemClick click = new NearbyList.onItemClick() {
		@Override
		public void showString(final int rid) {
			showText(rid);
		}

		@Override
		public void clickPerson(final String userName) {
			Intent intent = new Intent();
			intent.putExtra("_key_account", userName);// 用户账号
			intent.setClass(NearbyMain.this, JourneyActivity_Person_Info.class);
			startActivity(intent);
		}

		@Override
		public void clickJourney(final Journey journey) {
			CommonObject.putObject("_key_object_journey", journey);
			Intent intent = new Intent();
			intent.putExtra("_key_activity_mode", 3);
			intent.putExtra("_id_for_Journey", journey.getId().longValue());
			intent.setClass(NearbyMain.this, JourneyActivity_Describe_Manager.class);
			startActivity(intent);
		}

		@Override
		public void clickGroup(final VelremexGroup group) {
			Intent intent = new Intent();
			intent.putExtra("_key_group_obj", group);
			intent.putExtra("_key_activity_mode", 3);
			intent.setClass(NearbyMain.this, Friends_Group_Info_Activity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		
		intent_type = findInteger(GlobalConstants.INTENT_NEARBY_TYPE);
		// Created before setView because setView attaches it to the province list.
		provinceAdapter = new CityAdapter(this);

		setView();

		// 获取当前所处位置
		VelremexBackendService.getInstance().requestMyLocation(true);

		// Read right after requestMyLocation, so these are whatever IMAuthorizationData holds at
		// this moment.
		lat = IMAuthorizationData.getLatitude();
		lon = IMAuthorizationData.getLongitude();

		// 更新地理位置
		NearbyComponent.defaultComponent().uploadLocation(lon, lat, mHandler);
		listNearby.setMyLocation(lat, lon);
		
		//进入附近的人的列表
		if(intent_type > -1){
			txtTitle.setText(getIntent().getStringExtra(GlobalConstants.INTENT_NEARBY_TITLE));
			listNearby.setSearchLocation(lat, lon);
			listNearby.setTypeAndGetdata(intent_type);
			//隐藏切换按钮
			btnNearby.setVisibility(View.GONE);
		}else{
			//加载默认的数据列表
			listNearby.getDefaultData(lat, lon);
		}
		
	}

	private void setView() {
		btnNearby = (Button)findViewById(R.id.activity_nearby_right);
		txtTitle = (TextView)findViewById(R.id.activity_nearby_title_txt);
		listNearby = (NearbyList)findViewById(R.id.activity_nearby_nearbylist);
		provinceListView = (ListView)findViewById(R.id.activity_nearby_citylist);
		imgTriangle = (ImageView)findViewById(R.id.activity_nearby_title_triangle);
		cityLayout = (LinearLayout)findViewById(R.id.activity_nearby_cityLayout);
		edtSearch = (EditText)findViewById(R.id.search_title_edit);

		// 添加监听事件
		listNearby.setClick(click);

		provinceListView.setAdapter(provinceAdapter);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = provinceAdapter.getItem(position);
				// layoutType is stored as the city type so CityActivity can pass it on;
				// CityActivity reads the province from "_key_province".
				CommonObject.putInteger(KEY_CITY_TYPE, layoutType);
				CommonObject.putObject("_key_province", city);
				Intent intent = new Intent();
				intent.setClass(NearbyMain.this, CityActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 改变类型时使用的方法
	 */
	private void changeType() {
		// Toggles between the two modes; each branch resets cityId and reloads its own data.
		if (layoutType == TYPE_CITY) {
			setNearbytype();
		} else {
			// 加载城市的数据
			setCitytype();
		}
	}

	public void setNearbytype() {
		cityId = 0;
		layoutType = TYPE_NEARBY;
		txtTitle.setText("附近的人");
		cityLayout.setVisibility(View.GONE);
		listNearby.setVisibility(View.VISIBLE);
		imgTriangle.setVisibility(View.VISIBLE);
		btnNearby.setBackgroundResource(R.drawable.journey_hot);
		// Reloads the default nearby data around lat/lon each time nearby mode is entered.
		listNearby.getDefaultData(lat, lon);
	}

	public void setCitytype() {
		cityId = 0;
		layoutType = TYPE_CITY;
		listNearby.setVisibility(View.GONE);
		cityLayout.setVisibility(View.VISIBLE);
		imgTriangle.setVisibility(View.GONE);
		// Clearing the search box keeps it in step with the freshly loaded, unfiltered province
		// list.
		edtSearch.setText("");
		btnNearby.setBackgroundResource(R.drawable.journey_time);
		txtTitle.setText("穿越");
		edtSearch.setHint("请输入省名字");

		//获取省份列表
		NearbyComponent.defaultComponent().searchCity(cityId, mHandler);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

			case R.id.activity_nearby_left: // 返回
				finish();

				break;
			case R.id.activity_nearby_title:// 标题的点击
				// In city mode a title tap does nothing.
				if (layoutType != TYPE_CITY) {
					if(intent_type > -1){
						// The dialog opens on the group matching the current sub type: the three
						// person types on TYPE_NEARBY_PERSON_ALL, the two journey types on
						// TYPE_NEARBY_JOURNEY_FUTURE, and groups on TYPE_NEARBY_GROUP. Any other
						// sub type opens no dialog.
						switch(listNearby.getSubType()){
							case Dialog_Nearby.TYPE_NEARBY_PERSON_ALL:
							case Dialog_Nearby.TYPE_NEARBY_PERSON_MALE:
							case Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE:
								dialogOut = null;
								dialogOut = new Dialog_Nearby_Out(this, onChangeTypeOut, Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);
								dialogOut.show();//弹出显示
								break;
							case Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE:
							case Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING:
								dialogOut = null;
								dialogOut = new Dialog_Nearby_Out(this, onChangeTypeOut, Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE);
								dialogOut.show();//弹出显示
								break;
							case Dialog_Nearby.TYPE_NEARBY_GROUP:
								dialogOut = null;
								dialogOut = new Dialog_Nearby_Out(this, onChangeTypeOut, Dialog_Nearby.TYPE_NEARBY_GROUP);
								dialogOut.show();//弹出显示
								break;
						}
					}else{
						// In the default flow one Dialog_Nearby is built on first use and reused
						// afterwards.
						if (dialog == null) {
							dialog = new Dialog_Nearby(this, onChangeType, Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);
						}
						dialog.show();
					}
				}
				break;

			case R.id.activity_nearby_right:// 标题最右端的点击
				changeType();

				break;
			case R.id.search_title_btn:
				String name = edtSearch.getText().toString().toString().trim();
				VelremexUtils.hideVirtualKeyPad(this, edtSearch);
				searchProvince(name);
				break;
			default:

				break;
		}
	}

	private void searchProvince(String name) {

		// Nothing is filtered until the province list has loaded. An empty query restores the full
		// list; otherwise only names containing the query, case-sensitively, are shown.
		if (provinceLists != null) {
			if (!TextUtils.isEmpty(name)) {
				List<City> searchList = new ArrayList<City>();
				// 进行城市查询
				for (City city : provinceLists) {
					String cityName = city.getName();// 获取地区名称
					if (cityName.contains(name))
						searchList.add(city);
				}

				provinceAdapter.updateList(searchList);
			} else {
				provinceAdapter.updateList(provinceLists);
			}
		}
	};

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@SuppressWarnings("unchecked")
			public void doMessage(Message msg) {
				switch (msg.what) {
					case IMessageDefine.MSG_QUERY_CITY_SUCCEED:// 获取省份
						// Also the province source for searchProvince, so a search before this
						// point is ignored.
						provinceLists = (List<City>) msg.obj;
						provinceAdapter.updateList(provinceLists);

						break;
					case IMessageDefine.MSG_POST_LOCATION_FAILED:// 上传位置失败
						showText(R.string.nearby_share_failed);

						break;
					case IMessageDefine.MSG_QUERY_CITY_FAILED:// 获取省份失败
						showText(R.string.nearby_getcity_failed);

						break;
					default: {

						break;
					}
				}
			}
		};
	}

	/**
	 * 回调改变类型的动作
	 */
	private Dialog_Nearby_Out.onChangeType onChangeTypeOut = new Dialog_Nearby_Out.onChangeType() {
		@Override
		public void onEnter(final int subType, final String title) {
			listNearby.setTypeAndGetdata(subType);
			if (cityId == 0) {
				txtTitle.setText(title);
			}
		};
	};
	/**
	 * 回调改变类型的动作（附近的人）
	 */
	private Dialog_Nearby.onChangeType onChangeType = new Dialog_Nearby.onChangeType() {
		@Override
		public void onEnter(final int subType, final String title) {
			// Both dialog callbacks reload the list the same way; the title changes only while
			// cityId is 0.
			listNearby.setTypeAndGetdata(subType);
			if (cityId == 0) {
				txtTitle.setText(title);
			}
		};
	};

	//按下返回键之后的动作
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only a back-key press in city mode with cityId above 0 is handled here: it reloads the
		// province list and consumes the event. Every other key event, including back in nearby
		// mode, goes to the default dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& cityId > 0 
				&& layoutType == TYPE_CITY){
			setCitytype();
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

}
