package com.velremex.android.api.v2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings kept per user in the Properties table of the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertiesManagerTest {

	@Test
	public void settingsAndRememberedAccounts() {
		// as ApplicationContext starts them
		DatabaseServiceFactory.initialize(RuntimeEnvironment.getApplication(), 17);
		PropertiesManager.initialize(DatabaseServiceFactory.defaultConnect());
		PropertiesManager properties = PropertiesManager.getInstance();

		properties.set("pm_tom", "username", "pm_tom");
		properties.set("pm_tom", "password", "first");
		properties.set("pm_tom", "remember", "true");
		// one row per user and key: a second set replaces the value
		properties.set("pm_tom", "password", "second");
		properties.set("pm_app", "isUsed", "true");

		assertEquals("second", properties.get("pm_tom", "password"));
		assertEquals("", properties.get("pm_tom", "login_state"));

		// only users holding account keys are accounts
		List<ProAccount> accounts = properties.getAccountList();
		assertEquals(1, accounts.size());
		ProAccount account = accounts.get(0);
		assertEquals("pm_tom", account.getUserid());
		assertEquals("pm_tom", account.getUsername());
		assertEquals("second", account.getPassword());
		assertEquals("true", account.getRemember());

		properties.removeAccount("pm_tom");
		assertTrue(properties.getAccountList().isEmpty());
		assertEquals("true", properties.get("pm_app", "isUsed"));
	}
}
