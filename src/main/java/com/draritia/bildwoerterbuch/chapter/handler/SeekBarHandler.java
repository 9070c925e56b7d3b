/*
 * Links a seek bar and the chapter pager in both directions: scrolling the pager moves the bar to
 * the page position, and user drags on the bar move the pager with smooth scrolling. onCreate sets
 * the bar's maximum to the chapter's page count and tints it with the chapter colour when it is a
 * ColorFilterSeekBar. In game mode it hides the bar and returns false. Outside game mode it
 * returns true.
 */
package com.draritia.bildwoerterbuch.chapter.handler;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.view.ColorFilterSeekBar;

public class SeekBarHandler extends AChapterHandler implements SeekBar.OnSeekBarChangeListener{

    SeekBar seekBar;

    @Override
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        super.onCreate(owner, state);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        // The maximum equals the page count, while progress is set from pager positions.
        seekBar.setMax(owner.chapter.pages.size());
        if (owner == null) return false;
        if(seekBar instanceof ColorFilterSeekBar && owner.chapter != null) {
            ((ColorFilterSeekBar) seekBar).setColorFilter(owner.chapter.mainColor, PorterDuff.Mode.MULTIPLY);
        }
        if ( owner.isInGameMode) {
            seekBar.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    private void init() {

    }

    /**
     * Uses the same fade as the progress handler: on position 0 outside game mode the bar is
     * invisible below offset 0.4 and reaches full alpha at offset 1.0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0&&!owner.isInGameMode) {
            if (positionOffset < 0.4)  {
                if (seekBar.getVisibility() != View.INVISIBLE) {
                    seekBar.setVisibility(View.INVISIBLE);
                }
            } else {
                if (seekBar.getVisibility() != View.VISIBLE) {
                    seekBar.setVisibility(View.VISIBLE);
                }
                float mapped = (positionOffset-0.4f) /0.6f;
                seekBar.setAlpha(mapped);
            }
        } else {
            if (seekBar.getAlpha() != 1f) {
                seekBar.setAlpha(1f);
            }
        }
        // Progress follows the integer position only, so the thumb jumps once per page rather than
        // sliding during a swipe.
        seekBar.setProgress(position);
    }

    @Override
    public void onPageSelected(int position) {
        init();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the pager; updates made by onPageScrolled arrive with fromUser
        // false and are ignored, which prevents a feedback loop.
        if (fromUser) {
            owner.pager.setCurrentItem(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
