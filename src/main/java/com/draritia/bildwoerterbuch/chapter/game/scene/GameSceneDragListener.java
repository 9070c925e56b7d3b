/*
 * Handles drops on the scene's point markers. If the marker's tag matches the dragged label's tag,
 * the word is marked solved in the owning fragment and the game moves to the next word. Any other
 * drop counts as a miss, vibrates, and slides a copy of the label's drag shadow from the drop
 * point back to the label. The animation's start and end points are summed view offsets relative
 * to the ancestor with id pager_parent.
 */
package com.draritia.bildwoerterbuch.chapter.game.scene;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.ViewUtils;

public class GameSceneDragListener implements View.OnDragListener
{
    private static final String TAG = "GameSceneDragListener";
    /**
     * Every drop feeds this fragment: its solved list, its audio, its word queue and its miss
     * count.
     */
    private GameSceneFragment owner;

    public GameSceneDragListener(GameSceneFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Returns true for every action, so after ACTION_DRAG_STARTED the view stays registered for
     * the rest of the drag and receives the drop.
     */
    @Override
    public boolean onDrag( View v, final DragEvent event )
    {
        switch ( event.getAction() )
        {
            case DragEvent.ACTION_DROP:
                final View draggedView = (View) event.getLocalState();
                // Only the drop is acted on. A marker counts as a target only if it carries a tag.
                boolean isMarker = v != null && v.getTag() != null;

                if ( isMarker )
                {
                    // Both tags are Word objects, so a match means this marker belongs to the word
                    // on the label; the comparison uses Word.equals.
                    if ( v.getTag().equals( draggedView.getTag() ) )
                    {
                        handleCorrectDrag( v, draggedView );
                    }
                    else
                    {
                        // wrong view
                        handleInCorrectDrag( event, v, draggedView );
                    }
                }
                else
                {
                    handleInCorrectDrag( event, v, draggedView );
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Order matters here: the word goes into solved before nextWord, because nextWord schedules
     * addPOIs, which reads solved to draw this marker with a tick. If the queue is empty, nextWord
     * ends the game instead.
     */
    public void handleCorrectDrag( View v, View draggedView )
    {
        if ( v instanceof ImageView )
        {
            ((ImageView) v).setImageResource( R.drawable.kleiner_dot_mit_tick );
        }
        FrameLayout parent = (FrameLayout) v.getParent();
        Word word = (Word) v.getTag();

        ViewUtils.reAddChildrenToFrameLayoutUsingWord( parent, v, word, false );

        owner.playAudios( word.audio );

        owner.solved.put( word.getUniqueIdentifier() );

        owner.nextWord();
    }

    public void handleInCorrectDrag( final DragEvent event, View v, final View draggedView )
    {
        // The miss is counted and the vibration fires before the checks below, so both happen even
        // when no animation can be shown.
        owner.onInCorrectDrag();
        PonsApp.getVibrator().vibrate( 150 );
        // createBitmap throws for a zero width or height, so the dragged view must already be laid
        // out.
        Bitmap bit = Bitmap.createBitmap( draggedView.getWidth(), draggedView.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas can = new Canvas( bit );
        // Draws the same shadow the system showed during the drag, so the copy that slides back
        // looks like it.
        new View.DragShadowBuilder( draggedView ).onDrawShadow( can );

        // nearest ancestor with id pager_parent, otherwise the topmost view
        final View parentView = findParent( draggedView );

        if ( parentView == null )
        {
            return;
        }
        if ( !(parentView instanceof FrameLayout) )
        {
            return;
        }
        final FrameLayout parentLayout = (FrameLayout) parentView;
        final ImageView animateBack = new ImageView( PonsApp.getInstance() );
        animateBack.setImageBitmap( bit );

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        // Added at the last index so it is drawn above every other child while it moves.
        parentLayout.addView( animateBack, parentLayout.getChildCount(), layoutParams );
        int[] markerPos = getPositionOfViewInParent( v, R.id.pager_parent );

        // The event's X and Y are relative to the marker that received the drop, so adding the
        // marker's offset gives the drop point in pager_parent coordinates. Subtracting half the
        // label size centres the copy on that point: a marker at (200, 300), a drop at (10, 12)
        // and an 80 by 40 label give a start of (170, 292).
        final float startX = markerPos[0] + event.getX() - draggedView.getWidth() / 2;
        final float startY = markerPos[1] + event.getY() - draggedView.getHeight() / 2;

        int[] draggedViewPos = getPositionOfViewInParent( draggedView, R.id.pager_parent );
        final float endX = draggedViewPos[0];
        final float endY = draggedViewPos[1];

        animateBack.setX( startX );
        animateBack.setY( startY );
        animateBack.animate().y( endY ).x( endX ).setListener( new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                parentLayout.removeView( animateBack );
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }

            @Override
            public void onAnimationStart( Animator animation )
            {
            }
        } ).start();
    }

    // Sums the offsets of the view and its ancestors up to the ancestor with the given id.
    private static int[] getPositionOfViewInParent( View view, int resId )
    {
        // Starts from the view's own left and top and adds each ancestor's, but not the ancestor
        // with resId itself, so the result is relative to that ancestor's content.
        View parent = (View) view.getParent();
        int x = view.getLeft();
        int y = view.getTop();

        while ( parent != null && parent.getId() != resId )
        {
            x += parent.getLeft();
            y += parent.getTop();

            // The root's parent is not a view; the sum ends there.
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return new int[] { x, y };
    }

    /**
     * Climbs recursively and returns the view itself when it already has the id. With no such
     * ancestor it returns the root, which the caller uses only if it is a FrameLayout.
     */
    private static View findParent( View view )
    {
        if ( view.getId() == R.id.pager_parent )
        {
            return view;
        }
        else
            if ( view.getParent() instanceof View )
            {
                return findParent( (View) view.getParent() );
            }
        return view;
    }
}
