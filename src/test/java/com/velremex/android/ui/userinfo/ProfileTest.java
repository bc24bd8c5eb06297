/*
 * Tests viewing and editing my profile, and provides the static helpers that the other userinfo
 * tests use to log in, open rows, read text and pick from dialogs. The test registers a user,
 * opens the profile from the "more" tab and changes the nickname, sex, birthday and signature. It
 * saves, then reopens the profile from the same tab to check each value was kept. A signature that
 * is too long is refused before the valid one is saved.
 */
package com.velremex.android.ui.userinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.base.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** My profile from the "more" tab: seeing and editing it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static final String PHONE = "13600136002";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in and opens the "more" tab. */
	public static Activity moreTab(String phone) {
		// Logs in with the "secret" password that every test class registers its phone with.
		MainActivity main = (MainActivity) Screens.logIn(phone, "secret");
		Screens.click(main, R.id.main_footer_setting);
		return Screens.currentTab(main);
	}

	static Activity open(Activity screen, int row) {
		Screens.click(screen, row);
		// Returns the screen that the click started.
		return Screens.next(screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void waitForText(final Activity screen, final int id, final String text) {
		// Polls until the TextView with this id shows exactly text.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	static void pick(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.activity_dialog_single_listview);
		// Uses the position as the item id too, for the dialog's single-choice list.
		list.performItemClick(null, position, position);
	}

	@Test
	public void editedProfileIsKept() {
		Activity more = moreTab(PHONE);
		Activity profile = open(more, R.id.more_person_info);
		// An age of "0" means the profile has finished loading.
		waitForText(profile, R.id.activity_userinfo_age, "0");

		Screens.click(profile, R.id.activity_userinfo_nickname_layout);
		Dialog edit = Screens.dialog();
		((EditText) edit.findViewById(R.id.activity_dialog_edit_content)).setText("行者");
		edit.findViewById(R.id.activity_dialog_edit_ok).performClick();
		Screens.click(profile, R.id.activity_userinfo_sex_layout);
		// Sex position 0, read back after reopening.
		pick(Screens.dialog(), 0);
		Screens.click(profile, R.id.activity_userinfo_birthday_layout);
		DatePickerDialog date = (DatePickerDialog) Screens.dialog();
		// Month index 4 is shown as "05", because DatePickerDialog months are zero-based.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a signature over 100 characters is refused before anything is sent
		StringBuilder tooLong = new StringBuilder();
		// 101 characters, one over the limit the toast states.
		for (int i = 0; i < 101; i++) {
			tooLong.append('长');
		}
		Screens.type(profile, R.id.activity_userinfo_sign, tooLong.toString());
		Screens.click(profile, R.id.activity_userinfo_save);
		assertEquals("签名不能超过100个字", Screens.toast());
		Screens.type(profile, R.id.activity_userinfo_sign, "去远方");
		Screens.click(profile, R.id.activity_userinfo_save);
		// The save goes to the server, so the test waits for the success toast.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "保存成功".equals(Screens.toast());
			}
		});

		// Reopened from the same "more" tab, so every value must come from what was saved.
		Activity again = open(more, R.id.more_person_info);
		waitForText(again, R.id.activity_userinfo_nickname, "行者");
		assertEquals("女", text(again, R.id.activity_userinfo_sex));
		assertEquals("1990-05-20", text(again, R.id.activity_userinfo_birthday));
		assertEquals("去远方", text(again, R.id.activity_userinfo_sign));
	}
}
