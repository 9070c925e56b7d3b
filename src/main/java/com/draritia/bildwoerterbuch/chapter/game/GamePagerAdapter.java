package com.draritia.bildwoerterbuch.chapter.game;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.chapter.IChapterAdapter;
import com.draritia.bildwoerterbuch.chapter.game.scene.GameSceneFragment;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.util.Collections;

/**
 * One game page per chapter page, items 0..n-1 being the sorted pages; there is no thumb and no
 * end page. A vignette is played as a scene with its single word.
 */
public class GamePagerAdapter extends IChapterAdapter {

    Chapter chapter;

    public GamePagerAdapter(Chapter chapter, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.chapter = chapter;
        // Sorts the chapter's own list in place, as the learning adapter does.
        Collections.sort(chapter.pages);
    }

    @Override
    public PersistentStateFragment getItem(int position) {
        Page page = getPage(position);
        if (page instanceof Scene) {
            return GameSceneFragment.newInstance(chapter, (Scene) page);
        } else if (page instanceof Vignette) {
            return GameSceneFragment.newInstance(chapter, toScene((Vignette) page));
        }
        throw new RuntimeException("Page not supported");
    }

    /**
     * A one-word scene with the vignette's picture and position; the position keeps the game
     * result stored under the vignette's key.
     */
    private static Scene toScene(Vignette vignette) {
        Scene scene = new Scene();
        scene.position = vignette.position;
        scene.image = vignette.image;
        scene.fav = vignette.fav;
        scene.words.add(vignette.word);
        return scene;
    }

    @Override
    public Page getPage(int position) {
        if (position >= 0 && position < chapter.pages.size()) {
            return chapter.pages.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return chapter.pages.size();
    }

    /**
     * The item to resume on: the first page not yet solved, or 0 when every page is solved.
     */
    public int calcPosition() {
        for (int i = 0; i < getCount(); i++) {
            if (!GameModeProperties.isSolved(chapter, getPage(i))) {
                return i;
            }
        }
        return 0;
    }
}
