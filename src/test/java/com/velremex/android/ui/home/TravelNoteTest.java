/*
 * Checks a travel note from posting to comment. After login, the main screen is switched to TAB_2,
 * where a note with no text is refused and a typed one is posted. The new note is then found in
 * the tab's list and opened. On its detail screen it is praised once and given a comment. The
 * note's text is checked on the list, on the detail and in the comment section.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.ForumAddActivity;
import com.velremex.android.ui.ForumCommentActivity;
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class TravelNoteTest extends V1Home {

	@Test
	public void aTravelNoteIsPostedOpenedPraisedAndCommented() {
		MainActivity main = home();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_2);
		// Runs the main looper's pending work so the new tab's views exist before its top bar is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.click(main, R.id.head_top_bar_right);
		Activity add = Screens.next(main);
		assertTrue(add instanceof ForumAddActivity);

		// nothing written: refused
		Screens.click(add, R.id.head_top_bar_right);
		assertEquals("途闻内容不能为空", Screens.toast());
		Screens.type(add, R.id.item_forum_content, "洱海边的日落");
		Screens.click(add, R.id.head_top_bar_right);
		waitToast("途闻发表成功");

		ListView list = (ListView) main.findViewById(R.id.list_view);
		waitText(list, "洱海边的日落");
		// tapRow counts header rows in the position, so 1 is the list's second child. It waits
		// until that row exists and taps it either through its own listener or as a list item.
		tapRow(list, 1);
		Activity detail = Screens.next(main);
		assertTrue(detail instanceof ForumDetailActivity);
		View note = detail.findViewById(R.id.item_forum_layout);
		waitText(note, "洱海边的日落");

		Screens.click(detail, R.id.praise_layout);
		// Polls until the note's counter reads "1"; reading it once right after the click could
		// see the old value.
		Screens.runUntil(() -> "1".equals(((TextView) note.findViewById(R.id.praise_count)).getText().toString()));

		Screens.click(detail, R.id.bnt_add_commment);
		Activity comment = Screens.next(detail);
		assertTrue(comment instanceof ForumCommentActivity);
		Screens.type(comment, R.id.item_forum_content, "真美");
		Screens.click(comment, R.id.head_top_bar_right);
		Screens.runUntil(() -> comment.isFinishing());
		// The comment screen finishes itself after a post that goes through. Its result is then
		// handed to the detail screen so the comment section can show the new comment.
		finish(detail, comment);
		waitText(detail.findViewById(R.id.forum_comment_layout), "真美");
	}
}
