/*
 * Drives the dashboard's menu through taps under Robolectric and checks what each tap changes. The
 * toggle row opens and closes the menu, and while it is open each row starts its own screen. The
 * gaming and learning rows change the title, which rows are visible, and the game-mode extra that
 * a tapped chapter is started with. Each test launches its own dashboard through the inherited
 * helpers, and the second test downloads the chapter haus before it taps that chapter.
 */
package com.draritia.bildwoerterbuch.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.bookmark.BookmarkActivity;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.search.SearchActivity;

import org.junit.Test;

import java.lang.reflect.Field;

public class MenuTest extends AppTest {

    /**
     * Clicks the row, then compares the component class name of the next started intent with the
     * expected screen's class name.
     */
    private static void assertOpens(DashboardActivity dashboard, int row, Class<?> screen) {
        dashboard.findViewById(row).performClick();
        assertEquals(screen.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleOpensAndClosesTheMenuWhoseRowsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // The controller is read by reflection from the private field menuController because the
        // test needs its isMenuOpen state; renaming that field makes getDeclaredField throw
        // NoSuchFieldException, which fails the test.
        Field field = DashboardActivity.class.getDeclaredField("menuController");
        field.setAccessible(true);
        MenuController menu = (MenuController) field.get(dashboard);
        // The More row is looked up once before the first toggle tap, so the same view's
        // visibility is checked after the menu opens and again after it closes.
        View more = dashboard.findViewById(R.id.menu_row_more);

        // The first toggle tap opens the menu and the three rows are clicked while it stays open;
        // the second tap closes it and must leave More GONE, not merely INVISIBLE.
        dashboard.findViewById(R.id.menu_row_toggle).performClick();
        assertTrue(menu.isMenuOpen());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertOpens(dashboard, R.id.menu_row_search, SearchActivity.class);
        assertOpens(dashboard, R.id.menu_row_bookmark, BookmarkActivity.class);
        assertOpens(dashboard, R.id.menu_row_more, MoreActivity.class);

        dashboard.findViewById(R.id.menu_row_toggle).performClick();
        assertFalse(menu.isMenuOpen());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void gamingAndLearningSwitchTheDashboardMode() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        download(dashboard, "haus");
        TextView title = dashboard.findViewById(R.id.actionbar_dashboard_title);

        // In gaming mode the title must show the gaming string and the search and bookmark rows
        // must be GONE.
        dashboard.findViewById(R.id.menu_row_gaming).performClick();
        assertEquals(dashboard.getString(R.string.dashboard_gaming), title.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.menu_row_search).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.menu_row_bookmark).getVisibility());
        tapChapter(dashboard, "haus");
        // The default here is false, so the assertion passes only when the extra is present and
        // true.
        assertTrue(nextStartedActivity().getBooleanExtra(ChapterActivity.EXTRA_GAME_MODE, false));

        dashboard.findViewById(R.id.menu_row_learning).performClick();
        assertEquals(dashboard.getString(R.string.dashboard_learning), title.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_row_search).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_row_bookmark).getVisibility());
        tapChapter(dashboard, "haus");
        // Here the default is true, so the extra must be present and set to false; a missing extra
        // would fail this check.
        assertFalse(nextStartedActivity().getBooleanExtra(ChapterActivity.EXTRA_GAME_MODE, true));
    }
}
