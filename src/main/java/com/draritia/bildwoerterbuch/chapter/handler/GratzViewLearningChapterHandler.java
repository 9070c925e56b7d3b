/*
 * In onCreate this handler hides the shared congratulation view and its trophy, sets the learning
 * text and colours the texts in the chapter's main colour. After that, each page selection shows
 * or hides the view by comparing the position with the adapter's last index.
 */
package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * Learning mode only: shows the congratulation view over the pager while the empty end page, the
 * pager's last item, is selected.
 */
public class GratzViewLearningChapterHandler extends AChapterHandler {

    View gratzView;

    @Override
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        super.onCreate(owner, state);
        // Returning false makes the owner drop this handler in game mode, where
        // GratzViewGameHandler drives the same gratz_view.
        if (owner.isInGameMode) {
            return false;
        }
        gratzView = findViewById(R.id.gratz_view);
        gratzView.setVisibility(View.GONE);
        // Only the game handler fills and shows the trophy, so it stays hidden for the whole
        // learning chapter.
        findViewById(R.id.gratz_trophy).setVisibility(View.GONE);
        TextView text = (TextView) findViewById(R.id.gratz_text);
        text.setText(R.string.chapter_gratz_learning);
        text.setTextColor(owner.chapter.mainColor);
        ((TextView) findViewById(R.id.gratz_title)).setTextColor(owner.chapter.mainColor);
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // With an adapter count of 12, position 11 shows the view and positions 0 to 10 hide it.
        if (position == owner.pager.getAdapter().getCount() - 1) {
            gratzView.setVisibility(View.VISIBLE);
        } else {
            gratzView.setVisibility(View.GONE);
        }
    }
}
