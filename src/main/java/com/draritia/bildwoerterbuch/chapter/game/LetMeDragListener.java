package com.draritia.bildwoerterbuch.chapter.game;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts a drag of the touched view as soon as it is touched. The view itself is the drag's local
 * state, so a drop target reads the dragged view (and its tag) from the DragEvent.
 */
public class LetMeDragListener implements View.OnTouchListener {

    public interface OnDragStartedListener {
        void onDragStarted(View v);
    }

    private OnDragStartedListener onDragStartedListener;

    public LetMeDragListener() {
    }

    public LetMeDragListener(OnDragStartedListener onDragStartedListener) {
        this.onDragStartedListener = onDragStartedListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        view.startDrag(data, shadowBuilder, view, 0);
        if (onDragStartedListener != null) {
            onDragStartedListener.onDragStarted(view);
        }
        return true;
    }
}
