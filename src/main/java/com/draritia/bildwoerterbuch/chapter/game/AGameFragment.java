package com.draritia.bildwoerterbuch.chapter.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewGameHandler;
import com.draritia.bildwoerterbuch.chapter.handler.ProgressChapterHandler;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;

/**
 * Base of a game page: holds the chapter and page from its arguments ("chapter" and "page"),
 * stores the page's result and tells the ChapterActivity about it.
 */
public abstract class AGameFragment extends PlayAudioListFragment {

    protected Chapter chapter;
    protected Page page;

    /**
     * Read here rather than in onCreateView, so isSolved() works as soon as the pager has added
     * the fragment, even before its view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapter = (Chapter) getArguments().getSerializable("chapter");
        page = (Page) getArguments().getSerializable("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateGameView(inflater, container, savedInstanceState);
    }

    public abstract View onCreateGameView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Stores the result of this page, lets the progress bar and the congratulation view update
     * and shows the arrows: paging is off in game mode, so they are the way on.
     */
    public void publishResult(boolean succeeded) {
        GameModeProperties.setSolved(chapter, page, succeeded);

        if (!(getActivity() instanceof ChapterActivity)) {
            return;
        }
        ChapterActivity activity = (ChapterActivity) getActivity();

        ProgressChapterHandler progressHandler = (ProgressChapterHandler) activity.chapterHandlers
                .get(ProgressChapterHandler.class.getSimpleName());
        if (progressHandler != null) {
            progressHandler.newResult();
        }
        GratzViewGameHandler gratzHandler = (GratzViewGameHandler) activity.chapterHandlers
                .get(GratzViewGameHandler.class.getSimpleName());
        if (gratzHandler != null) {
            gratzHandler.newResult();
        }

        activity.arrow_left.setVisibility(View.VISIBLE);
        activity.arrow_right.setVisibility(View.VISIBLE);
    }

    public boolean isSolved() {
        return GameModeProperties.isSolved(chapter, page);
    }
}
