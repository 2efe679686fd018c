/*
 * Drives the splash screen's consent and sync flow under Robolectric. Most tests route the app's
 * plain-HTTP calls through a MockWebServer with via, which installs a process-wide ProxySelector.
 * The After hook puts back the selector captured at class load, so later tests connect directly.
 * start builds a resumed splash, and started takes the next queued launch from the application
 * shadow. Each test checks the stored data, whether the last sync time moved, and which screen
 * opened.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import idu.com.ad.admanager.ui.GdprDialogFragment;
import idu.com.tv.tvturk.helper.CustomTlsSocketFactory;
import idu.com.tv.tvturk.model.DaoSession;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationDao;
import idu.com.tv.tvturk.model.iStationGenre;
import idu.com.tv.tvturk.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This is captured once, before any test replaces the default, so that direct and retry can
     * restore it.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @After
    public void direct() {
        ProxySelector.setDefault(DIRECT);
    }

    /** Sends the app's plain-HTTP calls through the given server, as a proxy. */
    private static void via(MockWebServer proxy) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only http URLs go through the proxy. https connects directly, so in sslRetry the
                // redirect is proxied but the https server is reached without it.
                return Collections.singletonList(uri.getScheme().equals("http")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHostName(), proxy.getPort())) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static ActivityController<SplashActivity> start() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private static Class<?> started() {
        Intent i = shadowOf(Fixtures.app()).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch
        // and gives null once the queue is empty.
        return i == null ? null : shadowOf(i).getIntentClass();
    }

    // Job 1: consent dialog on first start; no closes the app, yes syncs and opens the main screen.
    @Test
    public void consent() {
        SplashActivity a = start().get();
        ((GdprDialogFragment) a.getSupportFragmentManager().findFragmentByTag("GdprDialogFragment"))
                .getDialog().findViewById(R.id.btnAdManagerShowPersonalizedAdsNo).performClick();
        // Choosing no finishes the splash without opening any screen.
        assertTrue(a.isFinishing());
        assertNull(started());

        SplashActivity b = start().get();
        ((GdprDialogFragment) b.getSupportFragmentManager().findFragmentByTag("GdprDialogFragment"))
                .getDialog().findViewById(R.id.btnAdManagerShowPersonalizedAdsYes).performClick();
        assertTrue(Fixtures.idleUntil(b::isFinishing));
        assertEquals(MainActivity.class, started());
        // Choosing yes runs a full sync, so all eight stations are stored.
        assertEquals(8, Fixtures.app().getDaoSession().getStationDao().count());
    }

    // Job 2: the sync stores everything, orders stations by name, keeps favourites on a re-sync.
    @Test
    public void sync() {
        DaoSession s = Fixtures.sync();
        assertEquals(1, s.getCountryDao().count());
        assertEquals(4, s.getCityDao().count());
        assertEquals(4, s.getGenreDao().count());
        assertEquals(10, s.getIStationGenreDao().count());
        assertEquals(12, s.getStationUrlDao().count());
        List<Long> ids = new ArrayList<>();
        for (Station st : s.getStationDao().queryBuilder().orderAsc(StationDao.Properties.SortOrder).list()) ids.add(st.getId());
        // Stations are read by their SortOrder column, which the sync fills in name order.
        assertEquals(Arrays.asList(3L, 4L, 1L, 6L, 2L, 5L, 7L, 8L), ids);
        assertEquals("CAG COCUK", s.getStationDao().load(4L).getNameNormalized());

        Station st = s.getStationDao().load(8L);
        st.setFavourite(true);
        s.getStationDao().update(st);
        // A sync time of 0 is older than six hours, so the next sync runs instead of being
        // skipped.
        Utils.setLastSyncMillis(Fixtures.app(), 0L);
        s = Fixtures.sync();
        // detachAll empties the session's entity cache, so load reads the row back from the
        // database and not the object changed above.
        s.getStationDao().detachAll();
        st = s.getStationDao().load(8L);
        assertTrue(st.getFavourite());
        Set<Long> genres = new HashSet<>();
        for (iStationGenre g : st.getGenres()) genres.add(g.getGenreId());
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L)), genres);
        assertEquals(2, st.getUrls().size());
        // The URL count matches the first sync, so the re-sync replaced the relations rather than
        // adding duplicates.
        assertEquals(12, s.getStationUrlDao().count());
    }

    // Job 2: within six hours a start skips the service and opens the main screen; after six it syncs.
    @Test
    public void sixHours() {
        Fixtures.sync();
        // Any launch already queued is drained, so the check after start sees only this start's
        // launch.
        started();
        // 5 × 3600000 ms is five hours, inside the six-hour window, so no sync should run.
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600000L;
        Utils.setLastSyncMillis(Fixtures.app(), fiveHoursAgo);
        SplashActivity a = start().get();
        assertEquals(a.getText(R.string.synchronize_noneed), ((TextView) a.findViewById(R.id.tvSynchronize)).getText());
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class, started());
        // The stored time is unchanged, which shows the service was skipped.
        assertEquals(fiveHoursAgo, (long) Utils.getLastSyncMillis(Fixtures.app()));

        // Seven hours is past the window, so this start syncs and moves the stored time forward.
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600000L;
        Utils.setLastSyncMillis(Fixtures.app(), sevenHoursAgo);
        SplashActivity b = start().get();
        assertTrue(Fixtures.idleUntil(b::isFinishing));
        assertTrue(Utils.getLastSyncMillis(Fixtures.app()) > sevenHoursAgo);
    }

    // Job 2: an error status for the station list keeps the sync time, so the changes are asked for again.
    @Test
    public void stationListErrorKeepsSyncTime() throws Exception {
        Fixtures.sync();
        started();
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The reference data gets an empty JSON object, and every other request, including
                // the station list, gets status 500.
                return r.getRequestLine().contains("getreferencedata") ? new MockResponse().setBody("{}") : new MockResponse().setResponseCode(500);
            }
        });
        via(web);
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600000L;
        Utils.setLastSyncMillis(Fixtures.app(), sevenHoursAgo);
        SplashActivity a = start().get();
        assertTrue(Fixtures.idleUntil(a::isFinishing));
        // Exactly two requests reach the proxy: the reference data and the station list.
        assertEquals(2, web.getRequestCount());
        assertEquals(a.getText(R.string.synchronize_failed), ((TextView) a.findViewById(R.id.tvSynchronize)).getText());
        assertEquals(MainActivity.class, started());
        // The failed list leaves the old time in place, so the next start again counts as stale.
        assertEquals(sevenHoursAgo, (long) Utils.getLastSyncMillis(Fixtures.app()));
        web.shutdown();
    }

    // Job 2: back from the background while the sync runs, the splash syncs once and opens the main screen once.
    @Test
    public void restartDuringSync() throws Exception {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                try {
                    // The proxy forwards each call by reading the absolute URL from the request
                    // line. It fetches with NO_PROXY so the fetch is not sent back through the
                    // selector that via installed, and any IOException becomes a 500.
                    return new MockResponse().setBody(new Buffer().readFrom(new URL(r.getRequestLine().split(" ")[1]).openConnection(Proxy.NO_PROXY).getInputStream()));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        via(web);
        // Marking the disclaimer as agreed skips the consent dialog, so the sync starts at once.
        Utils.setHasDisclaimerAgreed(Fixtures.app(), true);
        ActivityController<SplashActivity> splash = start();
        // The splash goes to the background and back while the sync is still running.
        splash.pause().stop().restart().start().resume();
        assertTrue(Fixtures.idleUntil(splash.get()::isFinishing));
        // Two requests is the count for one sync, so the restart did not start a second one.
        assertEquals(2, web.getRequestCount());
        assertEquals(MainActivity.class, started());
        // A second null read shows the main screen was launched only once.
        assertNull(started());
        web.shutdown();
    }

    // Job 2: a failed sync on an empty database offers a retry, which syncs.
    @Test
    public void retry() throws Exception {
        MockWebServer down = new MockWebServer();
        // Only one response is queued, a 500 for the first sync request.
        down.enqueue(new MockResponse().setResponseCode(500));
        down.start();
        via(down);
        Utils.setHasDisclaimerAgreed(Fixtures.app(), true);
        SplashActivity a = start().get();
        // The retry offer appears as a dialog, and no screen has been opened yet.
        assertTrue(Fixtures.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertNull(started());
        // Direct connections are restored before the retry, so it no longer goes through the
        // failing proxy.
        ProxySelector.setDefault(DIRECT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Fixtures.idleUntil(a::isFinishing));
        assertEquals(MainActivity.class, started());
        down.shutdown();
    }

    // Job 2: after an SSL handshake failure the sync retries once, through CustomTlsSocketFactory.
    @Test
    public void sslRetry() throws Exception {
        MockWebServer https = new MockWebServer();
        // The server speaks TLS with the platform's default factory, and false turns off proxy
        // tunnelling.
        https.useHttps((SSLSocketFactory) SSLSocketFactory.getDefault(), false);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.FAIL_HANDSHAKE);
            }

            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse();
            }
        });
        MockWebServer redirect = new MockWebServer();
        // The proxied plain-HTTP call is redirected to the https server, which is where the
        // handshake fails.
        redirect.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", https.url("/")));
        via(redirect);
        Utils.setHasDisclaimerAgreed(Fixtures.app(), true);
        start();
        assertTrue(Fixtures.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        // The failed handshake sets the stored flag, and with it set the client builder uses
        // CustomTlsSocketFactory.
        assertTrue(Utils.isAddCaCertNeeded(Fixtures.app()));
        assertTrue(Utils.getOkHttpClient(Fixtures.app()).build().sslSocketFactory() instanceof CustomTlsSocketFactory);
        // The retry's client takes TLS only, so it refuses the stand-in's plain http before sending.
        assertEquals(1, redirect.getRequestCount());
        // Each server is contacted exactly once: one proxied request and one failed handshake.
        assertEquals(1, https.getRequestCount());
        https.shutdown();
        redirect.shutdown();
    }
}
