/*
 * Shows one list of a user's cars, equipment or travel companions, picked by the data type extra,
 * and lets the user open, add or delete entries. onCreate reads the account, mode and type, then
 * setView wires list clicks and the top bar, and loadDefultData asks UserComponent for the list.
 * The list arrives as a message to mHandler, handled in the doMessage of getHandler. A query
 * success replaces the cars, equipments or parties field and calls dispaly, which creates the
 * matching adapter once and refills it. A delete stores the chosen id in objId, and the success
 * message removes that id from the cached list instead of querying again. A child screen that
 * returns result code 1 triggers a fresh query.
 */
package com.velremex.android.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.adapter.UserinfoAcolyteAdapter;
import com.velremex.android.adapter.UserinfoCarAdapter;
import com.velremex.android.adapter.UserinfoEquipmentAdapter;
import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.Parties;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆同行者装备共用的activity
 */
public final class UserInfoActivity_All extends ParentActivity {

	/**
	 * Extra key whose value is expected to be one of the three USER_INFO_TYPE constants; any other
	 * value sets no title, sends no query and makes the clicks do nothing.
	 */
	public static final String KEY_DATA_TYPE = "_key_data_type";
	public static final int USER_INFO_TYPE_CAR = 1;
	public static final int USER_INFO_TYPE_EQUIPMENT = 2;
	public static final int USER_INFO_TYPE_PARTIES = 3;
	
	/**
	 * Request code shared by every child screen started for result; onActivityResult reloads only
	 * when this code comes back together with result code 1.
	 */
	private static final int RESULT_CODE_USER_INFO = 0;
	private int dataType;
	/**
	 * Only ACTIVITY_STATUS_EDIT and ACTIVITY_STATUS_LOOK are handled by the list clicks. Any mode
	 * other than ACTIVITY_STATUS_EDIT also hides the add button.
	 */
	private int mode; //浏览模式(3)或编辑模式(2)
	private String account;
	/**
	 * Id of the row last chosen in the long-press dialog; the delete success cases compare list
	 * ids against it to find the row to drop.
	 */
	private Long objId;
	private UserComponent component;
	private ListView listView;
	private UserinfoCarAdapter carAdapter;
	private UserinfoEquipmentAdapter equipmentAdapter;
	private UserinfoAcolyteAdapter acolyteAdapter;
	/**
	 * Rows from the last query. Only the list matching dataType is queried. Clicks use the row
	 * position as an index into this list, so it has to stay in the same order as the adapter's
	 * rows.
	 */
	private List<Car> cars;
	private List<Equipment> equipments;
	private List<Parties> parties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_all);
		component = UserComponent.defaultComponent();
		account = findString("_key_account");
		// mode and dataType must be read before setView, which branches on both.
		mode = findInteger("_key_activity_mode");
		dataType = findInteger(KEY_DATA_TYPE);
		setView();
	}

	public void setView(){
		listView = (ListView)findViewById(R.id.activity_userinfo_all_listview);
		enableLeftButtonText();
		if(dataType == USER_INFO_TYPE_CAR){
			setTitleText("车辆信息");
		}else if(dataType == USER_INFO_TYPE_EQUIPMENT){
			setTitleText("装备信息");
		}else if(dataType == USER_INFO_TYPE_PARTIES){
			setTitleText("同行者信息");
		}
		// A tap opens the detail screen for the tapped row and passes its id under a type-specific
		// key. Edit mode starts it for result so a saved change can trigger a reload; view mode
		// uses startActivity, so nothing is reloaded on return.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent();
				if(mode == ACTIVITY_STATUS_EDIT){ //编辑模式
					intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
					switch (dataType) {
					case USER_INFO_TYPE_CAR:
						// pos indexes the cached list directly; tapping the third row, for
						// example, sends the id of cars.get(2).
						intent.putExtra("_key_card_id" , cars.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Car.class);
						startActivityForResult(intent, RESULT_CODE_USER_INFO);
						break;
					case USER_INFO_TYPE_EQUIPMENT:
						intent.putExtra("_key_equipment_id", equipments.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Equipment.class);
						startActivityForResult(intent, RESULT_CODE_USER_INFO);
						break;
					case USER_INFO_TYPE_PARTIES:
						intent.putExtra("_key_acolyte_id" , parties.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Acolyte.class);
						startActivityForResult(intent, RESULT_CODE_USER_INFO);
						break;
					default:
						break;
					}
				} else if(mode == ACTIVITY_STATUS_LOOK){ //浏览模式
					intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_LOOK);
					switch (dataType) {
					case USER_INFO_TYPE_CAR:
						intent.putExtra("_key_card_id" , cars.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Car.class);
						startActivity(intent);
						break;
					case USER_INFO_TYPE_EQUIPMENT:
						intent.putExtra("_key_equipment_id", equipments.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Equipment.class);
						startActivity(intent);
						break;
					case USER_INFO_TYPE_PARTIES:
						intent.putExtra("_key_acolyte_id" , parties.get(pos).getId().longValue());
						intent.setClass(UserInfoActivity_All.this, UserInfoActivity_Acolyte.class);
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			}
		});
		// In edit mode a long press asks whether to delete the row. Returning true only in edit
		// mode consumes the event there and leaves it unconsumed in every other mode.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(mode == ACTIVITY_STATUS_EDIT){
					String title = "";
					String content = "";
					switch (dataType) {
					case USER_INFO_TYPE_CAR:
						// The id is kept in a field because the dialog callback, and later the
						// delete success message, need it after this method has returned.
						objId = cars.get(pos).getId();
						title = getString(R.string.car);
						content = getString(R.string.delete) + title;
						break;
					case USER_INFO_TYPE_EQUIPMENT:
						objId = equipments.get(pos).getId();
						title = getString(R.string.equipment);
						content = getString(R.string.delete) + title;
						break;
					case USER_INFO_TYPE_PARTIES:
						objId = parties.get(pos).getId();
						title = getString(R.string.party);
						content = getString(R.string.delete) + title;
						break;
					default:
						break;
					}
					// Item 0 of the dialog is the delete entry; item 1 is cancel and does nothing.
					new MyDialogSelectImg(UserInfoActivity_All.this, title, 
							new String[]{content, getString(R.string.cancel)}, new OnMyItemClickListener() {
								
								@Override
								public void onMyItemClick(int index) {
									if(index == 0){
										if(dataType == USER_INFO_TYPE_CAR){
											// Delete results come back as messages to mHandler and
											// are handled in doMessage.
											component.deleteCar(null, objId, mHandler);
										} else if(dataType == USER_INFO_TYPE_EQUIPMENT){
											component.deleteEquipment(account, objId, mHandler);
										} else if(dataType == USER_INFO_TYPE_PARTIES){
											component.deleteParties(account, objId, mHandler);
										}
									}
								}
							}).show();
				}
				return mode == ACTIVITY_STATUS_EDIT;
			}
		});
		// Adding is offered only in edit mode. onClick opens the child in ACTIVITY_STATUS_CREATE
		// with no id extra.
		if(mode == ACTIVITY_STATUS_EDIT){
			enableRightButtonText(R.string.add);
		}else{
			disableRightButton();
		}
		loadDefultData();
	}

	@Override
	protected VelremexHandler getHandler(){
		// Every result for this screen goes through doMessage. The casts assume that each query
		// success message carries an ArrayList of the matching row type.
		return new VelremexHandler(this){
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_USER_CAR_LIST_SUCCEED: //车辆列表
					cars = (ArrayList<Car>) msg.obj;
					dispaly();
					break;
				case IMessageDefine.MSG_QUERY_USER_CAR_LIST_FAILED:
				case IMessageDefine.MSG_SAVE_USER_CAR_FAILED:
				case IMessageDefine.MSG_DELETE_USER_CAR_FAILED:
				case IMessageDefine.MSG_QUERY_USER_EQUIPMENT_FAILED:
				case IMessageDefine.MSG_SAVE_USER_EQUIPMENT_FAILED:
				case IMessageDefine.MSG_DELETE_USER_EQUIPMENT_FAILED:
				case IMessageDefine.MSG_QUERY_USER_PARTIES_FAILED:
				case IMessageDefine.MSG_SAVE_USER_PARTIES_FAILED:
				case IMessageDefine.MSG_DELETE_USER_PARTIES_FAILED:
					// This default text is replaced by the server's content when the failure
					// message carries a ResultObject.
					String tip = "操作失败";
					if(msg.obj instanceof ResultObject){
						tip = ((ResultObject) msg.obj).getContent();
					}
					showText(tip);
					break;
				case IMessageDefine.MSG_DELETE_USER_CAR_SUCCEED: //删除车辆成功
					showText(R.string.delete_car_success);
					// Removes the first row whose id equals objId. Breaking right after remove
					// stops the for-each loop from going on over a list it has just changed. If no
					// id matches, the list is left as it was and dispaly only redraws it.
					if(cars != null){
						for (Car car : cars) {
							if(car.getId().longValue() == objId.longValue()){
								cars.remove(car);
								break;
							}
						}
					}
					dispaly();
					break;
				case IMessageDefine.MSG_QUERY_USER_EQUIPMENT_SUCCEED: //装备列表
					equipments = (ArrayList<Equipment>) msg.obj;
					dispaly();
					break;
				case IMessageDefine.MSG_DELETE_USER_EQUIPMENT_SUCCEED: //删除装备成功
					showText(R.string.delete_equipment_success);
					if(equipments != null){
						for (Equipment equipment : equipments) {
							if(equipment.getId().longValue() == objId.longValue()){
								equipments.remove(equipment);
								break;
							}
						}
					}
					dispaly();
					break;
				case IMessageDefine.MSG_QUERY_USER_PARTIES_SUCCEED: //同行者列表
					parties = (ArrayList<Parties>) msg.obj;
					dispaly();
					break;
				case IMessageDefine.MSG_DELETE_USER_PARTIES_SUCCEED: //删除同行者成功
					showText(R.string.delete_acolyte_success);
					if(parties != null){
						for (Parties party : parties) {
							if(party.getId().longValue() == objId.longValue()){
								parties.remove(party);
								break;
							}
						}
					}
					dispaly();
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Handles the top-bar buttons. The left one closes the screen; the right one is enabled only
	 * in edit mode and opens an empty form for a new entry.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishActivityWithAnim();
			break;
		case R.id.head_top_bar_right:
			// No id extra is added, so the child gets only the create mode.
			intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_CREATE); //添加模式
			if(dataType == USER_INFO_TYPE_CAR){
				intent.setClass(this, UserInfoActivity_Car.class);
				startActivityForResult(intent, RESULT_CODE_USER_INFO);
			} else if(dataType == USER_INFO_TYPE_EQUIPMENT){
				intent.setClass(this, UserInfoActivity_Equipment.class);
				startActivityForResult(intent, RESULT_CODE_USER_INFO);
			} else if(dataType == USER_INFO_TYPE_PARTIES){
				intent.setClass(this, UserInfoActivity_Acolyte.class);
				startActivityForResult(intent, RESULT_CODE_USER_INFO);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the adapter by dataType. The adapter is created and attached on first use, so later
	 * calls only reload its rows. The title set here replaces the one set in setView.
	 */
	public void dispaly(){
		switch (dataType) {
		case USER_INFO_TYPE_CAR:
			setTitleText(R.string.car);
			if(carAdapter == null){
				carAdapter = new UserinfoCarAdapter(this);
				listView.setAdapter(carAdapter);
			}
			// An empty list empties the rows (the last item was deleted) and shows a message.
			if(cars!=null && !cars.isEmpty()){
				carAdapter.loadCardList(cars);
			}else{
				carAdapter.loadCardList(cars);
				showText("没有相关车辆信息");
			}
			break;
		case USER_INFO_TYPE_EQUIPMENT:
			setTitleText(R.string.equipment);
			if(equipmentAdapter == null){
				equipmentAdapter = new UserinfoEquipmentAdapter(this);
				listView.setAdapter(equipmentAdapter);
			}
			if(equipments!=null && !equipments.isEmpty()){
				equipmentAdapter.loadEquipmentList(equipments);
			}else{
				// Null or empty input is still handed to the adapter, so the rows from the
				// previous load are replaced.
				equipmentAdapter.loadEquipmentList(equipments);
				showText("没有相关装备信息");
			}
			break;
		case USER_INFO_TYPE_PARTIES:
			setTitleText(R.string.party);
			if(acolyteAdapter == null){
				acolyteAdapter = new UserinfoAcolyteAdapter(this);
				listView.setAdapter(acolyteAdapter);
			}
			if(parties!=null && !parties.isEmpty()){
				acolyteAdapter.loadPartiesList(parties);
			}else{
				acolyteAdapter.loadPartiesList(parties);
				showText("没有同行者");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one query for the current dataType; its result reaches doMessage, which replaces the
	 * cached list. Runs at startup and after a child returns result 1.
	 */
	private void loadDefultData(){
		if(dataType == USER_INFO_TYPE_CAR){
			component.queryCarList(account, mHandler);
		}
		if(dataType == USER_INFO_TYPE_EQUIPMENT){
			component.queryEquipmentList(account, mHandler);
		}
		if(dataType == USER_INFO_TYPE_PARTIES){
			component.queryPartieList(account, mHandler);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is the only value that reloads; any other code, a cancelled child
		// included, leaves the list unchanged. For example, a child that saved a new car and set
		// result 1 makes queryCarList run again.
		if(requestCode == RESULT_CODE_USER_INFO && resultCode == 1){
			loadDefultData();
		}
	}
	
	
}
