package com.velremex.android;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

public class AppContextTest extends V1Start {

	@Test
	public void logsInAgainAutomaticallyOnceTheServerIsBack() throws Exception {
		register(PHONE, PASSWORD);
		logIn(PHONE, PASSWORD);
		main(MainActivity.TAB_1);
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
}
