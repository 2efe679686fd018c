// Part of the media-session service stand-in (ShadowSessionService): a controller of a session
// gets the session's metadata and metadata callbacks.
package host;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

@Implements(MediaController.class)
public class ShadowSessionController extends ShadowMediaController {
    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        Object binder = token.getBinder();
        if (Proxy.isProxyClass(binder.getClass()) && Proxy.getInvocationHandler(binder) instanceof ShadowSessionService) {
            ShadowSessionService session = (ShadowSessionService) Proxy.getInvocationHandler(binder);
            session.controllers.add(this);
            setMetadata(session.metadata);
        }
    }
}
