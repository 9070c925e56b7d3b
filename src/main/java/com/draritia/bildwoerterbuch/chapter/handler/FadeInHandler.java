package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * Learning mode only: the favourite toggle and the overview button belong to a page, so they are
 * hidden on the thumb page and fade in while the user swipes off it, as the seek bar does.
 */
public class FadeInHandler extends AChapterHandler {

    View toggleFav, overview;

    @Override
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        super.onCreate(owner, state);
        if (owner.isInGameMode) {
            return false;
        }
        toggleFav = findViewById(R.id.toggle_fav);
        overview = findViewById(R.id.overview);
        // The pager always starts on the thumb page; its first layout reports the real position.
        toggleFav.setVisibility(View.INVISIBLE);
        overview.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fade(toggleFav, position, positionOffset);
        fade(overview, position, positionOffset);
    }

    /**
     * Hidden below 40% of the swipe off page 0, then alpha goes from 0 to 1 over the remaining
     * 60%; on any later page fully shown.
     */
    private void fade(View view, int position, float positionOffset) {
        if (position == 0) {
            if (positionOffset < 0.4) {
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                float mapped = (positionOffset - 0.4f) / 0.6f;
                view.setAlpha(mapped);
            }
        } else {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (view.getAlpha() != 1f) {
                view.setAlpha(1f);
            }
        }
    }
}
