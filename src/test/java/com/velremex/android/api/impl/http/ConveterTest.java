/*
 * Tests that the HTTP converters turn the server's {"code":..,"data":..} answers into v2 models.
 * Each test feeds one JSON string to one converter and checks the fields that come out. The shapes
 * covered are a single object, a list with nested objects, a paged list and an error answer. A
 * non-zero code gives null, and missing keys or JSON nulls leave the fields null.
 */
package com.velremex.android.api.impl.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Car;
import com.velremex.android.api.Journey;
import com.velremex.android.api.NearbyJourneyPageList;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.util.DateUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server's answers ({"code":..,"data":..}) turned into models by the converters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConveterTest {

	@Test
	public void objectAnswer() {
		// The buy date comes as text and the seat count as a number that reads back as a Long.
		Car car = new CarConveter().parse("{\"code\":0,\"data\":{\"id\":7,\"name\":\"越野\",\"type\":2,"
				+ "\"carno\":\"川A12345\",\"buydate\":\"2013-05-22 03:06:46\",\"seatnum\":5,\"owner\":\"tom\",\"flag\":null}}");
		assertEquals(Long.valueOf(7), car.getId());
		assertEquals("川A12345", car.getCarno());
		assertEquals(Long.valueOf(5), car.getSeatnum());
		// The date string survives a round trip through the same pattern, so it is read without a
		// shift.
		assertEquals("2013-05-22 03:06:46", DateUtils.toDateString(car.getBuydate(), "yyyy-MM-dd HH:mm:ss"));
		// JSON null and missing keys stay null
		assertNull(car.getFlag());
		assertNull(car.getColour());
	}

	@Test
	public void listAnswer() {
		// The first schedule nests activities with a position, one weather object and a null
		// weather. The second has no activities key at all.
		List<Schedule> list = new ScheduleListConveter().parse("{\"code\":0,\"data\":[{\"id\":3,\"jnyid\":9,"
				+ "\"departure\":\"成都\",\"destination\":\"雅安\",\"activities\":[{\"id\":31,\"shdid\":3,\"contents\":\"午饭\","
				+ "\"begintime\":\"2013-05-22 12:00:00\",\"activityposition\":{\"id\":4,\"name\":\"雅安\",\"lot\":103.0,\"lat\":30.0}}],"
				+ "\"weather1\":{\"id\":1,\"rgnid\":10,\"weather\":\"晴\",\"temperature\":\"20℃\"},\"weather2\":null},"
				+ "{\"id\":5,\"jnyid\":9,\"departure\":\"雅安\",\"destination\":\"康定\"}]}");
		assertEquals(2, list.size());
		Schedule first = list.get(0);
		assertEquals("雅安", first.getDestination());
		ActivityItem lunch = first.getActivities().get(0);
		assertEquals("午饭", lunch.getContents());
		assertEquals(Double.valueOf(30.0), lunch.getActivityposition().getLat());
		assertEquals("20℃", first.getFromWeather().getTemperature());
		assertNull(first.getToWeather());
		// A schedule without activities gives an empty list, not null.
		assertEquals(0, list.get(1).getActivities().size());
	}

	@Test
	public void pageAnswer() {
		// The second journey carries only id and title, yet both entries land in the page.
		NearbyJourneyPageList page = new NearbyJourneyPageListConveter().parse("{\"code\":0,\"data\":"
				+ "{\"totalPage\":3,\"currentPage\":1,\"datas\":[{\"id\":20,\"title\":\"test\",\"gooff\":1369908495000,"
				+ "\"days\":6,\"role\":\"0\"},{\"id\":21,\"title\":\"二\"}]}}");
		assertEquals(Integer.valueOf(3), page.getTotalPage());
		assertEquals(Integer.valueOf(1), page.getCurrentPage());
		Journey journey = page.getDatas().get(0);
		assertEquals("test", journey.getTitle());
		// dates may come as epoch milliseconds
		assertEquals(1369908495000L, journey.getGooff().getTime());
		assertEquals(2, page.getDatas().size());
	}

	@Test
	public void errorAnswerGivesNull() {
		// Code -1 carries a message string as data, and the converter returns null instead of a
		// Car.
		assertNull(new CarConveter().parse("{\"code\":-1,\"data\":\"会话过期\"}"));
	}
}
