/*
 * Launches the dashboard under Robolectric without the chapter server that AppTest starts. It then
 * checks the application class, the grid, the visible menu, the action bar and the title text.
 */
package com.draritia.bildwoerterbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void dashboardOpensWithGridMenuAndTitle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PonsApp);
        // setup() drives the activity through create, start and resume, so the views checked below
        // are laid out as on a real start.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertNotNull((GridView) activity.findViewById(R.id.gridview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_menu).getVisibility());
        assertNotNull(activity.getActionBar());
        // The title is compared as a literal string, so this holds only for the resources
        // Robolectric loads by default.
        assertEquals("Lernen", ((TextView) activity.findViewById(R.id.actionbar_dashboard_title)).getText().toString());
    }
}
