package idu.com.tv.tvturk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import idu.com.tv.tvturk.model.DaoSession;
import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.util.Utils;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.WebServiceStandIn;

/** Shared set-up of the tests: the web-service stand-in, a synced database, the bound player service. */
public final class Fixtures {
    private static WebServiceStandIn server;

    private Fixtures() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the web-service stand-in once and points Constants.BASE_URL at it: call it before Constants loads. */
    public static WebServiceStandIn server() {
        // The server is started once per JVM; later calls reuse it, so the base URL never changes
        // within a run.
        if (server == null) {
            server = WebServiceStandIn.start();
            System.setProperty("tvturk.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper while background work runs, until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // Ten-second limit. The condition's final value is returned, so a timeout shows up in the
        // caller's assert rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping gives background threads time to finish work between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass runs whatever the finished background work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Runs SplashActivity's sync against the stand-in, as after an accepted consent. */
    public static DaoSession sync() {
        server();
        // Consent is set first because the sync is the path taken after an accepted consent.
        Utils.setHasDisclaimerAgreed(app(), true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // SplashActivity finishing marks the end of the sync; failing here is clearer than later
        // tests reading an empty database.
        if (!idleUntil(() -> splash.get().isFinishing())) throw new AssertionError("sync did not finish");
        return app().getDaoSession();
    }

    /** Creates StationPlayerService and registers its binder, as the host does for bindService. */
    public static StationPlayerService playerService() {
        StationPlayerService service = Robolectric.buildService(StationPlayerService.class).create().get();
        // Robolectric does not bind services on its own; this makes bindService with this
        // component return the service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), StationPlayerService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }
}
