/*
 * Handles incoming Firebase data messages. onMessageReceived copies known payload keys into
 * locals, then dispatches on TYPE to one of four notification paths or to a rewind of the
 * last-sync time. Each path applies its own gates and returns silently when one fails: non-blank
 * message, app-start count, time since last play, station activeness or app version. Passing
 * notifications share one lazily built NotificationCompat.Builder, one manager, one channel and
 * one notification id, so each new notification replaces the previous one. Any exception during
 * handling is swallowed, so a malformed payload shows nothing.
 */
package idu.com.tv.tvturk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.MainActivity;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FCMService extends FirebaseMessagingService {

    /**
     * Used both for the builder and for the Android O+ channel, so the two always match.
     */
    private static final String CHANNEL_ID = "idu.com.tv.tvturk.NOTIFICATION_CHANNEL_FCM";
    /**
     * Fixed id: every notify call replaces whatever notification this service showed before.
     */
    private static final int NOTIFICATION_ID = 555;

    /**
     * TYPE values are compared ignoring case; an unknown or missing type matches no branch, and
     * nothing happens.
     */
    private static final String TYPE_REMINDER = "REMINDER";
    private static final String TYPE_MESSAGE = "MESSAGE";
    private static final String TYPE_APP = "APP";
    private static final String TYPE_NEED_DATA_UPDATE = "NDU";
    private static final String TYPE_LIST = "LIST";

    /**
     * Placeholder in message and sub-message text that is replaced by the resolved station's name.
     */
    private static final String REPLACE_STATION = "[STATION]";

    /**
     * Payload keys, matched ignoring case in onMessageReceived.
     */
    private static final String TYPE = "TYPE";
    private static final String STATION_ID = "STATIONID";
    private static final String MESSAGE = "MESSAGE";
    private static final String SUBMESSAGE = "SUBMESSAGE";
    private static final String MINUTES = "MINUTES";
    private static final String APPLINK = "APPLINK";
    private static final String APPSTARTS = "APPSTARTS";
    private static final String APPVERSION = "APPVERSION";
    private static final String LISTITEM1 = "LISTITEM1";
    private static final String LISTITEM2 = "LISTITEM2";
    private static final String LISTITEM3 = "LISTITEM3";
    private static final String LISTITEM4 = "LISTITEM4";
    private static final String LISTITEM5 = "LISTITEM5";
    private static final String LISTITEM6 = "LISTITEM6";

    /**
     * Fetched lazily in initializeNotificationBuilder and stays null until the first notification
     * is shown.
     */
    private NotificationManager mNotificationManager;

    /**
     * Built once and reused across messages. Each show method overwrites the title, text, intent,
     * style and large icon, while the color, small icon, visibility and alert-once settings stay
     * as set on the first build.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // A message with an empty data map is ignored.
            if (remoteMessage.getData().size() > 0) {
                // Defaults for absent keys: empty strings and zeros, which the gates below read as
                // "not set" or "no threshold".
                String type = "";
                String message = "";
                String subMessage = "";
                String appLink = "";
                String appVersion = "";
                long stationId = 0;
                int minutes = 0;
                int appStartsBeforeStart = 0;
                String listItem1 = "";
                String listItem2 = "";
                String listItem3 = "";
                String listItem4 = "";
                String listItem5 = "";
                String listItem6 = "";

                // Keys are matched ignoring case. If two keys differ only in case, whichever the
                // map yields last wins. Unrecognized keys are ignored.
                for (String key : remoteMessage.getData().keySet()) {
                    if (key.equalsIgnoreCase(TYPE)) {
                        type = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(STATION_ID)) {
                        // A non-numeric STATIONID, MINUTES or APPSTARTS throws
                        // NumberFormatException, which the catch below absorbs, so no notification
                        // is shown.
                        stationId = Long.parseLong(remoteMessage.getData().get(key));
                    } else if (key.equalsIgnoreCase(MESSAGE)) {
                        message = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(SUBMESSAGE)) {
                        subMessage = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(MINUTES)) {
                        minutes = Integer.parseInt(remoteMessage.getData().get(key));
                    } else if (key.equalsIgnoreCase(APPLINK)) {
                        appLink = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(APPSTARTS)) {
                        appStartsBeforeStart = Integer.parseInt(remoteMessage.getData().get(key));
                    } else if (key.equalsIgnoreCase(APPVERSION)) {
                        appVersion = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM1)) {
                        listItem1 = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM2)) {
                        listItem2 = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM3)) {
                        listItem3 = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM4)) {
                        listItem4 = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM5)) {
                        listItem5 = remoteMessage.getData().get(key);
                    } else if (key.equalsIgnoreCase(LISTITEM6)) {
                        listItem6 = remoteMessage.getData().get(key);
                    }
                }

                if (type.equalsIgnoreCase(TYPE_REMINDER)) {
                    showReminderNotification(message, subMessage, stationId, minutes, appStartsBeforeStart);
                } else if (type.equalsIgnoreCase(TYPE_MESSAGE)) {
                    showMessageNotification(message, subMessage, stationId);
                } else if (type.equalsIgnoreCase(TYPE_APP)) {
                    showAppNotification(message, subMessage, appLink, appStartsBeforeStart, appVersion);
                } else if (type.equalsIgnoreCase(TYPE_NEED_DATA_UPDATE)) {
                    needDataUpdate();
                } else if (type.equalsIgnoreCase(TYPE_LIST)) {
                    // Only non-empty items survive, in their original order; a LIST message with
                    // no items is dropped in showListNotification.
                    List<String> listItems = getItemsList(listItem1,listItem2,listItem3,listItem4,listItem5,listItem6);
                    showListNotification(message, subMessage, listItems, minutes, appStartsBeforeStart);
                }
            }
        } catch (Exception e) {
            // don't crash, but do nothing anyway.
        }
    }

    /**
     * Collects the six optional line items in order, skipping null or empty ones; for example
     * ("a", "", "c", null, "", "") gives [a, c].
     */
    private List<String> getItemsList(String listItem1, String listItem2, String listItem3, String listItem4, String listItem5, String listItem6) {
        List<String> items = new ArrayList<>();

        if (listItem1 !=null && !listItem1.isEmpty()) {
            items.add(listItem1);
        }
        if (listItem2 !=null && !listItem2.isEmpty()) {
            items.add(listItem2);
        }
        if (listItem3 !=null && !listItem3.isEmpty()) {
            items.add(listItem3);
        }
        if (listItem4 !=null && !listItem4.isEmpty()) {
            items.add(listItem4);
        }
        if (listItem5 !=null && !listItem5.isEmpty()) {
            items.add(listItem5);
        }
        if (listItem6 !=null && !listItem6.isEmpty()) {
            items.add(listItem6);
        }

        return items;
    }

    /**
     * Shows an inbox-style notification with one line per item, which opens the main screen with
     * no station preselected. It is dropped when the message is blank, the list is empty, the app
     * has started fewer times than appStartsBeforeStart, or when minutes > 0 and the last play is
     * not old enough.
     */
    private void showListNotification(String message, String subMessage, List<String> itemsList, int minutes, int appStartsBeforeStart){
        if(message == null || message.trim().isEmpty()){
            return;
        }
        if(itemsList == null || itemsList.size() == 0){
            return;
        }
        // Example: with appStartsBeforeStart 5 and a counter of 3 this returns; 0 disables the
        // check.
        if(Utils.getAppStartsCounter(getApplicationContext()) < appStartsBeforeStart){
            return;
        }
        boolean showNotification = true;
        // Recency gate: with minutes 30 and a last play at 10:00, the notification shows only
        // after 10:30. No recorded last play suppresses it entirely.
        if(minutes > 0) {
            long lastPlay = StationRepository.getLastPlayTime(getApplication());
            if (lastPlay > 0) {
                Calendar lastPlayCal = Calendar.getInstance();
                lastPlayCal.setTimeInMillis(lastPlay);
                lastPlayCal.add(Calendar.MINUTE, minutes);
                Calendar nowCal = Calendar.getInstance();
                showNotification = nowCal.getTime().after(lastPlayCal.getTime());
            } else {
                showNotification = false;
            }
        }
        if(!showNotification){
            return;
        }
        // Station id 0 means the intent carries no auto-choose extras.
        showInboxStyleNotification(message, subMessage, createContentIntentForStation(0), itemsList);
    }

    /**
     * Sets the stored last-sync time to two days before now; no notification is shown.
     */
    private void needDataUpdate(){
        Calendar lastSyncCal = Calendar.getInstance();
        lastSyncCal.add(Calendar.DATE, -2);
        Utils.setLastSyncMillis(FCMService.this, lastSyncCal.getTimeInMillis());
    }

    /**
     * Store-link notification. The appLink is required, and the start-count gate applies. A
     * non-empty appVersion limits it to installs whose app_version string equals it, ignoring
     * case; an empty appVersion targets every version.
     */
    private void showAppNotification(String message, String subMessage, String appLink, int appStartsBeforeStart, String appVersion){
        if(message == null || message.trim().isEmpty()){
            return;
        }
        if(appLink == null || appLink.trim().isEmpty()){
            return;
        }
        if(Utils.getAppStartsCounter(getApplicationContext()) < appStartsBeforeStart){
            return;
        }
        if(appVersion != null && !appVersion.isEmpty()) {
            if (!getString(R.string.app_version).equalsIgnoreCase(appVersion)){
                return;
            }
        }
        showBigTextNotification(message, subMessage, createContentIntentForApp(appLink));
    }

    /**
     * stationId 0 gives a generic notification that opens the main screen. A positive id shows
     * only if that station exists and is active, with [STATION] substituted and the id passed for
     * auto-choose. A missing, inactive or negative id shows nothing.
     */
    private void showMessageNotification(String message, String subMessage, long stationId){
        if(message == null || message.trim().isEmpty()){
            return;
        }
        // check station (if set) is valid
        Station station = null;
        if(stationId > 0){
            station = StationRepository.getStationById(getApplication(), stationId);
            // only deal with the station if it is active (if not active cannot play it)
            if(station != null && !station.getActive()){
                station = null;
            }
        }
        // check message, checking if replace string
        if(station != null){
            message = replace(message, REPLACE_STATION, station.getName());
            subMessage = replace(subMessage, REPLACE_STATION, station.getName());
        }
        if(station != null || stationId == 0) {
            showBigTextNotification(message, subMessage, createContentIntentForStation(stationId));
        }
    }

    /**
     * Reminder flow: gates on the text, the start count and play recency, then resolves a station.
     * It uses the payload's station if active, otherwise a fallback from favourites or recent
     * plays, and it shows the notification only if some station was resolved.
     */
    private void showReminderNotification(String message, String subMessage, long stationId, int minutes, int appStartsBeforeStart){
        if(message == null || message.trim().isEmpty()){
            return;
        }
        if(Utils.getAppStartsCounter(getApplicationContext()) < appStartsBeforeStart){
            return;
        }
        boolean showNotification = true;
        if(minutes > 0) {
            // first check - is last played stationId in the past minutes, if so don't show reminder (as they have listened!)
            long lastPlay = StationRepository.getLastPlayTime(getApplication());
            if (lastPlay > 0) {
                Calendar lastPlayCal = Calendar.getInstance();
                lastPlayCal.setTimeInMillis(lastPlay);
                lastPlayCal.add(Calendar.MINUTE, minutes);
                Calendar nowCal = Calendar.getInstance();
                // if last play + minutes is after now - don't show notification
                showNotification = nowCal.getTime().after(lastPlayCal.getTime());
            } else {
                // no last played date means this is the first time using app, don't notify, otherwise notification may be too annoying!
                showNotification = false;
            }
        }
        if(!showNotification){
            return;
        }
        // check station (if set) is valid and able to be played
        Station station = null;
        if(stationId > 0){
            station = StationRepository.getStationById(getApplication(), stationId);
            // only deal with the station if it is active (if not active cannot play it)
            if(station != null && !station.getActive()){
                station = null;
            }
        }
        // we don't have station to use (could be invalid or not active or not set...), so let's choose by the preferred station options:
        // the most recently played active favourite, or if there are no favourites the most recently played active station
        if(station == null) {
            // Favourites are tried first; recently played stations are used only when there are no
            // favourites.
            List<Station> candidates = StationRepository.getFavourites(getApplication());
            if(candidates == null || candidates.size() == 0){
                candidates = StationRepository.getLastPlayed(getApplication());
            }
            if (candidates != null && candidates.size() > 0) {
                for (Station s : candidates) {
                    // Keeps the active candidate with the latest lastPlayedAt. The first active
                    // candidate is taken when nothing is picked yet, and a candidate with no play
                    // time never replaces a picked one. Example: A(active, 10:00), B(inactive,
                    // 11:00), C(active, 9:00) gives A, because B passes the time test but is
                    // inactive.
                    if(station == null || s.getLastPlayedAt() != null && (station.getLastPlayedAt() == null || station.getLastPlayedAt() < s.getLastPlayedAt())) {
                        if(s.getActive()) {
                            station = s;
                        }
                    }
                }
            }
        }
        // check message, checking if replace string
        if(station != null){
            message = replace(message, REPLACE_STATION, station.getName());
            subMessage = replace(subMessage, REPLACE_STATION, station.getName());
            // only now show notification if we have a station...
            showBigTextNotification(message, subMessage, createContentIntentForStation(station.getId()));
        }
    }

    /**
     * Replaces every occurrence of key with value; returns message unchanged when key is absent.
     */
    private String replace(String message, String key, String value){
        if(message.contains(key)){
            return message
                    .replace(key, value);
        }
        return message;
    }

    /**
     * Called before every show. The manager and builder are created once; on O+ the channel check
     * runs on each call.
     */
    private void initializeNotificationBuilder(){
        if(mNotificationManager == null){
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Channels are required from API 26; below that the builder's channel id has no effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel();
        }
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // Because the notification id is reused, setOnlyAlertOnce stops updates to a
            // notification still on screen from alerting again.
            mNotificationBuilder.setColor(getNotificationColor())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOnlyAlertOnce(true);
        }
    }

    private void showInboxStyleNotification(String contentTitle, String contentText, PendingIntent contentIntent, List<String> items){
        initializeNotificationBuilder();

        // A fresh style on each call, so lines from an earlier list don't carry over into the
        // shared builder.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        if(items != null && items.size() > 0){
            for(String item: items){
                inboxStyle = inboxStyle.addLine(item);
            }
        }

        mNotificationBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setStyle(inboxStyle);

        // The list notification uses the logo as its large icon, while big-text notifications use
        // the play icon.
        mNotificationBuilder.setLargeIcon(getLogoIcon());

        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
    }

    private void showBigTextNotification(String contentTitle, String contentText, PendingIntent contentIntent){
        initializeNotificationBuilder();

        // bigText repeats the content text, so the expanded view shows the full sub-message
        // instead of a truncated line.
        mNotificationBuilder.setContentTitle(contentTitle)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(contentText));

        mNotificationBuilder.setLargeIcon(getPlayIcon());

        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
    }

    private Bitmap getPlayIcon(){
        return Utils.getBitmapFromVectorDrawable(Utils.getVectorDrawableFromResource(FCMService.this, R.drawable.ic_play_circle_filled_green));

    }

    private Bitmap getLogoIcon(){
        try{
            // Any exception while rendering the logo falls back to the play icon.
            return Utils.getBitmapFromVectorDrawable(Utils.getVectorDrawableFromResource(FCMService.this, R.drawable.ic_logo), Color.RED);
        } catch (Exception e){
            return getPlayIcon();
        }
    }

    private int getNotificationColor(){
        // Theme's colorPrimary, or dark grey when the attribute can't be resolved.
        return Utils.getThemeColor(FCMService.this, R.attr.colorPrimary, Color.DKGRAY);
    }

    private PendingIntent createContentIntentForStation(long stationId){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Extras are added only for a non-zero id, asking the main screen to auto-choose that
        // station; 0 just opens the app.
        if(stationId != 0) {
            notificationIntent.putExtra(Constants.INTENT_MAIN_AUTOCHOOSE_STATION, true);
            notificationIntent.putExtra(Constants.INTENT_MAIN_AUTOCHOOSE_STATION_ID, stationId);
        }
        notificationIntent.setAction(Constants.NOTIFICATION_MAIN_ACTION);
        // SINGLE_TOP reuses an existing main activity at the top of the stack instead of stacking
        // a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 is shared by every station intent; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent, so the latest extras apply.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createContentIntentForApp(String appLink){
        // open specific store, link passed in push notification
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appLink));
        // Opens the store page in a new task, clearing that task's existing activities.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(this, 0, notificationIntent, 0);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {

        // REGISTER CHANNEL
        NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
        // The channel is created only when absent; an existing channel is left as is, so changes
        // to these settings don't reach devices that already have it.
        if(notificationChannel == null) {
            // High importance but silent: vibration pattern {0}, no lights and no sound.
            notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_cloud_notifications), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription(getString(R.string.notification_channel_cloud_notifications_description));

            // register channel
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
