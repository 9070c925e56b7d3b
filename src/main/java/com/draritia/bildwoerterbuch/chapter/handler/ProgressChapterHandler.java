/*
 * Drives a segmented progress view for the chapter pager. In game mode, the first onPageSelected
 * calls init, which builds one segment per adapter position and colours each by its page's solved
 * state. After that, each selection recolours the segment of the page being left, using the
 * fragment cached in lastFrag and lastPosition, and then caches the newly selected page. newResult
 * recolours the cached page's segment on demand. onPageScrolled fades the view on the first page
 * outside game mode and keeps the progress text in step with the swipe.
 */
package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.chapter.game.AGameFragment;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.view.ChapterProgressView;

public class ProgressChapterHandler extends AChapterHandler {

    /**
     * Outside game mode onCreate assigns this only to hide it; in game mode it stays null until
     * init, which uses null to mean "not yet set up".
     */
    public ChapterProgressView progressView;
    /**
     * The game fragment of the most recently selected page, or null when the pager had not yet
     * created it.
     */
    AGameFragment lastFrag;

    /**
     * Position of the most recently selected page; -1 until the first selection in game mode,
     * which keeps the recolouring steps from touching a segment.
     */
    int lastPosition = -1;

    /**
     * Returns whether the chapter is in game mode; outside it the progress view is hidden with
     * GONE and false is returned.
     */
    @Override
    public boolean onCreate(final ChapterActivity owner, final Bundle state) {
        super.onCreate(owner, state);
        if (!owner.isInGameMode) {
            progressView = (ChapterProgressView)findViewById(R.id.game_progress_view);
            progressView.setVisibility(View.GONE);
            return false;
        }
        return owner.isInGameMode;
    }

    /**
     * The body runs once, since it assigns progressView and is skipped whenever that field is
     * already set.
     */
    private void init(){
        if (progressView == null) {
            owner.arrow_left.setVisibility(View.INVISIBLE);
            owner.arrow_right.setVisibility(View.INVISIBLE);

            progressView = (ChapterProgressView)findViewById(R.id.game_progress_view);
            progressView.setMainColor(owner.chapter.mainColor);
            // One segment per pager position, so segment indexes match the positions passed to
            // setColorState.
            progressView.setPartCount(owner.adapter.getCount());
            progressView.setVisibility(View.VISIBLE);
            progressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getDownTime() < 500) return true;
                    int part = progressView.getWidth() / progressView.getPartCount();

                    return true;
                }
            });
            if (owner.isInGameMode) {
                // Solved pages get the full main colour, all others the colour faded halfway to
                // white.
                for (int i = 0; i < owner.adapter.getCount(); i++) {
                    Page page = owner.adapter.getPage(i);
                    boolean isSolved =  GameModeProperties.isSolved(owner.chapter,page);

                    int color = isSolved
                            ? owner.chapter.mainColor
                            :ColorUtils.fadeToWhite(owner.chapter.mainColor, 0.5);
                    progressView.setColorState(i,color);
                }
            }

            // The current item is applied only after the first layout pass, when the view has its
            // size; the listener removes itself so this runs once.
            progressView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if ( owner.isInGameMode){
                        progressView.updateProgressText(owner.pager.getCurrentItem());
                    }
                    else {
                        progressView.setProgress(owner.pager.getCurrentItem());
                    }
                }
            });
        }

    }

    /**
     * On position 0 outside game mode the view stays invisible below offset 0.4, then its alpha
     * rises linearly: offset 0.7 gives (0.7 - 0.4) / 0.6 = 0.5, and offset 1.0 gives 1.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (position == 0&&!owner.isInGameMode) {
            if (positionOffset < 0.4)  {
                if (progressView.getVisibility() != View.INVISIBLE) {
                    progressView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (progressView.getVisibility() != View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
                float mapped = (positionOffset-0.4f) /0.6f;
                progressView.setAlpha(mapped);
            }
        } else {
            // Any other position restores full opacity, so a fade left over from page 0 does not
            // persist.
            if (progressView.getAlpha() != 1f) {
                progressView.setAlpha(1f);
            }
        }
       // Called on every scroll step with the fractional position, for example position 2 with
       // offset 0.25 while a quarter of the way to page 3.
       progressView.updateProgressTextWithPercent(position, positionOffset);
    }

    /**
     * Recolours the segment of the currently cached page from its fragment's solved state, using
     * the same two colours as init.
     */
    public void newResult(){
        // The page the chapter opened on was selected before the pager made its fragment.
        if (lastFrag == null&&lastPosition>=0) {
            lastFrag = (AGameFragment) owner.adapter.findFragmentByPosition(lastPosition);
        }
        if (lastFrag != null) {
            int color = lastFrag.isSolved()? owner.chapter.mainColor : ColorUtils.fadeToWhite(owner.chapter.mainColor, 0.5);
            progressView.setColorState(lastPosition, color);
        }
    }

    @Override
    public void onPageSelected(int position) {
        init();
        if (!owner.isInGameMode){
            progressView.setProgress(position);
        }
        if (owner.isInGameMode) {
            // The fragment of the previous page may not have existed when it was selected, so it
            // is looked up again before recolouring.
            if (lastFrag == null&&lastPosition>=0) {
                lastFrag = (AGameFragment) owner.adapter.findFragmentByPosition(lastPosition);
            }
            if (lastFrag != null) {
                int color = lastFrag.isSolved()? owner.chapter.mainColor : ColorUtils.fadeToWhite(owner.chapter.mainColor, 0.5);
                progressView.setColorState(lastPosition, color);
            }

            // The new page becomes the one recoloured on the next selection; its fragment may
            // still be null here and is retried later.
            lastPosition = position;
            lastFrag = (AGameFragment) owner.adapter.findFragmentByPosition(position);

        }
    }
}
