package com.draritia.bildwoerterbuch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.GridView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.start.Start;
import com.draritia.bildwoerterbuch.stub.ChapterServer;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device of the start for each test: chapter server, billing stand-in, ANDROID_ID. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ChapterServer server;

    @Before
    public void startDevice() throws Exception {
        server = Start.startDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() throws Exception {
        Start.runUntilIdle();
    }

    protected static DashboardActivity launchDashboard() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return dashboard;
    }

    /** Taps the chapter on the dashboard and waits for what follows (a download, a dialog, a start). */
    protected static DashboardChapter tapChapter(DashboardActivity dashboard, String id) throws Exception {
        GridView grid = dashboard.findViewById(R.id.gridview);
        int position = position(grid, id);
        grid.performItemClick(null, position, position);
        idle();
        return (DashboardChapter) grid.getItemAtPosition(position);
    }

    /** The grid position of the chapter on the dashboard. */
    protected static int position(GridView grid, String id) {
        for (int i = 0; i < grid.getCount(); i++) {
            DashboardChapter chapter = (DashboardChapter) grid.getItemAtPosition(i);
            if (chapter != null && chapter.id.equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no chapter " + id + " on the dashboard");
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view below root that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Downloads a chapter as a user does: a tap on it on the dashboard. */
    protected static DashboardChapter download(DashboardActivity dashboard, String id) throws Exception {
        DashboardChapter chapter = tapChapter(dashboard, id);
        assertTrue(ChapterUtils.isChapterPresent(chapter));
        return chapter;
    }
}
