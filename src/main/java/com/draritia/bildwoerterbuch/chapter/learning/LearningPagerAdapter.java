/*
 * Maps pager positions to learning fragments for one chapter. Position 0 is the chapter cover,
 * positions 1 to n show the chapter's pages in sorted order, and one extra final position has no
 * page and gets an EmptyFragment. getItem and getPage share the same offset of one.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.chapter.EmptyFragment;
import com.draritia.bildwoerterbuch.chapter.IChapterAdapter;
import com.draritia.bildwoerterbuch.chapter.learning.scene.LearningSceneFragment;
import com.draritia.bildwoerterbuch.chapter.learning.vignette.LearningVignetteFragment;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.util.Collections;

public class LearningPagerAdapter extends IChapterAdapter {

    Chapter chapter;

    public LearningPagerAdapter(Chapter chapter, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.chapter=chapter;
        // Sorts in place, so the order also applies to anyone else holding this chapter's page
        // list.
        Collections.sort(chapter.pages);
    }

    @Override
    public PersistentStateFragment getItem(int position) {
        // Position 0 is the cover, which has no Page, matching getPage returning null there.
        if (position==0) {
            return ThumbFragment.newInstance(chapter);
        }
        Page page = getPage(position);
        if (page ==null) {
            return new EmptyFragment();
        } else if (page instanceof Scene) {
            return LearningSceneFragment.newInstance(chapter, (Scene) page);
        } else if(page instanceof Vignette) {
            return LearningVignetteFragment.newInstance(chapter, (Vignette) page);
        }
        // Pages that are neither Scene nor Vignette are rejected with an exception.
        throw new RuntimeException("Page not supported");
    }

    @Override
    public Page getPage(int position) {
        if (position==0) {
            return null;
        }
        // Undoes the cover offset: with 3 pages, count is 5; position 1 gives pages[0], position 3
        // gives pages[2], and position 4 gives null.
        position-=1;
        if (position < chapter.pages.size()) {
            return chapter.pages.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return chapter.pages.size()+2;
    }
}
