package com.velremex.android.ui.friends;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;

import com.velremex.android.api.v2.db.VelremexPreferences;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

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
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class TwoUsers {

	static final String A = "13800138000", B = "13800138001", C = "13800138002";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	protected StandInServer server;
	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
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

	/** Another user's client, online. */
	protected XMPPConnection online(String phone) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		c.connect();
		c.login(phone, "secret", "other");
		others.add(c);
		return c;
	}

	/** Picks a tab of the main screen and brings up the screen it hosts. */
	static Activity tab(Activity main, int button) {
		Screens.click(main, button);
		ShadowTabHost tabs = Shadow.extract(((TabActivity) main).getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
		return Screens.open(spec.getContentAsIntent());
	}

	/** The row view a list shows at a position, once it shows that many rows. */
	static View row(final ListView list, final int position) {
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
	static int rowWith(final ListView list, final String text) {
		final int[] found = { -1 };
		try {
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
		} catch (AssertionError e) {
			throw new AssertionError("no row with " + text + " in " + Screens.texts(list));
		}
		return found[0];
	}

	/** Taps the row of the message tab's system page that shows the text. */
	static void tapSystemMessage(Activity messages, String text) {
		Screens.click(messages, R.id.child_title_right_txt);
		ListView list = (ListView) messages.findViewById(R.id.activity_message_system_listview);
		int i = rowWith(list, text);
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/** Long-presses a row of a list, as the list hands it to its listener. */
	static void longPress(ListView list, int position) {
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
	static void tapInDialog(int id) {
		Screens.dialog().findViewById(id).performClick();
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	/** The user of the app accepts the friend request of an account, from the message tab. */
	static void acceptFriend(Activity main, String account) {
		Activity messages = tab(main, R.id.main_footer_chat);
		tapSystemMessage(messages, account + "请求添加您为好友");
		Screens.click(Screens.next(messages), R.id.activity_friends_system_detail_agree);
	}
}
