/*
 * Checks the car, equipment and companion lists reached from my profile: adding, validation
 * toasts, editing and deleting, each through the server. @Before registers and logs in, then
 * leaves the profile screen open for every test. Each list starts its item screen for a result.
 * opened() builds that screen from the list's newest request, edit() and choose() fill it through
 * the row dialogs, and save() hands the item's result code back to the list. shows() then polls
 * the list's adapter until its names match. An item screen must be opened before the list starts
 * another one, because each request is taken from the queue once.
 */
package com.velremex.android.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.Parties;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** My cars, equipment and companions, from my profile: added, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GearTest {

	private static final String PHONE = "13600136004";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;
	/**
	 * The profile screen, set in logIn, that both tests start from.
	 */
	private Activity profile;

	@Before
	public void logIn() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
		profile = ProfileTest.open(ProfileTest.moreTab(PHONE), R.id.more_person_info);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types into the edit dialog a row opens. */
	private static void edit(Activity screen, int row, String text) {
		// The row must open a dialog holding the edit field and OK button with these ids; the
		// dialog is read from Screens.dialog() right after the click.
		Screens.click(screen, row);
		Dialog dialog = Screens.dialog();
		((EditText) dialog.findViewById(R.id.activity_dialog_edit_content)).setText(text);
		dialog.findViewById(R.id.activity_dialog_edit_ok).performClick();
	}

	private static void choose(Activity screen, int row, int position) {
		Screens.click(screen, row);
		// Picks a row of the single-choice dialog the clicked row opens, by position.
		ProfileTest.pick(Screens.dialog(), position);
	}

	/** Waits for a list of mine to show these names. */
	private static void shows(final ListView list, String... expected) {
		final List<String> wanted = Arrays.asList(expected);
		final List<String> names = new ArrayList<String>();
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The names are rebuilt on each poll because the adapter can change between polls.
				names.clear();
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					// Any item that is not a Car or an Equipment is cast to Parties, so each list
					// here must hold only these three types.
					names.add(item instanceof Car ? ((Car) item).getName()
							: item instanceof Equipment ? ((Equipment) item).getName() : ((Parties) item).getName());
				}
				return names.equals(wanted);
			}
		});
	}

	/** Saves an item's screen and hands its result back to the list, as closing it does. */
	private static void save(Activity list, Activity item, String toast) {
		Screens.click(item, R.id.head_top_bar_right);
		// The item screen finishes only once the server has answered, so the toast is checked
		// after it is finishing.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item.isFinishing();
			}
		});
		assertEquals(toast, Screens.toast());
		// The item's own intent is passed as the request, with null data, so the list gets only
		// the result code.
		shadowOf(list).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), null);
	}

	private static Activity opened(Activity list) {
		// Takes the newest request the list started and builds the real screen from it.
		return Screens.open(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** Deletes the first row through its long-press menu. */
	private static void deleteFirst(Activity screen, ListView list) {
		// The long-click listener is called directly with a null view for position 0. The first
		// entry of the menu it opens is the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ProfileTest.pick(Screens.dialog(), 0);
	}

	@Test
	public void aCarIsAddedChangedAndDeleted() {
		Activity cars = ProfileTest.open(profile, R.id.activity_userinfo_car);
		ListView list = (ListView) cars.findViewById(R.id.activity_userinfo_all_listview);
		Screens.click(cars, R.id.head_top_bar_right);
		Activity car = opened(cars);
		// saved before it has a name
		Screens.click(car, R.id.head_top_bar_right);
		assertEquals("车辆名称不能为空", Screens.toast());
		edit(car, R.id.activity_userinfo_cars_name_layout, "越野一号");
		// Style position 1, read back as text once the car is reopened.
		choose(car, R.id.activity_userinfo_cars_style_layout, 1);
		edit(car, R.id.activity_userinfo_cars_number_layout, "沪A12345");
		Screens.click(car, R.id.activity_userinfo_cars_age_layout);
		DatePickerDialog date = (DatePickerDialog) Screens.dialog();
		// DatePickerDialog months are zero-based, so month index 0 is the first month.
		date.updateDate(2012, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.click(car, R.id.activity_userinfo_cars_insure_layout);
		Dialog insure = Screens.dialog();
		((ListView) insure.findViewById(R.id.widget_dialog_multi_listview)).setItemChecked(0, true);
		insure.findViewById(R.id.widget_dialog_multi_ok).performClick();
		save(cars, car, "保存车辆成功");
		shows(list, "越野一号");

		// Tapping row 0 reopens the saved car through another request for a result.
		list.performItemClick(null, 0, 0);
		car = opened(cars);
		assertEquals("越野车", ProfileTest.text(car, R.id.activity_userinfo_cars_style));
		edit(car, R.id.activity_userinfo_cars_name_layout, "越野二号");
		save(cars, car, "保存车辆成功");
		shows(list, "越野二号");

		deleteFirst(cars, list);
		// Waits for the list to be empty after the delete.
		shows(list);
	}

	@Test
	public void equipmentAndACompanionAreAddedChangedAndDeleted() {
		Activity gear = ProfileTest.open(profile, R.id.activity_userinfo_equipment);
		ListView list = (ListView) gear.findViewById(R.id.activity_userinfo_all_listview);
		Screens.click(gear, R.id.head_top_bar_right);
		Activity item = opened(gear);
		edit(item, R.id.activity_userinfo_equipments_name_layout, "帐篷");
		// saved before it has a quantity
		Screens.click(item, R.id.head_top_bar_right);
		// The quantity check runs on save, after the name is already set.
		assertEquals("装备数量不能为空或小于0", Screens.toast());
		edit(item, R.id.activity_userinfo_equipments_number_layout, "2");
		save(gear, item, "保存装备成功");
		shows(list, "帐篷");
		list.performItemClick(null, 0, 0);
		item = opened(gear);
		// The saved quantity is shown again when the item is reopened.
		assertEquals("2", ProfileTest.text(item, R.id.activity_userinfo_equipments_number));
		edit(item, R.id.activity_userinfo_equipments_name_layout, "双人帐篷");
		save(gear, item, "保存装备成功");
		shows(list, "双人帐篷");
		deleteFirst(gear, list);
		shows(list);

		// Companions are opened from the same profile screen after the equipment list is emptied.
		Activity companions = ProfileTest.open(profile, R.id.activity_userinfo_acolyte);
		list = (ListView) companions.findViewById(R.id.activity_userinfo_all_listview);
		Screens.click(companions, R.id.head_top_bar_right);
		item = opened(companions);
		edit(item, R.id.activity_userinfo_acolytes_name_layout, "小明");
		// a phone number that is none
		edit(item, R.id.activity_userinfo_acolytes_phone_layout, "12");
		// Type position 1, read back when the companion is reopened.
		choose(item, R.id.activity_userinfo_acolytes_type_layout, 1);
		Screens.click(item, R.id.head_top_bar_right);
		// The phone check refuses "12" on save, and no result is sent.
		assertEquals("电话号码格式错误", Screens.toast());
		edit(item, R.id.activity_userinfo_acolytes_phone_layout, "13912345678");
		save(companions, item, "保存同行者成功");
		shows(list, "小明");
		list.performItemClick(null, 0, 0);
		item = opened(companions);
		assertEquals("小孩", ProfileTest.text(item, R.id.activity_userinfo_acolytes_type));
		// Only the type changes here, so the name in the list stays the same and no shows() check
		// is needed before the delete.
		choose(item, R.id.activity_userinfo_acolytes_type_layout, 2);
		save(companions, item, "保存同行者成功");
		deleteFirst(companions, list);
		shows(list);
	}
}
