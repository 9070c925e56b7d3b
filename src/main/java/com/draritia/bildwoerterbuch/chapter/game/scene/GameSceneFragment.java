/*
 * Runs a scene game: the player drags one word label at a time onto the matching marker placed
 * over the scene image. Words wait in a shuffled queue built from the scene's words, minus those
 * whose unique identifiers are already in the solved JSON array. That array is restored from saved
 * state and saved back as text. nextWord takes the head of the queue, fills the label and
 * schedules addPOIs for the next layout, and addPOIs lays out one marker per word, showing solved
 * ones with a tick. GameSceneDragListener adds to solved on a correct drop and reports misses;
 * three misses reveal a skip button, and an empty queue publishes success.
 */
package com.draritia.bildwoerterbuch.chapter.game.scene;

import android.animation.LayoutTransition;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.game.AGameFragment;
import com.draritia.bildwoerterbuch.chapter.game.GameUtils;
import com.draritia.bildwoerterbuch.chapter.game.LetMeDragListener;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.Consumer;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class GameSceneFragment extends AGameFragment
{
    public static final String TAG = "GameSceneFragment";
    Chapter chapter;
    Scene scene;
    View rootView;
    ImageView mainImage;

    /**
     * The word now on the label; the switch button puts it back at the end of the queue.
     */
    Word currentWord;

    /**
     * Misses counted by onInCorrectDrag; nothing here resets it, so it adds up across all words of
     * the scene.
     */
    private int retryCount = 0;

    /**
     * The head of the queue is the next word shown; solved words are never put back.
     */
    LinkedList<Word> wordFIFO = new LinkedList<Word>();

    /**
     * Unique identifiers of solved words, written by the drag listener and read by createWordFifo
     * and addPOIs. It stays null until createWordFifo runs.
     */
    public JSONArray solved = null;

    /**
     * The two arguments are read back under the same keys in onCreateGameView.
     */
    public static GameSceneFragment newInstance( Chapter chapter, Scene page )
    {
        GameSceneFragment fragment = new GameSceneFragment();
        Bundle args = new Bundle();

        args.putSerializable( "chapter", chapter );
        args.putSerializable( "page", page );

        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public Bundle saveBundleState()
    {
        // Stores the solved identifiers as JSON text under the key that createWordFifo reads back
        // through getSavedState.
        Bundle bundle = new Bundle();
        bundle.putString( "solvedWords", solved.toString() );
        return bundle;
    }

    @Override
    public View onCreateGameView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        chapter = (Chapter) getArguments().getSerializable( "chapter" );
        scene = (Scene) getArguments().getSerializable( "page" );

        // Must run before nextWord below, which takes the first word from this queue.
        createWordFifo();

        rootView = inflater.inflate( R.layout.fragment_game_scene, container, false );
        mainImage = (ImageView) rootView.findViewById( R.id.image );

        ImageLoader.getInstance().displayImage( scene.image, mainImage, new ImageLoadingListener()
        {
            @Override
            public void onLoadingCancelled( String imageUri, View view )
            {
            }

            @Override
            public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
            {
                // Marker positions depend on the image view's size, so they are placed again once
                // the bitmap is in. The post defers this to a later message on the current
                // thread's looper.
                new Handler().post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addPOIs();
                    }
                } );
            }

            @Override
            public void onLoadingFailed( String imageUri, View view, FailReason failReason )
            {
            }

            @Override
            public void onLoadingStarted( String imageUri, View view )
            {
            }
        } );

        nextWord();

        mainImage.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself so addPOIs runs once per registration, not on every
                // layout pass.
                mainImage.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                addPOIs();
            }
        } );

        final ImageView switchButton = (ImageView)rootView.findViewById( R.id.switch_word );

        switchButton.setColorFilter( Color.BLACK, PorterDuff.Mode.MULTIPLY );

        switchButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // With queue [B, C] and current word A, the queue becomes [B, C, A] and B is
                // shown. With one word left, that same word comes back.
                wordFIFO.addLast( currentWord );

                nextWord();

            }
        } );

        return rootView;
    }

    private void createWordFifo()
    {
        // A view built again for the same fragment starts from an empty queue.
        wordFIFO.clear();

        // Restores solved only when saved state holds the key.
        if ( getSavedState() != null )
        {
            String solvedString = getSavedState().getString( "solvedWords" );
            if ( solvedString != null )
            {
                try
                {
                    // A string that fails to parse leaves solved as it was, so an earlier list
                    // stays, or null leads to a fresh array below.
                    solved = new JSONArray( solvedString );
                }
                catch ( Exception e )
                {

                }
            }
        }

        if ( solved != null )
        {

            for ( Word w : scene.words )
            {
                boolean skip = false;
                for ( int i = 0; i < solved.length(); i++ )
                {
                    try
                    {
                        // Each scene word is compared against every stored identifier; a match
                        // keeps it out of the queue.
                        if ( solved.getString( i ).equals( w.getUniqueIdentifier() ) )
                        {
                            skip = true;
                        }
                    }
                    catch ( Exception e )
                    {

                    }
                }

                if ( !skip )
                {
                    wordFIFO.add( w );
                }
            }
        }
        else
        {
            // With nothing restored, every word of the scene is queued and the solved list starts
            // empty.
            solved = new JSONArray();
            wordFIFO.addAll( scene.words );
        }

        // Shuffling after filling means each rebuilt view asks the words in a new order.
        Collections.shuffle( wordFIFO );

    }

    @Override
    public void publishResult( boolean succeeded )
    {
        super.publishResult( succeeded );
        rootView.findViewById( R.id.switch_word ).setVisibility( View.INVISIBLE );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Markers are placed again on every resume, since the image size may have changed.
        addPOIs();
    }

    private void addPOIs()
    {
        // A detached fragment has no activity to create marker views with.
        if ( getActivity() == null )
        {
            return;
        }

        // The padding enlarges each marker, which widens its drop target around the dot.
        int padding = (int) Utils.dpToPx( 15 );

        final FrameLayout frame = (FrameLayout) rootView.findViewById( R.id.image_wrapper );
        List<View> toRemove = new ArrayList<View>();
        // Every child except the image is taken off first, so markers are placed from scratch.
        // Removal happens after collecting because removing inside this index loop would skip
        // children.
        for ( int i = 0; i < frame.getChildCount(); i++ )
        {
            View v = frame.getChildAt( i );
            if ( v.getId() != R.id.image )
            {
                toRemove.add( v );
            }
        }

        for ( View v : toRemove )
        {
            frame.removeView( v );
        }

        int imageHeight = mainImage.getHeight();
        int imageWidth = mainImage.getWidth();

        // Returns only when neither side is positive, and it does so after the markers were
        // removed, so a call before layout leaves the image bare until a later call.
        if ( imageHeight <= 0 && imageWidth <= 0 )
        {
            return;
        }

        boolean newCircles = frame.getChildCount() <= 1;

        // marks the point as solved or open and returns whether it is solved
        Consumer<ImageView, Boolean> setToDoneOrNotDone = (ImageView v) ->
        {
            Word word = (Word) v.getTag();
            boolean isSolved = false;

            for ( int j = 0; j < solved.length(); j++ )
            {
                try
                {
                    if ( solved.getString( j ).equals( word.getUniqueIdentifier() ) )
                    {
                        isSolved = true;

                    }
                }
                catch ( Exception e )
                {

                }
            }

            boolean isOpen = !isSolved;

            // The image is set only when the enabled state must flip or no image exists yet. A new
            // marker is enabled with no drawable, so it always gets one: a tick if solved, the
            // plain dot if open.
            if ( v.isEnabled() != isOpen || v.getDrawable() == null )
            {
                if ( isSolved )
                {
                    v.setImageResource( R.drawable.kleiner_dot_mit_tick );
                }
                else
                {
                    v.setImageResource( R.drawable.kleiner_dot2 );
                }
            }
            v.setEnabled( isOpen );
            return isSolved;
        };

        if ( !newCircles )
        {
            for ( int i = 0; i < frame.getChildCount(); i++ )
            {
                ImageView v = (ImageView) frame.getChildAt( i );
                if ( v.getId() == R.id.image )
                {
                    continue;
                }

                FrameLayout.LayoutParams params = calcMarginsToCircleView( v );
                v.setLayoutParams( params );

                if ( v.isEnabled() )
                {
                    boolean isSolved = setToDoneOrNotDone.call( v );
                    if ( isSolved )
                    {
                        frame.removeView( v );
                        frame.addView( v, 1, params );
                    }
                }
            }
        }

        else
        {

            // One marker per scene word, solved or not, with the word as its tag; the drag
            // listener compares that tag and calcMarginsToCircleView reads its position from it.
            for ( Word w : scene.words )
            {
                final ImageView pointer = new ImageView( getActivity() );

                {
                    pointer.setPadding( padding, padding, padding, padding );
                    pointer.setTag( w );
                    // Each marker gets its own listener, all bound to this fragment.
                    pointer.setOnDragListener( new GameSceneDragListener( this ) );
                }

                boolean isSolved = setToDoneOrNotDone.call( pointer );

                FrameLayout.LayoutParams params = calcMarginsToCircleView( pointer );

                // Open markers are appended on top. Solved ones go to index 1, just above the
                // image and below every open marker, so they do not cover a marker still to be
                // found.
                if ( !isSolved )
                {
                    frame.addView( pointer, params );
                }
                else
                {
                    frame.addView( pointer, 1, params );
                }
            }
        }
    }

    /**
     * Centres the marker on the word's point, given in percent of the image. For an image at left
     * 0 and top 20, 400 by 300, a point at 25 and 50 percent, and a 60 by 60 marker, the margins
     * are 0 + (100 - 30) = 70 and 20 + (150 - 30) = 140.
     */
    private FrameLayout.LayoutParams calcMarginsToCircleView( ImageView v )
    {
        int imageHeight = mainImage.getHeight();
        int imageWidth = mainImage.getWidth();
        int imageTop = mainImage.getTop();
        int imageLeft = mainImage.getLeft();

        Word w = (Word) v.getTag();
        double xPercent = w.percent_x / 100.0;
        double yPercent = w.percent_y / 100.0;

        // Measuring first gives the marker's size, padding included, before it is attached.
        v.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        int poiHeight = v.getMeasuredHeight();
        int poiWidth = v.getMeasuredWidth();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        params.setMargins( imageLeft + (int) (imageWidth * xPercent - poiWidth / 2.0), imageTop + (int) (imageHeight * yPercent - poiHeight / 2.0), 0, 0 );

        return params;


    }

    public void nextWord()
    {
        if ( getActivity() == null )
        {
            return;
        }

        // An empty queue means every word is solved, so the game ends as a success.
        if ( wordFIFO.size() <= 0 )
        {
            publishResult( true );
            return;
        }

        final Word word = wordFIFO.removeFirst();
        currentWord = word;

        LinearLayout wordsLayout = (LinearLayout) rootView.findViewById( R.id.words_layout );
        LayoutTransition transitioner = wordsLayout.getLayoutTransition();

        // Only CHANGING stays on, so the row animates the label's size change when the text is
        // replaced.
        transitioner.disableTransitionType( LayoutTransition.APPEARING );
        transitioner.disableTransitionType( LayoutTransition.DISAPPEARING );
        transitioner.disableTransitionType( LayoutTransition.CHANGE_APPEARING );
        transitioner.disableTransitionType( LayoutTransition.CHANGE_DISAPPEARING );

        transitioner.enableTransitionType( LayoutTransition.CHANGING );

        final TextView wordLabel = (TextView) rootView.findViewById( R.id.draggable_word );
        wordLabel.setBackgroundColor( chapter.mainColor );
        // A leading space, then the article and a space when one exists, then the translation:
        // article "der" with translation "Hund" gives " der Hund".
        wordLabel.setText( " " + (TextUtils.isEmpty( word.articleTranslation ) ? "" : word.articleTranslation + " ") + word.translation );
        wordLabel.setTextColor( Color.WHITE );
        // The label's tag is what the drag listener compares with each marker's tag on a drop.
        wordLabel.setTag( word );


        wordLabel.setOnTouchListener( new LetMeDragListener( new LetMeDragListener.OnDragStartedListener()
        {

            @Override
            public void onDragStarted( View v )
            {
                // findViewWithTag looks up the marker whose tag equals this word, and the utility
                // is called with true when a drag begins. GameSceneDragListener calls it with
                // false after a correct drop.
                Word word = (Word) v.getTag();

                FrameLayout frame = (FrameLayout) rootView.findViewById( R.id.image_wrapper );

                ViewUtils.reAddChildrenToFrameLayoutUsingWord( frame, frame.findViewWithTag( word ), word, true );
            }
        } ) );

        // A new label can change the layout, so markers are placed again after the next layout
        // pass.
        mainImage.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mainImage.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                addPOIs();
            }
        } );
    }

    private void addWords()
    {
        if ( getActivity() == null )
        {
            return;
        }
        LinearLayout wordsLayout = (LinearLayout) rootView.findViewById( R.id.words_layout );
        LayoutTransition transitioner = wordsLayout.getLayoutTransition();
        transitioner.disableTransitionType( LayoutTransition.APPEARING );
        transitioner.disableTransitionType( LayoutTransition.DISAPPEARING );
        transitioner.disableTransitionType( LayoutTransition.CHANGE_APPEARING );
        transitioner.disableTransitionType( LayoutTransition.CHANGE_DISAPPEARING );

        transitioner.enableTransitionType( LayoutTransition.CHANGING );

        float padding = Utils.dpToPx( 10 );
        float margin = Utils.dpToPx( 10 );

        GameUtils.newDummy( getActivity(), wordsLayout );

        for ( Word word : scene.words )
        {
            TextView wordLabel = new TextView( getActivity() );

            wordLabel.setPadding( (int) padding, (int) padding, (int) padding, (int) padding );
            wordLabel.setBackgroundColor( chapter.mainColor );
            wordLabel.setTextAppearance( getActivity(), android.R.style.TextAppearance_Large );
            wordLabel.setTypeface( null, Typeface.ITALIC );
            wordLabel.setText( (TextUtils.isEmpty( word.articleTranslation ) ? "" : word.articleTranslation + " ") + word.translation );
            wordLabel.setTextColor( Color.WHITE );
            wordLabel.setTag( word );
            wordLabel.setOnTouchListener( new LetMeDragListener() );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.setMargins( (int) margin, 0, 0, 0 );
            wordsLayout.addView( wordLabel, params );
        }

        GameUtils.newDummy( getActivity(), wordsLayout );
    }

    private void enableSkipButton()
    {
        TextView skipButton = (TextView) rootView.findViewById( R.id.skip );
        skipButton.setVisibility( View.VISIBLE );
        skipButton.setTextColor( chapter.mainColor );
        // Skipping ends the game as a success, just like clearing the queue.
        skipButton.setOnClickListener( (v) -> publishResult( true ) );
    }

    void onInCorrectDrag()
    {
        // The pre-increment shows the button on the third miss and again on any later miss: after
        // misses 1 and 2 nothing happens, and at 3 the check passes.
        if ( ++retryCount >= 3 )
        {
            enableSkipButton();
        }
    }
}
