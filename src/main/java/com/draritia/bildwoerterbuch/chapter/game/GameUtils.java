package com.draritia.bildwoerterbuch.chapter.game;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class GameUtils {

    /**
     * Adds an empty view that takes a share of the row's free space, so the views between two
     * dummies are centred.
     */
    public static void newDummy(Context context, LinearLayout layout) {
        View dummy = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        params.weight = 1;
        layout.addView(dummy, params);
    }
}
