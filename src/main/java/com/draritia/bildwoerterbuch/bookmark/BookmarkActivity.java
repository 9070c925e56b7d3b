/*
 * Shows the saved favorites from the local database in a reorderable grid, where a scene takes two
 * by two cells. A tap opens the chapter at that item's position. A long press or the edit button
 * switches to edit mode, in which taps mark items and the delete button unflags them in the
 * database and removes their views. The grid is filled only after the first layout, because image
 * sizes depend on the grid's cell size. Each item view carries its SearchResult as its tag, and
 * click and delete handling read it from there.
 */
package com.draritia.bildwoerterbuch.bookmark;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookmarkActivity extends Activity implements View.OnClickListener, View.OnLongClickListener{

    public static final String EXTRA_CHAPTER = "extra_chapter";

    ReorderGridLayout grid;
    /**
     * Loaded once in onCreate; deletions update the database and the grid but not this list.
     */
    ArrayList<SearchResult> favorites = null;
    boolean isInEditMode = false;
    Chapter chapter;
    /**
     * Holds the views marked for deletion while in edit mode. It is cleared when edit mode is left
     * by a delete or cancel.
     */
    ArrayList<View> to_remove = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before setContentView, so the popup setup is in place before the layout is
        // inflated.
        if(Utils.isTablet(this)){
            Utils.showAsPopup(this);
        }

        setContentView(R.layout.activity_bookmark);

        favorites = PonsApp.getSQLHelper().getFavs();
        chapter = (Chapter)getIntent().getSerializableExtra(EXTRA_CHAPTER);

        grid = (ReorderGridLayout)findViewById(R.id.gridlayout);
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the grid is filled once and later layouts do not
                // add duplicate items.
                grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fillGrid();
            }
        });

        grid.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        grid.setColumnCount(getResources().getInteger(R.integer.activity_bookmark_columncount));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookmarkActivity.this.finish();
            }
        });

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is cleared first so that the toggle always ends in edit mode.
                isInEditMode = false;
                toggleEditMode();
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLHelper sqlHelper = PonsApp.getSQLHelper();
                // Each marked view's tag gives the chapter_id and position that identify the
                // favorite to unflag.
                for (View markedView : to_remove){
                    SearchResult favorite = (SearchResult) markedView.getTag();

                    sqlHelper.updateFavorite(favorite.chapter_id, favorite.position, false);
                    grid.removeView(markedView);
                }

                if(grid.getChildCount() <= 0){
                    findViewById(R.id.no_favs).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.no_favs).setVisibility(View.GONE);
                }

                // This also clears to_remove, so marks do not carry over into the next edit
                // session.
                removeEditState();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEditState();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and drops the marks; it does not close the
        // screen.
        if(isInEditMode){
            removeEditState();
        }else{
            super.onBackPressed();
        }
    }

    private void removeEditState(){
        // Sets the flag to true before toggling, so edit mode is always left. The toggle also
        // hides every delete icon again; the marks are dropped and their icons turn grey.
        isInEditMode = true;
        toggleEditMode();
        for (View view : to_remove){
            ((ImageView)view.findViewById(R.id.delete_icon)).setImageResource(R.drawable.ic_delete_grey);
        }
        to_remove.clear();
    }

    private void fillGrid(){
        // With no favorites, only the empty-state view is shown and no items are inflated.
        if(favorites.size() <=0 ){
            findViewById(R.id.no_favs).setVisibility(View.VISIBLE);
            return;
        }else{
            findViewById(R.id.no_favs).setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < favorites.size(); i++) {
            SearchResult res = favorites.get(i);
            // A scene fills two by two cells, and its image is scaled to match: with a cell size
            // of 150, imageSize is 150 * 2 = 300 pixels.
            final int span = res.isScene ? 2 : 1;

            final View v = inflater.inflate(R.layout.grid_item_overview, grid, false);
            v.setTag(res);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            v.findViewById(R.id.image_background).setBackgroundColor(res.mainColor);

            ReorderGridLayout.LayoutParams lp = new ReorderGridLayout.LayoutParams();
            lp.column_span = span;
            lp.row_span = span;

            grid.addView(v, lp);

            ImageView iv = (ImageView)v.findViewById(R.id.image);
            final int imageSize = grid.getCellSize()*span;
            Picasso.get()
                    .load(res.image)
                    .centerInside()
                    .resize(imageSize, imageSize)
                    .into(iv);
        }

        grid.forceLayout();
    }

    @Override
    public void onClick(final View v) {

        // In edit mode, a tap only toggles the mark (red means marked, grey means not marked) and
        // never opens the chapter.
        if(isInEditMode){
            ImageView iv = (ImageView)v.findViewById(R.id.delete_icon);

            if(to_remove.contains(v)){
                to_remove.remove(v);
                iv.setImageResource(R.drawable.ic_delete_grey);
            }else{
                to_remove.add(v);
                iv.setImageResource(R.drawable.ic_delete_red);
            }

            return;
        }

        Intent intent = new Intent(BookmarkActivity.this, ChapterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chapter object carries only its id, and the position selects the favorite inside
        // that chapter.
        intent.putExtra("extra_game_mode", false); // force overview-mode for bookmarks

        DashboardChapter chapter = new DashboardChapter();
        chapter.id = ((SearchResult) v.getTag()).chapter_id;
        intent.putExtra("extra_dashboard_chapter", chapter);

        intent.putExtra("extra_position", ((SearchResult) v.getTag()).position);
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(final View v) {
        // Returning true consumes the long press, so no tap is handled after it.
        toggleEditMode();
        return true;
    }

    private void toggleEditMode(){
        // Each delete icon's visibility is flipped on its own rather than set from the flag, so
        // all icons have to share one state for edit mode to show or hide them together.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon_wrapper = grid.getChildAt(i);

            View del_button = icon_wrapper.findViewById(R.id.delete_icon);
            del_button.setVisibility(del_button.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        isInEditMode =! isInEditMode;

        // The bars swap: back, edit and left are hidden while delete and cancel are shown, and the
        // reverse when edit mode ends.
        if(isInEditMode){
            findViewById(R.id.back).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.edit).setVisibility(View.GONE);
            findViewById(R.id.left).setVisibility(View.GONE);
        }else{
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.edit).setVisibility(View.VISIBLE);
            findViewById(R.id.left).setVisibility(View.VISIBLE);
        }
    }
}
