/*
 * Shows one chapter as a swipeable pager, either as learning pages or as a game, depending on the
 * game-mode intent extra. onCreate resolves the chapter from the intent and lets a set of chapter
 * handlers opt in or out. It then builds the views and the adapter, and forwards page events and
 * back presses to every handler still registered. The current page is written on pause and when
 * instance state is saved, and in game mode so is the serialized adapter state. Both are read back
 * when the views are built, so a reopened chapter resumes where it was left.
 */
package com.draritia.bildwoerterbuch.chapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.game.GamePagerAdapter;
import com.draritia.bildwoerterbuch.chapter.handler.AChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.FadeInHandler;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewGameHandler;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewLearningChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.ProgressChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.SeekBarHandler;
import com.draritia.bildwoerterbuch.chapter.learning.LearningPagerAdapter;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.overview.OverviewChapter;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.view.DeactivateableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ChapterActivity extends PlayAudioListActivity implements ViewPager.OnPageChangeListener{

    /**
     * After initParams this is null only when neither extra yields a chapter or the conversion
     * throws; onCreate then finishes before anything reads it.
     */
    public Chapter chapter;

    /**
     * This is either a GamePagerAdapter or a LearningPagerAdapter, chosen by isInGameMode in
     * initViews; in game mode its saveState bundle is what gets persisted.
     */
    public IChapterAdapter adapter;

    public ImageView arrow_left, arrow_right, toggleFav, menu, overview;

    public DeactivateableViewPager pager;

    /**
     * These are the intent extra keys; EXTRA_CHAPTER and EXTRA_POSITION are also used when
     * launching OverviewChapter.
     */
    public static final String EXTRA_CHAPTER = "extra_chapter", EXTRA_GAME_MODE = "extra_game_mode",
            EXTRA_DASHBOARD_CHAPTER = "extra_dashboard_chapter", EXTRA_POSITION = "extra_position";
    /**
     * When present, it takes precedence over EXTRA_CHAPTER as the source of chapter.
     */
    public DashboardChapter d_chapter;

    public boolean isInGameMode;
    /**
     * Handlers are keyed by class simple name, so each handler type appears at most once; HashMap
     * iteration gives no fixed order in which handlers receive events.
     */
    public Map<String, AChapterHandler> chapterHandlers = new HashMap<>();
    /**
     * When true, saveState writes nothing, so the last persisted game state stays in place.
     */
    public boolean disableSaveState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chapter);

        // Phones are locked to portrait, while tablets keep the orientation the system chooses.
        if (!Utils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initParams();

        // initParams leaves chapter null if the extras are missing or the conversion failed, and
        // nothing after this point works without it.
        if (chapter == null) {
            this.finish();
            return;
        }

        //Create the required Chapter Handlers
        chapterHandlers.put(FadeInHandler.class.getSimpleName(), new FadeInHandler());
        chapterHandlers.put(GratzViewLearningChapterHandler.class.getSimpleName(), new GratzViewLearningChapterHandler());
        chapterHandlers.put(ProgressChapterHandler.class.getSimpleName(), new ProgressChapterHandler());
        chapterHandlers.put(GratzViewGameHandler.class.getSimpleName(), new GratzViewGameHandler());
        chapterHandlers.put(SeekBarHandler.class.getSimpleName(), new SeekBarHandler());

        // Names are collected first and removed afterwards, because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> toRemove = new ArrayList<>();
        //Last chance for handlers to prevent an execution
        for (String handlerName : chapterHandlers.keySet()) {
            // A handler that returns false from onCreate opts out and receives no later events.
            if (!chapterHandlers.get(handlerName).onCreate(this, savedInstanceState))
                toRemove.add(handlerName);
        }

        //Remove required Handlers
        for (String handlerName : toRemove) {
            chapterHandlers.remove(handlerName);
        }

        // The chapter colour fills the root content view behind the pager.
        findViewById(android.R.id.content).setBackgroundColor(chapter.mainColor);

        initViews();

        /*
         * Let the volume buttons control the media volume.
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Persist position and State
        if (isInGameMode)
            saveState();
        // The page position is saved in both modes, but only game mode also stores the adapter
        // state.
        saveLastPagePosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Persist position and State
        if (isInGameMode)
            saveState();
        saveLastPagePosition();
    }

    /**
     * Stores the page per chapter and mode, except that it stores 0 when the last page is current,
     * so a finished chapter reopens from the start; with 12 pages, index 11 is saved as 0 and
     * index 5 as 5.
     */
    private void saveLastPagePosition() {
        int current = pager.getCurrentItem();
        if (current == pager.getAdapter().getCount() - 1)
            current = 0;
        PonsProperties.setLastPagePosition(chapter.id, isInGameMode, current);
    }

    /**
     * Serializes the adapter's bundle into the chapter's game-mode preferences under "state",
     * which initViews reads back; commit writes synchronously before returning.
     */
    private void saveState() {
        if (disableSaveState)
            return;
        SharedPreferences prefs = GameModeProperties.getPreferencesFromChapter(chapter);
        Bundle state = adapter.saveState();
        String converted = Utils.serializeBundle(state);
        prefs.edit().putString("state", converted).commit();
    }

    private void initParams() {
        long timer = System.currentTimeMillis();
        // A dashboard chapter is converted into a full Chapter; any exception is printed and
        // leaves chapter null, so onCreate finishes.
        d_chapter = (DashboardChapter) getIntent().getSerializableExtra(EXTRA_DASHBOARD_CHAPTER);
        if (d_chapter != null) {
            try {
                chapter = ChapterUtils.getChapterFromDashboardChapter(d_chapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            chapter = (Chapter) getIntent().getSerializableExtra(EXTRA_CHAPTER);
        // Defaults to learning mode when the extra is absent.
        isInGameMode = getIntent().getBooleanExtra(EXTRA_GAME_MODE, false);
        Timber.d("Parsing Time: %d", System.currentTimeMillis() - timer);
    }

    private void initViews() {
        toggleFav = (ImageView) findViewById(R.id.toggle_fav);
        toggleFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fav flag lives on the Page object and is saved through the SQL helper; the
                // icon is then tinted in the chapter colour when set, or light grey otherwise,
                // matching onPageSelected.
                Page page = adapter.getPage(pager.getCurrentItem());
                if (page == null)
                    return;
                page.fav = !page.fav;
                // update sql and ui
                PonsApp.getSQLHelper().updateFavorite(chapter, page);
                if (page != null && page.fav)
                    toggleFav.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
                else
                    toggleFav.setColorFilter(Color.LTGRAY, Mode.MULTIPLY);
            }
        });

        overview = (ImageView) findViewById(R.id.overview);
        // The overview button gets an image and a click handler only in learning mode; an empty or
        // failing image URI falls back to the star drawable.
        if (!isInGameMode) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_star_g)
                    .showImageOnFail(R.drawable.ic_star_g).build();
            ImageLoader.getInstance().displayImage(chapter.overview_button,
                    overview, options);
            overview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOverviewChapter();
                }
            });
        }

        pager = (DeactivateableViewPager) findViewById(R.id.pager);
        // Game mode turns off swiping, so pages change only through code and the arrow buttons.
        pager.setPagingEnabled(!isInGameMode);

        //Setup the PageAdapter
        if (isInGameMode) {
            toggleFav.setVisibility(View.GONE);
            adapter = new GamePagerAdapter(chapter, this.getSupportFragmentManager());
            SharedPreferences prefs = GameModeProperties.getPreferencesFromChapter(chapter);
            // A previously saved game state is restored if present; otherwise restoreState
            // receives nulls.
            String toRestore = prefs.getString("state", null);
            if (toRestore != null) {
                Bundle bundle = Utils.deserializeBundle(toRestore);
                adapter.restoreState(bundle, getClassLoader());
            } else
                adapter.restoreState(null, null);
        } else {
            adapter = new LearningPagerAdapter(chapter, this.getSupportFragmentManager());
        }
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        arrow_left = (ImageView) findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int fromPosition = pager.getCurrentItem();
                // Both arrow handlers clamp at the ends, so a click on the first or last page does
                // nothing.
                if (fromPosition > 0) {
                    pager.setCurrentItem(fromPosition - 1, true);
                }
            }
        });

        arrow_right = (ImageView) findViewById(R.id.arrow_right);
        arrow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int fromPosition = pager.getCurrentItem();
                if (fromPosition < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(fromPosition + 1, true);
                }
            }
        });

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChapterActivity.this.finish();
            }
        });
        // The position is chosen in this order: an explicit EXTRA_POSITION first, otherwise the
        // saved last position, which game mode replaces with the adapter's calcPosition result.
        int toSelectPos = getIntent().getIntExtra(EXTRA_POSITION, -1);
        if (toSelectPos == -1) {
            toSelectPos = PonsProperties.getLastPagePosition(chapter.id, isInGameMode);
            // Re-derives the mode from the adapter type, which gives the same value set from the
            // intent, since the game adapter is created only in game mode.
            isInGameMode = adapter instanceof GamePagerAdapter;
            if (isInGameMode) {
                toSelectPos = ((GamePagerAdapter) adapter).calcPosition();
            }
        }
        // Out-of-range values are ignored, and 0 needs no move because the pager already starts
        // there.
        if (toSelectPos > 0 && toSelectPos < adapter.getCount())
            pager.setCurrentItem(toSelectPos);
        // Called directly so the arrows, the favourite tint and the handlers are set up for the
        // starting page without waiting for a page change.
        onPageSelected(pager.getCurrentItem());
        // In game mode the navigation and overview icons take the chapter colour.
        if (isInGameMode) {
            arrow_right.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
            arrow_left.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
            menu.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
            overview.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
        }
    }

    /**
     * Opens the overview with this chapter and a position one below the current page, never below
     * 0; page 3 sends 2 and page 0 sends 0.
     */
    public void startOverviewChapter() {
        Intent intent = new Intent(this, OverviewChapter.class);
        intent.putExtra(EXTRA_CHAPTER, chapter);
        int curr = pager.getCurrentItem();
        if (curr == 0)
            curr = 0;
        else
            curr--;
        intent.putExtra(EXTRA_POSITION, curr);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Dispatch the event to all listeners
        for (String handlerName : chapterHandlers.keySet()) {
            // Only handlers that accepted onCreate remain in the map and get these callbacks.
            chapterHandlers.get(handlerName).onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        //Determine state of UI
        int size = pager.getAdapter().getCount();
        // Arrow visibility is managed only in learning mode; game mode leaves both arrows as they
        // were set up.
        if (!isInGameMode) {
            // Pre-decrementing size makes the right arrow visible only while position is before the
            // last index; for example with 5 pages it is hidden at position = 4.
            if (position < --size) {
                arrow_right.setVisibility(View.VISIBLE);
            } else {
                arrow_right.setVisibility(View.INVISIBLE);
            }
        }
        if (!isInGameMode) {
            // The left arrow is hidden on the first page only.
            if (position == 0) {
                arrow_left.setVisibility(View.INVISIBLE);
            } else {
                arrow_left.setVisibility(View.VISIBLE);
            }
        }
        // getPage may return null, which is shown as not favourite.
        Page page = adapter.getPage(position);
        if (page != null && page.fav) {
            toggleFav.setColorFilter(chapter.mainColor, Mode.MULTIPLY);
        } else {
            toggleFav.setColorFilter(Color.LTGRAY, Mode.MULTIPLY);
        }

        //Dispatch the event to all listeners
        for (String handlerName : chapterHandlers.keySet()) {
            chapterHandlers.get(handlerName).onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        //Dispatch the event to all listeners
        for (String handlerName : chapterHandlers.keySet()) {
            chapterHandlers.get(handlerName).onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onBackPressed() {
        //Ask for Handlers to handle back button press
        boolean handled = false;
        // Every handler is asked; the press counts as handled when any of them handled it.
        for (String handlerName : chapterHandlers.keySet()) {
            handled |= chapterHandlers.get(handlerName).onBackPressed();
        }

        // The default back handling runs only when no handler consumed the press.
        if (!handled)
            super.onBackPressed();
    }

}
