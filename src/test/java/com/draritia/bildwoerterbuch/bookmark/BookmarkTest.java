/*
 * An end-to-end test of favourites in chapter "haus". It marks two pages in ChapterActivity, lists
 * them in BookmarkActivity, opens one from there, then cancels a mark and finally deletes both in
 * edit mode. Data goes from the chapter's star toggle into the favourites table behind the SQL
 * helper, which the bookmark screen reads into a grid with one cell per page. The steps depend on
 * each other in order: the listing needs the stored favourites, and the deletions need the listed
 * cells.
 */
package com.draritia.bildwoerterbuch.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookmarkTest extends AppTest {

    @Test
    public void favouritePagesAreListedOpenedAndRemoved() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        tapChapter(dashboard, "haus");
        // nextStartedActivity takes the intent the dashboard tap queued, so the chapter is built
        // exactly as the app asked for it.
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, nextStartedActivity()).setup().get();
        // the vignette Stuhl (page 2) and the scene kueche (page 4, three words) become favourites;
        // the arrows' smooth scroll doesn't run here (no drawing), so the star stays faded out
        chapter.arrow_right.performClick();
        // Starting from page 0, the two clicks land on page 2, the first one to be marked; two
        // more clicks then reach page 4.
        chapter.arrow_right.performClick();
        chapter.toggleFav.performClick();
        chapter.arrow_right.performClick();
        chapter.arrow_right.performClick();
        chapter.toggleFav.performClick();
        // Runs pending work so the stored favourites are in place before the bookmark screen reads
        // them.
        idle();

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        idle();
        ViewGroup grid = bookmarks.findViewById(R.id.gridlayout);
        // The scene has three words but gets a single cell, so the count here is pages, not words.
        assertEquals("one cell per page, not per word", 2, grid.getChildCount());
        View sceneCell = grid.getChildAt(1);
        // Each cell carries its SearchResult as a tag; the second cell must be the scene at page
        // 4.
        assertEquals(4, ((SearchResult) sceneCell.getTag()).position);
        assertEquals(View.GONE, bookmarks.findViewById(R.id.no_favs).getVisibility());

        sceneCell.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        // The chapter built from the cell's intent must open on the stored page, and that page
        // must be the scene with its favourite flag set.
        ChapterActivity opened = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        assertEquals(4, opened.pager.getCurrentItem());
        assertTrue(opened.adapter.getPage(4) instanceof Scene);
        assertTrue(opened.adapter.getPage(4).fav);

        // a mark that is cancelled is dropped, and its icon is grey again
        bookmarks.findViewById(R.id.edit).performClick();
        grid.getChildAt(0).performClick();
        bookmarks.findViewById(R.id.cancel).performClick();
        ImageView icon = grid.getChildAt(0).findViewById(R.id.delete_icon);
        assertEquals(R.drawable.ic_delete_grey, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The second edit pass marks both cells and deletes them. Afterwards the grid is empty,
        // the "no favourites" view shows, the edit button stays visible, and the table holds no
        // favourites.
        bookmarks.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, sceneCell.findViewById(R.id.delete_icon).getVisibility());
        grid.getChildAt(0).performClick();
        sceneCell.performClick();
        bookmarks.findViewById(R.id.delete).performClick();
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.no_favs).getVisibility());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.edit).getVisibility());
        assertTrue(PonsApp.getSQLHelper().getFavs().isEmpty());
    }
}
