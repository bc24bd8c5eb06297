/*
 * Checks the DAO singletons against SQLite under Robolectric. Each test saves beans through a
 * DAO's defaultDao(), then reads them back to check counts and fields. setUp starts the framework
 * facade and makes "1001" the current database. It then clears every DAO's cached _instance by
 * reflection, so defaultDao() builds new objects after that setup. The friend test shows that the
 * current database matters: after setCurrentDb("") the same DAO no longer returns a list.
 */
package com.velremex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velremex.bean.Friendly;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.LocalUser;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.parser.VelremexUserParser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * v1's DAOs storing and reading back in SQLite: the logged-in account's own database and the
 * app's default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

	/**
	 * Runs before each test. The facade is created and the current database chosen before any DAO
	 * singleton can be rebuilt.
	 */
	@Before
	public void setUp() throws Exception {
		FrameworkFacade.create(FrameworkConfig.defaultConfig(RuntimeEnvironment.getApplication()));
		AbstractDao.setCurrentDb("1001");
		// each test opens fresh databases: the singletons made by an earlier test hold its ones
		for (Class<?> dao : new Class<?>[] { FriendlyDao.class, GroupDao.class, JourneyDao.class, UserDao.class,
				SystemDao.class, LocalUserDao.class, ListBeanDao.class }) {
			// getDeclaredField throws NoSuchFieldException for a DAO without an _instance field,
			// and setUp declares Exception, so the test errors out instead of keeping an old
			// singleton.
			Field instance = dao.getDeclaredField("_instance");
			instance.setAccessible(true);
			// For a static field, set ignores its target, so null serves as the object.
			instance.set(null, null);
		}
	}

	/**
	 * Builds a friend with only its numberid and nickname filled in.
	 */
	private static Friendly friend(int numberid, String nickname) {
		Friendly friend = new Friendly();
		friend.setNumberid(numberid);
		friend.setNickname(nickname);
		return friend;
	}

	@Test
	public void friendsOfTheLoggedInAccount() {
		FriendlyDao dao = FriendlyDao.defaultDao();
		// These two are saved under 1001, the account made current in setUp, so queryFriendly()
		// counts them.
		dao.saveFriendly(1001, Arrays.asList(friend(7, "amy"), friend(8, "bob")));
		// another account's friend list is shown but not kept as the account's own
		dao.saveFriendly(2002, Arrays.asList(friend(9, "eve")));
		// Only amy and bob are counted: eve, saved under 2002, is not returned as the account's
		// own friend.
		assertEquals(2, dao.queryFriendly().size());

		// Numberid 8 is saved again and the count stays at 2, so saveOrUpdate replaces the row
		// instead of adding one.
		dao.saveOrUpdate(friend(8, "bobby"));
		dao.updateNickname(7, "amy2");
		assertEquals(2, dao.queryFriendly().size());
		assertEquals("bobby", dao.queryFriendly(8).getNickname());
		assertEquals("amy2", dao.queryFriendly(7).getNickname());
		dao.deleteFriendly(7);
		assertNull(dao.queryFriendly(7));

		// Once the current database is cleared, queryFriendly() answers null, not an empty list.
		AbstractDao.setCurrentDb("");
		assertNull(dao.queryFriendly());
	}

	@Test
	public void userKeptWithItsDetailAnswer() {
		UserDao dao = UserDao.defaultDao();
		// Both detail answers use numberid 1001. The second brings a new nickname and an age, and
		// both show on read, so the row keyed by numberid is updated in place.
		dao.saveOrUpdate(VelremexUserParser.parserUserDetail("{\"numberid\":1001,\"nickname\":\"tom\"}"));
		dao.saveOrUpdate(VelremexUserParser.parserUserDetail("{\"numberid\":1001,\"nickname\":\"tommy\",\"age\":31}"));
		assertEquals("tommy", dao.queryUser(1001).getNickname());
		assertEquals(31, dao.queryUser(1001).getAge());
	}

	@Test
	public void groupsAndJourneys() {
		VelremexGroup group = new VelremexGroup();
		group.setGroupname(70);
		group.setNickname("川西群");
		// The same groupname 70 is saved twice with different nicknames. One group remains,
		// holding the later nickname.
		GroupDao.defaultDao().saveOrUpdateGroup(group);
		group.setNickname("川西自驾群");
		GroupDao.defaultDao().saveOrUpdateGroup(group);
		assertEquals(1, GroupDao.defaultDao().queryGroups().size());
		assertEquals("川西自驾群", GroupDao.defaultDao().queryGroupInfo(70).getNickname());

		Journey journey = new Journey();
		// A journey with no id set can be saved, but queryJourney(7, true) still finds nothing.
		JourneyDao.defaultDao().saveOrUpdate(journey);
		assertNull(JourneyDao.defaultDao().queryJourney(7, true));
		// Subject and day are never set directly, yet they read back as 川西 and 5, so they are
		// taken from this JSON. queryJourneyByGroupid returns the JSON text unchanged.
		String detail = "{\"id\":7,\"groupid\":70,\"subject\":\"川西\",\"days\":5}";
		journey.setId(7);
		journey.setGroupId(70);
		journey.setJson(detail);
		JourneyDao.defaultDao().saveOrUpdate(journey);
		Journey stored = JourneyDao.defaultDao().queryJourney(7, true);
		assertEquals("川西", stored.getSubject());
		assertEquals(5, stored.getDay());
		assertEquals(detail, JourneyDao.defaultDao().queryJourneyByGroupid(70).getJson());
	}

	@Test
	public void journeyOptionsOfferOnlyValidThemesInOrder() {
		// Three themes are set up. Ids 1 and 3 are valid (Y), with display orders 2 and 1; id 2 is
		// marked N. queryClassify returns only the two Y themes, ordered by displayOrder from low
		// to high: 自驾 (1), then 徒步 (2).
		JourneyParam param = new JourneyParam();
		param.addClassify(classify(1, "徒步", "Y", 2));
		param.addClassify(classify(2, "停用", "N", 0));
		param.addClassify(classify(3, "自驾", "Y", 1));
		SystemDao.defaultDao().saveJourneyParam(param);
		List<JourneyParam.Classify> themes = SystemDao.defaultDao().queryClassify();
		assertEquals(2, themes.size());
		assertEquals("自驾", themes.get(0).getName());
		assertEquals("徒步", themes.get(1).getName());
	}

	private static JourneyParam.Classify classify(int id, String name, String valid, int order) {
		JourneyParam.Classify classify = new JourneyParam.Classify();
		classify.setId(id);
		classify.setName(name);
		classify.setValid(valid);
		classify.setDisplayOrder(order);
		return classify;
	}

	@Test
	public void localUsersOneRowPerUsername() {
		LocalUserDao dao = LocalUserDao.defaultDao();
		LocalUser user = new LocalUser();
		user.setUsername("13800000000");
		user.setPassword("old");
		dao.saveOrUpdate(user);
		LocalUser again = new LocalUser();
		again.setUsername("13800000000");
		again.setPassword("new");
		dao.saveOrUpdate(again);
		LocalUser other = new LocalUser();
		other.setUsername("weibo_1");
		other.setLoginType(LocalUser.LOGIN_TYPE_OTHER);
		dao.saveOrUpdate(other);

		List<LocalUser> normal = dao.queryAllNormal();
		assertEquals(1, normal.size());
		assertEquals("new", normal.get(0).getPassword());
		assertEquals(LocalUser.LOGIN_TYPE_OTHER, dao.queryUser("weibo_1").getLoginType());
		dao.deleteNormalUser("13800000000");
		assertEquals(0, dao.queryAllNormal().size());
	}

	@Test
	public void cachedPageReplaced() {
		// A second insert for the same key and page 1 replaces the JSON. Page 2 was never stored
		// and reads as null.
		ListBeanDao.defaultDao().insertList("boutique", "{\"total\":1}", 1);
		ListBeanDao.defaultDao().insertList("boutique", "{\"total\":2}", 1);
		assertEquals("{\"total\":2}", ListBeanDao.defaultDao().queryList("boutique", 1).getJson());
		assertNull(ListBeanDao.defaultDao().queryList("boutique", 2));
	}
}
