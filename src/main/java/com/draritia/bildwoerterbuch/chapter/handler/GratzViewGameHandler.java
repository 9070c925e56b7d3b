package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import java.io.File;

/**
 * Game mode only: once every page of the chapter is solved, the congratulation view shows the
 * chapter's trophy over the pager.
 */
public class GratzViewGameHandler extends AChapterHandler {

    View gratzView;
    ImageView trophy;

    @Override
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        super.onCreate(owner, state);
        if (!owner.isInGameMode) {
            return false;
        }
        gratzView = findViewById(R.id.gratz_view);
        trophy = (ImageView) findViewById(R.id.gratz_trophy);
        TextView text = (TextView) findViewById(R.id.gratz_text);
        text.setText(R.string.chapter_gratz_game);
        text.setTextColor(owner.chapter.mainColor);
        ((TextView) findViewById(R.id.gratz_title)).setTextColor(owner.chapter.mainColor);
        gratzView.setVisibility(View.GONE);
        newResult();
        return true;
    }

    /**
     * Called by a game page after it stored its result; shows the view when no page is left
     * unsolved.
     */
    public void newResult() {
        if (!isChapterSolved()) {
            gratzView.setVisibility(View.GONE);
            return;
        }
        if (gratzView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The trophy is a file name inside the chapter's folder, like the other pictures of the
        // chapter.
        File chapterPath = new File(ChapterUtils.getChapterHomePath(), owner.chapter.id);
        String trophyUri = "file://" + new File(chapterPath, owner.chapter.trophy).getAbsolutePath();
        ImageLoader.getInstance().displayImage(trophyUri, trophy);
        gratzView.setVisibility(View.VISIBLE);
    }

    private boolean isChapterSolved() {
        for (Page page : owner.chapter.pages) {
            if (!GameModeProperties.isSolved(owner.chapter, page)) {
                return false;
            }
        }
        return true;
    }
}
