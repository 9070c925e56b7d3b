/*
 * Shows progress through a fixed number of parts: a label such as "04|12" on top and, below it, a
 * horizontal bar of equally weighted colored segments split by thin dividers. setMainColor must
 * come before setPartCount, which builds one segment per part in mainColor and resets colorState;
 * setProgress and setColorState need those segments to exist. setProgress paints reached parts in
 * mainColor and later ones in a faded variant, then updates the label, which is shifted
 * horizontally to sit over the current segment.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.utils.Utils;

/**
 * Custom view to make it easily possible to create a progressview showing the current progress within the chapter etc.
 */
public class ChapterProgressView extends LinearLayout {
    TextView text;
    LinearLayout bar;
    /**
     * Color last given to each segment, indexed like the segment ids.
     */
    int[] colorState;
    int partCount;
    int mainColor;

    public ChapterProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0,0,0,(int)Utils.dpToPx(5));
        text = new TextView(getContext());
        text.setText("00|00");
        text.setTextColor(Color.BLACK);
        text.setTypeface(Typeface.MONOSPACE);
        addView(text, params);

        bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        int barHeight = (int)Utils.dpToPx(3);
        int margin = (int)Utils.dpToPx(20);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        barParams.setMargins(margin, 0,margin,0);
        addView(bar, barParams);
    }

    public void setMainColor(int color) {
        this.mainColor = color;
    }

    public int getPartCount() {
        return partCount;
    }

    public void setPartCount(int partCount) {
        // Counts below 1 are ignored and the previous segments stay as they are.
        if(partCount < 1) return;

        this.partCount = partCount;
        colorState = new int[partCount];
        for (int i = 0; i < colorState.length; i++) {
            colorState[i] = mainColor;
        }

        bar.removeAllViews();

        int dividerColor = getDividerColor();
        float separatorSizePix = Utils.dpToPx(1);
        for (int i = 0; i < this.partCount; i++) {
            View part = new View(getContext());

            // Segment ids run from 0 to partCount - 1, so setColorState can look a segment up by
            // its index.
            part.setId(i);
            part.setBackgroundColor(mainColor);
            // Each segment starts 2 px wide and shares the leftover width by equal weight, so all
            // segments end up the same size while dividers stay at 1 px.
            LayoutParams params = new LayoutParams(2, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            bar.addView(part, params);
            if (i != this.partCount -1) {
                //add an separator

                View separator = new View(getContext());
                // -1 is View.NO_ID, so a divider never matches the lookup in setColorState.
                int divider_id = -1;
                separator.setId(divider_id);
                separator.setBackgroundColor(dividerColor);
                params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
                bar.addView(separator, params);
            }
        }
    }

    private int getDividerColor() {
        return Color.WHITE;
    }

    /**
     * part must be an index below the current partCount.
     */
    public void setColorState(int part, int color) {
        bar.findViewById(part).setBackgroundColor(color);
        colorState[part] = color;
    }

    /**
     * Updates the text in the top, called automatically by setProgress, might be
     * called independently
     */
    public void updateProgressText(int position) {
        updateProgressTextWithPercent(position, 0);
    }

    /** Updates the text on the top and moves it above the given position
     * @param fraction fraction relative to the 'position'
     */
    public void updateProgressTextWithPercent(int position, float fraction) {
        int displayed = 1 + position;
        // Past the halfway point to the next part, the label already counts that part: position 2
        // with fraction 0.7 shows 4.
        if(fraction > 0.5f) {
            displayed += 1;
        }
        String label = "" + (displayed);
        // Pads to two digits when the total has two digits: part 4 of 12 becomes "04|12".
        if(partCount >= 10 && displayed < 10) {
            label = "0" + label;
        }
        text.setText(label + "|" + partCount);
        // Before the bar is laid out its width is 0, so the label is placed from the margin alone.
        float partWidth = bar.getWidth() / (getPartCount() * 1.0f);
        int startMargin = ((LayoutParams)bar.getLayoutParams()).leftMargin;
        text.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Centers the label at 0.6 of a part past the position plus the fraction: a 300 px bar, 10
        // parts, a 40 px margin and a 40 px wide label give, for position 2 and fraction 0, 40 +
        // 30 × 2.6 − 20 = 98.
        float effectivePos = startMargin + partWidth * (position + 0.6f + fraction) - text.getMeasuredWidth() / 2.0f;
        text.setX(effectivePos);
    }

    /**
     * Set the current state to show
     * @param state - starting with 0, so 1st state to show = 0
     */
    public void setProgress(int state) {
        int fadedMainColor = ColorUtils.fadeToWhite(mainColor, 0.5);
        // Parts 0 to state inclusive count as reached; state must be below partCount, since every
        // index goes through setColorState.
        for(int i = 0; i < state + 1; i++) {
            setColorState(i, mainColor);
        }
        for(int i = state + 1; i < partCount; i++) {
            setColorState(i, fadedMainColor);
        }

        updateProgressText(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    public ChapterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChapterProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
