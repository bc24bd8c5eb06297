package com.velremex.android.ui.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
			c.disconnect();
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
