/*
 * Shows a chapter scene image with a tappable dot over it for each of the scene's words, and shows
 * the content of whichever word was tapped. onCreateView reads the scene and chapter from the
 * arguments and starts loading the image. It also arranges for addPOIs to run after the image
 * loads and after its first layout, and onResume calls it too. addPOIs creates the dots on the
 * first call that finds the image sized and afterwards only moves them, placing each by
 * calcMarginsToCircleView from its word's percent position. Touching a dot makes it the large dot,
 * resets the rest to small, updates the play button and word panel, and re-runs addPOIs after
 * layout when the panel may change size.
 */
package com.draritia.bildwoerterbuch.chapter.learning.scene;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.learning.LearningUtils;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.Utils;

public class LearningSceneFragment extends PlayAudioListFragment implements View.OnTouchListener
{
	public static final String TAG = LearningSceneFragment.class.getSimpleName();
	Scene scene;
	Chapter chapter;
	ImageView image;
	FrameLayout image_wrapper;
	View rootView;
	/**
	 * Word whose dot is drawn large; it is set on touch and read when dots are created, so a
	 * recreated view marks the same word as before.
	 */
	Word selected;

	/**
	 * The keys here must match the ones onCreateView reads, and both models are stored as
	 * Serializable.
	 */
	public static LearningSceneFragment newInstance(Chapter chapter, Scene scene)
	{
		LearningSceneFragment learningSceneFragment = new LearningSceneFragment();
		Bundle args = new Bundle();
		args.putSerializable("scene", scene);
		args.putSerializable("chapter", chapter);

		learningSceneFragment.setArguments(args);
		return learningSceneFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Arguments are read only while the fields are still null, so a fragment whose view is
		// recreated keeps the objects it already holds.
		if (scene == null)
		{
			scene = (Scene) getArguments().getSerializable("scene");
		}
		if (chapter == null)
		{
			chapter = (Chapter) getArguments().getSerializable("chapter");
		}

		rootView = inflater.inflate(R.layout.fragment_learning_scene, container, false);

		image_wrapper = (FrameLayout) rootView.findViewById(R.id.image_wrapper);
		image = (ImageView) rootView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(scene.image, image, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
			{
				// Posting defers addPOIs to a later pass of this thread's message loop, after the
				// loader has set the bitmap, and the catch keeps an exception from addPOIs out of
				// the loader's callback.
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							addPOIs();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});
		// Runs addPOIs once, after the first layout gives the image a size; the listener removes
		// itself so later layouts don't call it again.
		image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				addPOIs();
			}
		});

		ImageView img_play = (ImageView) rootView.findViewById(R.id.play_audio);
		// MULTIPLY tints the play icon with the chapter colour.
		img_play.setColorFilter(chapter.mainColor, PorterDuff.Mode.MULTIPLY);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Until a dot is touched, the word panel shows the scene's first word.
		LearningUtils.fillWordContent(rootView, chapter, scene.words.get(0));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		addPOIs();
	}

	private void addPOIs()
	{
		// Without an activity the fragment is detached and no marker ImageView can be created.
		if (getActivity() == null)
		{
			return;
		}
		Log.d(TAG, "addPOIs");
		int h = image.getHeight();
		int w = image.getWidth();
		// An image not yet laid out reports 0 by 0, and dots placed then would all land at its
		// top-left corner; this returns only when both sizes are non-positive.
		if ((h   <=  0 ) && (w   <=  0 ))
		{
			return;
		}
		// More than one child means the dots already sit beside the image, so they are only moved
		// to fit its current size; with an empty word list no dot is ever added and every call
		// takes the creation branch again.
		if (image_wrapper.getChildCount() > 1)
		{
			for (int i = 0; i < image_wrapper.getChildCount(); i++)
			{
				ImageView img_marker = ((ImageView) image_wrapper.getChildAt(i));
				if (img_marker.getId() == R.id.image)
				{
					continue;
				}
				img_marker.setLayoutParams(calcMarginsToCircleView(img_marker));
			}
		}
		else //first run, initiate circles
		{
			// The 5 dp padding makes each dot's view, and so its touch area, larger than its
			// drawable.
			int padding = (int) Utils.dpToPx(5);
			for (Word word : scene.words)
			{
				ImageView img_marker = new ImageView(getActivity());
				if (word != selected)
				{
					img_marker.setImageResource(R.drawable.kleiner_dot2);
				}
				else
				{
					img_marker.setImageResource(R.drawable.grosser_dot2);
				}

				img_marker.setPadding(padding, padding, padding, padding);
				// The tag links the dot to its word; onTouch and calcMarginsToCircleView read it
				// back.
				img_marker.setTag(word);
				img_marker.setOnTouchListener(this);
				FrameLayout.LayoutParams lp = calcMarginsToCircleView(img_marker);
				image_wrapper.addView(img_marker, lp);
			}
		}

	}

	/**
	 * Only ACTION_DOWN is acted on, and false is returned in every case, so the event is never
	 * consumed.
	 */
	@Override
	public synchronized boolean onTouch(View view, MotionEvent event)
	{

		if (!(view instanceof ImageView))
		{
			return false;
		}
		ImageView iv_circle = (ImageView) view;
		final Word word = (Word) view.getTag();

		if (event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return false;
		}

		// All dots share one play button, so each touch either hides it or replaces its click
		// listener with one bound to this word.
		if (!ChapterUtils.isAudioPresent(word))
		{
			rootView.findViewById(R.id.play_audio).setVisibility(View.GONE);
		}
		else
		{
			rootView.findViewById(R.id.play_audio).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.play_audio).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if (!ChapterUtils.isAudioPresent(word))
						{
							return;
						}
						playAudios(word.audio);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}

		// The result says whether the word panel may change size and so shift the image, in which
		// case the dots need moving after layout.
		boolean layoutMayChange = LearningUtils.fillWordContent(rootView, chapter, word);
		rootView.findViewById(R.id.translation_wrapper).setVisibility(View.VISIBLE);
		selected = (Word) iv_circle.getTag();


		// The touched dot becomes large and is re-centred, because its measured size changes with
		// the drawable; the loop below resets every other dot to small in the same way.
		iv_circle.setImageResource(R.drawable.grosser_dot2);
		iv_circle.setLayoutParams(calcMarginsToCircleView(iv_circle));
		for (int i = 0; i < image_wrapper.getChildCount(); i++)
		{
			View otherChild = image_wrapper.getChildAt(i);
			if (otherChild == image)
			{
				continue;
			}
			if (otherChild == iv_circle)
			{
				continue;
			}
			if (!(otherChild instanceof ImageView))
			{
				continue;
			}

			ImageView child = (ImageView) otherChild;
			child.setImageResource(R.drawable.kleiner_dot2);
			child.setLayoutParams(calcMarginsToCircleView(child));
		}
		// Repositioning waits for the next layout so it uses the image's new bounds.
		if (layoutMayChange)
		{
			image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					addPOIs();
				}
			});
		}
		return false;
	}

	/**
	 * Centres the dot on the word's point: each margin is the image's offset in the wrapper plus a
	 * percent of its size minus half the dot's measured size. With left 0, width 400, percent_x 25
	 * and a dot 30 wide, the left margin is 0 + 100 - 15 = 85.
	 */
	private FrameLayout.LayoutParams calcMarginsToCircleView(ImageView img_marker)
	{
		int h = image.getHeight();
		int w = image.getWidth();
		int top = image.getTop();
		int left = image.getLeft();

		Word word = (Word) img_marker.getTag();
		double f_x = word.percent_x / 100.0;
		double f_y = word.percent_y / 100.0;

		img_marker.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int measuredHeight = img_marker.getMeasuredHeight();
		int measuredWidth = img_marker.getMeasuredWidth();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left + (int) (f_x * w - measuredWidth / 2D), top + (int) (f_y * h - measuredHeight / 2D), 0, 0);
		return lp;
	}

}
