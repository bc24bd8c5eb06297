/*
 * Fills the JourneyDao cache with Journey models and checks what comes back per owner, role and
 * id. Each test first initializes DatabaseServiceFactory so that defaultJourneyDao has a database
 * behind it. One test saves three journeys with different roles and queries subsets, then deletes
 * one. The other saves the same square journey twice to check that the second save replaces the
 * first.
 */
package com.velremex.android.api.v2.web.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The journey cache: models stored in the app's SQLite database and read back by owner and role. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JourneyDaoTest {

	/**
	 * Every journey gets the same fixed departure time, so the stored gooff can be compared as a
	 * formatted string after the round trip.
	 */
	private static Journey journey(long id, String title, long role) {
		Journey journey = new Journey();
		journey.setId(id);
		journey.setTitle(title);
		journey.setRole(role);
		journey.setGooff(DateUtils.toDate("2014-05-01 08:30:00"));
		return journey;
	}

	@Test
	public void personalJourneysByRole() {
		DatabaseServiceFactory.initialize(RuntimeEnvironment.getApplication(), 17);
		JourneyDao dao = JourneyDao.defaultJourneyDao();

		List<Journey> journeys = new ArrayList<Journey>();
		journeys.add(journey(11, "Created", 15));
		journeys.add(journey(12, "Joined", 1));
		journeys.add(journey(13, "Watched", 0));
		// All three journeys are saved under owner "jd_tom", and all queries below pass that
		// owner.
		dao.saveOrUpdatePersonalJourney("jd_tom", new JourneyPageList(3, 0, journeys));

		// CREATE returns only the role-15 journey.
		JourneyPageList created = dao.queryPersonalJourney("jd_tom", 0, JourneyType.CREATE);
		assertEquals(1, created.getDatas().size());
		Journey stored = created.getDatas().get(0);
		assertEquals("Created", stored.getTitle());
		// The cache builds uniqueId from owner and id: "jd_tom" + "_" + 11.
		assertEquals("jd_tom_11", stored.getUniqueId());
		assertEquals("2014-05-01 08:30:00", DateUtils.toDateString(stored.getGooff(), "yyyy-MM-dd HH:mm:ss"));
		// pages count the creator's and member's journeys (roles 1, 2, 15)
		assertEquals(Integer.valueOf(1), created.getTotalPage());
		// ALL yields Created (role 15) and Joined (role 1) but not Watched (role 0).
		assertEquals(2, dao.queryPersonalJourney("jd_tom", 0, JourneyType.ALL).getDatas().size());

		// queryJourney takes the id as a string and deleteJourney takes it as a long. After the
		// delete, the lookup returns null.
		assertEquals("Joined", dao.queryJourney("jd_tom", "12").getTitle());
		dao.deleteJourney("jd_tom", 12);
		assertNull(dao.queryJourney("jd_tom", "12"));
	}

	@Test
	public void aRefetchedSquarePageUpdatesItsCachedRows() {
		// the square's journeys come from the server without a uniqueId; saving the page again refreshes the rows
		DatabaseServiceFactory.initialize(RuntimeEnvironment.getApplication(), 17);
		JourneyDao dao = JourneyDao.defaultJourneyDao();
		// Both pages carry id 21, so the second save must update the cached row instead of adding
		// one.
		dao.saveOrUpdateJourneySquare("jd_ann", new JourneyPageList(1, 0, Arrays.asList(journey(21, "Old title", 0))));
		dao.saveOrUpdateJourneySquare("jd_ann", new JourneyPageList(1, 0, Arrays.asList(journey(21, "New title", 0))));

		List<Journey> square = dao.queryJourneySquare("jd_ann", 0, null).getDatas();
		// A single row shows the refetch replaced the first save and did not duplicate it.
		assertEquals(1, square.size());
		assertEquals("New title", square.get(0).getTitle());
	}
}
