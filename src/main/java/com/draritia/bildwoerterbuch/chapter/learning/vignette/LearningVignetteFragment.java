/*
 * Shows a single vignette: its image, its word's content and a play button tinted with the chapter
 * colour. onCreateView takes the vignette and chapter from the arguments set by newInstance and
 * then wires the button. The button is hidden when the word has no audio; otherwise a click passes
 * the word's audio entries, in their order, to playAudios.
 */
package com.draritia.bildwoerterbuch.chapter.learning.vignette;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.learning.LearningUtils;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import java.util.LinkedList;

public class LearningVignetteFragment extends PlayAudioListFragment
{
	Vignette vignette;
	Chapter chapter;
	View rootView;

	/**
	 * The keys here must match the ones onCreateView reads, and both models are stored as
	 * Serializable.
	 */
	public static LearningVignetteFragment newInstance(Chapter chapter, Vignette vignette)
	{
		LearningVignetteFragment learningVignetteFragment = new LearningVignetteFragment();
		Bundle args = new Bundle();
		args.putSerializable("vignette", vignette);
		args.putSerializable("chapter", chapter);
		learningVignetteFragment.setArguments(args);
		return learningVignetteFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Arguments are read only while the fields are still null, so a fragment whose view is
		// recreated keeps the objects it already holds.
		if (vignette == null)
		{
			vignette = (Vignette) getArguments().getSerializable("vignette");
		}
		if (chapter == null)
		{
			chapter = (Chapter) getArguments().getSerializable("chapter");
		}

		rootView = inflater.inflate(R.layout.fragment_learning_vignette, container, false);
		// When the word has no audio, the button is hidden and gets no listener.
		if (!ChapterUtils.isAudioPresent(vignette.word))
		{
			rootView.findViewById(R.id.play_audio).setVisibility(View.GONE);
		}
		else
		{
			rootView.findViewById(R.id.play_audio).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if (!ChapterUtils.isAudioPresent(vignette.word))
						{
							return;
						}

						// The entries are copied one by one into a new LinkedList, which is what
						// is handed to playAudios.
						LinkedList<String> audios = new LinkedList<String>();
						for (String audio : vignette.word.audio)
						{
							audios.add(audio);
						}

						playAudios(audios);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		ImageView img_play = (ImageView) rootView.findViewById(R.id.play_audio);
		img_play.setColorFilter(chapter.mainColor, PorterDuff.Mode.MULTIPLY);
		ImageView image = (ImageView) rootView.findViewById(R.id.image);
		// The image is loaded without a listener because nothing here depends on its size.
		ImageLoader.getInstance().displayImage(vignette.image, image);
		LearningUtils.fillWordContent(rootView, chapter, vignette.word);

		return rootView;
	}
}
