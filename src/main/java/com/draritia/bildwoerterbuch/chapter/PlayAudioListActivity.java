package com.draritia.bildwoerterbuch.chapter;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity base that plays a queue of local audio files one after another, releasing the player
 * between tracks.
 */
public class PlayAudioListActivity extends FragmentActivity implements
        OnCompletionListener, OnErrorListener {

    private static final String TAG = PlayAudioListActivity.class.getSimpleName();
    private MediaPlayer mediaPlayer;

    private List<String> audios;

    /**
     * Play audios in the given order.
     *
     * @param uri Uris to play
     */
    public void playAudios(String[] uri) {
        // Null or empty input is ignored and leaves any current queue playing.
        if (uri == null || uri.length == 0)
            return;

        // Copied into a LinkedList because the queue is consumed with remove(0).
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
        // The list is used directly as the queue and shrinks as tracks finish, so callers should
        // not reuse it.
        this.audios = audio;
        play();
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
        // The queue front is the track now playing; it is only removed on completion.
        if (audios.size() == 0)
            return;
        if (mediaPlayer != null)
            release();

        String audio = audios.get(0);
        try {

            Uri myUri = Uri.parse(audio);
            mediaPlayer = new MediaPlayer();
            // Only the path part of the URI is opened, so it must name a local file. The player keeps
            // its own copy of the descriptor, so the stream is closed once the source is set.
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
    protected void onDestroy() {
        // The player ends with the screen, so it stops playing and frees its resources.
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
