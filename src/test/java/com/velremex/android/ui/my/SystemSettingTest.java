/*
 * Checks the settings screen opened from the main screen's "me" tab, first as a visitor and then
 * as account A after logging in through the inherited helpers. The visitor sees neither the logout
 * nor the privacy entry, and one tap on the sound switch writes false under "setting_sound". After
 * A logs in, a new settings screen must draw the sound switch from that kept value. Its privacy
 * entry opens a screen that, once loaded, shows A's bound phone.
 */
package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.SecureAndSecretActivity;
import com.velremex.android.ui.SystemSetting;
import com.velremex.db.VelremexPreferences;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The settings behind the "me" tab's top button: kept switches, and privacy for members only. */
public class SystemSettingTest extends V1Users {

	@Test
	public void switchesAreKeptAndPrivacyShowsTheBoundPhone() {
		// a visitor (not logged in) gets neither the logout button nor the privacy row
		Activity settings = Screens.next(clickSettings());
		assertEquals(SystemSetting.class, settings.getClass());
		assertEquals(View.GONE, settings.findViewById(R.id.exit_login).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.secure_secret).getVisibility());

		// The preference is read with a default of true, so false can only come from the tap
		// having been written.
		Screens.click(settings, R.id.activity_setting_key_sound);
		assertFalse(VelremexPreferences.getPreferences().getBoolean("setting_sound", true));
		// The visitor's settings screen is closed before the login, so the next settings screen is
		// a new one that must read the kept value back.
		settings.finish();

		logIn(A);
		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.head_top_bar_right);
		settings = Screens.next(main);
		ImageView sound = (ImageView) settings.findViewById(R.id.activity_setting_key_sound);
		// The resource the drawable was created from shows the state the new screen read when it
		// was built, which the visitor's earlier tap set.
		assertEquals(R.drawable.ic_close_image, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.secure_secret).getVisibility());

		Screens.click(settings, R.id.secure_secret);
		final Activity privacy = Screens.next(settings);
		assertEquals(SecureAndSecretActivity.class, privacy.getClass());
		// The bound phone comes in after the screen opens, so the check polls until the text
		// equals A exactly.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return A.equals(((TextView) privacy.findViewById(R.id.binded_phone_account)).getText().toString());
			}
		});
	}

	/**
	 * Returns the main screen, not the settings screen; callers get the settings with Screens.next
	 * on it.
	 */
	private static Activity clickSettings() {
		Activity main = main("tab_4");
		Screens.click(main, R.id.head_top_bar_right);
		return main;
	}
}
