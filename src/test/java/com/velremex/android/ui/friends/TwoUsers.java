package com.velremex.android.ui.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * The base of the friends, chat and group tests: a stand-in server with three accounts, A
 * (13800138000, account 10000), B (13800138001, 10001) and C (13800138002, 10002); one of them
 * uses the app, the others their own clients. Helpers walk the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TwoUsers {

	protected static final String A = "13800138000", B = "13800138001", C = "13800138002";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	protected StandInServer server;
	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	@Before
	public void startServer() throws Exception {
		freshData();
		// a phone with its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// read once per process from the setting, so a later test's server needs them set anew
		VelremexConfig.VELREMEX_IMAGE_HOST = "127.0.0.1";
		VelremexConfig.VELREMEX_IMAGE_PORT = server.httpPort();
		VelremexPreferences.getPreferences().putString("_key_guide", "1.0");
		Screens.register(server, A, "secret");
		Screens.register(server, B, "secret");
		Screens.register(server, C, "secret");
	}

	@After
	public void stopServer() {
		for (XMPPConnection c : others) {
			Screens.leave(c);
		}
		server.stop();
	}

	/**
	 * Empties the app's database as on a fresh install, and forgets when it last notified: the app
	 * keeps both once per process, so they would carry over from earlier tests.
	 */
	private static void freshData() {
		ReflectionHelpers.setStaticField(NotificationUtils.class, "lastTime", 0L);
		SQLiteDatabase db = DatabaseServiceFactory.defaultConnect().getWritableDatabase();
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table'"
				+ " and name not like 'android_%' and name not like 'sqlite_%'", null);
		while (tables.moveToNext()) {
			db.delete(tables.getString(0), null, null);
		}
		tables.close();
	}

	/** Another user's client, online. */
	protected XMPPConnection online(String phone) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		c.connect();
		c.login(phone, "secret", "other");
		others.add(c);
		return c;
	}

	/** Picks a tab of the main screen and brings up the screen it hosts. */
	protected static Activity tab(Activity main, int button) {
		Screens.click(main, button);
		ShadowTabHost tabs = Shadow.extract(((TabActivity) main).getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
		return Screens.open(spec.getContentAsIntent());
	}

	/** The row view a list shows at a position, once it shows that many rows. */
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

	/** The position of the first row a list shows with the text, once it shows one. */
	protected static int rowWith(final ListView list, final String text) {
		final int[] found = { -1 };
		try {
			Screens.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					row(list, 0);
					for (int i = 0; i < list.getChildCount(); i++) {
						if (texts(list.getChildAt(i)).toString().contains(text)) {
							found[0] = i;
							return true;
						}
					}
					return false;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no row with " + text + " in " + texts(list));
		}
		return found[0];
	}

	/** The message tab's system page. */
	protected static ListView systemMessages(Activity messages) {
		Screens.click(messages, R.id.child_title_right_txt);
		return (ListView) messages.findViewById(R.id.activity_message_system_listview);
	}

	/** Taps the row of a list that shows the text, once it shows one, and brings up what it opens. */
	protected static Activity tap(Activity screen, ListView list, String text) {
		int i = rowWith(list, text);
		list.performItemClick(list.getChildAt(i), i, i);
		return Screens.next(screen);
	}

	/** Long-presses a row of a list, as the list hands it to its listener. */
	protected static void longPress(ListView list, int position) {
		View row = row(list, position);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.dialog() != null;
			}
		});
	}

	/** Taps a view of the dialog on top. */
	protected static void tapInDialog(int id) {
		Screens.dialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Another user, online, asks the app's user to be friends, who accepts on the message tab's
	 * system page.
	 */
	protected static void acceptFriend(Activity main, XMPPConnection other, String account, String otherAccount)
			throws Exception {
		Activity messages = tab(main, R.id.main_footer_chat);
		ListView system = systemMessages(messages);
		other.getRoster().createEntry(account + "@im.example", null, null);
		Activity detail = tap(messages, system, otherAccount + "请求添加您为好友");
		Screens.click(detail, R.id.activity_friends_system_detail_agree);
	}

	/** What another user's own app posts to the server's web API, logged in there; the answer's text. */
	protected String postAs(String phone, String module, String... params) throws Exception {
		Matcher key = Pattern.compile("\"key\":\"([^\"]+)\"").matcher(post("/user/login", "username", phone, "password", "secret"));
		key.find();
		String[] withSession = Arrays.copyOf(params, params.length + 2);
		withSession[params.length] = "_id";
		withSession[params.length + 1] = key.group(1);
		return post(module, withSession);
	}

	private String post(String module, String... params) throws Exception {
		return Screens.post((HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/business" + module)
				.openConnection(), params);
	}

	/**
	 * Another user, on his own client, applies to a journey (a jnyid) or a permanent group, and the
	 * app's user, its captain or owner, lets him in (as the system message's agree does).
	 */
	public static void letIn(XMPPConnection other, String groupid, Long jnyid) {
		GroupApplyIQ apply = new GroupApplyIQ();
		apply.setApplicant(StringUtils.parseName(other.getUser()));
		apply.setGroupid(groupid);
		if (jnyid != null) {
			apply.setJnyid(jnyid.toString());
		}
		apply.setState("0");
		PacketCollector answer = other.createPacketCollector(new PacketIDFilter(apply.getPacketID()));
		other.sendPacket(apply);
		answer.nextResult(5000);
		PacketCollector agreed = other.createPacketCollector(new PacketTypeFilter(GroupApplyIQ.class));
		IMServiceFactory.defaultSevice().defaultIM().getGroupOperations().agree(jnyid, groupid, apply.getApplicant());
		agreed.nextResult(5000);
	}

	/** Pulls a list down and lets it go, as a user refreshes it. */
	protected static void pullDown(ListView list) {
		row(list, 0);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Makes a permanent group on the friends tab's group page and opens it. */
	protected static Activity openNewGroup(Activity friends, String name) {
		Screens.click(friends, R.id.child_title2_mid_txt);
		Screens.click(friends, R.id.head_top_bar_left);
		Activity create = Screens.next(friends);
		Screens.type(create, R.id.activity_friends_group_creat_name, name);
		Screens.click(create, R.id.activity_friends_group_creat_creat);
		return tap(friends, (ListView) friends.findViewById(R.id.activity_friends_group_listview), name);
	}

	/** Taps a view of a screen and answers the input dialog it opens. */
	protected static void answer(Activity screen, int id, String text) {
		Screens.click(screen, id);
		((TextView) Screens.dialog().findViewById(R.id.activity_dialog_edit_content)).setText(text);
		tapInDialog(R.id.activity_dialog_edit_ok);
	}

	/** The texts of a view shown and its shown children. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}
}
