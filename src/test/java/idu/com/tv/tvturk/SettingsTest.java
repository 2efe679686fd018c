/*
 * Checks three boolean settings through the components that read them. Each test writes the
 * setting, then drives the main screen, the player service or the video player, and checks the
 * result. A sync runs before every test. The service field is filled by startService, after
 * station 1 is stored as current, and is destroyed after the test. Playback is awaited by polling
 * a media controller's state, because each rule applies only while playing.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 19: each setting through the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This stays null in tests that never start the service, so tearDown checks for null before
     * destroying it.
     */
    private StationPlayerService service;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @Before
    public void sync() {
        Fixtures.sync();
    }

    @After
    public void tearDown() {
        if (service != null) service.onDestroy();
    }

    private static void set(String key, boolean on) {
        // commit writes synchronously, so the next component built already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putBoolean(key, on).commit();
    }

    private static boolean playing(MediaControllerCompat c) {
        // The controller, or its state, can be null before the player connects, so polling with
        // this returns false and does not throw.
        return c != null && c.getPlaybackState() != null && c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void startService() {
        // The current station is stored before the service is created, so it has a station to
        // play.
        Utils.setCurrentStationId(Fixtures.app(), 1L);
        service = Fixtures.playerService();
    }

    @Test // auto-play at start opens the player only when on and a station is stored
    public void autoPlayByAppStart() {
        // Each pair is {setting on, stored station id}. Only {1, 1} may open the player, and id 0
        // counts as no station stored.
        long[][] cases = {{1, 0}, {0, 1}, {1, 1}};
        for (long[] c : cases) {
            set(Constants.PREFERENCES_AUTOPLAYBYAPPSTART, c[0] == 1);
            Utils.setCurrentStationId(Fixtures.app(), c[1]);
            // Intents queued by earlier loop passes are cleared, so only this pass's launch is
            // inspected.
            shadowOf(Fixtures.app()).clearNextStartedActivities();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent started = shadowOf(a).getNextStartedActivity();
            if (c[0] == 1 && c[1] == 1) {
                assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertNull(started);
            }
        }
    }

    @Test // removing the task stops a playing service only with auto-stop on
    public void autoStopByAppClose() throws Exception {
        startService();
        MediaControllerCompat c = new MediaControllerCompat(Fixtures.app(), service.getSessionToken());
        c.getTransportControls().play();
        // The rule is about a playing service, so playback must be confirmed before the task is
        // removed.
        assertTrue(Fixtures.idleUntil(() -> playing(c)));
        set(Constants.PREFERENCES_AUTOSTOPBYAPPCLOSE, false);
        // The intent argument is null here, so the outcome depends only on the stored setting.
        service.onTaskRemoved(null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        set(Constants.PREFERENCES_AUTOSTOPBYAPPCLOSE, true);
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test // back while playing enters picture in picture only with the setting on
    public void autoEnterPipMode() {
        // The device feature is enabled so that only the setting decides whether picture in
        // picture is entered.
        shadowOf(Fixtures.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        startService();
        for (boolean on : new boolean[]{true, false}) {
            set(Constants.PREFERENCES_AUTOENTERPIPMODE, on);
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
            assertTrue(Fixtures.idleUntil(() -> playing(MediaControllerCompat.getMediaController(player.get()))));
            player.get().onBackPressed();
            // With the setting on, back enters picture in picture and the activity stays open.
            // With it off, back finishes the activity.
            assertEquals(on, player.get().isInPictureInPictureMode());
            assertEquals(!on, player.get().isFinishing());
            // Each player is destroyed so the next pass starts from a fresh activity.
            player.pause().stop().destroy();
        }
    }
}
