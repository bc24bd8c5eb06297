/*
 * Walks a convoke through its screens from the home tab's convoke button: the list, the add form,
 * the list again, the detail and a reply. The add form is first submitted empty, then filled with
 * the picker's preset date and two places, and saved. The list row is then checked for its route
 * and its relative time. Opening that row and posting a reply must show the reply on the detail
 * screen and raise its comment count to one.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.CommentAddActivity;
import com.velremex.android.ui.ConveneActivity;
import com.velremex.android.ui.ConveneAddActivity;
import com.velremex.android.ui.ConveneDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConveneTest extends V1Home {

	@Test
	public void aConvokeIsPostedListedOpenedAndRepliedTo() {
		MainActivity main = home();
		Screens.click(main, R.id.tab_1_bnt_convoke);
		Activity convokes = Screens.next(main);
		assertTrue(convokes instanceof ConveneActivity);
		Screens.click(convokes, R.id.head_top_bar_right);
		Activity add = Screens.next(convokes);
		assertTrue(add instanceof ConveneAddActivity);

		// a convoke needs a departure time
		Screens.click(add, R.id.head_top_bar_right);
		// An empty form only toasts the departure-time refusal; the add screen stays open for the
		// steps below.
		assertEquals("出发时间不能为空", Screens.toast());
		Screens.click(add, R.id.convene_departure_time_layout);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		place(add, R.id.convene_dep_code_layout, "成都");
		place(add, R.id.convene_des_code_layout, "拉萨");
		Screens.click(add, R.id.head_top_bar_right);
		waitToast("召集帖保存成功");
		finish(convokes, add);

		ListView list = (ListView) convokes.findViewById(R.id.convene_list_view);
		// The row text must end with departure and destination joined by an arrow with two spaces
		// on each side.
		assertTrue(waitTextWith(list, "拉萨").endsWith("成都  ->  拉萨"));
		// posted just now, to the second
		assertEquals("0 minutes ago", ((TextView) list.getChildAt(1).findViewById(R.id.item_convene_time)).getText().toString());
		// Child 1, read above, is the same row opened here.
		tapRow(list, 1);
		Activity detail = Screens.next(convokes);
		assertTrue(detail instanceof ConveneDetailActivity);
		Screens.click(detail, R.id.bnt_add_commment);
		Activity reply = Screens.next(detail);
		assertTrue(reply instanceof CommentAddActivity);
		Screens.type(reply, R.id.item_comment_content, "算我一个");
		Screens.click(reply, R.id.head_top_bar_right);
		// The reply screen finishes itself after saving; the test waits for that before going back
		// to the detail.
		Screens.runUntil(() -> reply.isFinishing());
		finish(detail, reply);
		waitText(detail.findViewById(R.id.reply_list_view), "算我一个");
		// The count must be "1", for the single reply just posted.
		assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.item_convene_comment_count)).getText().toString());
	}
}
