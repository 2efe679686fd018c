/*
 * Robolectric tests of StationPlayerService playing stations from the synced data. They cover URL
 * resolution per connection type, the stop after a failing round, M3U8 scanning against a
 * MockWebServer page, the timer's stop event, audio focus and stream metadata. The public static
 * helpers state, subtitle and playing are shared with the notification and player-screen tests.
 * playing stores the station id, sends play through a fresh controller of the session and polls
 * until playing. Each test assigns service so that tearDown can end it.
 */
package idu.com.tv.tvturk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import idu.com.exoplayer.shoutcastlib.Metadata;
import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.DaoSession;
import idu.com.tv.tvturk.model.StationUrl;
import idu.com.tv.tvturk.receiver.AlarmReceiver;
import idu.com.tv.tvturk.util.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StationPlayerServiceTest {
    private StationPlayerService service;

    @After
    public void tearDown() {
        service.onDestroy();
    }

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    /**
     * -1 means there is no playback state yet, so polling callers keep waiting instead of
     * throwing.
     */
    public static int state(MediaControllerCompat c) {
        return c.getPlaybackState() == null ? -1 : c.getPlaybackState().getState();
    }

    public static String subtitle(MediaControllerCompat c) {
        // Reads the display subtitle, where the tests look for both stream text and the error
        // string.
        return c.getMetadata() == null ? null : c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
    }

    /** Plays station id through a new controller of the service's session; returns the controller. */
    public static MediaControllerCompat playing(StationPlayerService s, long id) throws Exception {
        // The station id is stored before play is sent, because the play command itself names no
        // station.
        Utils.setCurrentStationId(Fixtures.app(), id);
        MediaControllerCompat c = new MediaControllerCompat(Fixtures.app(), s.getSessionToken());
        c.getTransportControls().play();
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_PLAYING));
        return c;
    }

    // Job 7: stations 1-5 resolve DIRECT, SCANM3U8, PATTERN, STATICPATTERN and a failing first URL; all failing shows the error.
    @Test
    public void playsStations() throws Exception {
        DaoSession db = Fixtures.sync();
        MediaControllerCompat c = playing(service = Fixtures.playerService(), 1);
        // A one-element array, so that the anonymous listener can count the errors.
        int[] errors = {0};
        // The listener goes on the service's static Player, so it stays attached across the queue
        // skips below.
        StationPlayerService.Player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException e) {
                errors[0]++;
            }
        });
        for (long id = 2; id <= 5; id++) {
            // The queue item id passed here is the station id.
            c.getTransportControls().skipToQueueItem(id);
            long station = id;
            assertTrue("station " + id, Fixtures.idleUntil(() -> Utils.getCurrentStationId(Fixtures.app()) == station
                    && state(c) == PlaybackStateCompat.STATE_PLAYING));
        }
        // Exactly one player error over stations 2 to 5: the failing first URL of station 5, after
        // which its next URL plays.
        assertEquals(1, errors[0]);
        // Every station that played got its last-played time written.
        for (long id = 1; id <= 5; id++) assertNotNull(db.getStationDao().load(id).getLastPlayedAt());
        c.getTransportControls().skipToQueueItem(6);
        String error = Fixtures.app().getString(R.string.playbackstate_error);
        // Station 6 has no working URL, so the display subtitle and the state's error message both
        // become the error string, and the state is STATE_ERROR.
        assertTrue(Fixtures.idleUntil(() -> error.equals(subtitle(c))));
        assertEquals(PlaybackStateCompat.STATE_ERROR, state(c));
        assertEquals(error, c.getPlaybackState().getErrorMessage());
    }

    // playNextUrl: with every URL of station 6 a failing pattern, the walk stops after one round with the error.
    @Test
    public void stopsAfterOneRound() throws Exception {
        DaoSession db = Fixtures.sync();
        // The second-ranked URL of station 6 becomes a PATTERN lookup with this regex.
        StationUrl last = db.getStationDao().load(6L).getUrlsSortedByRank().get(1);
        last.setConnection(Constants.CONNTYPE.PATTERN.getValue());
        last.setPattern("file: \"([^\"]+)\"");
        db.getStationUrlDao().update(last);
        MediaControllerCompat c = playing(service = Fixtures.playerService(), 1);
        c.getTransportControls().skipToQueueItem(6);
        assertTrue(Fixtures.idleUntil(() -> Fixtures.app().getString(R.string.playbackstate_error).equals(subtitle(c))));
        // After one full round the walk ends in STATE_NONE, unlike the STATE_ERROR seen in
        // playsStations, with the error still shown as the subtitle.
        assertEquals(PlaybackStateCompat.STATE_NONE, state(c));
    }

    // SCANM3U8: the first absolute candidate without "..." is played, with its query part and without backslashes;
    // a page whose candidates are all dropped moves on to the station's next URL.
    @Test
    public void scansM3u8() throws Exception {
        DaoSession db = Fixtures.sync();
        MockWebServer web = new MockWebServer();
        // The page offers three candidates: a relative path, an absolute one containing "...", and
        // a JSON-escaped absolute URL with a query. Only the last survives, and its backslashes
        // are removed before it is requested.
        web.enqueue(new MockResponse().setBody("<video src=\"/hls/relative.m3u8\"></video>\n"
                + "<a href=\"http://cdn/preview...m3u8\">x</a>\n<script>src: \"http:\\/\\/"
                + web.getHostName() + ":" + web.getPort() + "\\/live\\/scan.m3u8?tok=1\\\"\"</script>"));
        web.enqueue(new MockResponse().setBody("#EXTM3U\n"));
        // The third response answers the second service's page fetch; its only candidate contains
        // "..." and is dropped.
        web.enqueue(new MockResponse().setBody("<a href=\"http://cdn/preview...m3u8\">x</a>"));
        StationUrl scan = db.getStationDao().load(2L).getUrlsSortedByRank().get(0);
        // Station 2's first URL by rank is pointed at the mock page.
        scan.setUrl(web.url("/page").toString());
        db.getStationUrlDao().update(scan);
        playing(service = Fixtures.playerService(), 2);
        assertEquals("/page", web.takeRequest().getPath());
        // takeRequest returns requests in arrival order: the page first, then the scanned URL with
        // its query part.
        assertEquals("/live/scan.m3u8?tok=1", web.takeRequest().getPath());
        service.onDestroy();
        playing(service = Fixtures.playerService(), 2);
        // The second service fetches the page again and finds no usable candidate. Playing still
        // succeeds, so the stream came from the station's next URL.
        assertEquals("/page", web.takeRequest().getPath());
        web.shutdown();
    }

    // The timer's stop event reaches the player on the main thread, whichever thread posts it.
    @Test
    public void stopEventOnMainThread() throws Exception {
        Fixtures.sync();
        MediaControllerCompat c = playing(service = Fixtures.playerService(), 1);
        Thread poster = new Thread(() -> EventBus.getDefault().post(new AlarmReceiver.AlarmReceiverStopPlayingEvent()));
        poster.start();
        poster.join();
        // Right after the post, playback is still set to play, because the stop is queued for the
        // main thread and runs only while idleUntil polls.
        assertTrue(StationPlayerService.Player.getPlayWhenReady());
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_NONE));
    }

    // Audio focus: duck lowers and gain restores the volume; transient loss pauses and gain resumes; loss stops for good.
    @Test
    public void audioFocus() throws Exception {
        Fixtures.sync();
        MediaControllerCompat c = playing(service = Fixtures.playerService(), 1);
        AudioManager am = (AudioManager) Fixtures.app().getSystemService(Context.AUDIO_SERVICE);
        // The focus listener that the service last registered with the audio service.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // Unplugged headphones pause; play resumes.
        Fixtures.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_PAUSED));
        c.getTransportControls().play();
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_PLAYING));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the player's private volume field to 0.2, read here by reflection, and the
        // gain below sets it back to 1.
        assertEquals(0.2f, (float) ReflectionHelpers.getField(StationPlayerService.Player, "volume"), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, (float) ReflectionHelpers.getField(StationPlayerService.Player, "volume"), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_PAUSED));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_PLAYING));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss stops playback and abandons focus with the same listener.
        assertTrue(Fixtures.idleUntil(() -> state(c) == PlaybackStateCompat.STATE_NONE));
        assertEquals(focus, shadowOf(am).getLastAbandonedAudioFocusListener());
        // A gain after that loss does not restart playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_NONE, state(c));
    }

    // Job 21: title from artist - song (or show), subtitle song or show or station name; "www" artists and unwanted titles dropped.
    @Test
    public void metadata() throws Exception {
        Fixtures.sync();
        StationPlayerService s = service = Fixtures.playerService();
        MediaControllerCompat c = playing(s, 1);
        // The values "Tarkan" and "Kuzu Kuzu" give the subtitle "Tarkan - Kuzu Kuzu" and the title
        // "Kuzu Kuzu".
        s.onMetadataReceived(new Metadata("Tarkan", "Kuzu Kuzu", "Sabah", "128", null, null, null));
        assertEquals("Tarkan - Kuzu Kuzu", subtitle(c));
        assertEquals("Kuzu Kuzu", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        s.onMetadataReceived(new Metadata("www.radyo.com", null, "Sabah (Unknown)", "128", null, null, null));
        assertEquals("Sabah", subtitle(c));
        assertEquals("Sabah ", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // With only "empty" and the fourth value, the subtitle is empty and the title falls back
        // to station 1's name.
        s.onMetadataReceived(new Metadata("empty", null, null, "128", null, null, null));
        assertEquals("", subtitle(c));
        assertEquals("Çamlıca TV", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }
}
