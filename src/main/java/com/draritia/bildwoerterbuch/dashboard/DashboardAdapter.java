/*
 * Feeds the dashboard grid from a DashboardChaptersModel that can be swapped at any time, building
 * one tile per chapter with its color, titles and thumbnail. Tiles for chapters not on the device
 * get a gray background and a gray-tinted image, and a lock shows on chapters not owned in the
 * current game mode. It caches whether unlock_all was owned, so notifyDataSetChangedWhenNeeded
 * redraws only when that changes.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.view.AutoMeasureAdapter;

public class DashboardAdapter extends AutoMeasureAdapter {

    private static final String TAG = DashboardAdapter.class.getSimpleName();


    /**
     * Null until changeModel; while null the grid has no items and getItem returns null.
     */
    private DashboardChaptersModel mDashboardChaptersModel = null;
    DashboardActivity mContext;
    LayoutInflater mInflater;

    private boolean isInGameMode = false;

    /**
     * Last seen ownership of unlock_all, read at construction and updated by
     * notifyDataSetChangedWhenNeeded.
     */
    private boolean hasBillingItems = false;

    public DashboardAdapter(DashboardActivity context, DashboardChaptersModel chaptersModel) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDashboardChaptersModel = chaptersModel;

        hasBillingItems = BillingPreferences.hasItem("unlock_all");
    }

    public void setIsInGameMode(boolean isInGameMode) {
        this.isInGameMode = isInGameMode;
    }

    public void changeModel(DashboardChaptersModel model) {
        mDashboardChaptersModel = model;
        notifyDataSetChanged();
    }

    public DashboardChaptersModel getDashboardChaptersModel() {
        return mDashboardChaptersModel;
    }

    @Override
    public int getCount() {
        int numOfAppChapters = 0;

        if (mDashboardChaptersModel == null) {
            return numOfAppChapters;
        } else {
            numOfAppChapters += mDashboardChaptersModel.getCount();
        }

        return numOfAppChapters;
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0; the activity works with positions, not ids.
        return 0;
    }

    @Override
    public DashboardChapter getItem(int position) {

        if (mDashboardChaptersModel == null) {
            return null;
        }

        return mDashboardChaptersModel.getChapterWithPosition(position);
    }

    /**
     * Example: owned false before and true now gives dataUpdated true and one redraw; a second
     * call with no change does nothing.
     */
    public void notifyDataSetChangedWhenNeeded(){

        boolean hasItem = BillingPreferences.hasItem("unlock_all");
        boolean dataUpdated = hasBillingItems != hasItem;

        hasBillingItems = hasItem;
        if (dataUpdated){
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getViewNew(int position, View convertView) {
        DashboardChapter chapter = getItem(position);

        // A fresh tile is inflated on every call and convertView is not reused, so each call
        // applies every setting again, including the filter and lock state below.
        View v = mInflater.inflate(R.layout.dashboard_kapitel, null, false);

        if (chapter == null) {
            return v;
        }

        FrameLayout chapterBackground = (FrameLayout) v.findViewById(R.id.dashboard_chapter_background);
        chapterBackground.setBackgroundColor(chapter.mainColor);
        TextView titleView = (TextView) v.findViewById(R.id.dashboard_chapter_title);
        titleView.setText(chapter.name);

        TextView translationView = (TextView) v.findViewById(R.id.dashboard_chapter_translation);
        translationView.setText(chapter.translation);

        ImageView iv = (ImageView) v.findViewById(R.id.chapter_background);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();


        // The thumbnail loads asynchronously and is cached on disk.
        ImageLoader.getInstance().displayImage(chapter.thumb, iv, options);

        // Chapters on the device keep the main color set above; for absent ones it is overwritten.
        if (!ChapterUtils.isChapterPresent(chapter)) {
            chapterBackground.setBackgroundColor(Color.parseColor("#5f5f5f"));

            // grayscale filter for chapters that are not downloaded
            ColorMatrix grayscaleMatrix = new ColorMatrix(new float[] {
                    .33f, .33f, .33f, 0, 0,
                    .33f, .33f, .33f, 0, 0,
                    .33f, .33f, .33f, 0, 0,
                    0,    0,    0,    1, 0
            });

            iv.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
        }

        // Ownership depends on the game mode given through setIsInGameMode.
        if (ChapterUtils.isChapterInOwnership(chapter, isInGameMode)) {
            v.findViewById(R.id.lock).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.lock).setVisibility(View.VISIBLE);
        }

        return v;
    }
}
