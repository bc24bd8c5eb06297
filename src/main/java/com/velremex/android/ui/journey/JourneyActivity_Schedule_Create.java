/*
 * Edits one schedule of a journey: its departure, its destination and its list of activity items.
 * The journey and schedule come through CommonObject and the mode through the intent; edit mode
 * shows the existing schedule at once, and create mode builds a new Schedule tied to the journey.
 * Saves and deletes go through ScheduleComponent and return to the handler, where the flags
 * initSchedule, notifyExit and notifyChange decide whether to close, add the schedule to the
 * journey's list, or open the activity editor. Items are added or edited in
 * JourneyActivity_Activity_Create, and leaving with result 1 tells the caller that something
 * changed.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velremex.android.adapter.ScheduleAdapter;
import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Journey;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.ScheduleComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.MyListView;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加、修改日程
 * 
 * @功能 添加、修改日程
 * @效果 按项添加项目信息
 */

public final class JourneyActivity_Schedule_Create extends FlowActivity {

	/**
	 * One request code serves both adding and editing items, so onActivityResult treats both the
	 * same way.
	 */
	public final static int RESULT_CODE_ADD_ACTIVITY_ITEM = 0; // 在日程里面新增或修改活动

	/**
	 * editMode ACTIVITY_STATUS_EDIT shows an existing schedule, and ACTIVITY_STATUS_CREATE creates a
	 * new one for the journey.
	 */
	private int editMode, code; // 活动模式，这里只限新增和修改
	/**
	 * True while a save was sent only to obtain an id before the first activity is added; the save
	 * success then opens the activity editor.
	 */
	private boolean initSchedule = false;
	/**
	 * Set after a create-mode save, an editor result of 1 or a delete; when leaving it becomes
	 * result 1, otherwise 0.
	 */
	private boolean notifyChange = false;
	/**
	 * Set by the save button so that save success closes the screen; save failure clears it.
	 */
	private boolean notifyExit = false;
	private Journey journey; // 行程
	private Schedule schedule; // 日程
	private ScheduleAdapter adapter; // 适配器
	private List<ActivityItem> activityList; // 活动列表

	private TextView spalceTxt, epalceTxt;// 出发地或目的地
	private MyListView listView; // 列表
	private ItemClick itemClick; // 单击处理
	private ItemLongClick itemLongClick; // 长点击处理

	private ScheduleComponent component;

	/**
	 * The item picked for deletion; on delete success it is removed from activityList.
	 */
	private ActivityItem currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_schedule_create);

		// 初始化日程服务
		component = ScheduleComponent.defaultComponent();

		// Both objects are handed over through CommonObject. In ACTIVITY_STATUS_CREATE, journey
		// must be non-null because its id is read here and its schedule list is updated after
		// saving.
		journey = (Journey) CommonObject.findObject("_key_object_journey"); // 行程对象
		schedule = (Schedule) CommonObject.findObject("_key_object_schedule"); // 日程对象
		editMode = findInteger("_key_activity_mode");

		// setView has to run before initData, because display writes to the views it looks up.
		setView();
		initData();
	}

	/**
	 * 控件声明及设置
	 */
	private void setView() {
		enableLeftButtonText();
		enableRightButtonText(R.string.save);

		setTitleText(R.string.schude_arrange);
		listView = (MyListView) findViewById(R.id.activity_journey_schude_create_listview);
		spalceTxt = (TextView) findViewById(R.id.activity_journey_schude_create_splace); // 出发地
		epalceTxt = (TextView) findViewById(R.id.activity_journey_schude_create_eplace); // 目的地
	}

	private void initData() {
		// In ACTIVITY_STATUS_CREATE the list has no adapter or listeners until display() runs from
		// onActivityResult.
		if (editMode == ACTIVITY_STATUS_EDIT) {
			display();
		} else if (editMode == ACTIVITY_STATUS_CREATE) {
			// Create mode replaces any schedule passed in with a new one that has no id until the
			// server saves it.
			schedule = new Schedule();
			schedule.setJnyid(journey.getId());
		}
	}

	/**
	 * 列表视图设置
	 */
	private void display() {
		// Each call sets a new adapter over schedule.getActivities(), which is how changes from
		// the editor or a delete reach the list.
		if (schedule != null) {
			activityList = schedule.getActivities();
			spalceTxt.setText(schedule.getDeparture());
			epalceTxt.setText(schedule.getDestination());
			adapter = new ScheduleAdapter(this, activityList);
			listView.setAdapter(adapter);

			itemClick = new ItemClick();
			listView.setOnItemClickListener(itemClick);
			itemLongClick = new ItemLongClick();
			listView.setOnItemLongClickListener(itemLongClick);

		}
	}

	private void destoryScheduleActivity(boolean change) {
		if (change) {
			// A result is set only when something changed; otherwise finish leaves the default.
			setResult(1, getIntent());
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_journey_schude_create_splace_layout:
			if (schedule != null) {
				// The dialog is prefilled with the current departure, or empty if there is none.
				String splace = "";
				if (schedule.getDeparture() != null) {
					splace = schedule.getDeparture();
				}
				MyDialogEdit dialog = new MyDialogEdit(this,
						getString(R.string.input_start_place), splace, 1,
						new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								// Only the local schedule changes here; the server sees it on the
								// next save.
								schedule.setDeparture(content);
								spalceTxt.setText(content);
							}
						});
				// The dialog limits input to 12 characters, and the same limit applies to the
				// destination dialog.
				dialog.setMaxLength(12);
				dialog.show();
			}
			break;

		case R.id.activity_journey_schude_create_eplace_layout:
			if (schedule != null) {
				String eplace = "";
				if (schedule.getDestination() != null) {
					eplace = schedule.getDestination();
				}
				MyDialogEdit dialog = new MyDialogEdit(this,
						getString(R.string.input_end_place), eplace, 1,
						new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								schedule.setDestination(content);
								epalceTxt.setText(content);
							}
						});
				dialog.setMaxLength(12);
				dialog.show();
			}
			break;

		case R.id.activity_journey_schude_create_add_activity:
			// In ACTIVITY_STATUS_CREATE, adding an activity needs both places filled and a saved
			// schedule. An unsaved schedule is saved first, and message MSG_SCHEDULE_SAVE_SUCCEED
			// continues.
			if (editMode == ACTIVITY_STATUS_CREATE) {
				// Destination is checked before departure here, the reverse of the save button. A
				// null schedule in create mode does nothing.
				if (schedule != null) {

					// 对空验证
					if (StringUtils.isEmpty(schedule.getDestination())) {
						showText(R.string.schedule_destination_not_null);
						return;
					}
					if (StringUtils.isEmpty(schedule.getDeparture())) {
						showText(R.string.schedule_departure_not_null);
						return;
					}

					// 服务器端新增日程
					if (schedule.getId() == null) {
						// Marks this save as a step toward adding an activity, so the handler
						// opens the editor afterward.
						initSchedule = true;
						component.saveSchedule(schedule,
								mHandler);
						return;
					}
					// The schedule already has an id, so the editor can open directly.
					initSchedule = false;

				} else {
					return;
				}
			}
			// Edit mode skips the checks above; createScheduleActivityItem still rejects an id
			// that is not positive.
			createScheduleActivityItem();
			break;

		case R.id.head_top_bar_left:
			// The title bar back button returns 1 only if notifyChange is set.
			destoryScheduleActivity(notifyChange);
			break;
		case R.id.head_top_bar_right:
			// The screen is not closed here; it closes when save success (MSG_SCHEDULE_SAVE_SUCCEED) arrives with
			// notifyExit set.
			if (schedule != null) {

				// 对空验证
				if (StringUtils.isEmpty(schedule.getDeparture())) {
					showText(R.string.schedule_departure_not_null);
					return;
				}
				if (StringUtils.isEmpty(schedule.getDestination())) {
					showText(R.string.schedule_destination_not_null);
					return;
				}
				// Set before saving so that the success message closes the screen.
				notifyExit = true;
				component.saveSchedule(schedule,
						mHandler);
			}
			break;
		default:
			break;
		}

	}

	/*
	 * 异步操作处理
	 */
	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SCHEDULE_SAVE_SUCCEED:
					// 服务器端新增成功，数据加入日程表
					if (notifyExit) {
						// The schedule is added to the journey's list if it is missing, in either
						// mode, before the screen closes with result 1.
						insertNewSchedule();
						destoryScheduleActivity(true);
					} else {
						// In ACTIVITY_STATUS_EDIT a save that is not an exit changes nothing here.
						if (editMode == ACTIVITY_STATUS_CREATE) {
							notifyChange = true;
							insertNewSchedule();
							if (initSchedule) {
								// Resumes the add-activity tap that was waiting for the schedule
								// id.
								createScheduleActivityItem();
							}
						}
					}
					break;

				case IMessageDefine.MSG_SCHEDULE_SAVE_FAILED:
					// Clearing the flag keeps a later save, made to add an activity, from closing
					// the screen.
					notifyExit = false;
					showErrorMessage(msg);
					break;

				case IMessageDefine.MSG_SCHEDULE_ACTIVITY_DELETE_SUCCEED:
					notifyChange = true;
					// List.remove drops the first element equal to currentItem, and display
					// rebuilds the list.
					activityList.remove(currentItem);
					display();
					break;
				default:
					break;
				}
			}
		};
	}

	private void insertNewSchedule() {
		// journey must be non-null here; a missing schedule list is created before the add.
		if (journey.getScheduleList() == null) {
			journey.setScheduleList(new ArrayList<Schedule>());
		}
		List<Schedule> list = journey.getScheduleList();
		// contains uses equals, so saving the same schedule twice adds it once: the first save
		// adds it and the second finds it.
		if (list != null && !list.contains(schedule)) {
			list.add(schedule);
		}
	}

	private void createScheduleActivityItem() {
		if (schedule != null) {
			// Only a schedule with a positive id opens the activity editor in add mode
			// (SCHEDULE_ITEM_MODE_CREATE).
			if (schedule.getId() > 0) {
				// The schedule goes back into CommonObject under the same key it was read from,
				// for the editor to pick up.
				CommonObject.putObject("_key_object_schedule", schedule);
				Intent intent = new Intent();
				intent.putExtra("_key_schedule_item_mode", JourneyActivity_Activity_Create.SCHEDULE_ITEM_MODE_CREATE);
				intent.setClass(this, JourneyActivity_Activity_Create.class);
				startActivityForResult(intent,
						RESULT_CODE_ADD_ACTIVITY_ITEM);
			} else {
				showText("该日程ID无效");
			}
		} else {
			showText("该日程不存在");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_CODE_ADD_ACTIVITY_ITEM) {
			// Cleared after any editor result, so a later save does not reopen the editor.
			initSchedule = false;
			if (resultCode == 1) {
				notifyChange = true;
				// In create mode this is the first time the list gets an adapter and click
				// listeners.
				display();
			}
		}
	}

	/**
	 * 某一项的详情
	 */
	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The schedule and the tapped activity are handed over through CommonObject, and the
			// editor opens in SCHEDULE_ITEM_MODE_EDIT.
			CommonObject.putObject("_key_object_schedule", schedule);
			// position indexes activityList, which is the list the adapter was built on in
			// display.
			CommonObject.putObject("_key_object_schedule_activity",
					activityList.get(position));

			Intent intent = new Intent();
			intent.putExtra("_key_schedule_item_mode", JourneyActivity_Activity_Create.SCHEDULE_ITEM_MODE_EDIT);

			intent.setClass(JourneyActivity_Schedule_Create.this,
					JourneyActivity_Activity_Create.class);
			startActivityForResult(intent,
					RESULT_CODE_ADD_ACTIVITY_ITEM);
		}
	}

	/**
	 * 删除对象设置
	 */
	class ItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			MyDialogSelectImg selectImg = new MyDialogSelectImg(
					JourneyActivity_Schedule_Create.this,
					getString(R.string.setting_activity), new String[] {
							getString(R.string.delete_activity),
							getString(R.string.cancel) },
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							// Item 0 is delete and item 1 is cancel. currentItem is kept so that
							// message MSG_SCHEDULE_ACTIVITY_DELETE_SUCCEED knows what to remove.
							if (id == 0) {
								// The final position captured from the long press picks the item.
								currentItem = activityList.get(position);
								component
										.deleteScheduleItem(currentItem
												.getId(), mHandler);
							}
						}
					});
			selectImg.show();
			// Returning true consumes the long press.
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before the default back handling finishes the screen.
			setResult(notifyChange ? 1 : 0, getIntent());
		}
		return super.onKeyDown(keyCode, event);
	}

}
