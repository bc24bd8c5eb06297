package com.velremex.android.ui.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.AppContext;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.android.view.UserInfoLayout;
import com.velremex.bean.ResultObject;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.ImageUtils;
import com.velremex.web.SystemApi;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The base of v1's message and user tab tests: a stand-in server with two accounts, A
 * (13800138000, account 10000, nickname 阿甲) and B (13800138001, 10001, 阿乙), registered the
 * way v1's registration does it. Both use the app, one after the other, logging in on v1's login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public abstract class V1Users {

	protected static final String A = "13800138000", B = "13800138001";
	protected static final int A_ID = 10000, B_ID = 10001;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Robolectric keeps static fields from test to test; a new process starts without the
		// notification manager of the last application, the screens it had open or its user
		clear(NotificationUtils.class, "nm");
		clear(PersonalChatActivity.class, "_instance");
		clear(MainActivity.class, "_instance");
		clear(GroupChatActivity.class, "_instance");
		UserInfoLayout.reset();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// v1 reads its hosts into static fields once, so each test points them at its own server
		VelremexConfig.IM_VELREMEX_HOST = VelremexConfig.VELREMEX_OAUTH_HOST = VelremexConfig.VELREMEX_IMAGE_HOST = "127.0.0.1";
		VelremexConfig.IM_VELREMEX_PORT = server.xmppPort();
		VelremexConfig.VELREMEX_OAUTH_PORT = VelremexConfig.VELREMEX_IMAGE_PORT = server.httpPort();
		ImageUtils.updateImageHost("127.0.0.1", server.httpPort(), VelremexConfig.VELREMEX_IMAGE_NAME);
		register(A, "阿甲");
		register(B, "阿乙");
	}

	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	/** The other user on a client of its own, online. */
	protected XMPPConnection online(String phone) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		c.connect();
		c.login(phone, "secret", "other");
		others.add(c);
		return c;
	}

	@After
	public void stopServer() {
		for (XMPPConnection c : others) {
			Screens.leave(c);
		}
		IMProxyImpl.defaultComponent().logout(false);
		// the logout ends the IM login on a thread of its own; the next test's login must not meet it
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Field user = IMProxyImpl.class.getDeclaredField("user");
				user.setAccessible(true);
				return user.get(IMProxyImpl.defaultComponent()) == null;
			}
		});
		server.stop();
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private void register(String phone, String nickname) {
		ResultObject result = new ResultObject();
		SystemApi api = SystemApi.defaultApi();
		assertTrue(String.valueOf(result.getContent()), api.getVerifyCodeResgister(result, phone, "reg")
				&& api.registerUser(result, phone, "secret", server.verifyCode(phone), nickname));
	}

	/** Logs in on v1's login screen and waits until it closes, its IM session up and listening. */
	protected static void logIn(String phone) {
		final Activity login = Robolectric.buildActivity(com.velremex.android.ui.LoginActivity.class).setup().get();
		Screens.type(login, R.id.activity_login_username, phone);
		Screens.type(login, R.id.activity_login_passwordtxt, "secret");
		Screens.click(login, R.id.activity_login_login);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing() && IMProxyImpl.defaultComponent().isAuthenticated() && IMProxyImpl.getAccount() > 0;
			}
		});
	}

	/** The row a list shows at a position (counting its header), once it shows that many. */
	protected static View row(final ListView list, final int position) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
				return list.getChildCount() > position;
			}
		});
		return list.getChildAt(position);
	}

	/** Taps the first row of a list that shows the text, once it shows one, and brings up what it opens. */
	protected static Activity tap(Activity screen, final ListView list, final String text) {
		final int[] found = { -1 };
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row(list, 0);
				for (int i = 0; i < list.getChildCount(); i++) {
					if (Screens.texts(list.getChildAt(i)).toString().contains(text)) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		int position = list.getFirstVisiblePosition() + found[0];
		list.performItemClick(list.getChildAt(found[0]), position, list.getItemIdAtPosition(position));
		return Screens.next(screen);
	}

	/** The first view of a type in a view tree, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** v1's main screen on one of its tabs ("tab_3" messages, "tab_4" me). */
	protected static MainActivity main(String tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Picks an entry of the menu dialog on top. */
	protected static void menu(int position) {
		Dialog dialog = Screens.dialog();
		ListView list = (ListView) dialog.findViewById(R.id.activity_dialog_single_listview);
		list.performItemClick(row(list, position), position, position);
	}

	/** The status bar's notification whose text is the given one, once it shows one. */
	protected static Notification notification(final String text) {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						found[0] = n;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	protected static void waitForToast(final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(Screens.toast());
			}
		});
	}

	protected static void waitForText(final Activity screen, final int id, final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) screen.findViewById(id)).getText().toString().contains(text);
			}
		});
	}

	/** A web session of the user's own client (its login key), for v1's calls. */
	protected String session(String phone) throws Exception {
		String answer = post("/business/user/login", null, 0, "username", phone, "password", "secret");
		Matcher key = Pattern.compile("\"key\":\"([^\"]+)\"").matcher(answer);
		assertTrue(answer, key.find());
		return key.group(1);
	}

	/** One v1 call (its headers carry the session) and the content of its answer. */
	protected String call(String module, String token, int account, String... params) throws Exception {
		String answer = post("/business" + module, token, account, params);
		Matcher content = Pattern.compile("\"type\":\"S\",\"content\":\"?([^\"}]*)").matcher(answer);
		assertTrue(answer, content.find());
		return content.group(1);
	}

	private String post(String path, String token, int account, String... params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (token != null) {
			c.setRequestProperty("appkey", "test");
			c.setRequestProperty("openid", String.valueOf(account));
			c.setRequestProperty("accesstoken", token);
		}
		return Screens.post(c, params);
	}
}
