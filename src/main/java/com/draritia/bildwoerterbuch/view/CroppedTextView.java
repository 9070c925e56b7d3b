package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose measured width is cut to its widest line, less any trailing blank width, plus
 * padding. Height stays as TextView measured it.
 */
public class CroppedTextView extends TextView {

    public CroppedTextView(Context context) {
        super(context);
    }

    public CroppedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CroppedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Get Actual Text Size
        TextPaint paint = this.getPaint();
        // The width of "." stands in for the width of a trailing space.
        paint.getTextBounds(".", 0, 1, bounds); //Assuming a spacing characters width is equal to the advised invisible spaces
        int spaceCharWidth = bounds.right - bounds.left;
        // The layout exists here because super.onMeasure has just built it.
        Layout layout = getLayout();
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            //if layoutLineEnd and lineVisibleEnd are different then there are invisible characters on the end of the line
            if (layout.getLineEnd(i) > layout.getLineVisibleEnd(i)) {
                width = Math.max(width, layout.getLineWidth(i) - spaceCharWidth);
            } else {
                width = Math.max(width, layout.getLineWidth(i));
            }
        }
        width = getPaddingLeft() + getPaddingRight() + width;
        setMeasuredDimension((int) width, getMeasuredHeight());
    }

    /**
     * Reused on every measure pass instead of allocating in onMeasure.
     */
    Rect bounds = new Rect();
}
