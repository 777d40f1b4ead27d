/*
 * AudioPlayer calls onPrepared after playback starts and onFinished on completion (error false) or
 * failure (error true).
 */
package com.lorrivel;

public interface PlaybackListener {
    void onPrepared(String path);
    void onFinished(String path, boolean error);
}
