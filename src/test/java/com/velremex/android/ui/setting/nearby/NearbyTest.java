/*
 * Checks the nearby page against a seeded server. A store file with two provinces and their cities
 * is written before the server starts. Three other users are registered with places, two open
 * journeys and two groups, and then the test's own account. The first test logs in and checks the
 * people list, its sex filter, the journey and group lists, and a city picked through search. The
 * second checks that a two-page people list comes back after a one-page journey list has been
 * dragged to its end. The helper methods log in as another user through the shared web API, act as
 * that user, and clear the session again.
 */
package com.velremex.android.ui.setting.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.Position;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.ui.netstate.VelremexBackendService;
import com.velremex.android.widget.NearbyList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Nearby people, journeys and groups around the place the location stand-in reports (its default,
 * 31.2304 121.4737), and people for a city picked instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	private static final String PHONE = "13600136001";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Resets the static state left by the last test before the store file and server are set
		// up.
		Screens.newProcess();
		// the regions the operator gives the server
		Files.write(new File(dir.getRoot(), "store.json").toPath(), ("{\"next\":1000,\"tables\":{\"regions\":{"
				+ "\"1\":{\"id\":1,\"name\":\"上海\",\"parentid\":0,\"lat\":31.23,\"lot\":121.47},"
				+ "\"2\":{\"id\":2,\"name\":\"上海市\",\"parentid\":1,\"lat\":31.23,\"lot\":121.47},"
				+ "\"3\":{\"id\":3,\"name\":\"北京\",\"parentid\":0,\"lat\":39.9,\"lot\":116.4},"
				+ "\"4\":{\"id\":4,\"name\":\"北京市\",\"parentid\":3,\"lat\":39.9,\"lot\":116.4}}}}")
				.getBytes(StandardCharsets.UTF_8));
		// The server starts only after the store file is written, so it loads those regions.
		// Regions with parentid 0 are provinces, and each city points to its province, so 2
		// belongs to 1 and 4 to 3.
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// This user and the next are 0.01 and 0.02 degrees north of the reported place, about 1.1
		// km and 2.2 km. The third user is near 39.9 116.4, where region 3's coordinates are.
		somebody(server, "13900000001", "阿明", "1", 31.2404, 121.4737);
		somebody(server, "13900000002", "小红", "0", 31.2504, 121.4737);
		somebody(server, "13900000003", "老王", "1", 39.9050, 116.4000);
		// In millionths of a degree, 31231400 is 31.2314 and 121473700 is 121.4737, right by the
		// reported place. The next journey starts at 40.36 116.02, far away.
		journey("13900000001", "崇明岛骑行", 31231400, 121473700);
		journey("13900000003", "长城徒步", 40360000, 116020000);
		// Each group is placed where its owner last reported: the first owner reported near the
		// place and the second far away. Only the first group is expected in the nearby list.
		group("13900000001", "外滩摄影群");
		group("13900000003", "胡同散步群");
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Another user, who set a nickname and sex and whose phone reported a place. */
	public static void somebody(StandInServer server, String phone, String nickname, String sex, double lat, double lot) throws Exception {
		// The account must exist before loginPassBy can give it a session.
		Screens.register(server, phone, "secret");
		VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
		ResultObject result = new ResultObject();
		VelremexUser user = web.getUserAuthorizationApi().loginPassBy(new LoginInfo(phone, "secret", true, true), result);
		// The session is set on the default web API that every later call shares, so the calls
		// below act as this user.
		web.setSession(user.getSession());
		VelremexUser profile = new VelremexUser();
		profile.setUsername(user.getUsername());
		profile.setNickname(nickname);
		profile.setSex(sex);
		assertTrue(web.getUserApi().saveUserProfile(profile, null, result));
		// uploadLocation takes the longitude first, then the latitude.
		assertTrue(web.getNearbyWebApi().uploadLocation(lot, lat, result));
		// Clears the session so later calls on the shared API do not act as this user.
		web.setSession("");
	}

	/** An open journey, not yet set off, that somebody made to start at a place (in millionths of a degree). */
	public static void journey(String phone, String title, double lat, double lot) {
		VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
		ResultObject result = new ResultObject();
		web.setSession(web.getUserAuthorizationApi().loginPassBy(new LoginInfo(phone, "secret", true, true), result)
				.getSession());
		Journey journey = new Journey();
		journey.setTitle(title);
		// Open (isopen 1) and with state "0", which the helper's comment calls not yet set off.
		journey.setIsopen(1L);
		journey.setState("0");
		Position start = new Position();
		start.setLat(lat);
		start.setLot(lot);
		journey.setDeparturePosition(start);
		assertTrue(web.getJourneyApi().saveJourney(journey, null, result));
		web.setSession("");
	}

	/** A permanent group somebody made: it is where its owner last was. */
	static void group(String phone, String naturalname) {
		VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
		ResultObject result = new ResultObject();
		web.setSession(web.getUserAuthorizationApi().loginPassBy(new LoginInfo(phone, "secret", true, true), result)
				.getSession());
		VelremexGroup group = new VelremexGroup();
		group.setNaturalname(naturalname);
		assertTrue(web.getGroupWebApi().create(group, null, null, result));
		web.setSession("");
	}

	/** Logs in, lets the background service MainActivity starts come up, opens the nearby page. */
	public static Activity nearby(String phone) {
		MainActivity main = (MainActivity) Screens.logIn(phone, "secret");
		// Creates the background service from the intent the main screen started, since
		// Robolectric only records it.
		Robolectric.buildService(VelremexBackendService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		Screens.click(main, R.id.main_footer_setting);
		Activity more = Screens.currentTab(main);
		Screens.click(more, R.id.more_location);
		return Screens.next(more);
	}

	/** The nicknames a nearby list shows, once it shows as many as expected. */
	public static List<String> people(final NearbyList list, final int count) {
		// Cleared on every poll, so the names come from the adapter as it is at that moment. Only
		// VelremexUser items count; other rows are skipped.
		final List<String> names = new ArrayList<String>();
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				names.clear();
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					if (adapter.getItem(i) instanceof VelremexUser) {
						names.add(((VelremexUser) adapter.getItem(i)).getNickname());
					}
				}
				return names.size() == count;
			}
		});
		return names;
	}

	/**
	 * Polls until the adapter holds exactly that many rows.
	 */
	static void waitForRows(final ListView list, final int count) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void aroundTheReportedPlaceThenAroundAPickedCity() throws Exception {
		Activity nearby = nearby(PHONE);
		NearbyList list = (NearbyList) nearby.findViewById(R.id.activity_nearby_nearbylist);
		// The expected order follows distance: the first user is 0.01 degrees away and the second
		// 0.02.
		assertEquals(Arrays.asList("阿明", "小红"), people(list, 2));
		// the place went to the server latitude first
		ResultObject result = new ResultObject();
		assertTrue(VelremexWebApiImpl.defaultWebApi().getUserApi().queryUserProfile(PHONE, result));
		// A tolerance of 0.001 around 31.2304 would fail if the longitude, 121.47, had been stored
		// as the latitude.
		assertEquals(31.2304, new JSONObject(result.getContent()).getDouble("lat"), 0.001);

		Screens.click(nearby, R.id.activity_nearby_title);
		// With the female choice, only the user saved with sex "0" remains.
		Screens.dialog().findViewById(R.id.dialog_nearby_female).performClick();
		Screens.dialog().findViewById(R.id.dialog_nearby_enter).performClick();
		assertEquals(Arrays.asList("小红"), people(list, 1));
		Screens.click(nearby, R.id.activity_nearby_title);
		Screens.dialog().findViewById(R.id.dialog_nearby_journey).performClick();
		Screens.dialog().findViewById(R.id.dialog_nearby_enter).performClick();
		final ListAdapter rows = list.getAdapter();
		// The adapter must hold two items with the near journey at position 1; the far journey
		// must not appear.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() == 2 && ((Journey) rows.getItem(1)).getTitle().equals("崇明岛骑行");
			}
		});
		assertEquals("附近的行程", ((TextView) nearby.findViewById(R.id.activity_nearby_title_txt)).getText().toString());
		// groups: only the one whose owner is nearby; a tap opens it
		Screens.click(nearby, R.id.activity_nearby_title);
		Screens.dialog().findViewById(R.id.dialog_nearby_group).performClick();
		Screens.dialog().findViewById(R.id.dialog_nearby_enter).performClick();
		// The group list, like the journey list, has two items with the group at position 1.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && list.getAdapter().getItem(1) instanceof VelremexGroup;
			}
		});
		assertEquals("外滩摄影群", ((VelremexGroup) list.getAdapter().getItem(1)).getNaturalname());
		// No row view is passed; the position alone picks the group.
		list.performItemClick(null, 1, 0);
		final Activity info = Screens.next(nearby);
		// The group's screen fills in after it opens, so the test polls its whole view tree for
		// the name.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(info.getWindow().getDecorView()).contains("外滩摄影群");
			}
		});

		// another city: its name typed with stray spaces still finds it
		Screens.click(nearby, R.id.activity_nearby_right);
		// The province list holds the two regions with parentid 0.
		ListView provinces = (ListView) nearby.findViewById(R.id.activity_nearby_citylist);
		waitForRows(provinces, 2);
		// The padded name must still match one province, so the search trims the spaces before it
		// compares.
		Screens.type(nearby, R.id.search_title_edit, " 北京 ");
		Screens.click(nearby, R.id.search_title_btn);
		assertEquals(1, provinces.getAdapter().getCount());
		provinces.performItemClick(null, 0, 0);
		Activity cities = Screens.next(nearby);
		assertEquals("北京", ((TextView) cities.findViewById(R.id.activity_nearby_title_txt)).getText().toString());
		ListView cityList = (ListView) cities.findViewById(R.id.activity_nearby_citylist);
		// Only region 4 has Beijing's id as its parent, so the list has one row.
		waitForRows(cityList, 1);
		cityList.performItemClick(null, 0, 0);
		Activity there = Screens.next(cities);
		assertEquals("北京市", ((TextView) there.findViewById(R.id.activity_nearby_title_txt)).getText().toString());
		// The city's page uses a list with another id, and only the user who reported near that
		// city is listed.
		assertEquals(Arrays.asList("老王"), people((NearbyList) there.findViewById(R.id.activity_nearby_list_view), 1));
	}

	/** Lays a list out on a tall screen, as it shows its rows; the nicknames of its person rows. */
	static List<String> shownNicknames(ListView list) {
		// Rows become children only once the list is laid out; a 3000 px height lets every loaded
		// row fit. A row counts only if its friend item is there and visible.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.item_friends_item);
			if (item != null && item.getVisibility() == View.VISIBLE) {
				names.add(((TextView) item.findViewById(R.id.item_friends_nickname)).getText().toString());
			}
		}
		return names;
	}

	@Test
	public void peopleOfTwoPagesShowAgainAfterTheEndOfAOnePageJourneyList() throws Exception {
		// With i from 0 to 9, the new users are at 31.260 to 31.269, farther than the first two.
		// That makes twelve people near the place, and each suffix gives a distinct account.
		for (int i = 0; i < 10; i++) {
			somebody(server, "1390000010" + i, "行人" + i, "1", 31.2600 + i * 0.001, 121.4737);
		}
		Activity nearby = nearby(PHONE);
		final NearbyList list = (NearbyList) nearby.findViewById(R.id.activity_nearby_nearbylist);
		// twelve people near: a first page and a "more" row
		Screens.runUntil(() -> list.getAdapter().getCount() > 10);
		// Counts the rows of the first page as they are laid out, for comparison after the switch
		// back.
		int firstPage = shownNicknames(list).size();
		Screens.click(nearby, R.id.activity_nearby_title);
		Screens.dialog().findViewById(R.id.dialog_nearby_journey).performClick();
		Screens.dialog().findViewById(R.id.dialog_nearby_enter).performClick();
		Screens.runUntil(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(1) instanceof Journey);
		// the one journey's list is dragged up to its end: it has no next page
		shownNicknames(list);
		// The drag starts at the middle of the last row. If it spans 100 to 200, the finger goes
		// down at 150 and lifts at 110 after 100 ms.
		View last = list.getChildAt(list.getChildCount() - 1);
		int y = (last.getTop() + last.getBottom()) / 2;
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y - 40, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y - 40, 0));
		// Runs whatever the drag posted to the main thread before the list is switched back.
		shadowOf(Looper.getMainLooper()).idle();
		// back to all people: the list shows its people at once, and then the first page again
		Screens.click(nearby, R.id.activity_nearby_title);
		Screens.dialog().findViewById(R.id.dialog_nearby_person).performClick();
		Screens.dialog().findViewById(R.id.dialog_nearby_enter).performClick();
		// Checked without waiting: the people must already be there when the person list is
		// chosen.
		assertEquals(firstPage, shownNicknames(list).size());
		// The first person is still the nearest one, 0.01 degrees away.
		assertEquals("阿明", people(list, firstPage).get(0));
	}
}
