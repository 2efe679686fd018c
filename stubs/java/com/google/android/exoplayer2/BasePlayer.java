// Stand-in part shared by SimpleExoPlayer and CastPlayer (ExoPlayer stand-in): state, play-when-ready
// and listeners, told on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BasePlayer implements Player {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Counts loads; a load's result only counts while it is still the latest. */
    protected int loadId;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // live streams only: there is nothing to seek in
    }

    /**
     * The reset flag is ignored; in the library, reset true also drops the media source and
     * position.
     */
    @Override
    public void stop(boolean reset) {
        loadId++;
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        loadId++;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    /**
     * Always unknown here, unlike the library, which reports the window's length once it is known.
     */
    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    protected void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyState();
        }
    }

    protected void notifyError(final ExoPlaybackException error) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }
}
