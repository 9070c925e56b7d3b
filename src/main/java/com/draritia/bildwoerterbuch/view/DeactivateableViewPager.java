package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still moves it, so buttons can page
 * while the user cannot swipe.
 */
public class DeactivateableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public DeactivateableViewPager(Context context) {
        super(context);
    }

    public DeactivateableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * With paging off the pager takes no touch, so it neither swipes nor takes touches away from
     * its pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
