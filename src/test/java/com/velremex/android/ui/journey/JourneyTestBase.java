package com.velremex.android.ui.journey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.widget.JourneyUserListView;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * A logged-in user on the journey tab of the main screen, against a stand-in server, with the
 * steps the journey tests share: answering the app's dialogs and waiting on its screens.
 */
public abstract class JourneyTestBase {

	static final String PHONE = "13700137000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	StandInServer server;
	MainActivity main;
	JourneyActivity_List list;

	@Before
	public void logIn() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
		main = (MainActivity) Screens.logIn(PHONE, "secret");
		list = (JourneyActivity_List) Screens.currentTab(main);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A journey of this user's, made over the app's web API as another of its screens would. */
	Journey seed(String title) {
		return seed(title, null);
	}

	Journey seed(String title, Long days) {
		Journey journey = new Journey();
		journey.setTitle(title);
		journey.setDays(days);
		journey.setIsopen(1L);
		journey.setState("0");
		ResultObject result = new ResultObject();
		if (!VelremexWebApiImpl.defaultWebApi().getJourneyApi().saveJourney(journey, null, result)) {
			throw new AssertionError(result.getContent());
		}
		journey.setId(Long.valueOf(result.getContent()));
		return journey;
	}

	/** Opens the first of "my journeys" on the tab, as a tap on it does, once its page is shown. */
	JourneyActivity_Describe_Manager openMyJourney(String title) {
		Screens.click(list, R.id.child_title_right_txt);
		ListView mine = find(list.findViewById(R.id.activity_journey_viewpager), JourneyUserListView.class);
		waitForRows(mine, 2);
		mine.performItemClick(mine.getChildAt(1), 1, 1);
		final JourneyActivity_Describe_Manager describe = (JourneyActivity_Describe_Manager) Screens.next(list);
		final TextView name = (TextView) describe.findViewById(R.id.activity_journey_describe_content);
		waitForText(name, title);
		return describe;
	}

	static void waitForText(final TextView view, final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnTo(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** The journey tab comes back to the front. */
	void backToTab() {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(list);
		instrumentation.callActivityOnResume(list);
	}

	/** Types into the open input dialog and presses OK. */
	static void answer(String text) {
		Dialog dialog = shown(MyDialogEdit.class);
		((EditText) dialog.findViewById(R.id.activity_dialog_edit_content)).setText(text);
		dialog.findViewById(R.id.activity_dialog_edit_ok).performClick();
	}

	/** The newest shown dialog of a type (a guide may show on top of it). */
	static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				found = type.cast(dialog);
			}
		}
		return found;
	}

	/** Picks a row of the open picker dialog. */
	static void pick(int row) {
		ListView items = (ListView) shown(MyDialogSelect.class).findViewById(R.id.activity_dialog_single_listview);
		items.performItemClick(items.getChildAt(row), row, row);
	}

	/** Clicks a line of a screen and answers the input dialog it opens. */
	static void enter(Activity screen, int line, String text) {
		Screens.click(screen, line);
		answer(text);
	}

	static void waitUntilFinished(final Activity screen) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	static void waitForRows(final ListView list, final int rows) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == rows;
			}
		});
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
