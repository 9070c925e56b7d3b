/*
 * Runs the dashboard's side menu and the custom action bar title. The constructor sets up the
 * action bar, wires the row click handlers, slides the menu mostly off screen and applies the
 * current mode. The mode lives in the owner's isInGameMode flag: the learning and gaming rows flip
 * it, and restoreCurrentState redraws rows and title from it. menuOpen records whether the menu is
 * slid out, and toggleMenu, openMenu and closeMenu keep it in step with the slide and with the
 * visibility of the share and more rows.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.bookmark.BookmarkActivity;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.search.SearchActivity;

public class MenuController {
	DashboardActivity 	owner;
	public TextView 	actionbarTitle;
	public Drawable 	actionbarDrawableLearning;
	public Drawable 	actionbarDrawableGaming;

	// Menu
	TableLayout 		menu;
	ScrollView 			animatedParent;
	TableRow 			learning;
	ImageView 			learningIcon;
	TableRow 			bookmark;
	TableRow 			search;
	TableRow 			gaming;
	ImageView 			gamingIcon;

	/**
	 * Starts false to match the mostly hidden start position the constructor sets.
	 */
	boolean 			menuOpen = false;

	public boolean isMenuOpen() {
		return menuOpen;
	}

	public MenuController(DashboardActivity owner) {
		this.owner = owner;
		// Must run first, because restoreCurrentState at the end of the constructor reads
		// actionbarTitle and both drawables set here.
		initActionbarOnOwner();

		animatedParent = (ScrollView) owner.findViewById(R.id.menu_animated_parent);
		
		menu = (TableLayout) owner.findViewById(R.id.dashboard_menu);
		menu.findViewById(R.id.menu_row_toggle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMenu();
			}
		});
		menu.findViewById(R.id.menu_row_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuController.this.owner, SearchActivity.class);
				MenuController.this.owner.startActivity(intent);
			}
		});
		menu.findViewById(R.id.menu_row_bookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuController.this.owner, BookmarkActivity.class);
				MenuController.this.owner.startActivity(intent);
			}
		});
		menu.findViewById(R.id.menu_row_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sharingTitle = MenuController.this.owner.getString(R.string.share_title);
				String sharingText = "http://play.google.com/store/apps/details?id=" + "com.draritia.bildwoerterbuch_es";

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharingTitle);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingText);
				MenuController.this.owner.startActivity(sharingIntent);
			}
		});
		menu.findViewById(R.id.menu_row_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuController.this.owner, MoreActivity.class);
				MenuController.this.owner.startActivity(intent);
			}
		});

		// These views are looked up once and reused by restoreCurrentState; gamingIcon is searched
		// inside the gaming row only.
		learning		= (TableRow) menu.findViewById(R.id.menu_row_learning);
		learningIcon	= (ImageView) menu.findViewById(R.id.menu_row_learning_icon);
		bookmark 		= (TableRow) menu.findViewById(R.id.menu_row_bookmark);
		search 			= (TableRow) menu.findViewById(R.id.menu_row_search);
		gaming			= (TableRow) menu.findViewById(R.id.menu_row_gaming);
		gamingIcon		= (ImageView) gaming.findViewById(R.id.menu_row_gaming_icon);

		// get width of the first element in the menu
		menu.measure(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Views have no layout yet in a constructor, so measured widths are used instead of
		// getWidth. The offset is the menu width minus the first row's first cell. A 300 px menu
		// with a 60 px cell shifts right by 240 px, leaving that cell visible as a handle.
		TableRow largestRow = (TableRow) menu.getChildAt(0);
		View largestChild = largestRow.getChildAt(0);
		largestChild.measure(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		int diff = menu.getMeasuredWidth() - largestChild.getMeasuredWidth();

		// move menu almost hidden
		animatedParent.setTranslationX(diff);
		
		// hide share and more
		menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
		menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);
		
		// add animated layout (only possible with API >= 16)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			menu.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}
		
		// restoreCurrentState, with its title spin, runs only when the mode really changes, so
		// tapping the current mode does nothing visible.
		menu.findViewById(R.id.menu_row_learning).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean wasInGameMode = MenuController.this.owner.isInGameMode;
				MenuController.this.owner.isInGameMode = false;
				if (wasInGameMode) {
					restoreCurrentState();
				}
			}
		});
		// Same as the learning handler, for game mode.
		menu.findViewById(R.id.menu_row_gaming).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean wasInGameMode = MenuController.this.owner.isInGameMode;
				MenuController.this.owner.isInGameMode = true;
				if (!wasInGameMode) {
					restoreCurrentState();
				}
			}
		});

		// check current state
		restoreCurrentState();
	}

	/**
	 * The title view is looked up only after setCustomView has inflated the custom layout, since
	 * it lives inside that layout.
	 */
	private void initActionbarOnOwner() {
		// actionbar
		owner.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30a836")));
		owner.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		owner.getActionBar().setCustomView(R.layout.actionbar_dashboard);

		actionbarTitle = (TextView) owner.findViewById(R.id.actionbar_dashboard_title);
		actionbarTitle.setText(R.string.dashboard_learning);
		actionbarDrawableLearning = owner.getResources().getDrawable(R.drawable.ic_lernen_g);
		actionbarDrawableGaming = owner.getResources().getDrawable(R.drawable.ic_spielen_g);
	}

	/**
	 * In game mode this selects the gaming row, tints its icon, hides the search and bookmark rows
	 * and shows the game title and icon. Learning mode undoes each step and clears the tint.
	 */
	public void restoreCurrentState() {
		// update menu and main app
		if (owner.isInGameMode) {
			learning.setSelected(false);
			search.setVisibility(View.GONE);
			bookmark.setVisibility(View.GONE);
			actionbarTitle.setText(R.string.dashboard_gaming);
			actionbarTitle.setCompoundDrawablesWithIntrinsicBounds(actionbarDrawableGaming, null, null, null);
			gaming.setSelected(true);
			gamingIcon.setColorFilter(owner.getResources().getColor(R.color.pons_green), PorterDuff.Mode.MULTIPLY);
		} else {
			learning.setSelected(true);
			search.setVisibility(View.VISIBLE);
			bookmark.setVisibility(View.VISIBLE);
			actionbarTitle.setText(R.string.dashboard_learning);
			actionbarTitle.setCompoundDrawablesWithIntrinsicBounds(actionbarDrawableLearning, null, null, null);
			gaming.setSelected(false);
			gamingIcon.setColorFilter(null);
		}

		// animate switch
		actionbarTitle.animate().rotationYBy(360).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Nothing to do here
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Nothing to do here
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				onAnimationCancel(animation);
			}
			// Also reached from onAnimationEnd. rotationYBy adds to the current angle, so
			// resetting to 0 here makes every switch spin from 0 to 360 instead of the angle
			// growing by 360 each time.
			@Override
			public void onAnimationCancel(Animator animation) {
				actionbarTitle.setRotationY(0);
			}
		}).start();
	}


	/**
	 * menuOpen is flipped after the slide starts. Opening here reveals only the more row, while
	 * openMenu reveals share and more; closing hides both.
	 */
	public void toggleMenu() {
		if (menuOpen) {
			menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
			menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);
			animateMenuTranslationClose();
		} else {
			menu.findViewById(R.id.menu_row_more).setVisibility(View.VISIBLE);
			animateMenuTranslationOpen();
		}
		menuOpen = !menuOpen;
	}
	
	/**
	 * Does nothing when already closed, so callers can invoke it without checking; the flag is set
	 * before animating.
	 */
	public void closeMenu() {
		if (!menuOpen) {
			return;
		}
		menuOpen = false;
		menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
		menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);
		animateMenuTranslationClose();
	}
	/**
	 * Does nothing when already open.
	 */
	public void openMenu() {
		if (menuOpen) {
			return;
		}
		menuOpen = true;
		menu.findViewById(R.id.menu_row_share).setVisibility(View.VISIBLE);
		menu.findViewById(R.id.menu_row_more).setVisibility(View.VISIBLE);
		animateMenuTranslationOpen();
	}

	/**
	 * By now the menu has a layout, so real widths are read. They give the same offset the
	 * constructor took from measured widths: 300 minus 60 gives 240 px.
	 */
	private void animateMenuTranslationClose() {
		TableRow largestRow = (TableRow) menu.getChildAt(0);
		View largestChild = largestRow.getChildAt(0);
		int diff = menu.getWidth() - largestChild.getWidth();

		animatedParent.animate().translationX(diff).start();
	}

	/**
	 * Translation 0 is the fully visible position.
	 */
	private void animateMenuTranslationOpen() {
		animatedParent.animate().translationX(0).start();
	}
}
