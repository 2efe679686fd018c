// Stand-in for the Cast framework's CastContext: one per application, holding its SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext sharedInstance;
    private final Context context;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context) {
        this.context = context;
    }

    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // In this stub, a different application context replaces the instance and its
        // SessionManager, while the Cast SDK keeps one per process.
        if (sharedInstance == null || sharedInstance.context != application) {
            sharedInstance = new CastContext(application);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
