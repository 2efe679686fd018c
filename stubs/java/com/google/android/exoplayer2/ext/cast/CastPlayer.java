// Stand-in for ExoPlayer 2.8's CastPlayer: follows the cast context's session (see the CastContext
// stand-in) and plays loaded items on the stand-in receiver.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public final class CastPlayer extends BasePlayer {

    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();
        void onCastSessionUnavailable();
    }

    private final SessionManager sessionManager;
    private SessionAvailabilityListener availabilityListener;
    private final SessionManager.Listener sessionListener = started -> {
        if (availabilityListener != null) {
            if (started) {
                availabilityListener.onCastSessionAvailable();
            } else {
                availabilityListener.onCastSessionUnavailable();
            }
        }
    };

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addListener(sessionListener);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        availabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        return sessionManager.isSessionStarted();
    }

    public void updateInternalState() {
        // the stand-in receiver's state is this player's own: nothing to fetch
    }

    /**
     * Ignores item and positionMs; the real player loads them on the receiver.
     */
    public void loadItem(MediaQueueItem item, long positionMs) {
        final int load = ++loadId;
        setPlaybackState(STATE_BUFFERING);
        // the receiver reports the item loaded
        handler.post(() -> {
            if (load == loadId) {
                setPlaybackState(STATE_READY);
            }
        });
    }

    @Override
    public void release() {
        sessionManager.removeListener(sessionListener);
        super.release();
    }
}
