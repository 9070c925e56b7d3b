/*
 * Collects dashboard chapters in insertion order and serves their fields by list index; the
 * parsers fill it through addChapter, and callers read it through the position getters and
 * getCount.
 */
package com.draritia.bildwoerterbuch.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DashboardChaptersModel implements Serializable {
    public ArrayList<DashboardChapter> mChapters = new ArrayList<DashboardChapter>();
    public boolean changed = true;
    public String from_language;
    public void addChapter(DashboardChapter chapter)
    {
        mChapters.add(chapter);
    }

    @Override
    public String toString()
    {
        String answer = "";

        for (DashboardChapter chapter : mChapters) {

            answer += chapter.toString();
        }

        return answer;
    }

    /**
     * Position is a zero-based list index from 0 to getCount() - 1; anything else makes
     * ArrayList.get throw IndexOutOfBoundsException, and every field getter below inherits that
     * rule.
     */
    public DashboardChapter getChapterWithPosition(int position)
    {
        return mChapters.get(position);
    }

    public String getThumbNameOfChapterWithPosition(int position)
    {
        return getChapterWithPosition(position).thumb;
    }

    public int getColorOfChapterWithPosition(int position)
    {
        return getChapterWithPosition(position).mainColor;
    }

    public String getTitleOfChapterWithPosition(int position)
    {
        return getChapterWithPosition(position).name;
    }

    public String getTranslationOfChapterWithPosition(int position)
    {
        return getChapterWithPosition(position).translation;
    }

    public int getCount() {
        return mChapters.size();
    }
}
