/*
 * Tests the player service's media notification with Robolectric. Stations are played through
 * StationPlayerServiceTest.playing. The shown notification's action intents and delete intent are
 * then sent as the system would on a tap or a swipe. Each step polls the stored station id and the
 * controller's playback state.
 */
package idu.com.tv.tvturk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class StationNotificationManagerTest {
    /**
     * Set by each test; tearDown ends it.
     */
    private StationPlayerService service;
    private MediaControllerCompat controller;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Fixtures.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the shown notification's action with this label, as a tap would, and waits for the state. */
    private void tap(int label, long station, int state) throws Exception {
        // Only the first posted notification is looked at, since the player is expected to show
        // one.
        Notification n = notifications().getAllNotifications().get(0);
        Notification.Action action = null;
        // Actions are matched by their visible label against the string resource, not by their
        // position.
        for (Notification.Action a : n.actions) if (a.title.toString().equals(Fixtures.app().getString(label))) action = a;
        action.actionIntent.send();
        // Station and state are awaited together, so the check holds only once the service has
        // acted on the tap.
        assertTrue(Fixtures.idleUntil(() -> Utils.getCurrentStationId(Fixtures.app()) == station
                && StationPlayerServiceTest.state(controller) == state));
    }

    // Job 11: the notification's pause, play, next, previous and (swipe-away when paused) stop drive the player.
    @Test
    public void actions() throws Exception {
        Fixtures.sync();
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.GENRES.getValue());
        // Genre subcategory 3 holds stations 1, 5 and 8 in that order, so next from 1 goes to 5
        // and previous returns to 1.
        Utils.setCurrentSubCategory(Fixtures.app(), 3);
        controller = StationPlayerServiceTest.playing(service = Fixtures.playerService(), 1);
        assertEquals(3, notifications().getAllNotifications().get(0).actions.length);
        tap(R.string.action_pause, 1, PlaybackStateCompat.STATE_PAUSED);
        tap(R.string.action_play, 1, PlaybackStateCompat.STATE_PLAYING);
        tap(R.string.action_next, 5, PlaybackStateCompat.STATE_PLAYING);
        tap(R.string.action_previous, 1, PlaybackStateCompat.STATE_PLAYING);
        tap(R.string.action_pause, 1, PlaybackStateCompat.STATE_PAUSED);
        // Swiping the notification away while paused fires its delete intent, which must stop
        // playback and remove the notification.
        notifications().getAllNotifications().get(0).deleteIntent.send();
        assertTrue(Fixtures.idleUntil(() -> StationPlayerServiceTest.state(controller) == PlaybackStateCompat.STATE_NONE));
        assertEquals(0, notifications().getAllNotifications().size());
        // The same station played again after the swipe-away shows its notification again.
        controller.getTransportControls().play();
        assertTrue(Fixtures.idleUntil(() -> notifications().getAllNotifications().size() == 1));
    }

    // Job 11: the first station played after a start shows its notification, for a URL of each connection type.
    @Test
    public void firstStationOfEachConnectionType() throws Exception {
        Fixtures.sync();
        for (long id = 1; id <= 4; id++) {
            // Each round ends the previous service and starts a new one, so every station is the
            // first one played after a start.
            if (service != null) service.onDestroy();
            StationPlayerServiceTest.playing(service = Fixtures.playerService(), id);
            Notification n = notifications().getAllNotifications().get(0);
            // The notification title is the station's stored name.
            assertEquals(Fixtures.app().getDaoSession().getStationDao().load(id).getName(),
                    n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(3, n.actions.length);
            // Each notification has a delete intent, which the swipe-away in actions relies on.
            assertNotNull(n.deleteIntent);
        }
    }
}
