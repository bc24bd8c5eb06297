package com.velremex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

public class AppContextTest extends V1Start {

	@Test
	public void logsInAgainAutomaticallyOnceTheServerIsBack() throws Exception {
		register(PHONE, PASSWORD);
		logIn(PHONE, PASSWORD);
		main(MainActivity.TAB_1);
		// The ports are kept so the restarted server listens at the address VelremexConfig already
		// holds.
		int http = server.httpPort();
		int xmpp = server.xmppPort();
		server.stop();
		// the IM ping finds the server gone; the automatic login then fails and tries again
		waitToast("[亲~, 连接服务器错误 code: -3]");

		server = StandInServer.start(http, xmpp, dir.getRoot());
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMProxyImpl.defaultComponent().isAuthenticated();
			}
		});
	}

	@Test
	public void aLaterStartLogsInToImByItself() throws Exception {
		register(PHONE, PASSWORD);
		register("13800138001", PASSWORD);
		logIn(PHONE, PASSWORD);
		// the app ends, its IM connection with it, and starts again with its service
		Field user = IMProxyImpl.class.getDeclaredField("user");
		user.setAccessible(true);
		((User) user.get(IMProxyImpl.defaultComponent())).loginOut();
		newProcess();
		// Earlier broadcasts are cleared so the wait below only matches the login-success
		// broadcast of this new start.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		Robolectric.buildActivity(AppLogoActivity.class).setup();
		// The service is built from the intent the logo screen started, then given one start
		// command.
		Robolectric.buildService(AppService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);

		// the other user's chat message arrives
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		other.connect();
		other.login("13800138001", PASSWORD, "other");
		// The message is sent only once the restarted app reports its IM login, so it reaches an
		// account that is signed in again.
		Screens.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action_login_success".equals(i.getAction())));
		Message hello = new Message("10000@im.example", Message.Type.chat);
		hello.setBody("在吗");
		other.sendPacket(hello);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.runUntil(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "在吗".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
		Screens.leave(other);
	}
}
