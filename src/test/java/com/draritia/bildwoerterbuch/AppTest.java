package com.draritia.bildwoerterbuch;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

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
        for (int i = 0; i < grid.getCount(); i++) {
            DashboardChapter chapter = (DashboardChapter) grid.getItemAtPosition(i);
            if (chapter != null && chapter.id.equals(id)) {
                grid.performItemClick(null, i, i);
                idle();
                return chapter;
            }
        }
        throw new AssertionError("no chapter " + id + " on the dashboard");
    }

    /** Downloads a chapter as a user does: a tap on it on the dashboard. */
    protected static DashboardChapter download(DashboardActivity dashboard, String id) throws Exception {
        DashboardChapter chapter = tapChapter(dashboard, id);
        assertTrue(ChapterUtils.isChapterPresent(chapter));
        return chapter;
    }
}
