/*
 * Builds or edits a journey's basic details on one screen, checks the required fields and then
 * saves the journey before moving on to the schedules screen. onCreate takes a Journey handed over
 * under "_key_journey_obj". If one is given, its detail is queried, and both the detail reply and
 * the failure reply end in loadData filling the fields. If none is given, an empty Journey is
 * started. The shared journeyData object is the state every step changes: chooser screens receive
 * it, or its lists, through MemoryUtil, and onActivityResult reads the edited values back from it.
 * Query and save replies arrive through the handler built in getAppHandler, so the follow-up
 * screen changes happen in disposeMessage.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.view.InputLayout;
import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.Journey;
import com.velremex.bean.Region;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.db.UserDao;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 创建行程
 */
@InjectLayout(layout = R.layout.ac_journey_create)
public final class JourneyCreateActivity extends AppInputActivity {

	// 基本信息
	@InjectView(id = R.id.activity_journey_create_content_layout)
	private InputLayout subjectTxt;
	@InjectView(id = R.id.activity_journey_create_date)
	private TextView dateTxt;
	/**
	 * Departure date behind dateTxt. The first tap on the date row sets it to the current time,
	 * and createJourney overwrites it from the text in dateTxt.
	 */
	private Date date;
	@InjectView(id = R.id.activity_journey_create_place)
	private TextView departTxt;

	@InjectView(id=R.id.head)
	private RelativeLayout headLayout;
	/**
	 * Created anew each time a POPUPWINDOW message is handled and dismissed by that message's
	 * delayed runnable.
	 */
	private PopupWindow popupWindow;
	/**
	 * Cancelled, when set, just before the hint popup is dismissed.
	 */
	private Timer timer;
	/**
	 * Message code for the hint popup. It shares the disposeMessage switch with the IMessageDefine
	 * codes.
	 */
	private static final int POPUPWINDOW = 3000;

	// 标签
	@InjectView(id = R.id.activity_journey_create_tag)
	private TextView tagTxt;
	@InjectView(id = R.id.activity_journey_create_cost_layout)
	private InputLayout costTxt;
	@InjectView(id = R.id.activity_journey_create_mileage_layout)
	private InputLayout mileageTxt;

	// 更多信息
	@InjectView(id = R.id.activity_journey_create_des_layout)
	private InputLayout describeTxt;
	@InjectView(id = R.id.activity_journey_create_contact_way)
	private TextView contactTxtTextView;
	@InjectView(id = R.id.activity_journey_create_custom)
	private TextView customTxt;

	@InjectView(id = R.id.journey_create_contact_container)
	private LinearLayout contactLayout;
	@InjectView(id = R.id.journey_create_custom_container)
	private LinearLayout customLayout;

	/**
	 * The journey being edited. It is replaced wholesale when a detail query succeeds, so views
	 * and chooser screens must read it again after that.
	 */
	private Journey journeyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before setView, because setView calls methods on the injected
		// InputLayout fields, which are still null before this call.
		InjectCore.injectUIProperty(this);
		setView();
		journeyData = (Journey) findObject("_key_journey_obj");
		// Passed as-is to the detail query; it is not read anywhere else here.
		boolean myJourney = findBoolean("_my_journey");
		loadInputLayout(subjectTxt, costTxt, mileageTxt, describeTxt);
		if (journeyData == null) {
			journeyData = new Journey();
		} else {
			// Asynchronous: the form stays empty until the handler receives the detail reply and
			// calls loadData.
			JourneyComponent.defaultComponent().queryJourneyDetail(journeyData, myJourney, mHandler);
		}
	}

	/**
	 * Sets up the title bar, where the right button is labelled as the next step and triggers
	 * createJourney, and sets the hints of the four text inputs.
	 */
	public void setView() {
		enableLeftButton();
		enableRightButtonText(R.string.bnt_next);
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		setTitleText(R.string.jounery_create);
		setTitleTextColor(Color.BLACK);
		subjectTxt.setContentHint("请输入行程名称");
		costTxt.setContentHint("请输入行程的预估费用");
		mileageTxt.setContentHint("请输入行程的往返里程");
		describeTxt.setContentHint("请给行程做个简单的介绍吧!");
	}

	/**
	 * Copies journeyData into every view on the form. Cost and mileage go through String.valueOf,
	 * so a journey with no cost shows "0" rather than an empty field.
	 */
	private void loadData() {
		if (journeyData != null) {
			subjectTxt.setContentText(journeyData.getSubject());
			costTxt.setContentText(String.valueOf(journeyData.getExpenses()));
			mileageTxt.setContentText(String.valueOf(journeyData.getMileage()));
			describeTxt.setContentText(journeyData.getDescription());

			// Uses the same "yyyy-MM-dd" pattern that createJourney parses back, so a loaded date
			// passes the date check unchanged.
			dateTxt.setText(DateUtils.toDateString(journeyData.getGooff(), "yyyy-MM-dd"));
			departTxt.setText(journeyData.getDepDetailAddress());

			// Joins the tag names with commas: names A, B and C give "A,B,C". An empty list leaves
			// tagTxt empty.
			StringBuilder str = new StringBuilder("");
			int size = journeyData.getClassifys().size();
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					str.append(",");
				}
				str.append(journeyData.getClassifys().get(i).getName());
			}
			tagTxt.setText(str.toString());
			// Both lists are rebuilt from scratch, so calling loadData twice does not duplicate
			// rows.
			loadContacts();
			loadCustoms();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_journey_create_date_layout:
			// Lazily set so the picker opens on today. Later taps reuse whatever date is already
			// held.
			if (date == null) {
				date = DateUtils.getCurrtentTimes();
			}
			DatePickerDialogUtils.setFutureDateDialog(this, dateTxt, date);
			break;
		case R.id.activity_journey_create_place_layout:
			Region region = journeyData.getDepRegion();
			// Hands over journeyData's own Region object, the same one onActivityResult reads back
			// on RESULT_OK.
			MemoryUtil.putObject("_key_region_object", region);
			Intent intent = new Intent();
			intent.setClass(this, ChooseDesActivity.class);
			startActivityWithAnim(intent, RESULT_CODE_CHOOSE_PLACE);
			break;
		case R.id.activity_journey_create_tag_layout:
			// The tag screen receives the live classify list. Its RESULT_OK return rebuilds tagTxt
			// from that same list.
			MemoryUtil.putObject("_key_journey_classify", journeyData.getClassifys());
			Intent in = new Intent();
			in.setClass(this, JourneyTagChooseActivity.class);
			startActivityForResult(in, RESULT_CODE_CHOOSE_JOURNEY_TAG);
			break;
		// If no contacts are stored locally, the journey's own contacts are first inserted into
		// the local store and then the list opens. If the journey has none either, contacts are
		// fetched, and the reply arrives as message MSG_QUERY_CUSTOM_CONTACT_SUCCEED.
		case R.id.activity_journey_create_contact_way_layout:
			List<CustomContact> list = UserDao.defaultDao().queryAllCustomContact();
			if (list == null || list.isEmpty()) {
				if (!journeyData.getContacts().isEmpty()) {
					for (CustomContact bean : journeyData.getContacts()) {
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
		// This follows the same seeding rule as contacts, using custom texts; a fetched reply
		// arrives as MSG_QUERY_CUSTOM_INSTRUCTION_SUCCEED.
		case R.id.activity_journey_create_custom_layout:
			List<CustomText> cuslist = UserDao.defaultDao().queryAllCustomText();
			if ((cuslist == null || cuslist.isEmpty())) {
				if (!journeyData.getCustoms().isEmpty()) {
					for (CustomText bean : journeyData.getCustoms()) {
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
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			createJourney();
			break;
		}
	}

	/**
	 * Puts the journey's current contacts under "_key_custom_input" before opening the list. This
	 * key is shared with switchCustomText and the handler, so each opening overwrites the previous
	 * value.
	 */
	private void switchCustomContact() {
		MemoryUtil.putObject("_key_custom_input", journeyData.getContacts());
		Intent intent = new Intent();
		intent.setClass(this, CustomContactActivity.class);
		startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CONTACT);

	}

	/**
	 * Same handover as switchCustomContact, but with the journey's custom texts and the
	 * custom-text list screen.
	 */
	private void switchCustomText() {
		MemoryUtil.putObject("_key_custom_input", journeyData.getCustoms());
		Intent intent = new Intent();
		intent.setClass(this, CustomTextActivity.class);
		startActivityWithAnim(intent, RESULT_CODE_CHOOSE_CUSTOM);
	}

	/**
	 * The check order decides which toast appears: name, then date, then departure, then tag. The
	 * journey is saved only when every check passes, and the reply comes back as MSG_JOURNEY_SAVE_SUCCEED or
	 * MSG_JOURNEY_SAVE_FAILED.
	 */
	public void createJourney() {
		// An empty date text leaves date at its previous value. The date check just below still
		// rejects the save in that case.
		String time = dateTxt.getText().toString();
		if (!StringUtils.isEmpty(time)) {
			date = DateUtils.toDate(time, "yyyy-MM-dd");
		}
		// Subject and date are written into journeyData before validation, so a rejected attempt
		// still leaves them updated on the object.
		journeyData.setSubject(subjectTxt.getContentText());
		journeyData.setGooff(date);
		if (StringUtils.isEmpty(journeyData.getSubject())) {
			showShortToast("请输入行程名称");
			return;
		}
		if (time == null || "".equals(time)) {
			showShortToast("请选择出发时间");
			return;
		}
		if (StringUtils.isEmpty(journeyData.getDepDetailAddress())) {
			showShortToast("请输入出发地");
			return;
		}
		// Passes if either a theme was set by a tag selection or tagTxt shows text, for example
		// text restored by loadData.
		if (StringUtils.isEmpty(journeyData.getTheme()) && StringUtils.isEmpty(tagTxt.getText().toString())) {
			showShortToast("请选择至少一个标签");
			return;
		}
		// Cost and mileage are parsed only after validation, with 0 as the fallback value passed
		// to NumberUtils.toInt.
		journeyData.setExpenses(NumberUtils.toInt(costTxt.getContentText(), 0));
		journeyData.setMileage(NumberUtils.toInt(mileageTxt.getContentText(), 0));
		journeyData.setDescription(describeTxt.getContentText());
		JourneyComponent.defaultComponent().saveJourney(journeyData, mHandler);
	}

	@Override
	protected AppHandler getAppHandler() {
		// Each call builds a new handler bound to this activity. All replies requested with
		// mHandler come back through disposeMessage.
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// Shows the hint popup under the header and dismisses it after 2000 + 1000 = 3000
				// ms. Any timer is cancelled first, and exceptions during dismissal are only
				// printed.
				case POPUPWINDOW:
					TextView textView = new TextView(JourneyCreateActivity.this);
					textView.setText("网上创建会更方便哦!");
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundColor(getResources().getColor(R.color.guide_bg));
					textView.setGravity(Gravity.CENTER);
					// The popup is as wide as the screen width stored in VelremexConfig and as
					// tall as the popwindow_prompt_height dimension, and it is anchored directly
					// below headLayout.
					popupWindow = new PopupWindow(textView, VelremexConfig.SCREEN_WIDTH, getResources().getDimensionPixelOffset(R.dimen.popwindow_prompt_height));
					popupWindow.showAsDropDown(headLayout, 0, 0);

					mHandler.postDelayed(new Runnable() {
						public void run() {
							try {
								if (timer != null) {
									timer.cancel();
								}
								popupWindow.dismiss();
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						}
					}, 2000 + 1000);
					break;
				// journey saved
				case IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED:
					Intent intent = new Intent();
					intent.setClass(JourneyCreateActivity.this, JourneyCreateSchedulesActivity.class);
					// The schedules screen receives both the saved journey's id and the whole
					// journey object.
					intent.putExtra("_key_Journey_id", journeyData.getId());
					intent.putExtra("_key_journey_obj", journeyData);
					startActivity(intent);
					break;
				// journey save failed
				case IMessageDefine.MSG_JOURNEY_SAVE_FAILED:
					showShortToast("行程保存失败");
					break;
				case IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_FAILED:
					loadData();
					break;
				// journey detail loaded
				case IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_SUCCEED:
					// The replacement object takes over as the state for all later clicks and
					// results.
					journeyData = (Journey) msg.obj;
					loadData();
					break;
				// contacts loaded
				case IMessageDefine.MSG_QUERY_CUSTOM_CONTACT_SUCCEED:
					// An empty server list opens the add screen in edit mode instead of the list.
					// Both screens use RESULT_CODE_CHOOSE_CONTACT, so a RESULT_OK result reloads
					// the contacts shown here.
					List<CustomContact> listContacts = (List<CustomContact>) msg.obj;
					// Stores the current contacts before either branch, so the add screen and the
					// list screen both see the same input.
					MemoryUtil.putObject("_key_custom_input", journeyData.getContacts());
					if (listContacts.isEmpty()) {
						Intent i = new Intent();
						i.setClass(JourneyCreateActivity.this, CustomContactAddActivity.class);
						i.putExtra("_key_edit_mode", 1);
						i.putExtra("_key_custom_from", 1);
						startActivityWithAnim(i, RESULT_CODE_CHOOSE_CONTACT);
					} else {
						Intent in = new Intent();
						in.setClass(JourneyCreateActivity.this, CustomContactActivity.class);
						startActivityWithAnim(in, RESULT_CODE_CHOOSE_CONTACT);
					}
					break;
				case IMessageDefine.MSG_QUERY_CUSTOM_CONTACT_FAILED:
					showShortToast("查询联系人失败");
					break;
				// custom texts loaded
				case IMessageDefine.MSG_QUERY_CUSTOM_INSTRUCTION_SUCCEED:
					// An empty list opens the add screen instead of the list. Both screens use
					// RESULT_CODE_CHOOSE_CUSTOM, so a RESULT_OK result reloads the custom rows.
					List<CustomText> listCustomTexts = (List<CustomText>) msg.obj;
					MemoryUtil.putObject("_key_custom_input", journeyData.getCustoms());
					if (listCustomTexts.isEmpty()) {
						Intent intent2 = new Intent();
						intent2.setClass(JourneyCreateActivity.this, CustomTextAddActivity.class);
						intent2.putExtra("_key_edit_mode", 1);
						intent2.putExtra("_key_custom_from", 1);
						startActivityWithAnim(intent2, RESULT_CODE_CHOOSE_CUSTOM);
					} else {
						Intent intent2 = new Intent();
						intent2.setClass(JourneyCreateActivity.this, CustomTextActivity.class);
						startActivityWithAnim(intent2, RESULT_CODE_CHOOSE_CUSTOM);
					}
					break;
				case IMessageDefine.MSG_QUERY_CUSTOM_INSTRUCTION_FAILED:
					showShortToast("查询自定义说明失败");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Rebuilds the contact rows from journeyData. Each row shows name and phone in the hint
	 * colour. A one-pixel divider, inset by margin_left, goes before every row after the first, so
	 * three contacts give three rows and two dividers.
	 */
	private void loadContacts() {
		contactLayout.removeAllViews();
		for (int i = 0; i < journeyData.getContacts().size(); i++) {
			final CustomContact bean = journeyData.getContacts().get(i);
			CustomItem item = new CustomItem();
			// Inflates the preview layout and fills item.title and item.content. The returned view
			// is the row that gets added.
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
	 * Rebuilds the custom-text rows in the same way as loadContacts, but shows only the title.
	 * Each row opens the instruction screen with that entry's title and content.
	 */
	private void loadCustoms() {
		customLayout.removeAllViews();
		for (int i = 0; i < journeyData.getCustoms().size(); i++) {
			// Final so the click listener below captures the entry belonging to its own row.
			final CustomText bean = journeyData.getCustoms().get(i);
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
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(JourneyCreateActivity.this, CustomInstructionActivity.class);
					intent.putExtra("_key_custom_title", bean.getTitle());
					intent.putExtra("_key_custom_content", bean.getContent());
					startActivity(intent);
				}
			});
			customLayout.addView(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_CODE_CHOOSE_PLACE return ignores the result intent. The new departure values are
		// read back from journeyData's own region, which is the object handed to the chooser under
		// "_key_region_object" in onClick.
		if (requestCode == RESULT_CODE_CHOOSE_PLACE) {
			switch (resultCode) {
			case RESULT_OK:
				// Assumes the departure region is non-null once the chooser returns RESULT_OK,
				// because its fields are read directly.
				Region city = journeyData.getDepRegion();
				journeyData.setDepCityName(city.getCityName());
				journeyData.setDepDistrictName(city.getDistrictName());
				journeyData.setDepDetailAddress(city.getDetailAddress());
				departTxt.setText(city.getDetailAddress());
				break;
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_JOURNEY_TAG) {
			if (resultCode == RESULT_OK) {
				StringBuilder str = new StringBuilder("");
				int size = journeyData.getClassifys().size();
				for (int i = 0; i < size; i++) {
					if (i > 0) {
						str.append(",");
					}
					// A classify with id 0 is renamed to the fixed "other" label before joining.
					// The name is changed in the list itself, so the change persists.
					if (journeyData.getClassifys().get(i).getId() == 0) {
						journeyData.getClassifys().get(i).setName("其他");
					}
					str.append(journeyData.getClassifys().get(i).getName());
				}
				tagTxt.setText(str.toString());
				// Storing the joined names as the theme is what lets createJourney's tag check
				// pass even if tagTxt is cleared later.
				journeyData.setTheme(str.toString());
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_CONTACT) {
			if (resultCode == RESULT_OK) {
				loadContacts();
			}
		} else if (requestCode == RESULT_CODE_CHOOSE_CUSTOM) {
			if (resultCode == RESULT_OK) {
				loadCustoms();
			}
		}
	}

	@Override
	public boolean onInputFinish(int rid, String content) {
		if (rid == R.id.activity_journey_create_mileage_layout) {
			mileageTxt.setContentText(content, " 公里");
		} else if (rid == R.id.activity_journey_create_cost_layout) {
			costTxt.setContentText(content, " 元/人");
		} else {
			return true;
		}
		return false;
	}

	@InjectLayout(layout = R.layout.item_custom_preview_layout)
	private class CustomItem {
		@InjectView(id = R.id.item_name)
		TextView title;
		@InjectView(id = R.id.item_content)
		TextView content;
	}
}
