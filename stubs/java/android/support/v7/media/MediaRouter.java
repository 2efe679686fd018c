// Stand-in for mediarouter-v7's MediaRouter: there are no system routes here, so nothing acts on
// the session it is given.
package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaRouter {
    private static final MediaRouter INSTANCE = new MediaRouter();

    public static MediaRouter getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
    }
}
