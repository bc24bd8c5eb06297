package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.view.WindowShareView;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.web.JourneyApi;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** One of my journeys shared to WeChat friends from its detail's menu; the share SDK answers. */
public class ShareJourneyTest extends V1Users {

	@Test
	public void shareAJourneyToWechat() {
		logIn(A);
		// the journey is made and published with the app's own web calls (the home tab's screens)
		Journey j = new Journey();
		j.setSubject("黄山三日");
		j.setGooff(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
		j.setDay(3);
		assertTrue(JourneyApi.defaultApi().saveJourney(j, new ResultObject()));
		assertTrue(JourneyApi.defaultApi().publish(j.getId(), new ResultObject()));

		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.user_info_journey_layout);
		Activity journeys = Screens.next(main);
		Activity detail = tap(journeys, (ListView) journeys.findViewById(R.id.list_view), "黄山三日");
		assertEquals(JourneyDetailActivity.class, detail.getClass());

		Screens.click(detail, R.id.head_top_bar_right);
		ListView menu = (ListView) latestPopup().getContentView();
		tap(menu, "行程分享");
		PopupWindow share = latestPopup();
		assertTrue(share instanceof WindowShareView);
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_id_wechat_layout).performClick();
		// the window goes and the share starts (the share SDK stand-in answers it as cancelled)
		assertFalse(share.isShowing());
		waitForToast("开始分享...");
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row of a menu list that shows the text. */
	private static void tap(ListView list, String text) {
		row(list, 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (Screens.texts(child).toString().contains(text)) {
				child.performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + Screens.texts(list));
	}
}
