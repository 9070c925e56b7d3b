/*
 * Types into the search screen after the chapter haus is downloaded and checks the results list.
 * Matches are shown for the German side. The direction switch runs the current text again against
 * the translations. Tapping a result opens the chapter in learning mode on that word's page. Blank
 * input leaves the list empty in either direction.
 */
package com.draritia.bildwoerterbuch.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTest {

    /**
     * Set fresh for each test by openSearchOnDownloadedChapter after haus is downloaded, so
     * results come from that chapter.
     */
    private SearchActivity search;
    private EditText field;
    private ListView list;

    @Before
    public void openSearchOnDownloadedChapter() throws Exception {
        download(launchDashboard(), "haus");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        field = search.findViewById(R.id.search);
        list = search.findViewById(R.id.listview);
    }

    private void type(String text) throws Exception {
        // After setText changes the field, idle lets the search finish before the list is read.
        field.setText(text);
        idle();
    }

    @Test
    public void findsGermanAndSpanishWordsAndOpensTheChapterAtTheirPage() throws Exception {
        // Tis must match exactly one word, Tisch.
        type("Tis");
        assertEquals(1, list.getCount());
        assertEquals("Tisch", ((SearchResult) list.getItemAtPosition(0)).original);

        // the direction switch searches the current text again, now on the Spanish side
        search.findViewById(R.id.from_translation).performClick();
        idle();
        // Tis has no Spanish match, so the list empties and the no-results view must be VISIBLE.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_results).getVisibility());

        type("Sil");
        assertEquals("silla", ((SearchResult) list.getItemAtPosition(0)).translation);
        // Tapping result 0 must start ChapterActivity; with the default true, the extra must be
        // present and false, which means learning mode.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra(ChapterActivity.EXTRA_GAME_MODE, true));
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        // The German word for silla, Stuhl, must be on pager item 2 of haus.
        assertEquals(2, chapter.pager.getCurrentItem());
        assertEquals("Stuhl", ((Vignette) chapter.adapter.getPage(2)).word.original);
    }

    @Test
    public void blankInputClearsTheList() throws Exception {
        type("e");
        assertEquals(3, list.getCount()); // Lampe, Herd, Spüle
        type("  ");
        // Two spaces count as blank, so the list empties instead of matching anything.
        assertEquals(0, list.getCount());
        // a direction switch with blank input searches nothing either
        search.findViewById(R.id.from_translation).performClick();
        idle();
        assertEquals(0, list.getCount());
    }
}
