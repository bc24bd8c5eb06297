package com.velremex.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.UserAuthorizationApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.base.LoginActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Drives v2's screens under Robolectric as the program joins them: runs the main thread while the
 * app's worker threads talk to the stand-in server, follows the activity a screen starts, and reads
 * what a screen, dialog or toast shows.
 */
public final class Screens {

	private Screens() {
	}

	/** Packages whose classes keep per-process singletons. */
	private static final String[] SINGLETON_PACKAGES = { "com/velremex/android/api/v2", "com/velremex/android/common",
			"com/velremex/android/ui/base", "org/zw/android/framework" };

	/**
	 * Robolectric makes a new application for each test but keeps static fields, and the app keeps
	 * its services (database, preferences, properties, web and IM clients, DAOs, components) in
	 * singletons made once per process. Drops those and runs the application's onCreate again, as
	 * a new process starts.
	 */
	public static void newProcess() {
		try {
			String name = ApplicationContext.class.getName().replace('.', '/') + ".class";
			File classes = new File(new File(Screens.class.getClassLoader().getResource(name).toURI()).getPath()
					.replace(name.replace('/', File.separatorChar), ""));
			for (String pkg : SINGLETON_PACKAGES) {
				dropSingletons(classes, new File(classes, pkg));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		RuntimeEnvironment.getApplication().onCreate();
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
						Screens.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					boolean own = field.getType() == type || field.getName().equals("mDatabase")
							|| field.getName().equals("mDatabaseConnect") || field.getName().equals("mVelremexUser");
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && own) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	/** Points the app at a running stand-in server; call before the application is created. */
	public static void useServer(StandInServer server) {
		System.setProperty("velremex.server.host", "127.0.0.1");
		System.setProperty("velremex.server.port", String.valueOf(server.httpPort()));
	}

	/** An account made on the server the way the app's registration makes it (phone, its code). */
	public static void register(StandInServer server, String phone, String password) {
		UserAuthorizationApi api = VelremexWebApiImpl.defaultWebApi().getUserAuthorizationApi();
		ResultObject result = new ResultObject();
		if (!api.applyVerifyCodeRegister(phone, result)
				|| !api.registerUser(new RegistrationInfo(phone, server.verifyCode(phone), password), result)) {
			throw new AssertionError("registration failed: " + result.getContent());
		}
	}

	/** Logs in on the login screen (password remembered) and returns the screen it opens. */
	public static Activity logIn(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_username, username);
		type(login, R.id.activity_login_passwordtxt, password);
		click(login, R.id.activity_login_checkpassword);
		click(login, R.id.activity_login_login);
		return next(login);
	}

	/**
	 * Disconnects another user's own client. Smack 3.2.1's disconnect can miss waking its packet
	 * writer, which then never ends the stream, and wait for ever to close its reader. The server has
	 * had the unavailable presence by then, and closes the socket when it stops.
	 */
	public static void leave(final XMPPConnection client) {
		Thread disconnect = new Thread(new Runnable() {
			@Override
			public void run() {
				client.disconnect();
			}
		}, "disconnect");
		disconnect.setDaemon(true);
		disconnect.start();
		try {
			disconnect.join(5000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts a form (names and values in turn) on the connection, as another client does; the answer's text. */
	public static String post(HttpURLConnection c, String... params) throws IOException {
		c.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = body.hasNext() ? body.next() : "";
		in.close();
		return text;
	}

	/** Runs the main thread (its clock moving on too) until the condition holds, at most 20 s. */
	public static void runUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting on the app");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the screen to start another activity and brings that one up. */
	public static Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	/** Brings up the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The screen of the main screen's current tab, brought up from its tab's intent (Robolectric's
	 * TabHost keeps the tabs but starts no activity in them).
	 */
	public static Activity currentTab(TabActivity main) {
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getCurrentTabSpec();
		return open(shadowOf(tab).getContentAsIntent());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the newest toast (ParentActivity's own toast view or a plain one), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView text = (TextView) toast.getView().findViewById(R.id.mytoast_text);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top, if one is showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts a screen shows, top to bottom (edit boxes show their text or, empty, their hint). */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// pages a pager keeps off screen are laid out but not visible
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.toString().trim().length() > 0) {
				texts.add(shown.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
