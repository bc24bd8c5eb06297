/*
 * Checks a journey's page on Robolectric. A new account publishes a journey with a description
 * through the web API, and the home tab's journey list shows it. Tapping the list's first row
 * opens the detail screen, which must show the subject and the description. The test then posts a
 * comment, where an empty one is refused, and praises the journey twice. Every check waits on
 * visible text or a condition through Screens.runUntil, so it never reads a screen only once.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.ui.CommentAddActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;

public class JourneyDetailTest extends V1Home {

	@Test
	public void aJourneysPageShowsItsDescriptionAndTakesACommentAndOnePraise() {
		logInNew();
		publishJourney("川西环线", 1, "沿318国道一路向西");
		MainActivity main = main();
		View journeys = main.findViewById(R.id.tab_1_journey_layout);
		waitText(journeys, "川西环线");
		((ViewGroup) journeys.findViewById(R.id.view_home_container)).getChildAt(0).performClick();
		Activity detail = Screens.next(main);
		assertTrue(detail instanceof JourneyDetailActivity);
		View page = detail.findViewById(R.id.view_container);
		waitText(page, "沿318国道一路向西");
		waitText(detail.findViewById(R.id.journey_subject), "川西环线");

		// the comments tab: an empty comment is refused
		detail.findViewById(R.id.child_title_right_layout).performClick();
		detail.findViewById(R.id.add_replay_layout).performClick();
		Activity comment = Screens.next(detail);
		assertTrue(comment instanceof CommentAddActivity);
		Screens.click(comment, R.id.head_top_bar_right);
		assertEquals("请输入留言内容!", Screens.toast());
		Screens.type(comment, R.id.item_comment_content, "风景太好了");
		Screens.click(comment, R.id.head_top_bar_right);
		// The comment screen finishes itself after a post that goes through. finish then hands its
		// result code and intent to the detail screen through receiveResult, so the page can show
		// the new comment.
		Screens.runUntil(() -> comment.isFinishing());
		finish(detail, comment);
		waitText(page, "风景太好了");
		// The tab's counter keeps two leading spaces, so the whole text "  (1)" is compared.
		assertEquals("  (1)", ((TextView) detail.findViewById(R.id.child_title_right_number)).getText().toString());

		// praised once; a second praise is refused
		page.findViewById(R.id.praise_layout).performClick();
		Screens.runUntil(() -> "1".equals(((TextView) page.findViewById(R.id.praise_tv)).getText().toString()));
		// The counter already reads 1, so this second tap must give a toast instead of a second
		// praise.
		page.findViewById(R.id.praise_layout).performClick();
		waitToast("你已经赞过");
	}
}
