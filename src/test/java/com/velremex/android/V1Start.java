package com.velremex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.android.view.UserInfoLayout;
import com.velremex.android.widget.VelremexProgressDialog;
import com.velremex.bean.ResultObject;
import com.velremex.config.VelremexConfig;
import com.velremex.web.SystemApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Base of the tests of v1's start and account screens: v1 as a new process with AppContext as its
 * application, against a stand-in server of its own. Screens are driven with Screens' helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public abstract class V1Start {

	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "secret1";

	/** Packages whose classes keep v1's per-process singletons. */
	private static final String[] SINGLETON_PACKAGES = { "com/velremex/db", "com/velremex/component", "com/velremex/web",
			"com/velremex/android/im", "com/velremex/speciallogin", "com/velremex/android/api/v2/db",
			"com/velremex/android/ui/tab", "org/zw/android/framework" };

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// v1 reads its sign-in and IM addresses once, when VelremexConfig loads.
		VelremexConfig.VELREMEX_OAUTH_HOST = "127.0.0.1";
		VelremexConfig.VELREMEX_OAUTH_PORT = server.httpPort();
		VelremexConfig.IM_VELREMEX_HOST = "127.0.0.1";
		VelremexConfig.IM_VELREMEX_PORT = server.xmppPort();
		newProcess();
	}

	@After
	public void stopServer() throws Exception {
		IMProxyImpl.defaultComponent().logout(false);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		// so that tests after this one, which may not start a new process, start without them
		forgetScreens();
	}

	/**
	 * Robolectric keeps static fields from test to test, and v1 keeps its preferences, databases,
	 * web and IM clients in singletons made once per process: drops those and runs AppContext's
	 * onCreate again, as a new process starts.
	 */
	protected static void newProcess() throws Exception {
		String name = AppContext.class.getName().replace('.', '/') + ".class";
		File classes = new File(new File(V1Start.class.getClassLoader().getResource(name).toURI()).getPath()
				.replace(name.replace('/', File.separatorChar), ""));
		for (String pkg : SINGLETON_PACKAGES) {
			dropSingletons(classes, new File(classes, pkg));
		}
		forgetScreens();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Drops what screens and views keep for the process: the main screen's tab, the me tab's user. */
	private static void forgetScreens() throws Exception {
		Field tab = MainActivity.class.getDeclaredField("currentTab");
		tab.setAccessible(true);
		tab.set(null, null);
		UserInfoLayout.reset();
	}

	private static void dropSingletons(File root, File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				dropSingletons(root, file);
			} else if (file.getName().endsWith(".class")) {
				String path = file.getPath().substring(root.getPath().length() + 1);
				Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace(File.separatorChar, '.'), false,
						V1Start.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	/** An account made on the server the way v1's registration makes it (phone, its code). */
	protected void register(String phone, String password) {
		ResultObject result = new ResultObject();
		SystemApi api = SystemApi.defaultApi();
		assertTrue(String.valueOf(result.getContent()), api.getVerifyCodeResgister(result, phone, "reg")
				&& api.registerUser(result, phone, password, server.verifyCode(phone), "阿甲"));
	}

	/** Logs in on v1's login screen with a password and waits until the screen closes on success. */
	protected static Activity logIn(String phone, String password) {
		final Activity login = Robolectric.buildActivity(com.velremex.android.ui.LoginActivity.class).setup().get();
		Screens.type(login, R.id.activity_login_username, phone);
		Screens.type(login, R.id.activity_login_passwordtxt, password);
		Screens.click(login, R.id.activity_login_login);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return login;
	}

	/** v1's main screen on one of its tabs ("tab_1" home ... "tab_4" me). */
	protected static MainActivity main(String tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * The logged-in user's security screen, reached as a user does: the me tab (which loads the
	 * user's profile), its settings button, then "安全与隐私".
	 */
	protected static Activity security() {
		MainActivity main = main(MainActivity.TAB_4);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMProxyImpl.defaultComponent().getLoginUser() != null;
			}
		});
		Screens.click(main, R.id.head_top_bar_right);
		Activity settings = Screens.next(main);
		Screens.click(settings, R.id.secure_secret);
		return Screens.next(settings);
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// and the task's progress dialog gone, as a user waits for it before tapping again
				return text.equals(Screens.toast())
						&& !(Screens.dialog() instanceof VelremexProgressDialog);
			}
		});
	}
}
