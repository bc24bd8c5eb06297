package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.JourneyAllListView;
import com.velremex.android.widget.JourneyUserListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The journey tab: the user's own journeys, and making one from there. */
@RunWith(RobolectricTestRunner.class)
public class JourneyListTest extends JourneyTestBase {

	@Test
	public void createdJourneyShowsInMyJourneys() {
		Screens.click(list, R.id.child_title_right_txt);
		ListView mine = find(list.findViewById(R.id.activity_journey_viewpager), JourneyUserListView.class);
		waitForRows(mine, 1);
		Screens.click(list, R.id.activity_journey_left);
		Activity create = Screens.next(list);
		assertTrue(create instanceof JourneyActivity_Create);

		Screens.click(create, R.id.head_top_bar_right);
		assertEquals("行程名称不能为空", Screens.toast());

		enter(create, R.id.activity_journey_create_content_layout, "川藏线");
		enter(create, R.id.activity_journey_create_cycle_layout, "7");
		Screens.click(create, R.id.head_top_bar_right);
		waitUntilFinished(create);
		assertEquals("保存成功", Screens.toast());

		backToTab();
		waitForRows(mine, 2);
		Journey journey = (Journey) mine.getItemAtPosition(1);
		assertEquals("川藏线", journey.getTitle());
		assertEquals(7L, journey.getDays().longValue());
	}

	@Test
	public void squareDropsItsMoreRowWhenItsNextPageComesBackEmpty() {
		Journey eleventh = null;
		for (int i = 0; i < 11; i++) {
			eleventh = seed("行程" + i);
		}
		backToTab();
		ListView square = find(list.findViewById(R.id.activity_journey_viewpager), JourneyAllListView.class);
		// page one of two: the pull-down header, ten journeys and a "more" row
		waitForRows(square, 12);
		// the eleventh journey goes from the server meanwhile, so page two comes back empty
		VelremexWebApiImpl.defaultWebApi().getJourneyApi().deleteJourney(eleventh.getId(), new ResultObject());
		Runnable tall = () -> {
			square.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
			square.layout(0, 0, 480, 3000);
		};
		tall.run();
		// dragged up at its end, the square asks for page two
		int y = square.getChildAt(11).getTop() + 10;
		long now = SystemClock.uptimeMillis();
		square.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		square.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y - 40, 0));
		square.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y - 40, 0));
		// laid out again on its screen and then tall, it shows its ten journeys and no "more" row
		Screens.runUntil(() -> {
			square.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
			tall.run();
			return square.getChildCount() == 11;
		});
		assertEquals("行程9", ((Journey) square.getItemAtPosition(10)).getTitle());
	}
}
