/*
 * SeekBar that applies a single color filter to its background, indeterminate, progress and thumb
 * drawables, skipping any of them that is null.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorFilterSeekBar extends SeekBar {
    public ColorFilterSeekBar(Context context) {
        super(context);
    }

    public ColorFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorFilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        // Wraps the color and blend mode into a PorterDuffColorFilter and applies it through the
        // ColorFilter overload.
        setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    /**
     * Last drawable passed to setThumb; it has no initializer, so a value stored while the
     * superclass constructor runs is not reset afterwards.
     */
    Drawable mThumb;

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public void setColorFilter(ColorFilter cf) {
        if (getBackground() != null) {
            getBackground().setColorFilter(cf);
        }
        if (getIndeterminateDrawable() != null) {
            getIndeterminateDrawable().setColorFilter(cf);
        }
        if (getProgressDrawable() != null) {
            getProgressDrawable().setColorFilter(cf);
        }

        // getThumb exists only from API 16, so on older devices the thumb is reached solely
        // through mThumb.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (getThumb() != null) {
                getThumb().setColorFilter(cf);
                mThumb.setColorFilter(cf);
            }
            else {
                if (mThumb != null) {
                    mThumb.setColorFilter(cf);
                }
            }
        } else {

            if (mThumb != null) {
                mThumb.setColorFilter(cf);
            }
        }
    }
}
