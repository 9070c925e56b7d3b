/*
 * Lays children out on a grid of square cells, mColumns wide, whose side is the available width
 * divided by the column count. Children are placed in child order, each in the first free area of
 * its column_span by row_span cells, scanning rows top to bottom and columns left to right, with
 * rows added until it fits, so a later small child can fill an earlier gap. onMeasure runs this
 * placement only to count rows into total_rows, and onLayout runs it again to measure and position
 * every child exactly.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.R;

import java.util.ArrayList;
import java.util.List;

public class ReorderGridLayout extends ViewGroup {
	boolean DEBUG = false;
	private static final String TAG = ReorderGridLayout.class.getSimpleName();
	private float mSpacing;
	private int mColumns = 4;
	/**
	 * Row count of the last placement pass; measureVertical reads it right after onLayoutMeasure
	 * sets it.
	 */
	private int total_rows;

	public ReorderGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public ReorderGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ReorderGridLayout(Context context) {
		super(context);
	}

	public void setColumnCount(int n) {
		mColumns = n;
		requestLayout();
	}

	public int getColumnCount() {
		return mColumns;
	}

	private void init(AttributeSet attrs) {
		TypedArray styled_attrs = getContext().obtainStyledAttributes(attrs,
				R.styleable.ICGridLayout_Layout);
		mColumns = 4;
		styled_attrs.recycle();
	}

	private void printGrid(List<List<Integer>> grid) {
		Log.d(TAG, "Current State:");
		for (int j = 0; j < grid.get(0).size(); j++) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < grid.size(); i++) {
				line.append(grid.get(i).get(j));
				line.append(" ");
			}
			Log.d(TAG, line.append("\n").toString());
		}
	}

	private void onLayoutMeasure(boolean changed, int left, int top, int right,
								 int bottom, boolean layout) {
		List<List<Integer>> grid = new ArrayList<>();

		for (int i = 0; i < mColumns; i++) {
			addColumnToGrid(grid);
		}
		if (changed || !changed) {
			// Integer division drops the remainder: 403 px over 4 columns gives 100 px cells and
			// leaves 3 px unused at the right.
			int cell_size = (right - left) / mColumns;
			final int childCount = getChildCount();

			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// A child wider than the grid could never fit, so it is skipped and neither
				// measured nor laid out.
				if (lp.column_span > mColumns) {
					continue;
				}
				Point point = searchPositionInGrid(grid, lp.column_span,
						lp.row_span, i);
				// Each new row makes room, and the span is known to fit the column count, so this
				// loop ends once enough rows exist.
				while (point == null) {
					addRowToGrid(grid);
					point = searchPositionInGrid(grid, lp.column_span,
							lp.row_span, i);
				}

				if(DEBUG) {
					if (layout) {
						printGrid(grid);
					}
				}

				// Positions are relative to this view; with 100 px cells, a 2×1 child at cell (1,
				// 2) gets left 100, top 200, right 300, bottom 300.
				int x_0 = point.x * cell_size;
				int y_0 = point.y * cell_size;
				int height = lp.row_span * cell_size;
				int width = lp.column_span * cell_size;
				if (layout) {
					child.measure(
							MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
					child.layout(x_0, y_0, x_0 + width, y_0 + height);
				}
			}
			total_rows = grid.get(0).size();
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		onLayoutMeasure(changed, left, top, right,bottom, true);
	}

	private void addColumnToGrid(List<List<Integer>> grid) {
		grid.add(new ArrayList<>());
	}

	private void addRowToGrid(List<List<Integer>> grid) {
		for (List<Integer> column : grid) {
			column.add(-1);

		}
	}

	/**
	 * Finds the first free area of the given span (grid is indexed by column, then row),
	 * marks it with childIndex and returns its top left cell, or null if there is none.
	 */
	private Point searchPositionInGrid(List<List<Integer>> grid, int column_span, int row_span, int childIndex) {
		// With no rows the bound is at most 0 and nothing is searched, which makes the caller add
		// rows. In 4 columns, spans 2×1, 1×1 and 3×1 land at (0,0), (2,0) and (0,1), and a
		// following 1×1 fills (3,0).
		for (int j = 0; j < grid.get(0).size() - (row_span - 1); j++) {
			for (int i = 0; i < grid.size() - (column_span - 1); i++) {
				boolean occupied = false;
				for (int h = 0; h < column_span; h++) {
					for (int k = 0; k < row_span; k++) {
						if (grid.get(i + h).get(j + k) >= 0) {
							occupied = true;
						}
					}
				}
				if (occupied) {
					continue;
				}
				for (int h = 0; h < column_span; h++) {
					for (int k = 0; k < row_span; k++) {
						grid.get(i + h).set(j + k, childIndex);
					}
				}
				return new Point(i, j);
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
							 final int heightMeasureSpec) {
		measureVertical(widthMeasureSpec, heightMeasureSpec);
	}

	public int getCellSize() {
		return getWidth() / mColumns;
	}

	private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height_mode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
			int width_size = MeasureSpec.getSize(widthMeasureSpec);
			// Zero bounds give a cell size of 0 here; only the row count is used, since children
			// are not measured in this pass.
			onLayoutMeasure(true, 0, 0, 0, 0, false);
			// Height is one cell per row: 400 px over 4 columns with 3 rows gives 300 px.
			setMeasuredDimension(width_size, total_rows * (width_size / mColumns));
		} else {
			throw new RuntimeException(
					"widthMeasureSpec must be AT_MOST or EXACTLY not UNSPECIFIED when orientation == VERTICAL");
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other type fail this check and are converted by generateLayoutParams,
		// which lets onLayoutMeasure cast every child's params.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	public static class LayoutParams extends MarginLayoutParams {
		public int width = MATCH_PARENT;
		public int height = MATCH_PARENT;
		public int row_span = 1;
		public int column_span = 1;

		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray styled_attrs = context.obtainStyledAttributes(attrs,
					R.styleable.ICGridLayout_Layout);
			// Spans read from XML are always 1; larger spans have to be set on the public fields
			// in code.
			row_span = 1;
			column_span = 1;
			styled_attrs.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams lp) {
			super(lp);
		}
	}

}
