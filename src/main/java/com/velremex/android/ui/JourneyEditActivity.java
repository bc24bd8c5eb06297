/*
 * Edits a Journey obtained in onCreate with findObject(KEY_JOURNEY_OBJECT), and changes that
 * object in place. loadView fills the inputs and labels from the journey. Click handlers open
 * chooser screens that share lists or regions through MemoryUtil. onActivityResult then reads the
 * chosen values back from the same journey and redraws the matching rows. Saving validates the
 * fields, writes them into the journey and calls JourneyComponent.updateJourney with mHandler,
 * whose replies reach disposeMessage in getAppHandler. A broadcast sets notifyChange, which
 * decides the result returned when the user leaves without saving.
 */
package com.velremex.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.view.InputLayout;
import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.Region;
import com.velremex.bean.Schedule;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.Date;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 行程编辑
 */
@InjectLayout(layout = R.layout.ac_journey_edit_layout)
public class JourneyEditActivity extends AppScheduleItemEditActivity {

	/**
	 * Key used in onCreate to look up the journey being edited.
	 */
	public static final String KEY_JOURNEY_OBJECT = "_key_journey_object";

	// 最多可添加的日程天数
	static final int TOP = 30;

	@InjectView(id = R.id.journey_edit_subject_layout)
	private InputLayout subjectLayout;

	@InjectView(id = R.id.journey_edit_cost_layout)
	private InputLayout costLayout;

	@InjectView(id = R.id.journey_edit_mileage_layout)
	private InputLayout mileageLayout;

	@InjectView(id = R.id.journey_edit_description_layout)
	private InputLayout descLayout;

	/**
	 * onClick = "this" routes taps on the status row to this activity's onClick, which flips the
	 * open flag.
	 */
	@InjectView(id = R.id.journey_edit_status_layout, onClick = "this")
	private TextView statusLayout;

	@InjectView(id = R.id.open_image)
	private ImageView openImage;

	@InjectView(id = R.id.journey_edit_theme_content)
	private TextView themeTxt;

	@InjectView(id = R.id.journey_edit_schedule_container_layout)
	private LinearLayout container;

	@InjectView(id = R.id.journey_edit_dep_content)
	private TextView depTxt;

	@InjectView(id = R.id.journey_edit_date_content)
	private TextView editGooff;

	/**
	 * Loaded once in onCreate. loadView skips filling views when it is null, but the click and
	 * result handlers use it without a check, so they assume a journey was found.
	 */
	private Journey journey;

	/**
	 * Set to true only by the schedule-change broadcast. The left button and the back key turn it
	 * into RESULT_OK, or RESULT_CANCELED when it is false.
	 */
	private boolean notifyChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection has to run first because loadInputLayout, loadView and the receiver setup all
		// touch injected views.
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		setTitleText("行程编辑");
		enableRightButtonText("保存");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		// The journey must be read before loadView, which fills every field from it.
		journey = (Journey) findObject(KEY_JOURNEY_OBJECT);

		loadInputLayout(subjectLayout, costLayout, mileageLayout, descLayout);

		loadView();

		// Registered through VelremexUtils.registerAppReceiver and released in onDestroy; it only
		// listens for action_journey_schedule_change.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_journey_schedule_change")) {
					notifyChange = true;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_journey_schedule_change");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
	}

	private void loadView() {
		subjectLayout.setContentHint("请输入行程名称");
		costLayout.setContentHint("请输入行程的预估费用");
		mileageLayout.setContentHint("请输入行程的往返里程");
		descLayout.setContentHint("请给行程做个简单的介绍吧!");

		if (journey != null) {
			subjectLayout.setContentText(journey.getSubject());

			// Shown as yyyy-MM-dd, the same pattern the save branch uses to parse the text back
			// into a Date.
			editGooff.setText(DateUtils.toDateString(journey.getGooff(), "yyyy-MM-dd"));

			depTxt.setText(journey.getDepDetailAddress());

			// -1 means no value and shows an empty field. Any other value gets a unit suffix, so
			// 200 is shown as "200" with " 元/人".
			if (journey.getExpenses() == -1) {
				costLayout.setContentText("");
			} else {
				costLayout.setContentText(String.valueOf(journey.getExpenses()), " 元/人");
			}

			if (journey.getMileage() == -1) {
				mileageLayout.setContentText("");
			} else {
				mileageLayout.setContentText(String.valueOf(journey.getMileage()), " 公里");
			}

			loadContacts();

			loadCustoms();

			// Joins classify names with commas, so names A and B become "A,B". The string is also
			// stored as the theme, which the save branch requires to be non-empty.
			StringBuilder themes = new StringBuilder();
			for (int i = 0; i < journey.getClassifys().size(); i++) {
				JourneyParam.Classify classify = journey.getClassifys().get(i);
				if (i > 0) {
					themes.append(",");
				}
				themes.append(classify.getName());
			}
			themeTxt.setText(themes.toString());
			journey.setTheme(themes.toString());

			descLayout.setContentText(journey.getDescription());

			// A null openOn counts as "Y". "Y" shows the open image and anything else shows the
			// closed one; the status toggle applies the same default.
			String open;
			if (journey.getOpenOn() != null) {
				open = journey.getOpenOn();
			} else {
				open = "Y";
			}
			int imageRes;
			if (open.equals("Y")) {
				imageRes = R.drawable.ic_open_image;
			} else {
				imageRes = R.drawable.ic_close_image;
			}
			openImage.setImageResource(imageRes);

			setScheduleContainer(journey.getSchedules(), container);

			loadAllScheduleView();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			setResult(notifyChange ? RESULT_OK : RESULT_CANCELED);
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:

			// The departure date is read from the editGooff label, which is handed to the date
			// picker, and not from journey.getGooff().
			String time = editGooff.getText().toString().trim();

			// Each failed check shows a toast and returns before updateJourney. Subject and date
			// are written into the journey before the later checks, so a rejected save can still
			// leave those two fields changed.
			if (StringUtils.isEmpty(subjectLayout.getContentText())) {
				showShortToast("请输入行程名称");
				return;
			}

			journey.setSubject(subjectLayout.getContentText());

			if (StringUtils.isEmpty(time)) {
				showShortToast("请选择出发时间");
				return;
			}

			journey.setGooff(DateUtils.toDate(time, "yyyy-MM-dd"));

			if (StringUtils.isEmpty(journey.getDepDetailAddress())) {
				showShortToast("请输入出发地");
				return;
			}

			if (StringUtils.isEmpty(journey.getTheme())) {
				showShortToast("请选择行程标签");
				return;
			}

			if (journey.getSchedules().isEmpty()) {
				showShortToast("请添加日程活动");
				return;
			}

			// One schedule with activities is enough. With three days where only the second has
			// activities, the flag becomes false and the save goes ahead.
			boolean isScheduleActEmpty = true;

			for (Schedule item : journey.getSchedules()) {
				if (item.getActivities() == null || item.getActivities().size() == 0) {
				} else {
					isScheduleActEmpty = false;
				}
			}
			if (isScheduleActEmpty) {
				showShortToast("请完善日程安排");
				return;
			}

			// Cost, mileage and description are written only after every check has passed.
			journey.setExpenses(NumberUtils.toInt(costLayout.getContentText()));
			journey.setMileage(NumberUtils.toInt(mileageLayout.getContentText()));
			journey.setDescription(descLayout.getContentText());
			// The outcome arrives in disposeMessage as MSG_JOURNEY_SAVE_SUCCEED or
			// MSG_JOURNEY_SAVE_FAILED.
			JourneyComponent.defaultComponent().updateJourney(journey, mHandler);

			break;

		case R.id.journey_edit_contacts_layout:

			// The local store is checked first. If it is empty, the journey's own contacts are
			// inserted into it before the chooser opens. If both are empty, queryContacts fetches
			// them and the reply is MSG_QUERY_CUSTOM_CONTACT_SUCCEED.
			List<CustomContact> contacts = UserDao.defaultDao().queryAllCustomContact();

			if (contacts == null || contacts.isEmpty()) {
				if (!journey.getContacts().isEmpty()) {
					for (CustomContact bean : journey.getContacts()) {
						UserDao.defaultDao().insertObject(bean);
					}
					switchCustomContact();
				} else {
					JourneyComponent.defaultComponent().queryContacts(mHandler);
				}
			} else {
				switchCustomContact();
			}

			break;

		case R.id.journey_edit_customs_layout:

			// This follows the same local-store, journey, then fetch order as contacts, with
			// RESULT_CODE_CHOOSE_CUSTOM.
			List<CustomText> customs = UserDao.defaultDao().queryAllCustomText();
			if (customs == null || customs.isEmpty()) {
				if (!journey.getCustoms().isEmpty()) {
					for (CustomText bean : journey.getCustoms()) {
						UserDao.defaultDao().insertObject(bean);
					}
					switchCustomText();
				} else {
					JourneyComponent.defaultComponent().queryCustomText(mHandler);
				}
			} else {
				switchCustomText();
			}
			break;
		case R.id.journey_edit_date_layout:

			// The picker starts at the journey's date, or at the current time when none is set.
			Date date = journey.getGooff();
			if (date == null) {
				date = DateUtils.getCurrtentTimes();
			}
			DatePickerDialogUtils.setFutureDateDialog(this, editGooff, date);

			break;

		case R.id.journey_edit_status_layout:

			// The image set here is the opposite of the current state. With openOn null, which
			// counts as "Y", the first tap shows the closed image and stores "N".
			String open;
			if (journey.getOpenOn() != null) {
				open = journey.getOpenOn();
			} else {
				open = "Y";
			}
			int resId;
			if (open.equals("Y")) {
				resId = R.drawable.ic_close_image;
			} else {
				resId = R.drawable.ic_open_image;
			}
			openImage.setImageResource(resId);

			String newOpen = open.equals("Y") ? "N" : "Y";

			journey.setOpenOn(newOpen);

			break;

		case R.id.journey_edit_theme_layout:

			// The tag chooser gets journey's own classify list through MemoryUtil, and
			// onActivityResult for RESULT_CODE_CHOOSE_JOURNEY_TAG reads the picks back from that
			// list, not from the result Intent.
			MemoryUtil.putObject("_key_journey_classify", journey.getClassifys());
			Intent intent = new Intent();
			intent.setClass(this, JourneyTagChooseActivity.class);
			startActivityForResult(intent, RESULT_CODE_CHOOSE_JOURNEY_TAG);

			break;

		case R.id.journey_edit_dep_layout:

			// The departure chooser works the same way: RESULT_CODE_CHOOSE_PLACE reads the region
			// back from journey.getDepRegion() and copies its names into the journey.
			Region region = journey.getDepRegion();
			MemoryUtil.putObject("_key_region_object", region);
			intent = new Intent();
			intent.setClass(this, ChooseDesActivity.class);
			startActivityWithAnim(intent, RESULT_CODE_CHOOSE_PLACE);
			break;

		case R.id.bnt_add_new_schedule_layout:
			// Stops at exactly TOP entries in mList. A new schedule is created for this journey's
			// id.
			if (mList.size() == TOP) {
				showShortToast("最多只能添加30天的日程安排");
				return;
			}

			insertNewSchedule(journey.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Shares the journey's own contacts list under "_key_custom_input". On
	 * RESULT_CODE_CHOOSE_CONTACT, loadContacts redraws from journey.getContacts() and not from the
	 * result Intent.
	 */
	private void switchCustomContact() {
		MemoryUtil.putObject("_key_custom_input", journey.getContacts());
		Intent intent = new Intent();
		intent.setClass(this, CustomContactActivity.class);
		startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CONTACT);
	}

	/**
	 * Uses the same MemoryUtil key as the contact chooser, so the value holds whichever list was
	 * put last.
	 */
	private void switchCustomText() {
		MemoryUtil.putObject("_key_custom_input", journey.getCustoms());
		Intent intent = new Intent();
		intent.setClass(this, CustomTextActivity.class);
		startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CUSTOM);
	}

	@InjectView(id = R.id.journey_edit_custom_contacts_layout)
	private LinearLayout contactLayout;

	@InjectView(id = R.id.journey_edit_custom_other_layout)
	private LinearLayout customLayout;

	/**
	 * Clears the container and rebuilds it. A one-pixel separator indented by margin_left goes
	 * before every row except the first, so three contacts give five children. These rows get no
	 * click listener.
	 */
	private void loadContacts() {
		contactLayout.removeAllViews();

		for (int i = 0; i < journey.getContacts().size(); i++) {
			final CustomContact bean = journey.getContacts().get(i);
			CustomItem item = new CustomItem();
			View view = InjectCore.injectOriginalObject(item);
			view.setBackgroundResource(R.drawable.invite_list_item_edit_bg);
			item.title.setText(bean.getUsername());
			item.content.setText(bean.getUserPhone());
			item.title.setTextColor(getResources().getColor(R.color.text_hint_color));
			item.content.setTextColor(getResources().getColor(R.color.text_hint_color));
			if (i > 0) {
				View line = getLayoutInflater().inflate(R.layout.item_line_layout, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_left);
				contactLayout.addView(line, lp);
			}

			contactLayout.addView(view);
		}
	}

	/**
	 * Rebuilds the custom-text rows the same way, showing only the title. Each row passes its own
	 * bean under "_key_custom_bean".
	 */
	private void loadCustoms() {
		customLayout.removeAllViews();
		for (int i = 0; i < journey.getCustoms().size(); i++) {
			final CustomText bean = journey.getCustoms().get(i);
			CustomItem item = new CustomItem();
			View view = InjectCore.injectOriginalObject(item);
			view.setBackgroundResource(R.drawable.invite_list_item_edit_bg);
			item.title.setText(bean.getTitle());
			item.title.setTextColor(getResources().getColor(R.color.text_hint_color));

			if (i > 0) {
				View line = getLayoutInflater().inflate(R.layout.item_line_layout, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_left);
				customLayout.addView(line, lp);
			}

			// Custom-text taps reuse RESULT_CODE_CHOOSE_CUSTOM, so returning from the edit screen
			// reloads the list.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					MemoryUtil.putObject("_key_custom_bean", bean);
					intent.setClass(JourneyEditActivity.this, CustomTextAddActivity.class);
					intent.putExtra("_key_edit_mode", 3);
					intent.putExtra("_key_custom_from", 4);
					startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CUSTOM);
				}
			});

			customLayout.addView(view);
		}
	}

	/**
	 * Row holder; InjectCore.injectOriginalObject inflates its layout, fills the two fields and
	 * returns the row view.
	 */
	@InjectLayout(layout = R.layout.item_custom_preview_layout)
	private class CustomItem {

		@InjectView(id = R.id.item_name)
		TextView title;

		@InjectView(id = R.id.item_content)
		TextView content;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are RESULT_CODE_CHOOSE_PLACE for departure, RESULT_CODE_CHOOSE_JOURNEY_TAG
		// for tags, RESULT_CODE_CHOOSE_CONTACT for contacts and RESULT_CODE_CHOOSE_CUSTOM for
		// custom texts. They must match the values passed when starting each screen.
		if (requestCode == RESULT_CODE_CHOOSE_JOURNEY_TAG) {
			// Rebuilds the theme from the journey's classify list after the chooser. Any classify
			// with id 0 is renamed "其他" first, so ids 5 and 0 give "<name of 5>,其他".
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				StringBuilder themes = new StringBuilder("");
				int size = journey.getClassifys().size();
				for (int i = 0; i < size; i++) {
					if (i > 0) {
						themes.append(",");
					}
					if (journey.getClassifys().get(i).getId() == 0) {
						journey.getClassifys().get(i).setName("其他");
					}
					themes.append(journey.getClassifys().get(i).getName());
				}
				themeTxt.setText(themes.toString());
				journey.setTheme(themes.toString());
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_PLACE) {
			// The region is read back from journey.getDepRegion(), and its city, district and
			// detail address are copied into the journey.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				Region city = journey.getDepRegion();
				journey.setDepCityName(city.getCityName());
				journey.setDepDistrictName(city.getDistrictName());
				journey.setDepDetailAddress(city.getDetailAddress());
				depTxt.setText(city.getDetailAddress());
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_CONTACT) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				loadContacts();
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_CUSTOM) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				loadCustoms();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected AppHandler getAppHandler() {
		// Replies posted to mHandler by JourneyComponent are handled here.
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED:

					// On success the screen sets RESULT_OK and closes. On failure it only shows a
					// toast and stays open, so the user can save again.
					showShortToast("行程保存成功");
					setResult(RESULT_OK);
					finishWithAnim();
					break;
				case IMessageDefine.MSG_JOURNEY_SAVE_FAILED:
					showShortToast("行程保存失败");
					break;

				case IMessageDefine.MSG_QUERY_CUSTOM_CONTACT_SUCCEED:
					// Unchecked cast of msg.obj, which is why the method suppresses unchecked
					// warnings.
					List<CustomContact> listContacts = (List<CustomContact>) msg.obj;

					// An empty fetched list opens the add screen directly. Both branches use
					// RESULT_CODE_CHOOSE_CONTACT, so returning reloads the contacts.
					if (listContacts.isEmpty()) {
						Intent intent = new Intent();
						intent.setClass(JourneyEditActivity.this, CustomContactAddActivity.class);
						intent.putExtra("_key_edit_mode", 1);
						intent.putExtra("_key_custom_from", 1);
						startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CONTACT);
					} else {
						MemoryUtil.putObject("_key_custom_input", journey.getContacts());
						Intent intent = new Intent();
						intent.setClass(JourneyEditActivity.this, CustomContactActivity.class);
						startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CONTACT);
					}

					break;

				case IMessageDefine.MSG_QUERY_CUSTOM_INSTRUCTION_SUCCEED:
					// Same branching as contacts, using the custom-text screens and
					// RESULT_CODE_CHOOSE_CUSTOM.
					List<CustomText> listCustomTexts = (List<CustomText>) msg.obj;
					if (listCustomTexts.isEmpty()) {
						Intent intent = new Intent();
						intent.setClass(JourneyEditActivity.this, CustomTextAddActivity.class);
						intent.putExtra("_key_edit_mode", 1);
						intent.putExtra("_key_custom_from", 1);
						startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CUSTOM);
					} else {
						MemoryUtil.putObject("_key_custom_input", journey.getCustoms());
						Intent intent = new Intent();
						intent.setClass(JourneyEditActivity.this, CustomTextActivity.class);
						startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CUSTOM);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onInputFinish(int rid, String content) {
		switch (rid) {
		case R.id.journey_edit_mileage_layout:
			mileageLayout.setContentText(content, " 公里");
			break;
		case R.id.journey_edit_cost_layout:
			costLayout.setContentText(content, " 元/人");
			break;
		default:
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button. It returns false after finishing, so the key never
		// reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(notifyChange ? RESULT_OK : RESULT_CANCELED);
			finishWithAnim();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Assigned in onCreate; it stays null if the activity is destroyed before that assignment.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where the receiver was never created.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
