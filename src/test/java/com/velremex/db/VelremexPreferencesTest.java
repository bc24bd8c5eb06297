/*
 * Checks that v1's VelremexPreferences writes to the store that v2's VelremexPreferences reads: a
 * login account put through v1 is read back through v2 by the same key. The v2 store is cleared
 * first when it already exists, so values left over from earlier cannot satisfy the asserts.
 */
package com.velremex.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** v1's settings are kept in the app's one store, the one v2 reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VelremexPreferencesTest {

	@Test
	public void valuesKept() {
		Application app = RuntimeEnvironment.getApplication();
		if (com.velremex.android.api.v2.db.VelremexPreferences.getPreferences() != null) {
			com.velremex.android.api.v2.db.VelremexPreferences.getPreferences().clear();
		}
		VelremexPreferences.initVelremexPreferences(app);
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		pf.putString("_key_login_account", "1001");
		pf.putLong("_home_time_code", 42L);
		assertEquals("1001", pf.getLoginAccount());
		assertEquals(42L, pf.getLong("_home_time_code"));
		assertEquals("1001", com.velremex.android.api.v2.db.VelremexPreferences.getPreferences()
				.getString("_key_login_account"));

		// a group never set stores and notifies (1); 4 drops its messages
		assertEquals(1, pf.getGroupConfig(70));
		// Setting 4 for group 70 changes only that group; group 71 still answers the default 1.
		pf.setGroupConfig(70, 4);
		assertEquals(4, pf.getGroupConfig(70));
		assertEquals(1, pf.getGroupConfig(71));
	}
}
