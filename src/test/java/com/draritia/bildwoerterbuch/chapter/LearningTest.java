/*
 * Robolectric tests of learning mode in the downloaded chapter "haus". openChapter follows the
 * dashboard tap into a started ChapterActivity, and page returns the view of the pager fragment at
 * a position. The tests cover the pager pages (title 0, the vignettes 1 to 3, the scene at 4, the
 * end page at 5), recreation without duplicate fragments, the audio queue, and storing a favourite
 * that reopens the chapter at its page. GameTest reuses openChapter and page.
 */
package com.draritia.bildwoerterbuch.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Learning the free chapter "haus" (Tisch, Stuhl, Lampe, scene kueche) after its download. */
public class LearningTest extends AppTest {

    /** Taps the downloaded chapter "haus" on the dashboard and follows the user into the chapter. */
    static ActivityController<ChapterActivity> openChapter(DashboardActivity dashboard) throws Exception {
        tapChapter(dashboard, "haus");
        Intent intent;
        // Started intents are drained until one targets ChapterActivity; if the queue runs dry
        // first, the assertion fails instead of looping.
        do { // the first run's help screen may be queued first
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no ChapterActivity started", intent);
        } while (!intent.getComponent().getClassName().equals(ChapterActivity.class.getName()));
        // setup() brings the activity to resumed, and idle() then lets the first page's posted
        // work finish before callers inspect it.
        ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        idle();
        return controller;
    }

    static View page(ChapterActivity chapter, int item) {
        return chapter.adapter.findFragmentByPosition(item).getView();
    }

    private static String text(View page, int id) {
        // Text is trimmed so padding spaces in layouts don't break the comparisons.
        return ((TextView) page.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void learnsThumbVignetteSceneAndEndPage() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        ChapterActivity chapter = openChapter(dashboard).get();
        View gratz = chapter.findViewById(R.id.gratz_view);

        assertEquals(0, chapter.pager.getCurrentItem());
        assertEquals("Im Haus", text(page(chapter, 0), R.id.name));
        // On the title page the star and overview buttons are hidden; they appear on the first
        // vignette.
        assertEquals(View.INVISIBLE, chapter.toggleFav.getVisibility());
        assertEquals(View.INVISIBLE, chapter.overview.getVisibility());

        chapter.pager.setCurrentItem(1, false);
        View vignette = page(chapter, 1);
        assertEquals("der Tisch", text(vignette, R.id.original));
        assertEquals("la mesa", text(vignette, R.id.translation));
        assertEquals("[ˈmesa]", text(vignette, R.id.phonetics));
        assertEquals(View.VISIBLE, chapter.toggleFav.getVisibility());
        assertEquals(View.VISIBLE, chapter.overview.getVisibility());
        assertEquals(View.GONE, gratz.getVisibility());

        chapter.pager.setCurrentItem(4, false);
        idle(); // the dots come once the picture has loaded
        View scene = page(chapter, 4);
        View dot = null;
        ViewGroup wrapper = scene.findViewById(R.id.image_wrapper);
        // The picture child has no tag, so only dots, which carry a Word tag, are compared with
        // "Kühlschrank".
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            Object tag = wrapper.getChildAt(i).getTag();
            if (tag != null && ((Word) tag).original.equals("Kühlschrank")) {
                dot = wrapper.getChildAt(i);
            }
        }
        assertNotNull("no dot for Kühlschrank", dot);
        // A touch down on the dot is enough to show the translation panel with that word.
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, scene.findViewById(R.id.translation_wrapper).getVisibility());
        assertEquals("der Kühlschrank", text(scene, R.id.original));
        assertEquals("el frigorífico", text(scene, R.id.translation));

        // Moving to page 5 shows the congratulation view, and moving back hides it again.
        chapter.pager.setCurrentItem(5, false);
        assertEquals(View.VISIBLE, gratz.getVisibility());
        chapter.pager.setCurrentItem(4, false);
        assertEquals(View.GONE, gratz.getVisibility());
    }

    @Test
    public void recreatedChapterKeepsOnePageFragmentPerPage() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        ActivityController<ChapterActivity> controller = openChapter(dashboard);
        controller.get().pager.setCurrentItem(2, false);
        // The fragment count is taken before recreation; an equal count afterwards shows
        // recreation reused the restored page fragments instead of adding a second set.
        int fragments = controller.get().getSupportFragmentManager().getFragments().size();

        controller.recreate();
        idle();
        ChapterActivity chapter = controller.get();
        assertEquals(2, chapter.pager.getCurrentItem());
        assertEquals(fragments, chapter.getSupportFragmentManager().getFragments().size());
        assertEquals("der Stuhl", text(page(chapter, 2), R.id.original));
    }

    @Test
    public void audioQueueSkipsMissingFileAndEndsWithTheScreen() throws Exception {
        // Every source is reported with a 1000 ms duration and no preparation delay, so players
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        ActivityController<ChapterActivity> controller = openChapter(dashboard);
        ChapterActivity chapter = controller.get();
        File folder = ChapterUtils.getChapterPath(chapter.d_chapter);

        // The first file does not exist, so the queue must move on to tisch.wav. The private
        // mediaPlayer field, read by reflection, must then exist and be playing.
        chapter.playAudios(new String[] {"file://" + new File(folder, "fehlt.wav"), "file://" + new File(folder, "tisch.wav")});
        MediaPlayer player = ReflectionHelpers.getField(chapter, "mediaPlayer");
        assertNotNull("the queue stopped at the missing file", player);
        assertTrue(player.isPlaying());

        // Destroying the activity must leave the player in the END state, so playback does not
        // outlive the screen.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void favouriteToggleStoresPageAndChapterReopensThere() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        ActivityController<ChapterActivity> controller = openChapter(dashboard);
        ChapterActivity chapter = controller.get();

        chapter.pager.setCurrentItem(2, false);
        // Page 2 is the vignette Stuhl; the stored favourite records chapter id, page position and
        // both words.
        chapter.toggleFav.performClick();
        List<SearchResult> favs = PonsApp.getSQLHelper().getFavs();
        assertEquals(1, favs.size());
        assertEquals("haus", favs.get(0).chapter_id);
        assertEquals(2, favs.get(0).position);
        assertEquals("Stuhl", favs.get(0).original);
        assertEquals("silla", favs.get(0).translation);

        // After reopening, the chapter starts at the favourite's page, and a second toggle removes
        // the stored favourite.
        controller.pause().stop().destroy();
        chapter = openChapter(dashboard).get();
        assertEquals(2, chapter.pager.getCurrentItem());
        assertEquals(View.VISIBLE, chapter.toggleFav.getVisibility());
        chapter.toggleFav.performClick();
        assertTrue(PonsApp.getSQLHelper().getFavs().isEmpty());
    }
}
