/*
 * Walks from the dashboard into the downloaded chapter haus, opens its overview and checks the
 * page grid. It also checks that tapping a grid cell reopens the chapter on the matching page.
 * nextStarted both reads and verifies each started intent, so every screen is built from the
 * intent the step before it started.
 */
package com.draritia.bildwoerterbuch.overview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OverviewTest extends AppTest {

    private static Intent nextStarted(Class<?> expected) {
        Intent intent = nextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void overviewShowsEveryPageAndOpensTheTappedOne() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        tapChapter(dashboard, "haus");
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class,
                nextStarted(ChapterActivity.class)).setup().get();
        // The chapter is moved one page to the right before the overview is opened.
        chapter.arrow_right.performClick();
        chapter.overview.performClick();

        OverviewChapter overview = Robolectric.buildActivity(OverviewChapter.class,
                nextStarted(OverviewChapter.class)).setup().get();
        idle();
        ViewGroup grid = overview.findViewById(R.id.gridlayout);
        // The overview grid of haus must hold four children.
        assertEquals(4, grid.getChildCount());

        // Grid child 2 must open pager item 3, so the pager index runs one ahead of the grid index
        // here, and the page at item 3 must be the vignette Lampe.
        grid.getChildAt(2).performClick();
        Intent intent = nextStarted(ChapterActivity.class);
        ChapterActivity opened = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        assertEquals(3, opened.pager.getCurrentItem());
        assertEquals("Lampe", ((Vignette) opened.adapter.getPage(3)).word.original);
    }
}
