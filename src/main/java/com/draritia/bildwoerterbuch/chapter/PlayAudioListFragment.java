package com.draritia.bildwoerterbuch.chapter;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment variant of the audio queue; it delegates to the hosting activity when that activity is
 * a PlayAudioListActivity.
 */
public class PlayAudioListFragment extends PersistentStateFragment implements
		OnCompletionListener, OnErrorListener {

	private MediaPlayer mediaPlayer;

	private List<String> audios;

	/**
	 * Play audios in the given order.
	 * 
	 * @param uri
	 *            Audio uris to play
	 */
	public void playAudios(String[] uri) {
		if (uri == null || uri.length == 0)
			return;

		List<String> audios = new LinkedList<>();
		Collections.addAll(audios, uri);
		playAudios(audios);
	}

	/**
	 * Play audios in the given order.
	 * 
	 * @param audio
	 *            Audio uris to play
	 */
	public void playAudios(List<String> audio) {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		// Delegating keeps a single player per activity, so sounds started from several fragments
		// do not overlap.
		if (activity instanceof PlayAudioListActivity) {
			((PlayAudioListActivity) activity).playAudios(audio);
		} else {
			this.audios = audio;
			play();
		}
	}

	/**
	 * Release current MediaPlayer.
	 */
	private void release() {
		if (mediaPlayer == null)
			return;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Play the uri in the queue
	 */
	private synchronized void play() {
		FragmentActivity activity = getActivity();
		// Playback stops quietly once the fragment has no activity or is detached; the remaining
		// queue is kept.
		if (activity == null || isDetached())
			return;
		if (audios.size() == 0)
			return;
		if (mediaPlayer != null)
			release();

		String audio = audios.get(0);
		try {

			Uri myUri = Uri.parse(audio);
			mediaPlayer = new MediaPlayer();
			// The path must name a local file. The player keeps its own copy of the descriptor,
			// so the stream is closed once the source is set.
			try (FileInputStream fis = new FileInputStream(new File(
					myUri.getPath()))) {
				mediaPlayer.setDataSource(fis.getFD());
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			Log.e(TAG, "error trying to play " + audio, e);
			// A track that can't be played is skipped, so the rest of the queue still plays.
			release();
			nextTrack();
		}
	}

	@Override
	public void onDestroy() {
		// The player ends with the fragment, so it stops playing and frees its resources.
		release();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		nextTrack();
	}

	private void nextTrack() {
		audios.remove(0);
		play();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion, which skips to the next track.
		return false;
	}
}
