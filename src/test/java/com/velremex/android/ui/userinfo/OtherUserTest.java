/*
 * Creates another user with a position, a car and a journey, then has a newly registered user find
 * them on the nearby screen and open their profile. From there the test praises them twice, views
 * their car list and views their journeys. Setup talks to the server directly through the web API
 * as the other user. It then replaces that session before PHONE registers. The praise count is
 * checked on screen and again through queryUserProfile, which shows that the second tap added
 * nothing.
 */
package com.velremex.android.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velremex.android.api.Car;
import com.velremex.android.api.Journey;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.setting.nearby.NearbyTest;
import com.velremex.android.widget.NearbyList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Somebody found nearby: their profile, praised once, their car and their journeys. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {

	private static final String PHONE = "13600136005";
	private static final String OTHER = "13900000011";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;
	/**
	 * The username that login returns, used later to look up the other user's profile.
	 */
	private String other;

	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		NearbyTest.somebody(server, OTHER, "阿明", "1", 31.2404, 121.4737);
		// what the other one keeps: a car and an open journey
		VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
		ResultObject result = new ResultObject();
		VelremexUser user = web.getUserAuthorizationApi().loginPassBy(new LoginInfo(OTHER, "secret", true, true), result);
		other = user.getUsername();
		// The other user's session must be set before saveCar so the car belongs to that account.
		web.setSession(user.getSession());
		Car car = new Car();
		car.setName("越野一号");
		car.setCarno("沪A12345");
		assertTrue(web.getUserApi().saveCar(null, car, null, result));
		// Replaces the other user's session so later calls through this API are not made under it.
		web.setSession("");
		NearbyTest.journey(OTHER, "崇明岛骑行", 31231400, 121473700);
		// Registration runs last, once the other user's data exists.
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits until any row is a Car with this name or a Journey with this title.
	 */
	private static void shows(final ListView list, final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					// && binds tighter than ||, so each type is tested only with its own getter.
					if (item instanceof Car && text.equals(((Car) item).getName())
							|| item instanceof Journey && text.equals(((Journey) item).getTitle())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void profileCarAndJourneysOfSomebodyNearby() throws Exception {
		Activity nearby = NearbyTest.nearby(PHONE);
		NearbyList people = (NearbyList) nearby.findViewById(R.id.activity_nearby_nearbylist);
		assertEquals(Arrays.asList("阿明"), NearbyTest.people(people, 1));
		// row 0 is the pull-to-refresh header
		people.performItemClick(null, 1, 1);
		Activity profile = Screens.next(nearby);
		// The name appearing shows the other user's profile has loaded.
		ProfileTest.waitForText(profile, R.id.activity_journey_person_info_name, "阿明");

		// praised, and a second tap sends nothing more
		Screens.click(profile, R.id.activity_journey_person_info_parise_layout);
		ProfileTest.waitForText(profile, R.id.activity_journey_person_info_parise, "1");
		// The second tap is followed by a server-side check that the praise stayed at 1.
		Screens.click(profile, R.id.activity_journey_person_info_parise_layout);
		ResultObject result = new ResultObject();
		assertTrue(VelremexWebApiImpl.defaultWebApi().getUserApi().queryUserProfile(other, result));
		assertEquals(1, new JSONObject(result.getContent()).getInt("praise"));

		Activity cars = ProfileTest.open(profile, R.id.activity_journey_person_info_car);
		shows((ListView) cars.findViewById(R.id.activity_userinfo_all_listview), "越野一号");
		// The top bar's right button is hidden on someone else's car list.
		assertEquals(View.INVISIBLE, cars.findViewById(R.id.head_top_bar_right).getVisibility());

		Activity journeys = ProfileTest.open(profile, R.id.activity_journey_person_info_feature);
		// The journeys screen, opened from another user's profile, has its own title.
		assertEquals("他的行程", ProfileTest.text(journeys, R.id.head_top_bar_title));
		shows((ListView) journeys.findViewById(R.id.activity_userinfo_journey_list), "崇明岛骑行");
	}
}
