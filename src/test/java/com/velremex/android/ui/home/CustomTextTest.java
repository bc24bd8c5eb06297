/*
 * Adds a custom text from the journey-create screen, then edits it. The first add form is
 * submitted with only a title and is refused. Once content is added, saving leads to the text
 * list. Reopening from the journey must list exactly one entry. Tapping it opens the same add
 * screen as an editor, whose new title must reach the list, the stored texts and the create
 * screen's container.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.velremex.android.ui.CustomTextActivity;
import com.velremex.android.ui.CustomTextAddActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.ResultObject;
import com.velremex.web.JourneyApi;

import org.junit.Test;

import java.util.Collections;

public class CustomTextTest extends V1Home {

	@Test
	public void aCustomTextAddedWhileCreatingAJourneyIsListedAndEdited() {
		MainActivity main = home();
		Screens.click(main, R.id.head_top_bar_right);
		Activity create = Screens.next(main);

		// no text yet: the add screen opens; a text needs its content too
		Screens.click(create, R.id.activity_journey_create_custom_layout);
		Activity add = Screens.next(create);
		assertTrue(add instanceof CustomTextAddActivity);
		Screens.type(add, R.id.custom_title_content, "装备");
		Screens.click(add, R.id.head_top_bar_right);
		// A title without content is refused with the content toast.
		assertEquals("请输入说明内容", Screens.toast());
		Screens.type(add, R.id.custom_content, "帐篷、睡袋");
		Screens.click(add, R.id.head_top_bar_right);
		Activity list = Screens.next(add);
		assertTrue(list instanceof CustomTextActivity);
		finish(create, add);
		// Closing the first list as well means the next click opens a fresh list.
		list.finish();

		// again from the journey: listed once and picked; its edit reaches the journey
		Screens.click(create, R.id.activity_journey_create_custom_layout);
		list = Screens.next(create);
		ViewGroup texts = (ViewGroup) list.findViewById(R.id.custom_text_container);
		waitText(texts, "装备");
		// Exactly one child, so the saved text was not listed twice.
		assertEquals(1, texts.getChildCount());

		// Tapping a row opens the add screen again, now holding that text for editing.
		texts.getChildAt(0).performClick();
		Activity edit = Screens.next(list);
		assertTrue(edit instanceof CustomTextAddActivity);
		Screens.type(edit, R.id.custom_title_content, "装备清单");
		Screens.click(edit, R.id.head_top_bar_right);
		waitToast("保存成功");
		finish(list, edit);
		waitText(texts, "装备清单");
		// The first stored text's title must now be the edited one.
		assertEquals("装备清单", JourneyApi.defaultApi().queryCustomText(new ResultObject()).get(0).getTitle());
		Screens.click(list, R.id.head_top_bar_left);
		finish(create, list);
		// The create screen's container must hold just the edited title, once.
		assertEquals(Collections.singletonList("装备清单"), texts(create.findViewById(R.id.journey_create_custom_container)));
	}
}
