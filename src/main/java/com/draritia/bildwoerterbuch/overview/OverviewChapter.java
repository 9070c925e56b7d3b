/*
 * Shows every page of a Chapter, passed as a serialized extra, as a five-column thumbnail grid in
 * which scene pages take a 2×2 block and other pages one cell. Filling the grid waits for the
 * first global layout, so the cell size is known. A second one-shot layout listener then scrolls
 * to the tile for the incoming position. Tapping a tile opens ChapterActivity with that page's
 * position and the same chapter.
 */
package com.draritia.bildwoerterbuch.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;
import com.squareup.picasso.Picasso;

public class OverviewChapter extends Activity implements View.OnClickListener {

	/**
	 * The same extra keys are read here on start and written into the ChapterActivity intent in
	 * onClick.
	 */
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_CHAPTER = "extra_chapter";
	Chapter chapter;
	ReorderGridLayout grid;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_chapter);
		chapter = (Chapter) getIntent().getSerializableExtra(EXTRA_CHAPTER);
		// Without a chapter there is nothing to show, so the activity closes at once.
		if (chapter == null) {
			finish();
			return;
		}

        // Defaults to 0 when absent; restorePosition later uses it as a view id, and those ids are
        // page indices.
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);

		grid = (ReorderGridLayout) findViewById(R.id.gridlayout);
		grid.setColumnCount(5);
		// Thumbnail sizes depend on grid.getCellSize, so filling waits for the first layout pass;
		// each listener removes itself, so it fires only once.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				fillGrid();
                // Scrolling must wait until the newly added tiles have been laid out and have a Y
                // position, so it is deferred to the next layout pass.
                grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        restorePosition();
                    }
                });
			}
		});

		// Colours the content area with the chapter's colour, falling back to the layout's own
		// content view if the framework one is not found.
		View rootContent = findViewById(android.R.id.content);
		if (rootContent != null) {
			rootContent.setBackgroundColor(chapter.mainColor);
		} else {
			rootContent = findViewById(R.id.content);
			if (rootContent != null) {
				rootContent.setBackgroundColor(chapter.mainColor);
			}
		}

        TextView back = (TextView) findViewById(R.id.back);
        back.setText(" " + back.getText().toString());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverviewChapter.this.finish();
            }
        });
	}

    private void restorePosition() {

        // Tile ids are 0-based indices set in fillGrid, so position 3 finds the fourth page's
        // tile; a position with no matching tile finds nothing and no scroll happens.
        View view = grid.findViewById(this.position);
        if (view == null) {
            return;
        }
        float y = view.getY();

        ScrollView scrollView = (ScrollView) findViewById(R.id.overview_scrollview);
        // Scrolls vertically by the tile's Y offset within the grid.
        scrollView.scrollTo(0, (int) y);
    }

    private void fillGrid() {
		int i = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final Page page : chapter.pages) {
			// Scenes span 2 columns and 2 rows; with a cell size of 100 px, a scene thumbnail is
			// resized to 200×200 and a plain page to 100×100.
			int spanSize = 1;
			if (page instanceof Scene) {
				spanSize = 2;
			}
			View v = inflater.inflate(R.layout.grid_item_overview, grid, false);
			// The tag carries the Page for onClick, and the id is the running index that
			// restorePosition looks up.
			v.setTag(page);
			v.setOnClickListener(this);
			v.setId(i);
			ReorderGridLayout.LayoutParams params = new ReorderGridLayout.LayoutParams();
			params.column_span = spanSize;
			params.row_span = spanSize;
			grid.addView(v, params);
			i++;
			final ImageView image = (ImageView) v.findViewById(R.id.image);
			int cellSize = grid.getCellSize();
			// centerInside scales the image to fit within the square without cropping it.
			Picasso.get().load(page.image).centerInside().resize(cellSize * spanSize, cellSize * spanSize).into(image);
		}
        // Marks the grid as needing a fresh layout once all tiles have been added.
        grid.forceLayout();
	}
	

	@Override
	public void onClick(View v) {
		Page page = (Page) v.getTag();
		Intent intent = new Intent(this, ChapterActivity.class);
		// Sends the tapped page's own position field, not its grid index; CLEAR_TOP removes any
		// activities above an existing ChapterActivity.
		intent.putExtra(EXTRA_POSITION, page.position);
        intent.putExtra(EXTRA_CHAPTER, chapter);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
