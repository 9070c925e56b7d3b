/*
 * Records which pages of a chapter are solved, in a preferences file named after the chapter id.
 * Each page's flag is stored under its position as a string, so position 4 becomes key "4". A key
 * that exists means the page was started, and its boolean value says whether it was solved. Writes
 * use commit(), so they finish before the call returns.
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;

public class GameModeProperties {

    public static SharedPreferences getPreferencesFromChapter(Chapter chapter)
    {
        return PonsApp.getInstance().getSharedPreferences(chapter.id, Context.MODE_PRIVATE);
    }

    public static boolean isSolved(Chapter chapter, Page page)
    {
        return getPreferencesFromChapter(chapter).getBoolean(page.position+"", false);
    }

    public static boolean isStarted(Chapter chapter, Page page)
    {
        // This is also true for a page that was saved with setSolved(..., false), because only the
        // key's existence is checked.
        return getPreferencesFromChapter(chapter).contains(page.position+"");
    }

    public static void setSolved(Chapter chapter, Page page, boolean isSolved)
    {
        getPreferencesFromChapter(chapter).edit().putBoolean(page.position + "", isSolved).commit();
    }

    public static void clearGameState(Chapter chapter)
    {
        SharedPreferences.Editor editor = getPreferencesFromChapter(chapter).edit();
        // This clears every page flag of the chapter, so afterwards isStarted and isSolved both
        // report false for all pages; removeChapterPrefs has the same effect.
        editor.clear();
        editor.commit();
    }

    public static void removeChapterPrefs(Chapter chapter)
    {
        getPreferencesFromChapter(chapter).edit().clear().commit();
    }
}
