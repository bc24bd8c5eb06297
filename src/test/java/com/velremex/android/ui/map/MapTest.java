/*
 * Runs the map screens on a fresh process with a registered user. One test goes from the journey
 * tab's create screen to the map picker and back, checking the coordinates and address it returns;
 * the other opens LocationMapActivity directly, with and without a place.
 */
package com.velremex.android.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.velremex.android.ApplicationContext;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.base.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * Picking a journey's starting point on the map, where the location stand-in puts the user
 * (31.2304, 121.4737); showing a place on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private static final String PHONE = "13600136006";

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

	@Test
	public void aPointPickedOnTheMapBecomesTheJourneysStart() {
		// a fresh process opens the main screen on its first tab
		ApplicationContext.mainCheckedId = 0;
		MainActivity main = (MainActivity) Screens.logIn(PHONE, "secret");
		Activity journeys = Screens.currentTab(main);
		// The tab's right title text and then its left button open the journey create screen.
		Screens.click(journeys, R.id.child_title_right_txt);
		Screens.click(journeys, R.id.activity_journey_left);
		Activity create = Screens.next(journeys);
		Screens.click(create, R.id.activity_journey_create_place_layout);
		// The create screen starts the map for a result; the test opens that intent itself and
		// later hands the result back by hand.
		ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
		Activity map = Screens.open(request.intent);

		// the map search knows no place names, so there is no address to take yet
		Screens.click(map, R.id.head_top_bar_right);
		assertEquals("地址不能为空", Screens.toast());
		Screens.type(map, R.id.search_title_edit, "人民广场");
		Screens.click(map, R.id.head_top_bar_right);
		Intent picked = shadowOf(map).getResultIntent();
		// Result code 1 is the one passed on to receiveResult below.
		assertEquals(1, shadowOf(map).getResultCode());
		// The coordinates come back as ints scaled by a million: 31.2304 becomes 31230400 and
		// 121.4737 becomes 121473700.
		assertEquals(31230400, picked.getIntExtra("lat", 0));
		assertEquals(121473700, picked.getIntExtra("lng", 0));

		// Delivered as though the map had finished, the result fills the create screen's place
		// line with the typed address.
		shadowOf(create).receiveResult(request.intent, 1, picked);
		assertEquals("人民广场", ((android.widget.TextView) create.findViewById(R.id.activity_journey_create_place_edit))
				.getText().toString());
	}

	@Test
	public void aPlaceIsMarkedOnTheMapAndNoPlaceIsSaidSo() {
		// Here the extras are put as doubles, not as the ints the picker returns.
		Intent place = new Intent().putExtra("lat", 31231400d).putExtra("lng", 121473700d);
		Activity shown = Robolectric.buildActivity(LocationMapActivity.class, place).setup().get();
		// One overlay marks the given place.
		assertEquals(1, ((MapView) shown.findViewById(R.id.activity_mapview_overlay)).getOverlays().size());

		// With no extras, the screen shows the no-address toast and adds no overlay.
		Activity none = Robolectric.buildActivity(LocationMapActivity.class, new Intent()).setup().get();
		assertEquals("没有相关地址信息", Screens.toast());
		assertEquals(0, ((MapView) none.findViewById(R.id.activity_mapview_overlay)).getOverlays().size());
	}
}
