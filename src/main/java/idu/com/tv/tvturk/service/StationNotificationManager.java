/*
 * Keeps one media-playback notification for the player service in step with that service's media
 * session. A controller built from the service's session token feeds playback state and metadata
 * into createNotification. createNotification drops stale or unchanged updates, refills one shared
 * builder with transport buttons, and moves the service into or out of the foreground. It then
 * posts artwork once Picasso loads it. The buttons send package-scoped broadcasts that this object
 * receives and forwards to the session's transport controls. startNotification must succeed before
 * callbacks and the receiver are registered, and stopNotification undoes both and resets the
 * remembered text.
 */
package idu.com.tv.tvturk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.MainActivity;
import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.util.HighlightShadowTransformation;
import idu.com.tv.tvturk.util.Utils;

import java.util.Locale;

/**
 * Acts both as the owner of the notification and as the receiver for its own button broadcasts; it
 * is registered on the service only between startNotification and stopNotification.
 */
public class StationNotificationManager extends BroadcastReceiver {

    private static final String TAG = "RadioNotificationManage";

    /**
     * Every notify, startForeground and cancel call uses this one id, so each post replaces the
     * shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 111;
    /**
     * All five broadcast PendingIntents share this request code; their intents differ in action,
     * so the system keeps them apart.
     */
    private static final int REQUEST_CODE = 0;
    private static final String CHANNEL_ID = "idu.com.tv.tvturk.STATION_CHANNEL_ID";

    private final StationPlayerService mService;
    /**
     * Compared in updateSessionToken against the service's current token to decide whether the
     * controller must be rebuilt.
     */
    private MediaSessionCompat.Token mSessionToken;

    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    private final PendingIntent mStopIntent;
    private final NotificationManager mNotificationManager;
    private final int mNotificationColor;
    /**
     * Logo bitmap made in startNotification and used as the large icon before artwork arrives,
     * when there is no usable icon URI, or when loading fails.
     */
    private Bitmap mErrorIcon;

    /**
     * Cleared in the constructor for a few OS versions on one manufacturer; then the notification
     * is built without MediaStyle.
     */
    private boolean mShowMediaStyle;
    /**
     * Guards against registering the callback and receiver twice; the controller callbacks rebuild
     * the notification only while this is true.
     */
    private boolean mStarted = false;

    /**
     * Makes the extra post with the logo happen only once between start and stop.
     */
    private boolean mIsNotificationVisible = false;

    // Values of the last shown notification, used to skip identical updates
    private String mTitle = "";
    private String mSubTitle = "";
    private boolean mIsPlaying = false;
    private boolean mIsForeground = false;
    /**
     * Largest value read under METADATA_KEY_DOWNLOAD_STATUS so far; metadata with a smaller value
     * is ignored. stopNotification does not reset it, so it carries over a restart.
     */
    private Long mLastMetadataTimestamp = 0L;
    /**
     * Button count of the last posted notification; it is part of the equality check, so enabling
     * or disabling a skip action forces a repost.
     */
    private int mCountPossibleActions = 0;

    /**
     * Each change is stored first and then passed to createNotification, which decides itself
     * whether anything changes on screen.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            mPlaybackState = state;
            Log.d(TAG, "Received new playback state " + state.getState());
            if (mStarted) {
                createNotification();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Log.d(TAG, "Received new metadata " + metadata.getDescription().getTitle() + " - " +
                    metadata.getDescription().getSubtitle());
            if (mStarted) {
                createNotification();
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Log.d(TAG, "Session was destroyed, resetting to the new session token");
            try {
                // Rebuilds the controller if the service now exposes a different token; a
                // RemoteException is only logged.
                updateSessionToken();
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Created lazily and reused for every post; its actions are cleared and added again on each
     * rebuild under the lock on this object.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;
    // Picasso holds its target weakly, so the artwork target is kept here until it is called.
    private Target mArtworkTarget;

    /**
     * The controller is built here from the service's current token, and startNotification,
     * onReceive and addActions all use it.
     */
    public StationNotificationManager(@NonNull StationPlayerService service) throws RemoteException {
        mService = service;
        updateSessionToken();
        // Theme primary colour, with dark gray as the fallback when the attribute cannot be
        // resolved.
        mNotificationColor = Utils.getThemeColor(mService, R.attr.colorPrimary, Color.DKGRAY);

        mShowMediaStyle = true;
        // Matches only API 21, 22, 26 and 27, combined with a manufacturer name check made on the
        // lower-cased manufacturer string.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) &&
                Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {
            mShowMediaStyle = false;
        }

        mNotificationManager = (NotificationManager) mService.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String pkg = mService.getPackageName();

        // Create actions
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(Constants.NOTIFICATION_PAUSE_ACTION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(Constants.NOTIFICATION_PLAY_ACTION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(Constants.NOTIFICATION_PREV_ACTION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(Constants.NOTIFICATION_NEXT_ACTION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mStopIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(Constants.NOTIFICATION_STOP_ACTION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears notifications from an earlier instance before this one posts anything.
        mNotificationManager.cancelAll();
    }
    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification() {
        if (!mStarted) {
            // Reads the current values directly because no callback is registered yet, so
            // createNotification has data to draw.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            mErrorIcon = Utils.getBitmapFromVectorDrawable(
                    Utils.getVectorDrawableFromResource(mService, R.drawable.ic_logo));

            Notification notification = createNotification();

            // A null result comes from missing metadata or state, older metadata, or an update
            // equal to the last one. In that case nothing is registered and mStarted stays false,
            // so a later call tries again.
            if (notification != null) {
                mController.registerCallback(mCb);

                IntentFilter filter = new IntentFilter();
                filter.addAction(Constants.NOTIFICATION_NEXT_ACTION);
                filter.addAction(Constants.NOTIFICATION_PAUSE_ACTION);
                filter.addAction(Constants.NOTIFICATION_PLAY_ACTION);
                filter.addAction(Constants.NOTIFICATION_PREV_ACTION);
                filter.addAction(Constants.NOTIFICATION_STOP_ACTION);
                // Listens for the same five actions the PendingIntents carry.
                mService.registerReceiver(this, filter);

                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        Log.d(TAG,"stopNotification");
        if (mStarted) {
            // Cleared first so that no callback arriving during teardown posts the notification
            // again.
            mStarted = false;
            mController.unregisterCallback(mCb);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // Passing true also removes the notification tied to the foreground state.
            mService.stopForeground(true);
            mIsForeground = false;
            mIsNotificationVisible = false;
            // The removed notification's values are forgotten, so the same station played again
            // is not skipped as an equal update.
            mTitle = "";
            mSubTitle = "";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "Received intent with action " + action);
        // Each button maps to one transport control; stop also removes the notification and
        // unregisters this receiver.
        switch (action) {
            case Constants.NOTIFICATION_PAUSE_ACTION:
                mTransportControls.pause();
                break;
            case Constants.NOTIFICATION_PLAY_ACTION:
                mTransportControls.play();
                break;
            case Constants.NOTIFICATION_NEXT_ACTION:
                mTransportControls.skipToNext();
                break;
            case Constants.NOTIFICATION_PREV_ACTION:
                mTransportControls.skipToPrevious();
                break;
            case Constants.NOTIFICATION_STOP_ACTION:
                mTransportControls.stop();
                stopNotification();
                break;
            default:
                Log.w(TAG, "Unknown intent ignored. Action=" + action);
        }
    }

    /**
     * Update the state based on a change on the session token. Called either when
     * we are running for the first time or when the media session owner has destroyed the session
     * (see {@link MediaControllerCompat.Callback#onSessionDestroyed()})
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mService.getSessionToken();
        // Acts only when the token appears for the first time or changes. The old controller's
        // callback is removed so it stops delivering events. If the new token is null, the old
        // controller is kept without a callback.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // While not started the callback is left off; startNotification registers it
                // later.
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Creates a PendingIntent to displayed the main Activity, when clicking on the
     * notification.
     */
    private PendingIntent createContentIntent() {
        // SINGLE_TOP reuses the main activity if it is already on top, and the extra
        // INTENT_MAIN_AUTOCHOOSE_STATION is set to true.
        Intent openUI = new Intent(mService, MainActivity.class);
        openUI.putExtra(Constants.INTENT_MAIN_AUTOCHOOSE_STATION, true);
        openUI.setAction(Constants.NOTIFICATION_MAIN_ACTION);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Creates Notification to be displayed by {@link StationPlayerService} if
     * it's started.
     *
     * @see #startNotification
     */
    private Notification createNotification() {
        int[] possibleActions;

        // Without both metadata and state, nothing is built and callers get null.
        if (mMetadata == null || mPlaybackState == null) {
            return null; // At this point we don't want to show notification
        }
        String iconUri = null;
        String title;
        String subTitle;
        boolean isPlaying;

        Log.d(TAG, "METADATA CREATE NOTIFICATION "+System.currentTimeMillis());
        Log.d(TAG, "METADATA.KEY.TIMESTAMP " + String.valueOf(mMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS)));
        if (mMetadata.getDescription() != null) {
            Log.d(TAG, "METADATA.KEY.SUBTITLE " + mMetadata.getDescription().getSubtitle().toString());
        }

        // Skip metadata older than the last shown one
        if (mMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS) < mLastMetadataTimestamp){
            return null;
        } else {
            // Equal values pass. For example, with 500 stored, metadata at 400 returns null, while
            // 500 or 600 is accepted and stored.
            mLastMetadataTimestamp = mMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS);
        }
        title = mMetadata.getDescription().getTitle().toString();
        subTitle = mMetadata.getDescription().getSubtitle().toString();
        // Buffering counts as playing, so the notification stays ongoing and in the foreground
        // while the stream loads.
        isPlaying = StationPlayerService.isBuffering(mPlaybackState.getState()) ||
                            StationPlayerService.isPlaying(mPlaybackState.getState());
        // With a null builder addActions only counts buttons; previous, play/pause and next all
        // enabled gives 3.
        int possibleActionsCount = addActions(null).length; // Calculate possibleActions previously without setting the notification actions
        if (subTitle.isEmpty()) {
            // An empty subtitle is replaced by text for the playback state before the comparison,
            // so the check sees the text that is shown.
            subTitle = StationPlayerService.getDescriptionForPlaybackState(mService, mPlaybackState.getState());
        }
        // Skip equal notifications
        if (title.equalsIgnoreCase(mTitle) && subTitle.equalsIgnoreCase(mSubTitle) &&
                isPlaying == mIsPlaying && possibleActionsCount == mCountPossibleActions) {
            //Do not proceed because equal notification
            return null;
        }
        // Update local values
        mTitle = title;
        // Stored only after the equality check passes; the same values are then skipped until
        // stopNotification clears title and subtitle.
        mSubTitle = subTitle;
        mIsPlaying = isPlaying;
        mCountPossibleActions = possibleActionsCount;

        if (mMetadata.getDescription().getIconUri() != null) {
            iconUri = mMetadata.getDescription().getIconUri().toString();
        }

        // On API 26 and later the channel has to exist before anything is posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Uses the same lock as the synchronized addActions and fetchBitmapFromURLAsync, so the
        // shared builder is refilled in one piece.
        synchronized (this) {
            // Create the (mostly) immutable bits of the notification; that's the buttons and metadata;
            // content, title, and subtitle will be set later
            if (mNotificationBuilder == null) {
                // then a builder that can be used to construct the notification.
                mNotificationBuilder =
                        new NotificationCompat.Builder(mService, CHANNEL_ID);
                // Add an app icon and set its accent color
                mNotificationBuilder.setDeleteIntent(mStopIntent)
                        .setColor(mNotificationColor)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(createContentIntent());
            }

            // Returns the indices 0 to n-1 of the buttons just added.
            possibleActions = addActions(mNotificationBuilder);

            // Not on Huawei devices with Android 5.0/5.1 or 8.0/8.1
            if (mShowMediaStyle) {
                // Every button index is shown in the compact view, and the cancel button sends the
                // same stop intent as the delete intent.
                mNotificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mSessionToken)
                        .setShowActionsInCompactView(possibleActions)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(mStopIntent));
            }
            // The notification can be dismissed by the user when we are not playing
            mNotificationBuilder
                    .setContentTitle(title)
                    .setOngoing(isPlaying)
                    .setAutoCancel(!isPlaying)
                    .setContentText(subTitle);

            // Built before this round changes the large icon, so the returned and foreground
            // notification carries the icon left from the previous post.
            Notification notification = mNotificationBuilder.build();
            if (isPlaying) {
                if (!mIsForeground) {
                    Intent intent = new Intent(mService, StationPlayerService.class);
                    // Starts the service as a foreground service and then promotes it with this
                    // notification; this happens only on the change from background.
                    ContextCompat.startForegroundService(mService, intent);
                    mService.startForeground(NOTIFICATION_ID, notification);

                    // Reposts once with the logo as large icon, so the first notification shown
                    // has an icon while the artwork loads.
                    if (!mIsNotificationVisible) {
                        // First show the notification with the default large icon
                        mNotificationBuilder.setLargeIcon(mErrorIcon);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
                        mIsNotificationVisible = true;
                    }
                    mIsForeground = true;
                }
            } else {
                // False keeps the notification on screen but detaches it from the service, so with
                // setOngoing(false) it can be swiped away.
                mService.stopForeground(false);
                mIsForeground = false;
            }

            // A non-empty URI whose upper-cased form does not end in "9999.PNG" is loaded
            // asynchronously; any other case posts the logo right away.
            if (iconUri != null && !iconUri.isEmpty() && !iconUri.toUpperCase().endsWith("9999.PNG")) {
                // The string under METADATA_KEY_WRITER is passed as the back colour of the
                // transformation.
                fetchBitmapFromURLAsync(iconUri, mMetadata.getString(MediaMetadataCompat.METADATA_KEY_WRITER));
            } else {
                mNotificationBuilder.setLargeIcon(mErrorIcon);
                mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            }

            // Non-null even when later posts change the icon; startNotification only checks it
            // against null.
            return notification;
        }
    }

    /**
     * With a null builder this only counts buttons. With a builder it also adds them, in the fixed
     * order previous, play/pause, next, so the returned indices match their positions.
     */
    private synchronized int[] addActions(NotificationCompat.Builder builder) {
        Log.d(TAG, "updatePlayPauseAction");
        String label;
        PendingIntent intent;
        int icon;
        int[] possibleActions;
        int actionCounter = 0;
        // Be sure to clean the previous actions
        if (builder != null && builder.mActions != null) {
            mNotificationBuilder.mActions.clear();
        }
        int prevIcon = android.R.drawable.ic_media_previous;
        int playIcon = android.R.drawable.ic_media_play;
        int pauseIcon = android.R.drawable.ic_media_pause;
        int nxtIcon = android.R.drawable.ic_media_next;

        // From API 21 the app's own drawables replace the platform media icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            prevIcon = R.drawable.ic_skip_previous;
            playIcon = R.drawable.ic_play;
            pauseIcon = R.drawable.ic_pause;
            nxtIcon = R.drawable.ic_skip_next;
        }

        // Previous is offered only when the controller's current state lists
        // ACTION_SKIP_TO_PREVIOUS. This reads the controller directly, while play/pause below uses
        // the cached mPlaybackState.
        if ((mController.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            // If any possible previous action is enabled
            if (builder != null) {
                builder.addAction(prevIcon, mService.getString(R.string.action_previous), mPreviousIntent);
            }
            actionCounter += 1;
        }
        // Pause is shown unless the state is stopped, paused or error, so buffering also shows
        // pause.
        if (!StationPlayerService.isStopped(mPlaybackState.getState()) &&
                !StationPlayerService.isPaused(mPlaybackState.getState()) &&
                !StationPlayerService.isError(mPlaybackState.getState())) {
            label = mService.getString(R.string.action_pause);
            icon = pauseIcon;
            intent = mPauseIntent;
        } else {
            label = mService.getString(R.string.action_play);
            icon = playIcon;
            intent = mPlayIntent;
        }
        // The play/pause button is always added
        if (builder != null) {
            builder.addAction(new NotificationCompat.Action(icon, label, intent));
        }
        actionCounter += 1;
        if ((mController.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            // If any possible next action is enabled
            if (builder != null) {
                builder.addAction(nxtIcon, mService.getString(R.string.action_next), mNextIntent);
            }
            actionCounter += 1;
        }
        // All added actions are shown in the compact view
        possibleActions = new int[actionCounter];
        // For example, with only next enabled the count is 2 and the result is {0, 1}.
        for (int i = 0; i < actionCounter; i++) {
            possibleActions[i] = i;
        }
        return possibleActions;
    }

    private synchronized void fetchBitmapFromURLAsync(final String bitmapUrl, String backColor){
        // Uses the Picasso instance kept by the application object.
        Picasso picasso = ((MainApplication)mService.getApplication()).getPicasso();
        // The back colour is passed to the transformation applied to the loaded bitmap. Both
        // outcomes repost the notification with the same id, so the latest load to finish
        // determines the displayed icon.
        picasso.load(bitmapUrl)
                .transform(new HighlightShadowTransformation(backColor))
                .into(mArtworkTarget = new Target() {
                    @Override
                    public synchronized void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Posts the loaded and transformed bitmap under the same id, replacing the
                        // logo.
                        mNotificationBuilder.setLargeIcon(bitmap);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
                    }

                    @Override
                    public synchronized void onBitmapFailed(Drawable errorDrawable) {
                        // A failed load falls back to the logo, so an icon from an earlier station
                        // does not remain.
                        mNotificationBuilder.setLargeIcon(mErrorIcon);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
                    }

                    // Nothing is posted while loading, so the current large icon stays until one
                    // of the two callbacks runs.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel is created only if absent, so later calls just look it up.
        NotificationChannel mNotificationChannel =
                mNotificationManager.getNotificationChannel(CHANNEL_ID);
        if (mNotificationChannel == null) {
            // IMPORTANCE_LOW shows the notification without sound.
            mNotificationChannel = new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_LOW);// Low importance, no sound

            // Configure the notification channel.
            mNotificationChannel.setDescription(mService.getString(R.string.notification_channel_description));

            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
    }
}
