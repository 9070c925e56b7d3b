/*
 * Serves as the common base for ChapterActivity's pager adapters; getPage maps a pager position to
 * its Page, and ChapterActivity treats a null result as no page.
 */
package com.draritia.bildwoerterbuch.chapter;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.view.FragmentPersistentStatePagerAdapter;

public abstract class IChapterAdapter extends FragmentPersistentStatePagerAdapter{

	public IChapterAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Page getPage(int i);

}
