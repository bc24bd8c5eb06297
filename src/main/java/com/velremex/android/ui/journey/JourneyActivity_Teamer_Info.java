/*
 * Shows a team member's cars or equipment, chosen by the shared ApplicationContext.infoType, and
 * opens a detail screen when a row is tapped. onCreate lays out the screen and looks up the views.
 * display() runs when the handler gets the member-query message; it binds the chosen list's
 * adapter and then attaches the row listeners.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.velremex.android.ApplicationContext;
import com.velremex.android.adapter.TeamerCarListAdapter;
import com.velremex.android.adapter.TeamerEquipmentListAdapter;
import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.userinfo.UserInfoActivity_Car;
import com.velremex.android.ui.userinfo.UserInfoActivity_Equipment;
import com.velremex.android.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public final class JourneyActivity_Teamer_Info extends FlowActivity {
	/**
	 * These start as empty lists, so display() can call size() without a null test. A section
	 * stays hidden while its list is empty.
	 */
	private List<JourneyCar> carsList = new ArrayList<JourneyCar>();
	private List<JourneyEquipment> equipmentsList = new ArrayList<JourneyEquipment>();

	private LinearLayout carLayout;
	private LinearLayout equipmentLayout;
	private MyListView listViewCar;
	private MyListView listViewEquiment;
	private TeamerCarListAdapter carAdapter;
	private TeamerEquipmentListAdapter equipmentAdapter;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_teamer_info);
		setView();
	}

	public void setView() {
		account = getIntent().getStringExtra("account");
		enableLeftButtonText();
		disableRightButton();
		setTitleText("信息编辑");

		carLayout = (LinearLayout) findViewById(R.id.activity_journey_teamer_info_car_layout);
		equipmentLayout = (LinearLayout) findViewById(R.id.activity_journey_teamer_info_equiment_layout);
		listViewCar = (MyListView) findViewById(R.id.activity_journey_teamer_info_car);
		listViewEquiment = (MyListView) findViewById(R.id.activity_journey_teamer_info_equiment);
	}

	public void display() {
		// An infoType of 1 picks cars and 2 picks equipment. Any other value binds nothing, but
		// the listeners below are still attached.
		switch (ApplicationContext.infoType) {
		case 1:
			if (carsList.size() != 0) {
				carLayout.setVisibility(View.VISIBLE);
				carAdapter = new TeamerCarListAdapter(this, carsList);
				listViewCar.setAdapter(carAdapter);
			}
			break;
		case 2:
			if (equipmentsList.size() != 0) {
				equipmentLayout.setVisibility(View.VISIBLE);
				equipmentAdapter = new TeamerEquipmentListAdapter(this,
						equipmentsList);
				listViewEquiment.setAdapter(equipmentAdapter);
			}
			break;
		}
		chlickList();

	}

	public void chlickList() {
		// This sets the shared ApplicationContext.teamer_type to 2 each time the listeners are
		// attached, before any detail screen is opened from here.
		ApplicationContext.teamer_type = 2;
		// One Intent is shared by both listeners. Each tap replaces the "id" extra and the target
		// class before the activity is started.
		final Intent intent = new Intent();
		listViewCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This passes the tapped car's id as "id" to the car detail screen. The equipment
				// listener below does the same with the equipment id.
				intent.putExtra("id", carsList.get(position).getCarid());
				intent.setClass(JourneyActivity_Teamer_Info.this,
						UserInfoActivity_Car.class);
				startActivity(intent);
			}
		});
		listViewEquiment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.putExtra("id", equipmentsList.get(position).getEquid());
				intent.setClass(JourneyActivity_Teamer_Info.this,
						UserInfoActivity_Equipment.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this){
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// MSG_TEAM_MEMBER_QUERY_OTHER_INFO is the only message handled here, and it shows the lists.
				case IMessageDefine.MSG_TEAM_MEMBER_QUERY_OTHER_INFO:
					display();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;

		}
	}
}
