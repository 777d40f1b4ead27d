/*
 * Plays bundled audio assets one request at a time through a single MediaPlayer that is created on
 * first use. play resets or rebuilds the player on the caller's thread. A background thread then
 * opens the asset and prepares and starts playback while holding this object's lock. The listener
 * hears of a start through onPrepared and of an end or error through onFinished. The playing flag
 * stays true from the moment a request is accepted until that thread has prepared or failed, so a
 * play call made in the meantime is refused rather than queued.
 */
package com.lorrivel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

import java.io.IOException;

public class AudioPlayer {
    /**
     * Stays null until the first resetPlayer call, which creates it, and is replaced only when
     * reset throws.
     */
    protected MediaPlayer player = null;
    /**
     * Set by play before the worker starts, and read by both callbacks and the worker when they
     * fire, so they always report the path of the latest accepted play call.
     */
    protected String currentPath = null;
    /**
     * Incremented under the lock by every accepted play; each worker compares it with the id it
     * captured to see whether it is still the newest request.
     */
    protected long playId = 0;
    protected boolean playing = false;
    @SuppressLint("SdCardPath")
    protected PlaybackListener listener = null;

    /**
     * Listeners belong to a MediaPlayer instance, so this must run again for every new MediaPlayer
     * or completions and errors would go unreported.
     */
    protected void attachListeners() {
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null)
                    listener.onFinished(currentPath, false);
            }
        });

        // An error reports the current path with error set to true, the same way a failed prepare
        // in play does.
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null)
                    listener.onFinished(currentPath, true);
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not called as well.
                return true;
            }
        });
    }

    /**
     * The first call creates the player. Later calls return it to its idle state so a new data
     * source can be set. If reset throws, the old player is released and a fresh one with new
     * listeners takes its place, so play can continue either way.
     */
    protected void resetPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            attachListeners();
        }
        else {
            try {
                player.reset();
            }
            catch (Exception e) {
                e.printStackTrace();

                try {
                    player.release();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }

                player = new MediaPlayer();

                attachListeners();
            }
        }

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns true when the request was accepted, not when sound started; the outcome arrives
     * later through the listener. Returns false if an earlier request is still preparing or if
     * setup on this thread threw.
     */
    public boolean play(final Context context, final String path) {
        boolean result = true;

        if (playing) {
            result = false;
        }

        // The worker synchronizes on the same object, so it cannot begin until this block has set
        // playId, playing and currentPath.
        if (result == true) synchronized (this) {
            playId++;
            playing = true;
            // The worker captures this value: with two requests, the first worker holds id 1, and
            // if playId has become 2 it returns without touching the player.
            final long id = playId;

            Logger.debug("SafeMediaPlayer", "playFile " + path);

            try {
                resetPlayer();

                currentPath = path;

                // Opening and preparing happen off the calling thread because prepare blocks until
                // the data is ready.
                ThreadRunner.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AudioPlayer.this) {
                            // A newer play request superseded this one
                            if (id != playId) {
                                playing = false;
                                return;
                            }

                            AssetFileDescriptor afd = null;

                            try {
                                // openFd works only for assets stored uncompressed in the package
                                // and throws otherwise; that exception lands in the catch below
                                // and is reported as a finish with error.
                                afd = context.getAssets().openFd(path);

                                // The descriptor refers to the whole package file, so the start
                                // offset and length are needed to pick this asset out of it.
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                player.prepare();
                                player.start();

                                Logger.debug("SafeMediaPlayer", "Player prepared for " + path);

                                if (listener != null)
                                    listener.onPrepared(currentPath);

                                // playing clears on success and failure alike. A failure here
                                // is reported to the listener as a finish with error.
                                playing = false;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                playing = false;
                                if (listener != null)
                                    listener.onFinished(currentPath, true);
                            }
                            finally {
                                // Runs whether preparation succeeded or threw, so the descriptor
                                // is closed on both paths.
                                if (afd != null) {
                                    try {
                                        afd.close();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }, "PlayerThread");
            }
            catch (Exception e) {
                // Reached when resetPlayer or starting the worker thread throws; playing is
                // cleared so the next call is not refused.
                e.printStackTrace();
                playing = false;
                result = false;
            }
        }

        return result;
    }
}
