package idu.com.tv.tvturk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import idu.com.tv.tvturk.Fixtures;
import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationDao;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private static final long MINUTE = 60000;
    private final MainApplication app = Fixtures.app();
    private FCMService fcm;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    /** Hands a data message (key, value, ...) to the service; returns the notification it posted, or null. */
    private Notification push(String[] data, String... more) {
        // The service is built once per test and reused for every push in it.
        if (fcm == null) fcm = Robolectric.buildService(FCMService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("tvturk");
        // Both arrays are key/value pairs. An odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        for (int i = 0; i < more.length; i += 2) message.addData(more[i], more[i + 1]);
        fcm.onMessageReceived(message.build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(555);
        // Clearing here makes a later push that posts nothing read null instead of this
        // notification.
        nm.cancelAll();
        return n;
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static Intent intent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private void played(long stationId, long minutesAgo) {
        // The play time is set minutesAgo minutes before now.
        StationRepository.setLastPlayedTime4Station(app, stationId, System.currentTimeMillis() - minutesAgo * MINUTE);
    }

    // job 17 REMINDER: gated by app starts, minutes since last play, and an inactive station (then a favourite stands in)
    @Test
    public void reminder() {
        StationDao stations = Fixtures.sync().getStationDao();
        String[] msg = {"TYPE", "REMINDER", "MESSAGE", "[STATION] seni bekliyor", "APPSTARTS", "1"};
        // Before one app start is added, the APPSTARTS gate of 1 is not met and nothing is posted.
        assertNull(push(msg, "STATIONID", "1"));
        Utils.add1ToAppStartsCounter(app);
        Notification n = push(msg, "STATIONID", "1");
        assertEquals("Çamlıca TV seni bekliyor", title(n));
        assertEquals(1L, intent(n).getLongExtra("AUTOCHOOSESTATIONID", 0));
        assertNull(push(msg, "STATIONID", "7")); // inactive, nothing to stand in
        // With MINUTES set and no station ever played, nothing is posted.
        assertNull(push(msg, "STATIONID", "1", "MINUTES", "30")); // never played
        played(3, 10);
        // Station 3 played 10 minutes ago blocks a reminder for station 1. The gate looks at any
        // station's play, and 10 < 30.
        assertNull(push(msg, "STATIONID", "1", "MINUTES", "30"));
        // 40 minutes ago passes the 30-minute gate.
        played(3, 40);
        played(2, 60);
        for (long id : new long[] {1, 2}) {
            Station s = stations.load(id);
            s.setFavourite(true);
            stations.update(s);
        }
        // Station 7 is inactive, so a favourite stands in. Station 2 (played 60 minutes ago) wins
        // over 1, which was never played.
        n = push(msg, "STATIONID", "7", "MINUTES", "30");
        assertEquals("İstanbul Haber seni bekliyor", title(n)); // latest played favourite; 1 was never played
    }

    // job 17 MESSAGE: not for an inactive station; the station's name fills in [STATION]
    @Test
    public void message() {
        Fixtures.sync();
        String[] msg = {"TYPE", "MESSAGE", "MESSAGE", "[STATION] yayında", "SUBMESSAGE", "Şimdi izle"};
        assertNull(push(msg, "STATIONID", "7"));
        Notification n = push(msg, "STATIONID", "1");
        assertEquals("Çamlıca TV yayında", title(n));
        assertEquals("Şimdi izle", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1L, intent(n).getLongExtra("AUTOCHOOSESTATIONID", 0));
    }

    // job 17 APP: gated by app starts and app version; opens the store page of the linked app
    @Test
    public void app() {
        String[] msg = {"TYPE", "APP", "MESSAGE", "Yeni sürüm", "APPLINK", "idu.com.tv.tvturk", "APPSTARTS", "1"};
        assertNull(push(msg));
        Utils.add1ToAppStartsCounter(app);
        // Version 0.9 gets no notification, while 1.0.0 does.
        assertNull(push(msg, "APPVERSION", "0.9"));
        Notification n = push(msg, "APPVERSION", "1.0.0");
        assertEquals("Yeni sürüm", title(n));
        assertEquals("market://details?id=idu.com.tv.tvturk", intent(n).getDataString());
    }

    // job 17 NDU: no notification, the stored sync time moves two days back so the next start syncs
    @Test
    public void needDataUpdate() {
        Utils.setLastSyncMillis(app, System.currentTimeMillis());
        assertNull(push(new String[] {"TYPE", "NDU"}));
        long back = System.currentTimeMillis() - Utils.getLastSyncMillis(app);
        // Two days is 2 × 24 × 60 = 2880 minutes. One minute of slack covers the time between the
        // push and this check.
        assertTrue(Math.abs(back - 2 * 24 * 60 * MINUTE) < MINUTE);
    }

    // job 17 LIST: gated by app starts and minutes since last play; shows the given items
    @Test
    public void list() {
        Fixtures.sync();
        String[] msg = {"TYPE", "LIST", "MESSAGE", "Bu akşam", "LISTITEM1", "Haber", "LISTITEM3", "Film",
                "APPSTARTS", "1", "MINUTES", "30"};
        played(1, 60);
        assertNull(push(msg));
        Utils.add1ToAppStartsCounter(app);
        // Played 10 minutes ago is under the 30-minute gate, so this push posts nothing even
        // though the starts gate now passes.
        played(1, 10);
        assertNull(push(msg));
        played(1, 60);
        Notification n = push(msg);
        assertEquals("Bu akşam", title(n));
        // LISTITEM2 is absent, so the lines hold just the two given items with no gap.
        assertArrayEquals(new CharSequence[] {"Haber", "Film"}, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }
}
