/*
 * Checks that the app's resources are built and reachable under Robolectric: the title-bar layout
 * inflates through the generated R with its left, right and title views, and the app name string
 * resolves to Velremex.
 */
package com.velremex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource step: a layout from res/ inflates through the generated R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void titleBarLayoutInflatesWithItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        // With a null parent the bar is inflated unattached, so each findViewById below searches
        // only the inflated tree, and a missing id fails its assertNotNull.
        View bar = LayoutInflater.from(app).inflate(R.layout.head_top_bar, null);
        assertNotNull(bar.findViewById(R.id.head_top_bar_left));
        assertNotNull(bar.findViewById(R.id.head_top_bar_right));
        assertNotNull(bar.findViewById(R.id.head_top_bar_title));
        assertEquals("Velremex", app.getString(R.string.app_name));
    }
}
