/*
 * Creates a journey screen by screen and publishes it. The create form must first refuse a missing
 * name. It then takes a name, the picker's preset date, a starting place and the second tag. Day 1
 * inherits the starting place and is given a destination, through a chooser that its edit screen
 * opens, and an activity at the preset time. A second day must fall on the next date and start at
 * day 1's destination. A photo is fed back through a faked image-selector result and uploaded
 * before the journey is published. The test then checks that JourneyApi's boutique list carries
 * the name and tag.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.ui.JourneyCreateActivity;
import com.velremex.android.ui.JourneyCreatePublishActivity;
import com.velremex.android.ui.JourneyCreateSchedulesActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.JourneyScheduleItemActivity;
import com.velremex.android.ui.JourneyTagChooseActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.ScheduleEditeActivity;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.PageInfo;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.utils.DateUtils;
import com.velremex.web.JourneyApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JourneyCreateTest extends V1Home {

	@Test
	public void aJourneyIsCreatedDayByDayWithAPhotoWallAndPublished() throws Exception {
		MainActivity main = home();
		Screens.click(main, R.id.head_top_bar_right);
		Activity create = Screens.next(main);
		assertTrue(create instanceof JourneyCreateActivity);

		// a journey needs a name first
		Screens.click(create, R.id.head_top_bar_right);
		// Going on without a name only toasts the name prompt.
		assertEquals("请输入行程名称", Screens.toast());
		input(create, R.id.activity_journey_create_content_layout, "青海湖环湖");
		Screens.click(create, R.id.activity_journey_create_date_layout);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		place(create, R.id.activity_journey_create_place_layout, "西宁");
		Screens.click(create, R.id.activity_journey_create_tag_layout);
		Activity tags = Screens.next(create);
		assertTrue(tags instanceof JourneyTagChooseActivity);
		// tags come highest display order first: 摄影, 骑行, 徒步 on the first row
		waitText(tags.findViewById(R.id.journey_tag_list_view), "骑行");
		// tag_layout2 is the second tag on the first row; the check below needs it to be 骑行.
		tags.findViewById(R.id.tag_layout2).performClick();
		Screens.click(tags, R.id.head_top_bar_right);
		finish(create, tags);
		assertEquals("骑行", ((TextView) create.findViewById(R.id.activity_journey_create_tag)).getText().toString());
		// Going on from the create form opens the day-by-day screen.
		Screens.click(create, R.id.head_top_bar_right);

		// day 1 sets off where the journey does; it is given a destination and an activity
		Activity days = Screens.next(create);
		assertTrue(days instanceof JourneyCreateSchedulesActivity);
		// findViewById gives null until the day view has been built, so the test waits for it.
		Screens.runUntil(() -> days.findViewById(R.id.schedule_layout) != null);
		View day1 = days.findViewById(R.id.schedule_layout);
		// Day 1's departure must be the journey's starting place, 西宁.
		waitText(day1, "西宁");
		day1.performClick();
		Activity edit = Screens.next(days);
		assertTrue(edit instanceof ScheduleEditeActivity);
		// The edit screen opens a place chooser right away; next(edit) picks it up.
		Activity chooser = Screens.next(edit);
		Screens.type(chooser, R.id.search_title_edit, "黑马河");
		// The typed name becomes day 1's destination, which the wait below checks on the day view.
		Screens.click(chooser, R.id.head_top_bar_right);
		finish(edit, chooser);
		Screens.click(edit, R.id.head_top_bar_right);
		// The edit screen finishes itself after saving; the test waits for that before returning.
		Screens.runUntil(() -> edit.isFinishing());
		finish(days, edit);
		waitText(day1, "黑马河");

		days.findViewById(R.id.bnt_add_schedule_activity_layout).performClick();
		Activity item = Screens.next(days);
		assertTrue(item instanceof JourneyScheduleItemActivity);
		input(item, R.id.activity_schedule_create_activity_name, "看日出");
		Screens.click(item, R.id.activity_schedule_create_activity_time);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.click(item, R.id.head_top_bar_right);
		Screens.runUntil(() -> item.isFinishing());
		finish(days, item);
		waitText(days.findViewById(R.id.schedule_container_layout), "看日出");

		// a new day falls on the day after the last, where that one ended; it is given a destination
		Date first = DateUtils.toDate(((TextView) days.findViewById(R.id.date)).getText().toString(), "yyyy-MM-dd");
		Screens.click(days, R.id.bnt_add_new_schedule_layout);
		Activity day2 = Screens.next(days);
		assertTrue(day2 instanceof ScheduleEditeActivity);
		waitText(day2.findViewById(R.id.journey_schedule_time_layout),
				DateUtils.toDateString(DateUtils.countDate(first, Calendar.DATE, 1), "yyyy-MM-dd"));
		// Day 2 must set off from day 1's destination.
		waitText(day2.findViewById(R.id.journey_schedule_dep_layout), "黑马河");
		place(day2, R.id.journey_schedule_des_layout, "茶卡");
		Screens.click(day2, R.id.head_top_bar_right);
		Screens.runUntil(() -> day2.isFinishing());
		finish(days, day2);
		waitText(days.findViewById(R.id.schedule_container_layout), "茶卡");

		// a photo for the wall, then publish
		Screens.click(days, R.id.head_top_bar_right);
		Activity publish = Screens.next(days);
		assertTrue(publish instanceof JourneyCreatePublishActivity);
		// The first photo slot starts the image selector; its intent is taken from the shadow
		// below.
		publish.findViewById(R.id.item_1).performClick();
		Intent selector = shadowOf(publish).getNextStartedActivity();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture("lake.png").getPath());
		// Returns RESULT_OK with one picked path under KEY_SELECT_VALUE, as if the selector had
		// answered.
		shadowOf(publish).receiveResult(selector, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(ImageSelectorActivity.KEY_SELECT_VALUE, chosen));
		Screens.click(publish, R.id.bnt_update_images);
		// The upload must report success before publishing.
		waitToast("图片操作成功");
		Screens.click(publish, R.id.head_top_bar_right);
		Activity detail = Screens.next(publish);
		// An exact class match, so a subclass of the detail screen would fail.
		assertEquals(JourneyDetailActivity.class, detail.getClass());
		assertEquals("行程发布成功", Screens.toast());

		// published with its day and its photo: a road book
		PageInfo<Journey> books = JourneyApi.defaultApi().boutiqueJourney(1, new ResultObject());
		assertEquals("青海湖环湖", books.getDatas().get(0).getSubject());
		assertEquals("骑行", books.getDatas().get(0).getClassifys().get(0).getName());
	}
}
