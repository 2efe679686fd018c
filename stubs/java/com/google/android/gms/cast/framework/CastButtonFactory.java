// Stand-in for the Cast framework's CastButtonFactory: picking the menu item connects to the
// stand-in receiver, or disconnects when a session is on.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        menu.findItem(menuResourceId).setOnMenuItemClickListener(item -> {
            if (sessionManager.isSessionStarted()) {
                sessionManager.endCurrentSession(true);
            } else {
                sessionManager.startSession();
            }
            return true;
        });
    }
}
