/*
 * Writes ExoPlayer events to the Android log under one tag, registered as a Player.EventListener.
 * State, loading and track changes are logged at debug level, and player errors are logged at
 * error level with their stack trace. The class keeps no state between events.
 */
package idu.com.tv.tvturk.wrapper;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Logs the player's events.
 */
public class ExoLogger implements Player.EventListener {

    private static final String TAG = "ExoLogger";

    public ExoLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Passing the exception as the third argument makes Log print its stack trace, not just
        // the message.
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracksChanged [" + trackGroups + ", " + trackSelections + "]");
    }

    /**
     * Maps the Player.STATE_* constants to readable names for the state line, so READY with
     * playWhenReady true logs "state [true, READY]". Any other value prints as "?" instead of
     * failing.
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_ENDED:
                return "ENDED";
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_READY:
                return "READY";
            default:
                return "?";
        }
    }
}
