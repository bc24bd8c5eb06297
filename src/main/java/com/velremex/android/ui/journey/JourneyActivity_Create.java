/*
 * Creates a new journey or edits an existing one. The mode passed in the launch extras decides
 * whether a fresh Journey is built or one is fetched from CommonObject under
 * "_key_object_journey". All edits go into journeyTemp, a clone, while journeyData itself is only
 * read. Dialogs and the map picker write single fields; the save button copies the remaining form
 * fields, validates them and passes the journey to JourneyComponent with the handler from
 * getHandler. That handler finishes the screen on success, and the result code tells the caller
 * whether anything changed.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.Position;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.map.BaseMapActivity;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;
import java.util.Date;

/**
 * 创建旅程
 */
public final class JourneyActivity_Create extends FlowActivity {
	/**
	 * Extra key carrying ACTIVITY_STATUS_CREATE or ACTIVITY_STATUS_EDIT; setView reads it.
	 */
	public static final String KEY_MODE = "_key_journey_mode";
	/**
	 * Request code for the map picker, matched again in onActivityResult.
	 */
	private static final int RESULT_CODE_CHOOSE_MAP = 0;// 定位
	private EditText describeEdt;
	private TextView contentTxt;
	private TextView cycleTxt;
	private TextView mileageTxt;
	private TextView costTxt;
	private TextView placeTxt;
	private TextView dateTxt;
	private EditText routeEdt;
	private ImageView editImg;
	private ImageView editImg1;
	private ImageView openView;
	/**
	 * Public flag as stored on the journey: 1 is public and 0 is not; it starts public for new
	 * journeys.
	 */
	private Long isOpen = 1L;
	/**
	 * Departure date; seeded from the journey when editing and finally taken from dateTxt when
	 * saving.
	 */
	private Date date;
	private Journey journeyData; // 静态区
	/**
	 * Working copy that receives every edit and is what gets saved.
	 */
	private Journey journeyTemp; // 暂存区
	private int mode; // 模式

	/**
	 * Set on a successful save or after a departure place is picked; decides whether the result
	 * code is 1 or 0.
	 */
	private boolean notifyChange;

	/**
	 * Stays null unless the record button was used; saveJourneyMsg attaches a voice file only when
	 * it is set.
	 */
	private VelremexDialogRecorder dialogRecorder;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velremex.android.ui.FlowActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_create);
		notifyChange = false;
		setView();
	}

	/**
	 * 执行初始化
	 */
	public void setView() {
		mode = findInteger(KEY_MODE);
		enableLeftButtonText();
		enableRightButtonText(R.string.save);
		openView = (ImageView) findViewById(R.id.activity_journey_create_open);
		editImg = (ImageView) findViewById(R.id.activity_journey_create_edit_img);
		editImg1 = (ImageView) findViewById(R.id.activity_journey_create_edit_img1);
		contentTxt = (TextView) findViewById(R.id.activity_journey_create_content);
		placeTxt = (TextView) findViewById(R.id.activity_journey_create_place_edit);
		dateTxt = (TextView) findViewById(R.id.activity_journey_create_date);
		routeEdt = (EditText) findViewById(R.id.activity_journey_create_route);
		cycleTxt = (TextView) findViewById(R.id.activity_journey_create_cycle);
		mileageTxt = (TextView) findViewById(R.id.activity_journey_create_mileage);
		costTxt = (TextView) findViewById(R.id.activity_journey_create_cost);
		describeEdt = (EditText) findViewById(R.id.activity_journey_create_describe);
		// 编辑框焦点改变
		routeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					editImg1.setImageResource(R.drawable.edit_select);
				else
					editImg1.setImageResource(R.drawable.edit_normal);
			}
		});
		// 编辑框焦点改变
		describeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					editImg.setImageResource(R.drawable.edit_select);
				else
					editImg.setImageResource(R.drawable.edit_normal);
			}
		});
		// 1: 新建, 2: 编辑
		if (mode == ACTIVITY_STATUS_CREATE) {
			journeyData = new Journey();
			setTitleText(R.string.jounery_create);

			journeyTemp = journeyData.clone();
		} else if (mode == ACTIVITY_STATUS_EDIT) {
			// Edit mode expects the caller to have stored the journey under this key; the success
			// handler writes the saved copy back under the same key.
			journeyData = (Journey) CommonObject.findObject("_key_object_journey");

			journeyTemp = journeyData.clone();
			date = journeyData.getGooff();
			setTitleText(R.string.jounery_edit);
			display();
		}
	}

	// 显示数据
	public void display() {
		// Fills the form from journeyTemp; setView calls it only in edit mode.
		if (null != journeyTemp) {
			Position departure = journeyTemp.getDeparturePosition();
			Long open = journeyTemp.getIsopen();
			if (departure != null) {
				placeTxt.setText(departure.getName());
			}
			// A missing public flag counts as public.
			isOpen = open != null ? open : 1L;
			if (isOpen == 0L)
				openView.setImageResource(R.drawable.close_btn);
			else
				openView.setImageResource(R.drawable.open_btn);
			date = journeyTemp.getGooff();
			// The date is shown as "yyyy-MM-dd HH:mm", and saveJourneyMsg later parses this text
			// back into the date.
			dateTxt.setText(DateUtils.toDateString(date, "yyyy-MM-dd HH:mm"));
			contentTxt.setText(journeyTemp.getTitle());
			routeEdt.setText(journeyTemp.getItinerary());
			Long day = journeyTemp.getDays();
			// Null numeric fields show an empty label rather than a bare unit.
			cycleTxt.setText(day != null ? (day + " " + getString(R.string.unit_day)) : "");
			Long mi = journeyTemp.getMileage();
			mileageTxt.setText(mi != null ? (mi + " 公里") : "");
			Long cost = journeyTemp.getCost();
			costTxt.setText(cost != null ? (cost + " 元/人") : "");
			describeEdt.setText(journeyTemp.getRemark());
		}
	}

	/**
	 * 销毁当前Activity,并传值到调用行程列表中
	 */
	private void destoryJourneyActivity() {
		// Result code 1 tells the journey list that something changed; 0 means nothing did. The
		// launching intent is returned as the data.
		setResult(notifyChange ? 1 : 0, getIntent());
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 是否公开
		case R.id.activity_journey_create_open_layout:
			// Toggles between 1 and 0 and swaps the icon to match; the value reaches journeyTemp
			// only on save.
			if (isOpen == 1L) {
				openView.setImageResource(R.drawable.close_btn);
				isOpen = 0L;
			} else {
				openView.setImageResource(R.drawable.open_btn);
				isOpen = 1L;
			}
			break;

		// 标题
		case R.id.activity_journey_create_content_layout:
			String title = "";
			if (journeyTemp.getTitle() != null)
				title = journeyTemp.getTitle();
			// The dialog starts from the current title, or from an empty string when there is
			// none; its callback updates both the label and journeyTemp at once.
			MyDialogEdit editDialog = new MyDialogEdit(this, getString(R.string.input_journey_title), title,
					1, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String value) {
							contentTxt.setText(value);
							journeyTemp.setTitle(value);
						}
					});
			editDialog.setMaxLength(VelremexConfig.MAX_TITLE_LENGTH);
			editDialog.show();
			break;

		// 出发地
		case R.id.activity_journey_create_place_layout:
			Intent intent = new Intent();
			intent.setClass(this, BaseMapActivity.class);
			startActivityForResult(intent, RESULT_CODE_CHOOSE_MAP);
			break;
		// 开始日期
		case R.id.activity_journey_create_date_layout:
			// With no date yet, the picker opens at the current time.
			if (date == null)
				date = DateUtils.getCurrtentTimes();
			// The picker writes the chosen date into dateTxt; the field date is re-read from that
			// text at save time.
			DialogUtils.setDateDialog(this, dateTxt, date);
			break;

		// 周期
		case R.id.activity_journey_create_cycle_layout:
			String cycle = "";
			if (journeyTemp.getDays() != null)
				cycle = String.valueOf(journeyTemp.getDays());
			MyDialogEdit cycleDialog = new MyDialogEdit(this, getString(R.string.input_circle), cycle,
					4, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String value) {
							// Empty input is ignored, so the previous cycle value and label are
							// kept.
							if (!StringUtils.isEmpty(value)) {
								cycleTxt.setText(value + " " + getString(R.string.unit_day));
								journeyTemp.setDays(NumberUtils.toLong(value));
							}
						}
					});
			cycleDialog.setMaxLength(3);
			cycleDialog.show();
			break;

		// 公里数
		case R.id.activity_journey_create_mileage_layout:
			String mileage = "";
			if (journeyTemp != null && journeyTemp.getMileage() != null)
				mileage = String.valueOf(journeyTemp.getMileage());
			// Same pattern as the cycle dialog: non-empty input updates both the label and the
			// mileage field.
			MyDialogEdit mileageDialog = new MyDialogEdit(this, "预估里程", mileage, 4,
					new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String value) {
							if (!StringUtils.isEmpty(value)) {
								mileageTxt.setText(value + " 公里");
								journeyTemp.setMileage(NumberUtils.toLong(value));
							}
						}
					});
			mileageDialog.setMaxLength(6);
			mileageDialog.show();
			break;

		// 费用
		case R.id.activity_journey_create_cost_layout:
			String cost = "";
			if (journeyTemp != null && journeyTemp.getCost() != null)
				cost = String.valueOf(journeyTemp.getCost());
			// Same pattern for the per-person cost.
			MyDialogEdit costDialog = new MyDialogEdit(this, "预估费用", cost, 2,
					new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String value) {
							if (!StringUtils.isEmpty(value)) {
								costTxt.setText(value + " 元/人");
								journeyTemp.setCost(NumberUtils.toLong(value));
							}
						}
					});
			costDialog.setMaxLength(6);
			costDialog.show();
			break;

		case R.id.activity_journey_create_record:
			dialogRecorder = VelremexDialogRecorder.showRecorderDialog(this);
			break;
		case R.id.head_top_bar_left:
			destoryJourneyActivity();
			break;

		// 保存数据
		case R.id.head_top_bar_right:
			saveJourneyMsg();

			break;
		default:
			break;
		}
	}

	/**
	 * 保存行程信息
	 */
	public void saveJourneyMsg() {
		// If dateTxt is empty, the date chosen earlier, or the one loaded in edit mode, is kept.
		String time = dateTxt.getText().toString();
		if (!StringUtils.isEmpty(time))
			date = DateUtils.toDate(time);
		// Copies the fields that are edited in place rather than through dialogs; this happens
		// before validation, so journeyTemp changes even when the save is rejected.
		journeyTemp.setIsopen(isOpen);
		journeyTemp.setGooff(date);
		journeyTemp.setItinerary(routeEdt.getText().toString());
		journeyTemp.setRemark(describeEdt.getText().toString());
		// Every save marks the journey with state "0".
		journeyTemp.setState("0");
		// Checks run in this order, and the first failure shows its message and stops the save;
		// itinerary and remark are checked for length only when they are not empty.
		if (StringUtils.isEmpty(journeyTemp.getTitle())) {
			showText(R.string.journey_title_not_null);
		} else if (journeyTemp.getTitle().length() > VelremexConfig.MAX_TITLE_LENGTH) {
			showText(R.string.journey_title_length);
		} else if (!StringUtils.isEmpty(journeyTemp.getItinerary()) && journeyTemp.getItinerary().length() > VelremexConfig.ROUND_MAX_LENGTH) {
			showText(R.string.journey_itinerary_length);
		} else if (!StringUtils.isEmpty(journeyTemp.getRemark()) && journeyTemp.getRemark().length() > VelremexConfig.DES_MAX_LENGTH) {
			showText(R.string.journey_remark_length);
		} else {
			File voice = null;
			// A recording made on this screen is attached by path and duration, and the file is
			// also passed to the save call.
			if (null != dialogRecorder) {
				voice = dialogRecorder.getRecorderFile();
				journeyTemp.setVoice(voice.getAbsolutePath());
				journeyTemp.setDuration((long) dialogRecorder.getDuration());
			}

			// The result comes back asynchronously to the handler from getHandler as a
			// save-succeeded or save-failed message.
			JourneyComponent.defaultComponent().saveJourney(journeyTemp, voice, mHandler);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velremex.android.ui.FlowActivity#getHandler()
	 */
	@Override
	protected VelremexHandler getHandler() {

		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// 保存成功
				case IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED:
					// Setting this first makes destoryJourneyActivity return result code 1.
					notifyChange = true;
					// Only a new journey triggers the list reload and the broadcast carrying the
					// saved journey; an edit only refreshes the shared object below.
					if (mode == ACTIVITY_STATUS_CREATE) {
						JourneyActivity_List.notifyStateChange(VelremexConfig.ActivityState.RELOAD);
						Intent intent = new Intent();
						intent.putExtra("_key_obj", journeyTemp);
						intent.setAction("action_get_groupid");
						sendBroadcast(intent);
					}

					CommonObject.putObject("_key_object_journey", journeyTemp);
					showText(R.string.msg_save_sucess);
					destoryJourneyActivity();
					break;

				// 保存失败
				case IMessageDefine.MSG_JOURNEY_SAVE_FAILED:
					String showMsg = getString(R.string.msg_save_failed);
					// A ResultObject from the server replaces the generic failure text with its
					// own content.
					if (msg.obj instanceof ResultObject) {
						showMsg = ((ResultObject) msg.obj).getContent();
					}
					showText(showMsg);
					break;

				default:
					break;
				}
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_CHOOSE_MAP:
			switch (resultCode) {
			// The picker returns result code 1 when a place was chosen; any other code leaves the
			// departure unchanged.
			case 1:
				data.getStringExtra("address");
				String detail = data.getStringExtra("fullAddress");
				placeTxt.setText(detail);
				Position departure = new Position();
				departure.setName(detail);
				// Coordinates arrive as int extras that default to 0 and are widened to double.
				departure.setLat((double) data.getIntExtra("lat", 0));
				departure.setLot((double) data.getIntExtra("lng", 0));
				journeyTemp.setDeparturePosition(departure);
				notifyChange = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
