/*
 * Robolectric tests of game mode in chapter "haus". Words are dragged onto picture dots through
 * the window's real drag dispatch. gamingDashboard switches the dashboard to gaming before
 * downloading the chapter. drag replays the event sequence the platform would send. solve uses it
 * to drop each offered word on the dot tagged with the same word. partColour reads one segment of
 * the progress bar. The tests check the miss feedback, the ticks, the solved state that survives
 * reopening the chapter, and the congratulation view after the last page.
 */
package com.draritia.bildwoerterbuch.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Playing the free chapter "haus" (vignettes Tisch, Stuhl, Lampe, scene kueche) in game mode. */
public class GameTest extends AppTest {

    /**
     * The gaming row is clicked before the download and before the chapter opens, so the chapter
     * starts in game mode.
     */
    private static DashboardActivity gamingDashboard() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        dashboard.findViewById(R.id.menu_row_gaming).performClick();
        download(dashboard, "haus");
        return dashboard;
    }

    /**
     * Drags the offered word as the user and the system do: a touch starts the drag (its window
     * keeps the local state), then the window gets started, the drop where the dot is, ended.
     */
    private static void drag(TextView word, View dot) {
        // The touch lets the word's own listener start the drag, so the drag's local state is set
        // up by app code and not by the test.
        word.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // getViewRootImpl is hidden API, reached by reflection. Its dispatchDragEvent routes each
        // event to the view under its coordinates, the way the system delivers drags.
        Object window = ReflectionHelpers.callInstanceMethod(word, "getViewRootImpl");
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Each event carries the centre of the dot in window coordinates, recomputed for every
            // event. For example, a dot at (100, 200) that is 40 by 40 gives x 120, y 220.
            int[] at = new int[2];
            dot.getLocationInWindow(at);
            DragEvent event = DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + dot.getWidth() / 2f).setY(at[1] + dot.getHeight() / 2f).build();
            ReflectionHelpers.callInstanceMethod(window, "dispatchDragEvent", ClassParameter.from(DragEvent.class, event));
            // Running the main looper after each event lets work posted by the app finish before
            // the next event arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drops every offered word of the page on its own dot. */
    private static void solve(ChapterActivity chapter, int item) throws Exception {
        chapter.pager.setCurrentItem(item, false);
        idle(); // the dots come once the picture has loaded
        View page = LearningTest.page(chapter, item);
        ViewGroup dots = page.findViewById(R.id.image_wrapper);
        // image_wrapper holds the picture plus one dot per word, so the loop runs one drag per
        // dot. With 4 children, n takes 3, 2 and 1. The word is looked up again each time because
        // a correct drop changes its tag to the next word.
        for (int n = dots.getChildCount() - 1; n > 0; n--) {
            TextView word = page.findViewById(R.id.draggable_word);
            drag(word, dots.findViewWithTag(word.getTag()));
        }
    }

    /**
     * part is used as a view id inside the progress bar, and the tests pass 0 and 1. The segment's
     * background must be a ColorDrawable, or the cast throws.
     */
    private static int partColour(ChapterActivity chapter, int part) {
        View bar = chapter.findViewById(R.id.game_progress_view);
        return ((ColorDrawable) bar.findViewById(part).getBackground()).getColor();
    }

    @Test
    public void dropsTickTheirOwnDotAndMissesVibrateUntilSkip() throws Exception {
        ChapterActivity chapter = LearningTest.openChapter(gamingDashboard()).get();
        // Game mode here has four pages, and both arrows start hidden.
        assertEquals(4, chapter.adapter.getCount());
        assertEquals(0, chapter.pager.getCurrentItem());
        assertEquals(View.INVISIBLE, chapter.arrow_left.getVisibility());
        assertEquals(View.INVISIBLE, chapter.arrow_right.getVisibility());

        chapter.pager.setCurrentItem(3, false);
        idle();
        View page = LearningTest.page(chapter, 3);
        ViewGroup dots = page.findViewById(R.id.image_wrapper);
        assertEquals(4, dots.getChildCount()); // picture and three dots
        TextView word = page.findViewById(R.id.draggable_word);
        Object offered = word.getTag();
        // Children 1 and 2 are dots; if dot 1 belongs to the offered word, dot 2 is used, so the
        // drops below always miss.
        View other = dots.getChildAt(1).getTag().equals(offered) ? dots.getChildAt(2) : dots.getChildAt(1);
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        View skip = page.findViewById(R.id.skip);

        drag(word, other);
        // The first miss vibrates for 150 ms. The skip button stays hidden after two misses and
        // appears after the third. The offered word does not change, and the missed dot keeps its
        // plain drawable.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        drag(word, other);
        assertEquals(View.GONE, skip.getVisibility());
        drag(word, other);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(offered, word.getTag());
        assertEquals(R.drawable.kleiner_dot2, shadowOf(((ImageView) other).getDrawable()).getCreatedFromResId());

        // A drop on the word's own dot ticks that dot and offers a different word.
        ImageView own = dots.findViewWithTag(offered);
        drag(word, own);
        assertEquals(R.drawable.kleiner_dot_mit_tick, shadowOf(own.getDrawable()).getCreatedFromResId());
        assertNotEquals(offered, word.getTag());
    }

    @Test
    public void solvedPagesAreStoredColouredResumedAndCongratulated() throws Exception {
        DashboardActivity dashboard = gamingDashboard();
        ActivityController<ChapterActivity> controller = LearningTest.openChapter(dashboard);
        ChapterActivity chapter = controller.get();
        // The chapter's main colour marks solved segments, so segment 0 must differ from it before
        // anything is solved.
        int solved = chapter.chapter.mainColor;
        assertNotEquals(solved, partColour(chapter, 0));

        solve(chapter, 0);
        assertTrue(GameModeProperties.isSolved(chapter.chapter, chapter.adapter.getPage(0)));
        assertEquals(View.VISIBLE, chapter.arrow_right.getVisibility());
        assertEquals(solved, partColour(chapter, 0));
        assertNotEquals(solved, partColour(chapter, 1));

        // After the chapter is destroyed and opened again, it starts at page 1, the first unsolved
        // page, and segment 0 keeps the solved colour, so progress was stored.
        controller.pause().stop().destroy();
        chapter = LearningTest.openChapter(dashboard).get();
        assertEquals(1, chapter.pager.getCurrentItem());
        assertEquals(solved, partColour(chapter, 0));

        View gratz = chapter.findViewById(R.id.gratz_view);
        // The congratulation view stays hidden until all four pages are solved; its trophy picture
        // loads only after another idle().
        for (int item = 1; item < 4; item++) {
            assertEquals(View.GONE, gratz.getVisibility());
            solve(chapter, item);
        }
        assertEquals(View.VISIBLE, gratz.getVisibility());
        idle(); // the trophy picture loads
        assertNotNull(((ImageView) chapter.findViewById(R.id.gratz_trophy)).getDrawable());
    }
}
