/*
 * Checks that a journey's author can edit it and then dissolve it. The journey is published
 * through the web API and opened with detail(j), which stores it in MemoryUtil and waits for its
 * subject. Renaming alone cannot be saved, because a day needs an activity first. The test adds an
 * activity with a name and a time, then saves, and the page shows the new subject. Dissolving from
 * the top bar's menu closes the page, and the API then returns null for the journey.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.velremex.android.ui.JourneyEditActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.web.JourneyApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JourneyEditTest extends V1Home {

	@Test
	public void theAuthorEditsAJourneyOnceItsDayHasAnActivityThenDissolvesIt() {
		logInNew();
		Journey j = publishJourney("川西环线", 1);
		Activity detail = detail(j);
		// The edit button is clicked only once it is shown.
		Screens.runUntil(() -> detail.findViewById(R.id.bnt_edit_journey).isShown());
		Screens.click(detail, R.id.bnt_edit_journey);
		Activity edit = Screens.next(detail);
		assertTrue(edit instanceof JourneyEditActivity);
		input(edit, R.id.journey_edit_subject_layout, "川西小环线");

		// a journey is saved only with an activity on some day
		Screens.click(edit, R.id.head_top_bar_right);
		assertEquals("请完善日程安排", Screens.toast());
		edit.findViewById(R.id.bnt_add_schedule_activity_layout).performClick();
		Activity item = Screens.next(edit);
		input(item, R.id.activity_schedule_create_activity_name, "四姑娘山");
		Screens.click(item, R.id.activity_schedule_create_activity_time);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.click(item, R.id.head_top_bar_right);
		Screens.runUntil(() -> item.isFinishing());
		// The activity's result has to reach the edit screen before the second save, or the
		// schedule would still count as empty.
		finish(edit, item);
		Screens.click(edit, R.id.head_top_bar_right);
		waitToast("行程保存成功");
		finish(detail, edit);
		waitText(detail.findViewById(R.id.journey_subject), "川西小环线");

		// dissolved from the menu: the page closes and the journey is gone
		menu(detail, "解散行程");
		// Confirms the delete dialog that the menu entry opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_ok).performClick();
		Screens.runUntil(() -> detail.isFinishing());
		assertEquals("处理成功", Screens.toast());
		ResultObject result = new ResultObject();
		// A null detail for the same journey shows the server no longer returns it.
		assertEquals(null, JourneyApi.defaultApi().queryJourneyDetail(j, result));
	}
}
