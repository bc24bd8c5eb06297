/*
 * Adds a custom contact from the journey-create screen and follows it to three places. Opening
 * contacts with none stored goes straight to the add form. A phone number alone is refused there.
 * Once a name is added, saving leads to the contact list. Back on the create screen, the new
 * number must be shown, stored through JourneyApi, and listed once with a ticked icon when the
 * contacts are opened again.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.velremex.android.ui.CustomContactActivity;
import com.velremex.android.ui.CustomContactAddActivity;
import com.velremex.android.ui.JourneyCreateActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.CustomContact;
import com.velremex.bean.ResultObject;
import com.velremex.web.JourneyApi;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class CustomContactTest extends V1Home {

	@Test
	public void aContactAddedWhileCreatingAJourneyIsKeptAndShown() {
		MainActivity main = home();
		Screens.click(main, R.id.head_top_bar_right);
		Activity create = Screens.next(main);
		assertTrue(create instanceof JourneyCreateActivity);

		// no contact yet: the add screen opens straight away
		Screens.click(create, R.id.activity_journey_create_contact_way_layout);
		Activity add = Screens.next(create);
		assertTrue(add instanceof CustomContactAddActivity);
		Screens.type(add, R.id.custom_phone, "13900001111");
		Screens.click(add, R.id.head_top_bar_right);
		// A number without a name is refused with the name toast.
		assertEquals("联系人名称不能为空", Screens.toast());

		Screens.type(add, R.id.custom_name, "老王");
		Screens.click(add, R.id.head_top_bar_right);
		// Saving opens the contact list instead of going back to the create screen.
		Activity list = Screens.next(add);
		assertTrue(list instanceof CustomContactActivity);
		waitText(list.getWindow().getDecorView(), "老王");

		finish(create, add);
		// The journey's contact container must show the new contact's number.
		waitText(create.findViewById(R.id.journey_create_contact_container), "13900001111");
		// queryContacts reads the stored contacts; the first one must be the name just typed.
		List<CustomContact> stored = JourneyApi.defaultApi().queryContacts(new ResultObject());
		assertEquals("老王", stored.get(0).getUsername());

		// the contacts again, from the journey: listed once, and ticked as the journey's
		Screens.click(create, R.id.activity_journey_create_contact_way_layout);
		Activity again = Screens.next(create);
		assertTrue(again instanceof CustomContactActivity);
		View rows = again.findViewById(R.id.custom_text_container);
		waitText(rows, "老王");
		// Collections.frequency counts the name among the row texts; 1 means it was not
		// duplicated.
		assertEquals(1, Collections.frequency(texts(rows), "老王"));
		// The row icon must come from the checked drawable resource, which shows that the contact
		// is ticked as the journey's.
		assertEquals(R.drawable.ic_check_select_state,
				shadowOf(((ImageView) rows.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
	}
}
