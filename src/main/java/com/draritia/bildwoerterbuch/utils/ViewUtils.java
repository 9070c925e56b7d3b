/*
 * Places views relative to images and grids. One helper re-inserts a view inside a FrameLayout,
 * centred on a word's percentage position within the image. The other adds a square cell sized by
 * a column span to a GridLayout.
 */
package com.draritia.bildwoerterbuch.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Word;

public class ViewUtils {


    /**
     * Does nothing if any argument is null or if the reference view's width and height are both
     * zero or less, as before layout. The reference is the child with id image, or the frame
     * itself. Example: image left 10, width 400, percent_x 25 and child width 40 give a left
     * margin of 10 + 100 - 20 = 90.
     */
    public static void reAddChildrenToFrameLayoutUsingWord(FrameLayout frameLayout, View child, Word word, boolean asLast) {
        if (frameLayout != null && child != null && word != null) {
            View master = frameLayout.findViewById(R.id.image);
            if (master == null) {
                master = frameLayout;
            }
            int frameHeight = master.getHeight();
            int frameWidth = master.getWidth();
            int top = master.getTop();
            int left = master.getLeft();
            double factor_x = word.percent_x / 100d;
            double factor_y = word.percent_y / 100d;

            if (frameHeight <= 0 && frameWidth <= 0) {
                return;
            }

            // Removing the child first lets it be added again with new params, since addView
            // rejects a view that still has a parent.
            frameLayout.removeView(child);

            child.measure(GridLayout.LayoutParams.WRAP_CONTENT, GridLayout.LayoutParams.WRAP_CONTENT);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();

            // center the child on the word's relative position within the image
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GridLayout.LayoutParams.WRAP_CONTENT, GridLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(left + (int) ((frameWidth * factor_x) - childWidth / 2d), top + (int) ((frameHeight * factor_y) - childHeight / 2d), 0, 0);
            // asLast draws the child on top; otherwise index 1 places it just above the first
            // child and below all later ones.
            if (asLast) {
                frameLayout.addView(child, params);
            } else {
                frameLayout.addView(child, 1, params);
            }
            frameLayout.forceLayout();
        }
    }

    /**
     * Each cell is span times the column width, where column width is grid width divided by column
     * count in integer division. Example: width 1000, 4 columns and span 2 give 250 per column and
     * a 500x500 cell. The grid must already be laid out, and a column count of 0 throws
     * ArithmeticException.
     */
    public static GridLayout.LayoutParams addViewToGridLayout(GridLayout gridLayout, View child, int span) {
        int gridWidth = gridLayout.getWidth();
        int column_count = gridLayout.getColumnCount();
        int column_width = gridWidth / column_count;

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, span, GridLayout.BASELINE);
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, span, GridLayout.BASELINE);
        params.width = span * column_width;

        params.height = span * column_width;
        gridLayout.addView(child, params);
        return params;
    }
}
