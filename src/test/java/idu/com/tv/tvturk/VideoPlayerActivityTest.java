/*
 * Robolectric tests of the video player screen, driven through its own views and menu. open()
 * stores genre subcategory 3 and station 1, starts the player service from Fixtures, builds the
 * activity through setup() and polls until the activity's media controller reports playing. The
 * tests then press buttons or menu items and poll the stored station id and the playback state.
 * The fields service and player are filled by open() and released in tearDown, so every test has
 * to call open() first.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.service.StationPlayerServiceTest;
import idu.com.tv.tvturk.util.ShutdownTimer;
import idu.com.tv.tvturk.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private StationPlayerService service;
    private ActivityController<VideoPlayerActivity> player;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order (pause, stop, destroy) before the service
        // is ended. This also runs when a test has already finished the activity.
        player.pause().stop().destroy();
        service.onDestroy();
    }

    /** Opens the player screen on station 1 with genre Müzik (stations 1, 5, 8) stored, and waits until it plays. */
    private VideoPlayerActivity open() {
        Fixtures.sync();
        // The expected order in controls (1, then 5, then 8, then back to 1) comes from this
        // stored genre listing with subcategory 3.
        Utils.setCurrentCategory(Fixtures.app(), Constants.CATEGORY.GENRES.getValue());
        Utils.setCurrentSubCategory(Fixtures.app(), 3);
        Utils.setCurrentStationId(Fixtures.app(), 1);
        service = Fixtures.playerService();
        player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        // The test fails if idleUntil gives up before the controller reports playing.
        assertTrue(Fixtures.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING));
        return player.get();
    }

    private int state() {
        // This is null until the activity has attached a controller, and state() then gives -1, so
        // waits keep polling instead of throwing.
        MediaControllerCompat c = MediaControllerCompat.getMediaController(player.get());
        return c == null ? -1 : StationPlayerServiceTest.state(c);
    }

    /** Clicks a button of the local player view and waits until station id plays. */
    private void click(int button, long id) {
        player.get().findViewById(R.id.local_player_view).findViewById(button).performClick();
        // Both the stored station id and the playing state have to hold, so an id change alone,
        // with playback not yet resumed, does not pass.
        assertTrue("station " + id, Fixtures.idleUntil(() -> Utils.getCurrentStationId(Fixtures.app()) == id
                && state() == PlaybackStateCompat.STATE_PLAYING));
    }

    // Job 8: pause, play, next and previous through the session within the stored genre list; closing the screen stops.
    @Test
    public void controls() {
        VideoPlayerActivity activity = open();
        activity.findViewById(R.id.local_player_view).findViewById(R.id.exo_pause).performClick();
        assertTrue(Fixtures.idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED));
        // Play after pause resumes station 1 rather than moving on.
        click(R.id.exo_play, 1);
        click(R.id.nextStation, 5);
        // The action bar title follows the station now playing, here station 5's name.
        assertEquals("Şanlıurfa Türkü", activity.getSupportActionBar().getTitle());
        click(R.id.nextStation, 8);
        // Next from 8, the last of the listing, wraps to 1, and previous from 1 wraps back to 8.
        click(R.id.nextStation, 1);
        click(R.id.prevStation, 8);
        // Closing the screen is expected to end playback, seen as STATE_NONE on the controller.
        activity.finish();
        assertTrue(Fixtures.idleUntil(() -> state() == PlaybackStateCompat.STATE_NONE));
    }

    // Job 9: the favourite item marks the station favourite (unsynchronised, sorted last), a second pick unmarks it.
    @Test
    public void favourite() {
        VideoPlayerActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        Station station = StationRepository.getStationById(Fixtures.app(), 1L);
        assertEquals(1, StationRepository.getFavourites(Fixtures.app()).size());
        assertTrue(station.getFavourite());
        // A newly marked favourite gets sort order 999999, which puts it after the others, and it
        // is flagged as not synchronised.
        assertEquals(999999L, (long) station.getFavouriteSortOrder());
        assertFalse(station.getFavouriteSynchronized());
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        // The second pick removes the favourite again, leaving none.
        assertEquals(0, StationRepository.getFavourites(Fixtures.app()).size());
    }

    /** Picks the shutdown timer item and, if the time picker opens, confirms its time. */
    private void pickTimer(VideoPlayerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_shutdown_timer);
        // The picker is confirmed only when it is showing; with a timer already set, the pick
        // cancels it and no picker has to be confirmed.
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the posted main-thread work so that the toast and the alarm list are current before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 10: the shutdown timer is set from the time picker, cancelled by a second pick, and its alarm stops playback.
    @Test
    public void shutdownTimer() throws Exception {
        VideoPlayerActivity activity = open();
        // Shadow of the alarm service, used to count the alarms the timer schedules.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        pickTimer(activity);
        assertNotNull(ShutdownTimer.getShutdownTimerIntent(activity));
        assertEquals(activity.getString(R.string.action_shutdown_timer_activated), ShadowToast.getTextOfLatestToast());
        // Setting the timer schedules exactly one alarm, and the cancel below must remove it
        // again.
        assertEquals(1, alarms.getScheduledAlarms().size());
        pickTimer(activity);
        assertNull(ShutdownTimer.getShutdownTimerIntent(activity));
        assertEquals(activity.getString(R.string.action_shutdown_timer_deactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // A third pick sets the timer again so that its alarm can be fired by hand below.
        pickTimer(activity);
        // The system hands the alarm's broadcast to the manifest receiver it names.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(alarm.getComponent().getClassName()).newInstance()).onReceive(activity, alarm);
        assertTrue(Fixtures.idleUntil(() -> state() == PlaybackStateCompat.STATE_NONE));
        // Firing the alarm also clears the timer intent.
        assertNull(ShutdownTimer.getShutdownTimerIntent(activity));
    }
}
