/*
 * Shows one user's cars, equipment and companions for a journey and, in edit mode, lets the user
 * change them and save. onCreate reads the journey id, account and mode by key, and setView builds
 * the screen and starts the query through the component. When the handler gets the sync-succeeded
 * message it calls display, which copies the three lists from the component into fields and binds
 * the adapters. In edit mode, item clicks open number dialogs for seats or quantity, and row
 * callbacks flip each item's activation flag. The save button sends the three edited lists back
 * through the same component.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.velremex.android.adapter.MyinfoAcolyteAdapter;
import com.velremex.android.adapter.MyinfoCarAdapter;
import com.velremex.android.adapter.MyinfoEquipmentAdapter;
import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyPersonInfoComponent;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyListView;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.List;

/**
 * 活动-团队--名片编辑和查看
 */
public class JourneyActivity_Team_UserInfo extends FlowActivity {
	// intent传递参数KEY
	public static final String KEY_JOURNEY_ID = "_key_journey_id";

	/**
	 * These are null until display() copies them from the component after a successful sync. The
	 * click listeners and the save call read them only at the moment they run.
	 */
	private List<JourneyCar> cars;
	private List<JourneyEquipment> equipments;
	private List<JourneyParties> parties;

	/**
	 * These hold the item last clicked. The dialog callbacks read these fields when the user
	 * confirms, not a copy taken at click time, so they change whichever item the field refers to
	 * then.
	 */
	private JourneyCar car = new JourneyCar();
	private JourneyEquipment equipment = new JourneyEquipment();
	private JourneyParties partie = new JourneyParties();

	private LinearLayout carLayout;
	private LinearLayout equipmentLayout;
	private LinearLayout partyLayout;

	private MyListView listViewCar;
	private MyListView listViewEquiment;
	private MyListView listViewParty;

	private int editMode;
	private long journeyId;
	private String account;
	/**
	 * This is true only in edit mode. It gates both the list item listeners and the per-row
	 * callbacks handed to the adapters.
	 */
	private boolean enableClick;
	private MyinfoCarAdapter carAdapter;
	private MyinfoEquipmentAdapter equipmentAdapter;
	private MyinfoAcolyteAdapter acolyteAdapter;

	private JourneyPersonInfoComponent component;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_myinfo_edit);
		component = JourneyPersonInfoComponent.defaultComponenet();
		journeyId = findLong(KEY_JOURNEY_ID);
		account = findString("_key_account");
		editMode = findInteger("_key_activity_mode");
		// mode 2 = edit, mode 1 = add
		enableClick = editMode == ACTIVITY_STATUS_EDIT;
		// setView must run before chlickList, because chlickList attaches listeners to list views
		// that setView looks up. The listeners read the list fields only when clicked, so
		// attaching them before the data arrives works.
		setView();
		if (enableClick) {
			chlickList();
		}
	}

	public void setView() {
		enableLeftButtonText();
		if (editMode == ACTIVITY_STATUS_EDIT) {
			setTitleText("信息编辑");
			enableRightButtonText(R.string.save);
		} else {
			setTitleText("TA行程信息");
			disableRightButton();
		}

		carLayout = (LinearLayout) findViewById(R.id.activity_journey_myinfo_edit_car_layout);
		equipmentLayout = (LinearLayout) findViewById(R.id.activity_journey_myinfo_edit_equiment_layout);
		partyLayout = (LinearLayout) findViewById(R.id.activity_journey_myinfo_edit_acolyte_layout);
		listViewCar = (MyListView) findViewById(R.id.activity_journey_myinfo_edit_car);
		listViewEquiment = (MyListView) findViewById(R.id.activity_journey_myinfo_edit_equiment);
		listViewParty = (MyListView) findViewById(R.id.activity_journey_myinfo_edit_acolyte);
		// Only the car adapter is built here, empty, so that display() can refill it. The
		// equipment and companion adapters are built in display(), and only when their lists are
		// non-empty.
		carAdapter = new MyinfoCarAdapter(this, enableClick ? new ClickListenerCar() : null);
		listViewCar.setAdapter(carAdapter);
		// The answer comes back through mHandler, and message MSG_USER_JOURNEY_SYNC_SUCCEED leads to display().
		component.queryUserInfoInJourney(account, journeyId, mHandler);
	}

	public void display() {
		cars = component.getJourneyCarList();
		equipments = component.getJourneyEquipmentList();
		parties = component.getJourneyParties();
		// All three sections are made visible, even when their lists are null or empty.
		carLayout.setVisibility(View.VISIBLE);
		equipmentLayout.setVisibility(View.VISIBLE);
		partyLayout.setVisibility(View.VISIBLE);
		if (cars != null) {
			// The adapter is cleared before loading so that it holds only the cars from the latest
			// query.
			carAdapter.clear();
			carAdapter.loadCardList(cars);
		}

		if (equipments != null && !equipments.isEmpty()) {
			ClickListenerEquipment equipment = new ClickListenerEquipment();
			equipmentAdapter = new MyinfoEquipmentAdapter(this, equipments, enableClick ? equipment : null);
			listViewEquiment.setAdapter(equipmentAdapter);
		}

		if (parties != null && !parties.isEmpty()) {
			ClickListenerAcolyte acolyte = new ClickListenerAcolyte();
			acolyteAdapter = new MyinfoAcolyteAdapter(this, parties, enableClick ? acolyte : null);
			listViewParty.setAdapter(acolyteAdapter);
		}
		// checkList is true only for a non-null, non-empty list, so the no-data text appears only
		// when all three lists are null or empty. For example, no cars, null equipment and no
		// companions shows it, while a single companion suppresses it.
		if (!checkList(cars) && !checkList(equipments) && !checkList(parties)) {
			showText("没有相关数据");
		}
	}

	private boolean checkList(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public void chlickList() {
		listViewCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This opens a number-only dialog prefilled with the current empty-seat count, or
				// blank when that count is null. Confirming stores the parsed value, marks the car
				// active and redraws the list.
				car = cars.get(position);
				String seat = "";
				if (car.getEmptyseats() != null) {
					seat = car.getEmptyseats().toString();
				}
				new MyDialogEdit(JourneyActivity_Team_UserInfo.this,getString(R.string.setting_seat),
						seat, InputType.TYPE_CLASS_NUMBER, new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								Long number = NumberUtils.toLong(content);
								car.setEmptyseats(number);
								car.setActivation(true);
								carAdapter.notifyDataSetChanged();
							}
						}).show();
			}
		});
		listViewEquiment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This follows the same flow as the car list, but for equipment quantity. The
				// parsed Long is unboxed before it is stored.
				equipment = equipments.get(position);
				String quantity = "";
				if(equipment.getQuantity()!=null){
					quantity = equipment.getQuantity().toString();
				}
				new MyDialogEdit(JourneyActivity_Team_UserInfo.this,getString(R.string.setting_equipment),
						quantity, InputType.TYPE_CLASS_NUMBER, new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								Long numbers = NumberUtils.toLong(content);
								equipment.setQuantity(numbers.longValue());
								equipment.setActivation(true);
								equipmentAdapter.notifyDataSetChanged();
							}
						}).show();
			}
		});
		listViewParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Companion rows have no dialog; a click only flips their activation flag.
				partie = parties.get(position);
				if (partie.isActivation()) {
					partie.setActivation(false);
				} else {
					partie.setActivation(true);
				}
				acolyteAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this){
			@Override
			public void doMessage(Message msg) {
				// MSG_TEAM_USER_CHANGE_OTHER_INFO_SUCCEED shows success, returns result code 1 and closes the screen. MSG_TEAM_USER_CHANGE_OTHER_INFO_FAILED and MSG_USER_JOURNEY_SYNC_FAILED show
				// the ResultObject content, or a default text when obj is not one. MSG_USER_JOURNEY_SYNC_SUCCEED fills the
				// lists.
				switch (msg.what) {
				case IMessageDefine.MSG_TEAM_USER_CHANGE_OTHER_INFO_SUCCEED:
					showText(R.string.setting_myinfo_success);
					// The result code 1 is set before finish() so that the starting activity
					// receives it.
					setResult(1);
					finish();
					break;
				case IMessageDefine.MSG_TEAM_USER_CHANGE_OTHER_INFO_FAILED:
				case IMessageDefine.MSG_USER_JOURNEY_SYNC_FAILED:
					String error = "操作失败";
					if(msg.obj instanceof ResultObject){
						error = ((ResultObject)msg.obj).getContent();
					}
					showText(error);
					break;
				case IMessageDefine.MSG_USER_JOURNEY_SYNC_SUCCEED:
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
		case R.id.head_top_bar_right:
			// This sends the three lists, including any counts and activation flags changed on
			// screen, to the component. The outcome arrives at mHandler as a change-succeeded or
			// change-failed message.
			component.changeUserInfoInJourney(account, journeyId, cars, equipments, parties, mHandler);
			break;
		}
	}

	/**
	 * This is given to the car adapter only in edit mode. It flips the activation flag of the car
	 * at the given position and redraws the list; the two classes below do the same for equipment
	 * and companions.
	 */
	class ClickListenerCar implements OnMyItemClickListener {
		@Override
		public void onMyItemClick(int position) {
			car = cars.get(position);
			if (car.isActivation()) {
				car.setActivation(false);
			} else {
				car.setActivation(true);
			}
			carAdapter.notifyDataSetChanged();
		}

	}

	class ClickListenerEquipment implements OnMyItemClickListener {
		@Override
		public void onMyItemClick(int position) {
			equipment = equipments.get(position);
			if (equipment.isActivation()) {
				equipment.setActivation(false);
			} else {
				equipment.setActivation(true);
			}
			equipmentAdapter.notifyDataSetChanged();
		}

	}

	class ClickListenerAcolyte implements OnMyItemClickListener {
		@Override
		public void onMyItemClick(int position) {
			partie = parties.get(position);
			if (partie.isActivation()) {
				partie.setActivation(false);
			} else {
				partie.setActivation(true);
			}
			acolyteAdapter.notifyDataSetChanged();
		}

	}
}
