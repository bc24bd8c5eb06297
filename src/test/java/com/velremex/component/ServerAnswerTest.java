package com.velremex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velremex.android.ui.CityDetailActivity;
import com.velremex.android.ui.ProvinceActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Region;
import com.velremex.bean.ResultObject;
import com.velremex.config.IMessageDefine;
import com.velremex.db.RegionDao;
import com.velremex.db.SystemDao;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * What the screens' handlers get from v1's components: the parsed answer, the server's error answer
 * and a failed call, each under its IMessageDefine code, between START_TASK and END_TASK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAnswerTest {

	private HttpServer mServer;
	/**
	 * Request URIs, path and query, in the order the server received them.
	 */
	private final List<String> mPaths = new ArrayList<String>();

	/** Records what the components send, as a screen's handler would get it. */
	static final class RecordingHandler extends BaseHandler {
		final List<Message> messages = new ArrayList<Message>();

		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original Message once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}

		/**
		 * Waits up to 10000 ms. Each round idles the main looper so posted messages are handled,
		 * then scans them all, then sleeps 10 ms. On timeout it fails with the codes received so
		 * far.
		 */
		Message await(int what) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				for (Message msg : messages) {
					if (msg.what == what) {
						return msg;
					}
				}
				Thread.sleep(10);
			}
			throw new AssertionError("no message " + what + " in " + messages);
		}

		List<Integer> whats() {
			List<Integer> whats = new ArrayList<Integer>();
			for (Message msg : messages) {
				whats.add(msg.what);
			}
			return whats;
		}

		@Override
		public boolean isConnecting() {
			// These overrides only stub BaseHandler's progress hooks.
			return false;
		}

		@Override
		public void setMessageText(String text) {
		}

		@Override
		public void setProgressView(View progress) {
		}

		@Override
		public void showProgressDialog(boolean showClosed) {
		}
	}

	@Before
	public void setUp() throws Exception {
		FrameworkFacade.create(FrameworkConfig.defaultConfig(RuntimeEnvironment.getApplication()));
		for (Class<?> dao : new Class<?>[] { SystemDao.class, RegionDao.class }) {
			// Static fields persist in the JVM across tests, so each DAO's _instance is set back
			// to null.
			Field instance = dao.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void tearDown() {
		// failedCallReachesHandler never calls serve, so mServer can be null here.
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/** A server on 127.0.0.1 answering every request with the envelope the app expects. */
	private void serve(final String type, final int errorCode, final String content) throws IOException {
		// Port 0 lets the system choose a free port, which is read back for pointAppAt.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				mPaths.add(exchange.getRequestURI().toString());
				String query = exchange.getRequestURI().getQuery();
				String answer = content;
				// The regions path answers provinces when there is no query and cities for any
				// query, so "?pid=1" gets the city list.
				if (exchange.getRequestURI().getPath().endsWith("/location/regions")) {
					answer = query == null ? "[{\"id\":1,\"name\":\"四川省\"}]" : "[{\"id\":11,\"name\":\"成都市\"}]";
				}
				org.json.JSONObject envelope = new org.json.JSONObject();
				try {
					// content is always put as a string, so a JSON answer arrives as escaped text
					// inside the envelope.
					envelope.put("type", type).put("errorCode", errorCode).put("content", answer);
				} catch (org.json.JSONException e) {
					// handle may throw only IOException, so the JSONException is wrapped.
					throw new IOException(e);
				}
				byte[] body = envelope.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				// The length is in UTF-8 bytes, not characters, which differ for Chinese text.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
		pointAppAt(mServer.getAddress().getPort());
	}

	private static void pointAppAt(int port) {
		// Later calls in the same JVM read these values until a test sets them again.
		System.setProperty("velremex.server.host", "127.0.0.1");
		System.setProperty("velremex.server.port", String.valueOf(port));
	}

	@Test
	public void homeAnswerParsedAndKept() throws Exception {
		// The ad's remark is itself JSON holding postId 7, and journeyParams is a JSON string
		// holding the classes.
		serve("S", 0, "{\"ads\":[{\"id\":1,\"type\":\"S-02\",\"remark\":\"{\\\"postId\\\":7}\"}],"
				+ "\"journeyParams\":\"{\\\"classes\\\":[{\\\"id\\\":3,\\\"name\\\":\\\"自驾\\\",\\\"valid\\\":\\\"Y\\\"}]}\"}");
		RecordingHandler handler = new RecordingHandler();
		SystemComponent.defaultComponent().loadHomeInfo(handler);

		HomeInfo info = (HomeInfo) handler.await(IMessageDefine.MSG_HOME_API_SUCCEED).obj;
		// The postId inside the remark comes back as the ad's jnyid.
		assertEquals(7, info.getAdvertises().get(0).getJnyid());
		handler.await(BaseHandler.END_TASK);
		assertEquals("/business/?platform=android", mPaths.get(0));
		// The classes from journeyParams are stored and read back through SystemDao.
		assertEquals("自驾", SystemDao.defaultDao().queryClassify().get(0).getName());
		// START_TASK is the first message the handler receives.
		assertEquals(BaseHandler.START_TASK, (int) handler.whats().get(0));
	}

	@Test
	public void errorAnswerReachesHandler() throws Exception {
		// Type "E" with code 3: the handler gets FAILED carrying that code and content.
		serve("E", 3, "没有数据");
		RecordingHandler handler = new RecordingHandler();
		SystemComponent.defaultComponent().loadHomeInfo(handler);

		ResultObject result = (ResultObject) handler.await(IMessageDefine.MSG_HOME_API_FAILED).obj;
		assertEquals(3, result.getCode());
		assertEquals("没有数据", result.getContent());
		handler.await(BaseHandler.END_TASK);
	}

	@Test
	public void failedCallReachesHandler() throws Exception {
		// Binds a free port, keeps its number and closes it, so the call finds no listener there.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		pointAppAt(closedPort);
		RecordingHandler handler = new RecordingHandler();
		SystemComponent.defaultComponent().loadHomeInfo(handler);

		ResultObject result = (ResultObject) handler.await(IMessageDefine.MSG_HOME_API_FAILED).obj;
		// A failed connection is reported with code -11.
		assertEquals(-11, result.getCode());
		handler.await(BaseHandler.END_TASK);
	}

	@Test
	public void regionsImportedProvincesThenCities() throws Exception {
		// The content is empty, but the regions path always has its own answers.
		serve("S", 0, "");
		RecordingHandler handler = new RecordingHandler();
		RegionDao.defaultDao().importRegion(RuntimeEnvironment.getApplication(), handler);

		handler.await(IMessageDefine.MSG_IMPORT_REGION_SUCCEED);
		List<Region> provinces = RegionDao.defaultDao().queryProvinces();
		assertEquals("四川省", provinces.get(0).getCityName());
		assertEquals("成都市", RegionDao.defaultDao().queryCity(provinces.get(0)).get(0).getCityName());
		assertEquals("成都市", RegionDao.defaultDao().queryCity("成都").get(0).getCityName());
		// Cities are asked for with the province's id, 1.
		assertTrue(mPaths.contains("/business/location/regions?pid=1"));

		// the province picker shows each province by name, and a detailed address typed is handed back
		Activity picker = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		View row = ((ViewGroup) picker.findViewById(R.id.region_container)).getChildAt(0);
		assertEquals("四川省", ((TextView) row.findViewById(R.id.item_region_txt)).getText().toString());
		// The region is handed over as an extra, and the same key carries it back with the typed
		// address.
		Activity detail = Robolectric.buildActivity(CityDetailActivity.class,
				new Intent().putExtra("_key_region", provinces.get(0))).setup().get();
		Screens.type(detail, R.id.city_detail_address, "春熙路1号");
		detail.findViewById(R.id.head_top_bar_right).performClick();
		Region back = (Region) shadowOf(detail).getResultIntent().getSerializableExtra("_key_region");
		assertEquals("春熙路1号", back.getDetailAddress());
	}
}
