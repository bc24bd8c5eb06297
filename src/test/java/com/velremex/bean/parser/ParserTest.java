/*
 * Feeds literal JSON strings to v1's parsers and checks the beans they return: field renames, type
 * conversions and defaults for fields the JSON leaves out. @Config swaps in a plain Application,
 * so the app's own Application class is not started for these tests.
 */
package com.velremex.bean.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velremex.bean.ForumBean;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.Visitor;
import com.velremex.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** v1's parsers turning the server's answers (a page, a detail, the options, a post) into beans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParserTest {

	@Test
	public void journeyPage() {
		String json = "{\"total\":25,\"rows\":[{\"id\":7,\"groupid\":70,\"subject\":\"川西\",\"days\":5,"
				+ "\"gooff\":\"2014-05-01 08:00:00\",\"themes\":[{\"id\":3,\"name\":\"自驾\"}],"
				+ "\"authorInfo\":{\"numberid\":1001,\"nickname\":\"tom\",\"iconLink\":\"http://127.0.0.1/i.png\"}}]}";
		// Asks for page 2. A total of 25 rows is reported as 3 pages.
		PageInfo<Journey> page = JourneyParser.parserPageInfo(json, 2);
		assertEquals(25, page.getTotal());
		assertEquals(3, page.getPageCount());
		assertEquals(2, page.getPageIndex());
		Journey journey = page.getDatas().get(0);
		assertEquals(7, journey.getId());
		assertEquals(70, journey.getGroupId());
		// gooff is parsed to a date, and only its day part is compared.
		assertEquals("2014-05-01", DateUtils.toDateString(journey.getGooff(), "yyyy-MM-dd"));
		// The JSON's themes become the journey's classifys.
		assertEquals("自驾", journey.getClassifys().get(0).getName());
		// The JSON has no publishStatus, so "-1" is the parser's default.
		assertEquals("-1", journey.getPublishStatus());
		VelremexUser author = journey.getAuthorInfo();
		assertEquals(1001, author.getNumberid());
		// iconLink is read into the user's icon.
		assertEquals("http://127.0.0.1/i.png", author.getIcon());
	}

	@Test
	public void userDetail() {
		String json = "{\"numberid\":1001,\"nickname\":\"tom\",\"sex\":\"M\",\"age\":30,\"icon\":0,"
				+ "\"birthday\":\"1984-03-02\",\"photos\":[11,12],\"initPasswd\":\"true\"}";
		VelremexUser user = VelremexUserParser.parserUserDetail(json);
		// The raw detail JSON is kept on the user unchanged.
		assertEquals(json, user.getJson());
		assertEquals(1001, user.getNumberid());
		assertEquals(30, user.getAge());
		assertEquals("1984-03-02", DateUtils.toDateString(user.getBirthday(), "yyyy-MM-dd"));
		assertEquals(2, user.getPhotos().size());
		// Each photo id becomes a file id, and its path contains "/image/" followed by that id.
		assertEquals(12, user.getPhotos().get(1).getFileId());
		assertTrue(user.getPhotos().get(1).getFilePath().contains("/image/12"));
		// The string "true" is read as a boolean.
		assertTrue(user.isInitPasswd());
	}

	@Test
	public void journeyOptions() {
		String json = "{\"classes\":[{\"id\":3,\"name\":\"自驾\",\"valid\":\"Y\",\"displayOrder\":2}],"
				+ "\"order\":[{\"key\":\"最新\",\"value\":\"A1\"}],\"filtrate\":[{\"key\":\"全部\",\"value\":\"0\"}]}";
		JourneyParam param = JourneyParamParser.parser(json);
		JourneyParam.Classify classify = param.getClassifys().get(0);
		assertEquals(3, classify.getId());
		assertEquals(2, classify.getDisplayOrder());
		// In the order options, key becomes the name and value becomes the code.
		assertEquals("A1", param.getOrders().get(0).getCode());
		assertEquals("最新", param.getOrders().get(0).getName());
		assertEquals(1, param.getFiltrates().size());
		// With no locations in the JSON, the list is empty, not null.
		assertTrue(param.getLocations().isEmpty());
	}

	@Test
	public void postByVisitorRepliesToUser() {
		String json = "{\"id\":5,\"floor\":2,\"rid\":4,\"vst\":\"Y\",\"rvst\":\"N\",\"praise\":3,"
				+ "\"author\":{\"id\":\"v9\",\"name\":\"游客v9\"},\"master\":{\"numberid\":1001,\"nickname\":\"tom\"},"
				+ "\"contents\":[{\"type\":\"text\",\"content\":\"好\"},{\"type\":\"image\",\"content\":\"/a.jpg\"}]}";
		ForumBean bean = ForumParser.parserForumBean(json);
		// vst "Y" makes the author a Visitor; the master is read as a VelremexUser.
		assertEquals("游客v9", ((Visitor) bean.getAuthor()).getName());
		assertEquals(1001, ((VelremexUser) bean.getMaster()).getNumberid());
		assertFalse(bean.getAuthor() instanceof VelremexUser);
		assertEquals(2, bean.getContents().size());
		assertEquals("好", bean.getContents().get(0).getContent());
		// Each content entry keeps its order, and its type string maps to ForumContentType.
		assertEquals(com.velremex.bean.ForumContentType.IMAGE, bean.getContents().get(1).getContentType());
	}
}
