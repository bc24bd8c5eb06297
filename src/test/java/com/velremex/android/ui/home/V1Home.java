package com.velremex.android.ui.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.velremex.android.V1Start;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.web.FileApi;
import com.velremex.web.JourneyApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the tests of v1's home tab and journey screens: a logged-in account and the main screen
 * v1 opens on its home tab.
 */
public abstract class V1Home extends V1Start {

	/** Points v1's image addresses at the stand-in server too. */
	@Before
	public void imagesFromServer() {
		VelremexConfig.VELREMEX_IMAGE_HOST = "127.0.0.1";
		VelremexConfig.VELREMEX_IMAGE_PORT = server.httpPort();
		ImageUtils.updateImageHost("127.0.0.1", server.httpPort(), VelremexConfig.VELREMEX_IMAGE_NAME);
	}

	/** Types a value on the input screen a labelled row (InputLayout) opens, and comes back. */
	protected static void input(Activity screen, int row, String value) {
		((ViewGroup) screen.findViewById(row)).getChildAt(0).performClick();
		Activity input = Screens.next(screen);
		Screens.type(input, R.id.input_edittext, value);
		Screens.click(input, R.id.head_top_bar_right);
		finish(screen, input);
	}

	/** Registers and logs in the test account, then brings up the main screen on its home tab. */
	protected MainActivity home() {
		logInNew();
		return main();
	}

	/** Registers and logs in the test account. */
	protected void logInNew() {
		register(PHONE, PASSWORD);
		logIn(PHONE, PASSWORD);
	}

	/** The main screen, on its home tab. */
	protected static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** A journey of the logged-in account made and published through v1's web API. */
	protected static Journey publishJourney(String subject, int tag) {
		return publishJourney(subject, tag, null);
	}

	/** The same, with a description. */
	protected static Journey publishJourney(String subject, int tag, String description) {
		Journey j = new Journey();
		j.setSubject(subject);
		j.setDescription(description);
		j.setGooff(DateUtils.countDate(new Date(), Calendar.DATE, 3));
		j.setDepCityName("成都");
		j.setDepDetailAddress("成都市天府广场");
		JourneyParam.Classify c = new JourneyParam.Classify();
		c.setId(tag);
		j.addClassify(c);
		ResultObject result = new ResultObject();
		assertTrue(result.getContent(), JourneyApi.defaultApi().saveJourney(j, result)
				&& JourneyApi.defaultApi().publish(j.getId(), result));
		return j;
	}

	/** Puts a picture (a small PNG written for it) on a journey's photo wall through v1's web API. */
	protected void addPhoto(Journey j) throws Exception {
		ImageBean photo = new ImageBean();
		photo.setFilePath(picture("wall.png").getPath());
		ResultObject result = new ResultObject();
		assertTrue(result.getContent(), FileApi.defaultApi().updateUserPhotosWall(2, j.getId(),
				Collections.singletonList(photo), new ArrayList<ImageBean>(), new Timestamp(), result));
	}

	/**
	 * Gives the phone an SMS service (a null one, looked up at each use), so that the platform's
	 * SmsManager gets as far as Robolectric's, which records the text messages sent.
	 */
	protected static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", false);
	}

	/** Taps the entry of the top bar's menu a journey's page shows. */
	protected static void menu(Activity detail, String entry) {
		Screens.click(detail, R.id.head_top_bar_right);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView actions = (ListView) menu.getContentView();
		waitText(actions, entry);
		for (int i = 0; i < actions.getChildCount(); i++) {
			if (entry.equals(((TextView) actions.getChildAt(i).findViewById(R.id.menu_content)).getText().toString())) {
				actions.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A journey's page, once it shows the journey. */
	protected static Activity detail(Journey j) {
		MemoryUtil.putObject("_key_journey_obj", j);
		Activity detail = Robolectric.buildActivity(JourneyDetailActivity.class).setup().get();
		waitText(detail.findViewById(R.id.journey_subject), j.getSubject());
		return detail;
	}

	/** A small picture, as a PNG file of the test's own. */
	protected File picture(String name) throws Exception {
		File png = dir.newFile(name);
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** Ends a screen started for a result and hands its result to the screen that started it. */
	protected static void finish(Activity parent, Activity child) {
		ShadowActivity sc = shadowOf(child);
		if (!child.isFinishing()) {
			child.finish();
		}
		shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a text view under root (scrolled into sight or not) holds the text. */
	protected static void waitText(final View root, final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	/** Waits until a text view under root holds text containing part; returns that text. */
	protected static String waitTextWith(final View root, final String part) {
		final String[] found = new String[1];
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String text : texts(root)) {
					if (text.contains(part)) {
						found[0] = text;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Taps a list's row (position counts the list's header rows) once the row is shown. */
	protected static void tapRow(final ListView list, final int position) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > position;
			}
		});
		View row = list.getChildAt(position);
		// some rows take their own taps
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a place on the place chooser a screen opens by tapping a row, typing its name. */
	protected static void place(Activity screen, int row, String name) {
		Screens.click(screen, row);
		Activity chooser = Screens.next(screen);
		Screens.type(chooser, R.id.search_title_edit, name);
		Screens.click(chooser, R.id.head_top_bar_right);
		finish(screen, chooser);
	}

	/** The texts of the shown text views under root, top to bottom. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
