package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * Base of the handlers a ChapterActivity fans its pager and back events out to. Every callback is
 * empty here, so a handler only overrides what it needs.
 */
public abstract class AChapterHandler {

    protected ChapterActivity owner;

    /**
     * Runs before the activity has set up its pager, adapter and buttons, so only the owner's
     * chapter and mode and views looked up by id can be used here.
     *
     * @return false to be dropped by the owner, which then sends no further events
     */
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        this.owner = owner;
        return true;
    }

    public View findViewById(int id) {
        return owner.findViewById(id);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * @return true if the handler consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
