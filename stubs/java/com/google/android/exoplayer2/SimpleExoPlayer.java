// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: decodes nothing; prepare() fetches the source's
// playlist off the main thread and becomes READY, or fails with onPlayerError and IDLE.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class SimpleExoPlayer extends BasePlayer {
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void prepare(final MediaSource mediaSource) {
        final int load = ++loadId;
        setPlaybackState(STATE_BUFFERING);
        new Thread(() -> {
            IOException error = null;
            try {
                mediaSource.prepareSource();
            } catch (IOException e) {
                error = e;
            }
            final IOException result = error;
            handler.post(() -> {
                if (load != loadId) {
                    return;
                }
                if (result == null) {
                    setPlaybackState(STATE_READY);
                } else {
                    setPlaybackState(STATE_IDLE);
                    notifyError(new ExoPlaybackException(result));
                }
            });
        }, "SimpleExoPlayer:load").start();
    }

    /**
     * Only stores the value; the real player applies it to its audio output.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
