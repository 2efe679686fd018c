// Stands in for the device's media-session service: a controller's transport controls and media
// button events (framework MediaController -> session binder) reach the MediaSession they belong
// to, and the session's metadata reaches its controllers (see ShadowSessionController).
package host;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaSession.class)
public class ShadowSessionService extends ShadowMediaSession implements InvocationHandler {
    @RealObject private MediaSession session;
    private MediaSession.CallbackStub cb;
    private ISessionController binder;
    private String pkg;
    final List<ShadowSessionController> controllers = new ArrayList<>();
    MediaMetadata metadata;

    @Override
    @Implementation
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        cb = ReflectionHelpers.getField(session, "mCbStub");
        binder = session.getSessionToken().getBinder();
        pkg = context.getPackageName();
        // Controllers made from the token from now on talk to this session through invoke().
        ReflectionHelpers.setField(session.getSessionToken(), "mBinder",
                Proxy.newProxyInstance(ISessionController.class.getClassLoader(), new Class<?>[] {ISessionController.class}, this));
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        for (ShadowSessionController c : controllers) {
            c.setMetadata(metadata);
            c.executeOnMetadataChanged(metadata);
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        // Every callback gets the session's own package and this process's pid and uid, and the
        // caller's package in a[0] is ignored. Android's session service passes the calling
        // controller's package and ids instead.
        int pid = Process.myPid(), uid = Process.myUid();
        switch (m.getName()) {
            case "play": cb.onPlay(pkg, pid, uid); return null;
            case "pause": cb.onPause(pkg, pid, uid); return null;
            case "stop": cb.onStop(pkg, pid, uid); return null;
            case "next": cb.onNext(pkg, pid, uid); return null;
            case "previous": cb.onPrevious(pkg, pid, uid); return null;
            case "skipToQueueItem": cb.onSkipToTrack(pkg, pid, uid, (Long) a[1]); return null;
            case "sendCustomAction": cb.onCustomAction(pkg, pid, uid, (String) a[1], (Bundle) a[2]); return null;
            case "sendMediaButton":
                cb.onMediaButtonFromController(pkg, pid, uid,
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
                return true;
            default: return m.invoke(binder, a);
        }
    }
}
