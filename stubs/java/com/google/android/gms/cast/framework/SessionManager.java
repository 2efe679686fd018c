// Stand-in for the Cast framework's SessionManager: there is one stand-in receiver; a session with
// it starts and ends through the cast menu item (CastButtonFactory) or endCurrentSession.
package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionManager {

    /** Stand-in's way to hear of sessions (used by the CastPlayer stand-in). */
    public interface Listener {
        void onSessionChanged(boolean started);
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean sessionStarted;

    SessionManager() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    void startSession() {
        setSessionStarted(true);
    }

    /**
     * stopCasting is ignored here; the real call uses it to decide whether the receiver app stops.
     */
    public void endCurrentSession(boolean stopCasting) {
        setSessionStarted(false);
    }

    private void setSessionStarted(boolean started) {
        if (sessionStarted != started) {
            sessionStarted = started;
            for (Listener listener : listeners) {
                listener.onSessionChanged(started);
            }
        }
    }
}
