/*
 * Plays one station stream at a time, on a local ExoPlayer or on a Cast receiver, and publishes it
 * through a MediaSession so the notification, media buttons and browser clients can control it.
 * play() resolves the current station from the stored station id, then playNextUrl() walks that
 * station's ranked URLs. Each URL is either played directly or first resolved by a background page
 * lookup, and the result reaches playUrl(), which loads the active player. The static Player field
 * holds whichever player is active; setCurrentPlayer() swaps it when a Cast session comes or goes
 * and rebinds the session connector. Player errors move on to the next URL, while calls, audio
 * focus changes, noisy-audio broadcasts and the alarm stop event pause or stop playback. Shoutcast
 * metadata is cached and rebuilt into session metadata.
 */
package idu.com.tv.tvturk.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.images.WebImage;

import idu.com.exoplayer.shoutcastlib.Metadata;
import idu.com.exoplayer.shoutcastlib.ShoutcastMetadataListener;
import idu.com.tv.tvturk.AdHelper.CoinManager;
import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.R;
import idu.com.tv.tvturk.helper.DefaultWithFallbackRenderersFactory;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.model.StationUrl;
import idu.com.tv.tvturk.receiver.AlarmReceiver;
import idu.com.tv.tvturk.util.Utils;
import idu.com.tv.tvturk.wrapper.ExoLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for Cast session availability, player events (only errors are handled)
 * and Shoutcast metadata. Session commands arrive through mPlaybackController and mQueueNavigator,
 * which call back into play, pause, stop and the skip methods.
 */
public class StationPlayerService extends MediaBrowserServiceCompat implements CastPlayer.SessionAvailabilityListener, Player.EventListener, ShoutcastMetadataListener{

    private static final String TAG = "StationPlayerService";
    /**
     * Sentinel for mUrlIdx meaning no URL of the current station has been tried yet. stop(true),
     * getCurrentStation() on a station change, and play() on a fresh start all reset to it.
     */
    private static final int URL_IDX_UNSET = -1;
    /**
     * Set only when a ringing or off-hook call paused active playback, so the return to idle
     * resumes only playback that the call interrupted.
     */
    private boolean mOngoingCall = false;
    /**
     * True while a transient audio focus loss has paused playback. pause() keeps the focus request
     * while it is set, so the later AUDIOFOCUS_GAIN still reaches the listener and can resume.
     */
    private boolean mOngoingFocusChange = false;

    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Action name of the session custom action. Invoking it republishes the playback state with
     * the current queue actions.
     */
    public static final String CUSTOM_ACTION_REFRESH_STATE = "CUSTOM.ACTION.REFRESH.STATE";
    /**
     * Together with IsCastPlayer, mirrors which player Player points to. Both are written in
     * setCurrentPlayer and cleared in onDestroy.
     */
    public static boolean IsLocalPlayer = false;
    public static boolean IsCastPlayer = false;
    /**
     * The active player, shared statically. It is set only by setCurrentPlayer, nulled in
     * onDestroy, and read by the session, the metadata builder and the focus listener.
     */
    public static Player Player;

    private CastContext mCastContext;
    private CastPlayer mCastPlayer;
    private SimpleExoPlayer mLocalPlayer;

    /**
     * Station id of the last fresh start. play() compares it with the current station to choose
     * between resuming and loading anew. A value of 0 or less means nothing has played yet.
     */
    private long mLastPlayedStationId;
    private Station mCurrentStation;
    /**
     * Latest Shoutcast values, created lazily by getMetaData() and compared field by field in
     * onMetadataReceived().
     */
    private StationMetadata mCurrentMetaData;
    /**
     * Index into the station's getUrlsSortedByRank() list of the URL now playing, or
     * URL_IDX_UNSET.
     */
    private int mUrlIdx;

    private ExoLogger mPlayerLogger;
    private OkHttpClient mOkHttpClient;
    /**
     * The pending URL lookup task, if any. pause() cancels it so a late result cannot restart
     * playback.
     */
    private AsyncTask mAsyncTask;

    /**
     * Built lazily by getUnwantedTitleList().
     */
    private List<String> listUnwantedTitles;

    private final IntentFilter AUDIO_NOISY_INTENT_FILTER = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private boolean mAudioNoisyReceiverRegistered = false;
    /**
     * Pauses when the system reports that audio is becoming noisy, but only if the session says
     * playback is buffering or playing. It is registered only while focus is held.
     */
    private final BroadcastReceiver mAudioNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "mAudioNoisyReceiver.onReceive");
                    // mMediaControllerCompat is created by initMediaSession, which runs from
                    // onCreate before play() can register this receiver.
                    PlaybackStateCompat playbackStateCompat = mMediaControllerCompat.getPlaybackState();
                    if (playbackStateCompat != null){
                        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        if ((isBuffering(playbackStateCompat.getState()) || isPlaying(playbackStateCompat.getState()))){
                                pause();
                            }
                        }
                    }
                }
            };

    private String mUserAgent;

    /**
     * Wall-clock millis of the last Cast session loss. setCurrentPlayer skips the coin charge when
     * Cast comes back within 10 seconds of it. It starts at 0, so the first switch to Cast is
     * charged.
     */
    private long mCastSessionUnavailableTime = 0;

    private AudioFocusHelper mAudioFocusHelper;
    private AudioManager mAudioManager;
    StationNotificationManager mStationNotificationManager;
    /**
     * Local player volume at full level, restored on focus gain. MEDIA_VOLUME_DUCK is the level
     * used while ducking for a transient loss.
     */
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    private static final float MEDIA_VOLUME_DUCK = 0.2f;
    MediaSessionConnector mMediaSessionConnector;
    MediaSessionCompat mMediaSessionCompat;
    MediaControllerCompat mMediaControllerCompat;

    /**
     * Custom action provider built once in initMediaSession and passed again on every later
     * setPlayer call.
     */
    MediaSessionConnector.CustomActionProvider mMediaSessionCustomAction;

    /**
     * The flag prevents a second registration. Both play() and playNextUrl() call this after audio
     * focus is granted.
     */
    private void registerAudioNoisyReceiver() {
        Log.d(TAG, "registerAudioNoisyReceiver");
        if (!mAudioNoisyReceiverRegistered) {
            registerReceiver(mAudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    /**
     * Unregisters only if this service registered the receiver. Any exception from
     * unregisterReceiver is swallowed so pause and destroy can go on.
     */
    private void unregisterAudioNoisyReceiver() {
        Log.d(TAG, "unregisterAudioNoisyReceiver");
        try {
            if (mAudioNoisyReceiverRegistered) {
                unregisterReceiver(mAudioNoisyReceiver);
                mAudioNoisyReceiverRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns early on Lollipop and later, matching registerPhoneStateListener, which never
     * creates a listener there. So whenever mPhoneStateListener is non-null, mTelephonyManager has
     * been set.
     */
    private void unregisterPhoneStateListener(){
        Log.d(TAG, "unregisterPhoneStateListener");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (mPhoneStateListener != null ) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Call handling runs only below Lollipop. On newer versions, interruptions are left to the
     * audio focus listener.
     */
    private void registerPhoneStateListener(){
        Log.d(TAG, "registerPhoneStateListener");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Callbacks arrive on the thread that created the listener, which here is onCreate's main
        // thread.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                PlaybackStateCompat playbackStateCompat = mMediaControllerCompat.getPlaybackState();
                if (playbackStateCompat != null) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            // Only active playback is paused and flagged. A call that arrives
                            // while playback is already paused leaves mOngoingCall false, so
                            // hanging up does not start playback.
                            if (isBuffering(playbackStateCompat.getState())|| isPlaying(playbackStateCompat.getState())) {
                                pause();
                                mOngoingCall = true;
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Phone idle. Start playing.
                            if (mOngoingCall) {
                                // The flag is cleared before play() so that a repeated IDLE event
                                // does not restart playback.
                                mOngoingCall = false;
                                play();
                            }
                            break;
                    }
                }
            }
        };
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The user agent must be set before any stream loads, because getDataSourceFactory passes
        // it to OkHttp.
        mAudioFocusHelper = new AudioFocusHelper();
        //initialize useragent
        mUserAgent = ((MainApplication)getApplication()).getAnonymousUserAgent();
        // Both players exist before initPlayer() chooses one. mCastPlayer may still be null
        // afterwards if Cast setup threw.
        if (mLocalPlayer == null) {
            initializeLocalPlayer();
        }
        if (mCastPlayer == null) {
            initializeCastPlayer();
        }
        // Through setCurrentPlayer, this normally builds the media session, and with it
        // mMediaControllerCompat, which the phone and noisy listeners read.
        initPlayer();
        showNotification();
        registerPhoneStateListener();
        // Registers onAlarmReceiverStopPlayingEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        handleIncomingActions(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(intent);
        boolean stopService = false;
        if (mMediaControllerCompat != null){
            PlaybackStateCompat playbackStateCompat = mMediaControllerCompat.getPlaybackState();
            // Example: paused playback, or playing with the auto-stop setting on, gives
            // stopService = true. Playing with the setting off keeps the service alive.
            if (playbackStateCompat == null || !(isBuffering(playbackStateCompat.getState()) || isPlaying(playbackStateCompat.getState())) || Utils.isAutoStopByAppCloseActive(this.getApplicationContext())) {
                stopService = true;
            }
        }else{
            stopService = true;
        }
        if (stopService) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        removeNotification();
        //if local player is playing then stop it
        if (Player != null) {
            // stop() also gives up audio focus and the noisy receiver through pause().
            stop();
        }
        //release local player
        if (mLocalPlayer != null) {
            mLocalPlayer.release();
        }
        //cast player can be null
        if (mCastPlayer != null) {
            mCastPlayer.release();
        }
        releaseMediaSession();
        Player = null;
        IsLocalPlayer = false;
        IsCastPlayer = false;
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonAudioFocus();
        }
        unregisterPhoneStateListener();
        unregisterAudioNoisyReceiver();
    }

    /**
     * This event arrives on the main thread, where the player and the session are used, and stops
     * playback when the alarm's stop event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmReceiverStopPlayingEvent(AlarmReceiver.AlarmReceiverStopPlayingEvent event) {
        stop();
    }

    /**
     * Switches output to Cast. setCurrentPlayer may refuse the switch and end the session if the
     * coin check fails.
     */
    @Override
    public void onCastSessionAvailable() {
        Log.d(TAG, "onCastSessionAvailable");
        setCurrentPlayer(mCastPlayer);
    }

    /**
     * Records the loss time before switching back, so a quick reconnect is not charged again.
     */
    @Override
    public void onCastSessionUnavailable() {
        Log.d(TAG, "onCastSessionUnavailable");
        //set the timestamp of the last unavailable cast
        mCastSessionUnavailableTime = System.currentTimeMillis();
        setCurrentPlayer(mLocalPlayer);
    }

    /**
     * Returns at once when the requested player is already active. A switch to Cast first passes
     * the coin check. The old player's playWhenReady is then carried over, the old player is
     * stopped and reset, the statics are updated, and the session is rebound.
     */
    private void setCurrentPlayer(Player currentPlayer) {
        Log.d(TAG, "setCurrentPlayer");
        //no need to continue if player is already set
        if (Player == currentPlayer) {
            return;
        }
        //if current time is bigger then 10 seconds since last called cast-reconnect then check if you have enough moneys to continue
        //double check if app is not null and the new player is the cast player
        if (getApplication() != null && currentPlayer == mCastPlayer) {
            // Example: Cast drops at time T. A reconnect at T+4000 ms skips the charge, while one
            // at T+15000 ms is checked and charged.
            if (mCastSessionUnavailableTime + 10000 < System.currentTimeMillis()) {
                boolean _hasEnoughCoins = ((MainApplication) getApplication()).getCoinManager().hasEnoughCoins(CoinManager.CAST_ACTION);
                // Without enough coins, the Cast session is ended and the event is posted, and
                // Player stays unchanged. If there is no Cast context, the code falls through and
                // the switch goes ahead uncharged.
                if (!_hasEnoughCoins) {
                    if (mCastContext != null) {
                        mCastContext.getSessionManager().endCurrentSession(true);
                        EventBus.getDefault().post(new CoinManager.NotEnoughCoinsForCastActionEvent());
                        return;
                    }
                } else {
                    ((MainApplication) getApplication()).getCoinManager().useCoin(CoinManager.CAST_ACTION);
                }
            }
        }
        // A previous player in the ENDED state counts as not playing, so switching then does not
        // autostart the new one.
        Player previousPlayer = Player;
        boolean playWhenReady = false;
        if (previousPlayer != null) {
            int playbackState = Player.getPlaybackState();
            //ignore playbackstate state ended
            playWhenReady = playbackState != Player.STATE_ENDED ? Player.getPlayWhenReady() : false;
            // stop(true) also resets the old player, so it holds no stream once the new one takes
            // over.
            Player.stop(true);
        }
        Player = currentPlayer;
        // Comparing by identity keeps exactly one of IsCastPlayer and IsLocalPlayer true while a
        // player is set.
        IsCastPlayer = Player == mCastPlayer;
        IsLocalPlayer = !IsCastPlayer;
        //start playing with new player on request
        initMediaSession();
        // forceRestart skips the resume path in play(), so the stream loads on the new player from
        // the first ranked URL instead of just setting playWhenReady.
        if (playWhenReady) {
            play(true);
        }
    }

    /**
     * The usual entry point from commands and listeners, which allows a paused stream to resume.
     */
    private void play() {
        Log.d(TAG, "play");
        play(false);
    }

    /**
     * Compares the current station with mLastPlayedStationId. For the same station when it is
     * already buffering or playing, only the actions are republished. For the same station when it
     * is paused with a URL index and no forced restart, the prepared stream resumes. Every other
     * case starts from the first ranked URL. Nothing happens when no station is found or audio
     * focus is denied.
     */
    public void play(boolean forceRestart) {
        Log.d(TAG, "play(bool)");
        boolean resumePlayback = false;
        Station station = getCurrentStation();
        boolean isNewStationRequestedToPlay = false;
        PlaybackStateCompat playbackStateCompat = this.mMediaControllerCompat.getPlaybackState();
        // A stored id of 0 or less, a missing station, or a different id all count as a new
        // request. Example: last played 7, current 9 gives a new request.
        if (mLastPlayedStationId <= 0 || station == null || station.getId().longValue() != mLastPlayedStationId) {
            isNewStationRequestedToPlay = true;
        }
        if (!isNewStationRequestedToPlay && (isBuffering(playbackStateCompat.getState()) || isPlaying(playbackStateCompat.getState()))) {
            // The skip actions depend on the search and category settings, so the state is rebuilt
            // even when playback itself is unchanged.
            mMediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder(playbackStateCompat).setActions(mQueueNavigator.getSupportedQueueNavigatorActions(null)).build());
            return ;
        }
        // isPaused also matches STATE_NONE. Example: station 7 paused by pause() with mUrlIdx 1
        // resumes. After stop(), mUrlIdx is -1 and the stream loads again.
        resumePlayback = !isNewStationRequestedToPlay && isPaused(playbackStateCompat.getState()) && (mUrlIdx > URL_IDX_UNSET && !forceRestart);
        if (station != null) {
            if (mAudioFocusHelper.requestAudioFocus()) {
                registerAudioNoisyReceiver();
                if (resumePlayback) {
                    // The player is still prepared after pause(), so setting playWhenReady is
                    // enough to continue.
                    Player.setPlayWhenReady(true);
                } else {
                    // Resetting here makes playNextUrl start at index 0.
                    mUrlIdx = URL_IDX_UNSET;
                    mLastPlayedStationId = station.getId();
                    playNextUrl();
                    // Records the start time in the repository even before the stream has loaded.
                    StationRepository.setLastPlayedTime4Station(getApplication(), station.getId());
                }
                this.mMediaSessionCompat.setActive(true);
                this.showNotification();
            }
        }
    }

    /**
     * Moves mUrlIdx to the next ranked URL, wrapping from the last one to 0, and starts it. Once
     * the walk comes back to or before its starting index, every URL has been tried, so playback
     * stops and the error metadata is shown.
     */
    private void playNextUrl() {
        Log.d(TAG, "playNextUrl");
        StationUrl stationUrl = null;
        Station station = mCurrentStation;
        // The index before advancing. Comparing it with the new index detects a full wrap.
        int exUrlStartIdx = mUrlIdx;
        List<StationUrl> stationUrls = station.getUrlsSortedByRank();

        // Example with 3 URLs: unset goes to 0, 0 to 1, 1 to 2, and 2 wraps to 0, where 2 >= 0
        // ends the walk. With 1 URL, 0 goes to 0 and ends at once. With an empty list, no URL is
        // found and it ends.
        if (mUrlIdx == URL_IDX_UNSET) {
            mUrlIdx = 0;
        } else {
            if (stationUrls.size() > mUrlIdx + 1) {
                mUrlIdx++;
            } else {
                mUrlIdx = 0;
            }
        }
        if (stationUrls.size() > mUrlIdx) {
            stationUrl = stationUrls.get(mUrlIdx);
        }
        // stop() here also resets mUrlIdx, so the next play() starts from the first URL again.
        if (stationUrl == null || (exUrlStartIdx > URL_IDX_UNSET && exUrlStartIdx >= mUrlIdx)) {
            stop();
            setErrorMediaSessionMetaData();
        } else {
            // stop(false) keeps mUrlIdx so the walk can go on if this URL fails too.
            stop(false);
            // stop(false) goes through pause(), which gives up audio focus and the noisy-audio
            // receiver, so the next URL takes them again, as play() does.
            if (mAudioFocusHelper.requestAudioFocus()) {
                registerAudioNoisyReceiver();
            }
            if (stationUrl != null) {
                Constants.CONNTYPE connType = Constants.CONNTYPE.valueOf(stationUrl.getConnection());
                // DIRECT plays the stored URL as is. PATTERN and STATICPATTERN both scrape a page
                // with the station's regex, and a static prefix is added when one is set. SCANM3U8
                // searches a page for .m3u8 links. The task results come back to playUrl or
                // playNextUrl on the main thread.
                switch (connType) {
                    case DIRECT:
                        playUrl(stationUrl.getUrl());
                        break;
                    case PATTERN:
                        mAsyncTask = new LoadByPatternTask(this);
                        ((LoadByPatternTask)mAsyncTask).execute(stationUrl);
                        break;
                    case SCANM3U8:
                        mAsyncTask = new LoadByM3U8PatternTask(this);
                        ((LoadByM3U8PatternTask)mAsyncTask).execute(stationUrl);
                        break;
                    case STATICPATTERN:
                        mAsyncTask = new LoadByPatternTask(this);
                        ((LoadByPatternTask)mAsyncTask).execute(stationUrl);
                        break;
                }
            }
        }
    }

    /**
     * Loads a resolved stream URL into whichever player is active, then clears the old track
     * metadata, refreshes the notification and starts playback. The page view counter goes up even
     * if no player is set.
     */
    private void playUrl(String url) {
        Log.d(TAG, "playUrl");

        if (Player != null) {
            // Resets the active player so the previous stream is dropped before the new one loads.
            Player.stop(true);
        }
        //if local player set source
        if (Player == mLocalPlayer ) {
            // Every local URL is built as an HLS source, whatever its file extension.
            mLocalPlayer.prepare(buildMediaSource(url));
        }
        //if cast player set item
        if (Player == mCastPlayer) {
            // The Cast receiver gets the station name as title and album artist, and the station
            // image built from the configured image base URL.
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.mCurrentStation.getName());
            mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, this.mCurrentStation.getName());
            String imagePath = Utils.getImageUrl(getApplicationContext()) + this.mCurrentStation.getImagepath();
            mediaMetadata.addImage(new WebImage(Uri.parse(imagePath)));
            // Streams are always sent to Cast as live HLS content.
            MediaInfo mediaInfo = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("application/x-mpegURL").setMetadata(mediaMetadata).build();
            MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).build();
            // The second argument of CastPlayer.loadItem is the start position in milliseconds.
            mCastPlayer.loadItem(mediaItem, 999999999);
        }
        //if a player is set then continue instructions
        if (Player != null) {
            //clear text regarding metadata
            clearMediaSessionMetaData();
            // A URL loaded through a page arrives after play() asked for the notification, so it
            // is asked for again now that the session has metadata.
            showNotification();
            //play when ready for both players since its put into instructions
            Player.setPlayWhenReady(true);
        }
        //add 1 to number of page views of statistic
        Utils.add1ToNumberPageViews(getApplicationContext());
    }

    /**
     * The first call builds the session, its connector and the controller, then hands the session
     * token to browser clients. Later calls only point the connector at the current Player.
     * Transport commands pass through mPlaybackController, so they reach this service's play,
     * pause and stop instead of the raw player.
     */
    private void initMediaSession() {
        Log.d(TAG, "initMediaSession");
        if (this.mMediaSessionConnector == null) {
            //set custom action provider for refreshing state of media session
            this.mMediaSessionCustomAction = new MediaSessionConnector.CustomActionProvider() {

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    // Every collaborator is null-checked because the action may arrive while the
                    // session is being released.
                    if (action != null && action.equalsIgnoreCase(CUSTOM_ACTION_REFRESH_STATE) && mMediaSessionCompat != null && mMediaControllerCompat != null && mMediaControllerCompat.getPlaybackState() != null && mQueueNavigator != null) {
                        mMediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder(mMediaControllerCompat.getPlaybackState()).setActions(mQueueNavigator.getSupportedQueueNavigatorActions(null)).build());
                    }
                }

                @Override
                public PlaybackStateCompat.CustomAction getCustomAction() {
                    return new PlaybackStateCompat.CustomAction.Builder(
                            CUSTOM_ACTION_REFRESH_STATE, "REFRESH", R.drawable.ic_pause).build();
                }
            };
            ComponentName mediaButtonReceiver =
                    new ComponentName(this.getApplicationContext(), MediaButtonReceiver.class);
            // Media buttons are routed to MediaButtonReceiver, which forwards them to this
            // service's session.
            mMediaSessionCompat = new MediaSessionCompat(this.getApplicationContext(), "MyMediasession", mediaButtonReceiver, null);
            mMediaSessionConnector = new MediaSessionConnector(mMediaSessionCompat, mPlaybackController, false, null);
            // Player may be the local or the Cast player. On a later switch the else branch
            // rebinds the same connector.
            mMediaSessionConnector.setPlayer(Player, null, mMediaSessionCustomAction);
            mMediaSessionConnector.setQueueNavigator(mQueueNavigator);
            mMediaSessionConnector.setErrorMessageProvider(mErrorMessageProvider);
            // The controller reads this session's own playback state for the listeners and for
            // play().
            mMediaControllerCompat = mMediaSessionCompat.getController();
            MediaSessionCompat.Token token = mMediaSessionCompat.getSessionToken();
            // MediaBrowserServiceCompat accepts a session token only once, which is why this
            // happens only when the session is first created.
            this.setSessionToken(token);
        }else{
            mMediaSessionConnector.setPlayer(Player, null, mMediaSessionCustomAction);
        }
        // The MediaRouter is given the session on every call, so route selection follows the
        // current session.
        MediaRouter mr = MediaRouter.getInstance(this);
        mr.setMediaSessionCompat(mMediaSessionCompat);
    }

    /**
     * Creates the metadata holder on first use, so callers never receive null from this method.
     */
    public StationMetadata getMetaData(){
        Log.d(TAG, "getMetaData");
        if (this.mCurrentMetaData == null) {
            mCurrentMetaData = new StationMetadata();
        }
        return  this.mCurrentMetaData;
    }

    //method is called when mediaservice is destroyed
    private void releaseMediaSession(){
        // The controller and session references are nulled so later metadata updates and state
        // reads skip the released session. The connector object itself is kept.
        Log.d(TAG, "releaseMediaSession");
        if(mMediaControllerCompat != null){
            mMediaControllerCompat = null;
        }
        // Detaching the player and navigator stops the connector from pushing state into a session
        // that is about to be released.
        if (mMediaSessionConnector != null) {
            mMediaSessionConnector.setQueueNavigator(null);
            mMediaSessionConnector.setErrorMessageProvider(null);
            mMediaSessionConnector.setPlayer(null,null);
        }
        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.setMediaButtonReceiver(null);
            mMediaSessionCompat.setActive(false);
            mMediaSessionCompat.release();
            mMediaSessionCompat = null;
        }
    }

    /**
     * One client is built lazily and shared by every data source factory of the local player. The
     * lookup tasks build their own clients.
     */
    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * Cast is preferred when a session already exists at startup. Otherwise the local player is
     * used.
     */
    private void initPlayer() {
        Log.d(TAG, "initPlayer");
        setCurrentPlayer(mCastPlayer != null && mCastPlayer.isCastSessionAvailable() ? mCastPlayer : mLocalPlayer);
    }

    /**
     * Any exception is swallowed. If it is thrown before the constructor returns, mCastPlayer
     * stays null, which initPlayer and onDestroy allow for, and only the local player is used.
     */
    private void initializeCastPlayer() {
        Log.d(TAG, "initializeCastPlayer");
        try {
            if (mCastContext == null){
                mCastContext = CastContext.getSharedInstance(this.getApplicationContext());
            }
            mCastPlayer = new CastPlayer(mCastContext);
            mCastPlayer.addListener(this);
            mCastPlayer.setSessionAvailabilityListener(this);
            // Called before initPlayer reads isCastSessionAvailable().
            mCastPlayer.updateInternalState();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the local ExoPlayer with the fallback renderers factory. The service listens for
     * errors, and ExoLogger listens on the same track selector for logging.
     */
    private void initializeLocalPlayer() {
        Log.d(TAG, "initializeLocalPlayer");
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        mPlayerLogger = new ExoLogger(trackSelector);
        mLocalPlayer = ExoPlayerFactory.newSimpleInstance(
                this, new DefaultWithFallbackRenderersFactory(this), trackSelector, new DefaultLoadControl());
        mLocalPlayer.addListener(this);
        mLocalPlayer.addListener(mPlayerLogger);
        // Playback starts as soon as a source is prepared, although playUrl also sets this
        // explicitly.
        mLocalPlayer.setPlayWhenReady(true);
    }

    //stop playback and the service
    private void closeService(){
        // Reached from the notification close action. The stream stops before the service ends
        // itself.
        Log.d(TAG, "closeService");
        stop();
        stopSelf();
    }

    /**
     * Reads the stored station id and reloads the cached Station only when that id changes,
     * resetting mUrlIdx at the same time.
     */
    public Station getCurrentStation() {
        Log.d(TAG, "getCurrentStation");
        Long currentStationId = Utils.getCurrentStationId(getApplicationContext());
        // A stored id of 0 means none has been chosen, so the repository's first station is used.
        if (currentStationId == 0) {
            currentStationId = StationRepository.getFirst(getApplication());
        }
        // Example: cached station 5 with stored id 8 loads station 8 and resets the index, so the
        // next play() starts at its first URL. A null id triggers the same reload.
        if (mCurrentStation == null || currentStationId == null || !currentStationId.equals(mCurrentStation.getId())) {
            mUrlIdx = URL_IDX_UNSET;
            mCurrentStation = StationRepository.getStationById(getApplication(), currentStationId);
        }

        return mCurrentStation;
    }

    /**
     * Stores the repository's next station as the current one and plays it. When getNext returns
     * null, nothing changes.
     */
    public void playNext() {
        Log.d(TAG, "playNext");
        Station station = StationRepository.getNext(getApplication(), getCurrentStation().getId());
        if (station != null) {
            Utils.setCurrentStationId(getApplication(), station.getId());
            play();
        }
    }

    /**
     * Mirrors playNext with the repository's previous station.
     */
    public void playPrevious() {
        Log.d(TAG, "playPrevious");
        Station station = StationRepository.getPrevious(getApplication(), getCurrentStation().getId());
        if (station != null) {
            Utils.setCurrentStationId(getApplication(), station.getId());
            play();
        }
    }

    /**
     * Cancels any pending URL lookup, holds the player without releasing its stream, and gives up
     * focus and the noisy receiver. Focus is kept during a transient loss so the gain callback can
     * still arrive.
     */
    public void pause() {
        Log.d(TAG, "pause");
        // A cancelled task checks isCancelled() in onPostExecute and then neither plays nor
        // advances.
        if (mAsyncTask != null && mAsyncTask.getStatus() != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
        if (Player != null) {
            Player.setPlayWhenReady(false);
        }
        // Abandoning focus would also remove this focus listener, and then no AUDIOFOCUS_GAIN
        // would arrive to resume playback.
        if (!mOngoingFocusChange) {
            //abandon audio focus
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonAudioFocus();
            }
        }
        //always unregister the noisy receiver on pause
        unregisterAudioNoisyReceiver();
    }

    public void stop() {
        this.stop(true);
    }

    /**
     * pause() runs first to release focus and cancel lookups. The player is then stopped and
     * reset, and the session is deactivated. resetUrlIdx false is used only when switching to
     * another URL of the same station.
     */
    public void stop(boolean resetUrlIdx) {
        Log.d(TAG, "stop");
        pause();
        if (Player != null) {
            Player.stop(true);
        }
        // With the index reset, the next play() treats a paused-after-stop station as a fresh
        // start.
        if (resetUrlIdx == true) {
            mUrlIdx = URL_IDX_UNSET;
        }
        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.setActive(false);
        }
    }

    /**
     * Moves on to the next ranked URL only while one remains after the current index. Unlike
     * playNextUrl, it does not wrap. Example with 3 URLs: an error at index 1 tries index 2, while
     * an error at index 2 shows the error metadata.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, "Player.EventListener:onPlayerError");
        Station currentStation = getCurrentStation();
        if (currentStation != null && mUrlIdx > URL_IDX_UNSET && currentStation.getUrlsSortedByRank().size() > mUrlIdx + 1) {
            playNextUrl();
        } else {
            setErrorMediaSessionMetaData();
        }
    }

    // player listener events
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * The remaining player callbacks do nothing. MediaSessionConnector follows the player state
     * itself, and this service reacts only to errors.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        return;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "Player.EventListener:onLoadingChanged:"+isLoading);
        return;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        return;
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        return;
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        return;
    }

    /**
     * OkHttp carries the app's user agent for network URIs. The DefaultDataSourceFactory wrapper
     * lets non-network URIs be read as well.
     */
    private DefaultDataSourceFactory getDataSourceFactory() {
        return new DefaultDataSourceFactory(
                getApplicationContext(),
                new OkHttpDataSourceFactory(this.getOkHttpClient(), mUserAgent));
    }

    /**
     * Each URL is parsed as an HLS playlist through the shared OkHttp client.
     */
    private MediaSource buildMediaSource(String url) {
        Log.d(TAG, "buildMediaSource");
        return new HlsMediaSource.Factory(getDataSourceFactory()).createMediaSource(Uri.parse(url));
    }

    /**
     * The notification manager is created once and reused. startNotification runs on every call,
     * so this also refreshes an existing notification.
     */
    private void showNotification() {
        Log.d(TAG, "showNotification");
        if (this.mStationNotificationManager == null) {
            try {
                this.mStationNotificationManager = new StationNotificationManager(this);
            } catch (RemoteException e) {
                // Failing to build the manager is rethrown unchecked, so the service call that
                // triggered it fails.
                throw new IllegalStateException("Could not create a MediaNotificationManager", e);
            }
        }
        this.mStationNotificationManager.startNotification();
    }

    /**
     * The reference is nulled so a later showNotification builds a new manager.
     */
    private void removeNotification() {
        Log.d(TAG, "removeNotification");
        if (this.mStationNotificationManager != null) {
            this.mStationNotificationManager.stopNotification();
            this.mStationNotificationManager = null;
        }
    }

    /**
     * With every field empty, the title falls back to the station name and the display subtitle
     * becomes empty.
     */
    private void clearMediaSessionMetaData(){
        Log.d(TAG, "clearMediaSessionMetaData");
        updateMediaSessionMetaData("", "", "", "", "");
    }

    /**
     * The error text goes in the show slot, so it becomes the display subtitle, the title and the
     * artist. Bitrate and URL are kept from the cache.
     */
    private void setErrorMediaSessionMetaData() {
        Log.d(TAG, "setErrorMediaSessionMetaData");
        updateMediaSessionMetaData("", "", this.getString(R.string.playbackstate_error), this.getMetaData().getBitrate(), this.getMetaData().getUrl());
    }

    /**
     * Rebuilds the session metadata from the cached Shoutcast values.
     */
    private void refreshMediaSessionMetaData() {
        Log.d(TAG, "refreshMediaSessionMetaData");
        updateMediaSessionMetaData(this.getMetaData().getArtist(), this.getMetaData().getSong(), this.getMetaData().getShow(), this.getMetaData().getBitrate(), this.getMetaData().getUrl());
    }

    /**
     * Derives the display fields from the stream values for the current station and sets them on
     * the session. Nothing is set if no station is found or the session has been released.
     */
    private void updateMediaSessionMetaData(String metaArtist, String metaSong, String metaShow, String metaBitrate, String metaUrl){
        Log.d(TAG, "updateMediaSessionMetaData");
        Station station = this.getCurrentStation();
        if (station != null) {
            String stationName = station.getName();
            String stationBackColor = station.getImagebackcolor();
            String stationImageUrl = Utils.getImageUrl(this) + station.getImagepath();
            String dataTitle = "";
            // Artist values starting with "www" are left out of the combined title, though they
            // still fill the artist field.
            if (!metaArtist.isEmpty() && !metaArtist.toLowerCase().startsWith("www")) {
                dataTitle = metaArtist;
            }
            // Example: artist "Band", song "Tune" gives title "Band - Tune". An empty artist gives
            // "Tune".
            if (!metaSong.isEmpty()) {
                if (dataTitle.isEmpty()) {
                    dataTitle = metaSong;
                } else {
                    dataTitle += " - " + metaSong;
                }
            }
            // The show name is used only when both artist and song gave nothing.
            if (dataTitle.isEmpty() && !metaShow.isEmpty()) {
                dataTitle = metaShow;
            }
            // Example: show "(Unknown) Hour" becomes " Hour" after removal and "Hour" after trim.
            dataTitle = removeUnwantedTitles(dataTitle).trim();

            // The session title is the song, falling back to the cleaned show, then to the station
            // name.
            String dataSubtitle = metaSong;
            if (dataSubtitle.trim().isEmpty()) {
                dataSubtitle = removeUnwantedTitles(metaShow);
                if (dataSubtitle.trim().isEmpty()) {
                    dataSubtitle = stationName;
                }
            }

            // When there is no artist, the combined title stands in as artist.
            String dataArtist = metaArtist;
            if (dataArtist.trim().isEmpty()) {
                dataArtist = dataTitle;
            }

            MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();

            if(Player != null && Player.isPlayingAd()){
                metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1);
            }

            // The duration is 0 without a player, -1 when the player reports it as unset, and
            // otherwise the player's own value.
            long duration = Player == null ? 0: Player.getDuration() == C.TIME_UNSET ? -1 : Player.getDuration();
            metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            // The media id is the station id, which is also the queue item id in mQueueNavigator.
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(station.getId()));
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, dataArtist);
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, stationName);
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, dataSubtitle);
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, stationName);
            // The display title is the station name and the display subtitle is the combined
            // title. Readers of this session must read them from these keys.
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, dataTitle);
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, stationImageUrl);
            // The build time is stored under the download status key, so consecutive metadata
            // objects always differ in this field.
            metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, System.currentTimeMillis());
            // The station's background colour is carried under the writer key for readers of this
            // session.
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_WRITER, stationBackColor);

            MediaMetadataCompat mediaMetadataCompat = metaDataBuilder.build();
            //update player metadata
            if (mMediaSessionCompat != null)
            {
                mMediaSessionCompat.setMetadata(mediaMetadataCompat);
            }
        }
    }

    /**
     * Maps a playback state to its label. Buffering includes connecting, and paused includes
     * stopped and none. Error and any other state give an empty string.
     */
    public static String getDescriptionForPlaybackState(Context context, int requestedState) {
        String result = "";
        if (result.trim().isEmpty()){
            if (isBuffering(requestedState)) {
                result = context.getText(R.string.playbackstate_loading).toString();
            } else if (isPlaying(requestedState)) {
                result = context.getText(R.string.playbackstate_playing).toString();
            } else if (isStopped(requestedState) || isPaused(requestedState)) {
                result = context.getText(R.string.playbackstate_paused).toString();
            }
        }
        return result;
    }

    /**
     * Action names are matched ignoring case. An intent that is null, has no action or has an
     * unknown action does nothing.
     */
    private void handleIncomingActions(Intent playbackAction) {
        Log.d(TAG, "handleIncomingActions");
        if (playbackAction == null || playbackAction.getAction() == null) {
            return;
        }
        String actionString = playbackAction.getAction();
        if (actionString.equalsIgnoreCase(Constants.NOTIFICATION_PLAY_ACTION)) {
            play();
        } else if (actionString.equalsIgnoreCase(Constants.NOTIFICATION_PAUSE_ACTION)) {
            pause();
        } else if (actionString.equalsIgnoreCase(Constants.NOTIFICATION_NEXT_ACTION)) {
            playNext();
        } else if (actionString.equalsIgnoreCase(Constants.NOTIFICATION_PREV_ACTION)) {
            playPrevious();
        } else if (actionString.equalsIgnoreCase(Constants.NOTIFICATION_CLOSE_ACTION)) {
            closeService();
        }
    }

    /**
     * Connecting counts as buffering, so callers treat a stream that is still connecting as active
     * playback.
     */
    public static boolean isBuffering(int requestedState) {
        return requestedState == PlaybackStateCompat.STATE_BUFFERING || requestedState == PlaybackStateCompat.STATE_CONNECTING;
    }

    public static boolean isError(int requestedState) {
        return requestedState == PlaybackStateCompat.STATE_ERROR;
    }

    /**
     * STATE_NONE counts as paused. A session with no state yet therefore passes the resume and
     * focus gain checks.
     */
    public static boolean isPaused(int requestedState) {
        return requestedState == PlaybackStateCompat.STATE_PAUSED || requestedState == PlaybackStateCompat.STATE_NONE;
    }

    public static boolean isPlaying(int requestedState) {
        return requestedState == PlaybackStateCompat.STATE_PLAYING;
    }

    public static boolean isStopped(int requestedState) {
        return requestedState == PlaybackStateCompat.STATE_STOPPED;
    }

    /**
     * Normalises each Shoutcast field from null to "" and stores any value that differs ignoring
     * case. Session metadata is rebuilt once, and only if a field other than genre changed.
     */
    @Override
    public void onMetadataReceived(Metadata metadata) {
        Log.i(TAG, "Metadata Received");
        Log.i(TAG, "Artist: " + metadata.getArtist());
        Log.i(TAG, "Song: " + metadata.getSong());
        Log.i(TAG, "Show: " + metadata.getShow());
        boolean needToRefresh = false;
        // Example: a bitrate that goes from "128" to null becomes "" and triggers a refresh. A
        // change from "abc" to "ABC" is neither stored nor refreshed.
        String v = metadata.getBitrate() != null ? metadata.getBitrate() : "";
        if (!this.getMetaData().getBitrate().equalsIgnoreCase(v)) {
            this.getMetaData().setBitrate(v);
            needToRefresh = true;
        }
        // Genre is stored but does not trigger a refresh.
        v = metadata.getGenre() != null ? metadata.getGenre() : "";
        if (!this.getMetaData().getGenre().equalsIgnoreCase(v)) {
            this.getMetaData().setGenre(v);
        }
        v = metadata.getStation() != null ? metadata.getStation() : "";
        if (!this.getMetaData().getName().equalsIgnoreCase(v)) {
            this.getMetaData().setName(v);
            needToRefresh = true;
        }
        v = metadata.getArtist() != null ? metadata.getArtist() : "";
        if (!this.getMetaData().getArtist().equalsIgnoreCase(v)) {
            this.getMetaData().setArtist(v);
            needToRefresh = true;
        }
        v = metadata.getSong() != null ? metadata.getSong() : "";
        if (!this.getMetaData().getSong().equalsIgnoreCase(v)) {
            this.getMetaData().setSong(v);
            needToRefresh = true;
        }
        v = metadata.getShow() != null ? metadata.getShow() : "";
        if (!this.getMetaData().getShow().equalsIgnoreCase(v)) {
            this.getMetaData().setShow(v);
            needToRefresh = true;
        }
        v = metadata.getUrl() != null ? metadata.getUrl() : "";
        if (!this.getMetaData().getUrl().equalsIgnoreCase(v)) {
            this.getMetaData().setUrl(v);
            needToRefresh = true;
        }
        // The single refresh after all comparisons covers several changed fields at once.
        if (needToRefresh == true) {
            this.refreshMediaSessionMetaData();
        }
    }

    /**
     * Removes every occurrence of each listed text, case-sensitively and even inside words, so
     * "emptyness" becomes "ness". Null and empty input is returned unchanged.
     */
    private String removeUnwantedTitles(String value){
        Log.d(TAG, "removeUnwantedTitles");
        if (value != null && !value.isEmpty()) {
            for (String s : getUnwantedTitleList()) {
                value = value.replace(s, "");
            }
        }
        return value;
    }

    /**
     * The list is built once on first use and reused after that.
     */
    private List<String> getUnwantedTitleList() {
        Log.d(TAG, "getUnwantedTitleList");
        if (listUnwantedTitles == null) {
            listUnwantedTitles = new ArrayList<>();
            listUnwantedTitles.add("(Unknown)");
            listUnwantedTitles.add("empty");
        }
        return listUnwantedTitles;
    }

    /**
     * Fetches a station page in the background and takes the first absolute .m3u8 link found in
     * it. The main thread then plays that link or moves on to the next URL.
     */
    private static class LoadByM3U8PatternTask extends AsyncTask<StationUrl, Integer, String> {

        /**
         * A weak reference keeps the task from holding a destroyed service. onPostExecute drops
         * the result when the service is gone.
         */
        private final WeakReference<StationPlayerService> mPlayerHolderReference;

        private LoadByM3U8PatternTask(StationPlayerService playerHolder) {
            mPlayerHolderReference = new WeakReference<>(playerHolder);
        }

        /**
         * Runs off the main thread. An IOException leaves the result "", which onPostExecute turns
         * into a move to the next URL.
         */
        @Override
        protected String doInBackground(StationUrl... stationUrls) {
            String finalUrl = "";
            StationUrl stationUrl = stationUrls[0];
            try {
                OkHttpClient client = new OkHttpClient.Builder().build();
                //build request
                Request.Builder builder = new Request.Builder().url(stationUrl.getUrl());
                // The station's own user agent and referer are sent only when they are non-blank.
                if (stationUrl.getUserAgent() != null && stationUrl.getUserAgent().trim().length() > 0) {
                    builder = builder.header("User-Agent", stationUrl.getUserAgent());
                }
                if (stationUrl.getReferer() != null && stationUrl.getReferer().trim().length() > 0) {
                    builder = builder.addHeader("Referer", stationUrl.getReferer());
                }
                //finalize request
                Request request = builder.build();
                //get response
                Response response = client.newCall(request).execute();
                if (response != null) {
                    if (response.body() != null) {
                        String strResponse = response.body().string();
                        // Line breaks are removed so links split across lines join up. The
                        // appended " getm3u8" ensures that a page ending in ".m3u8" still yields a
                        // non-empty last piece, which split() would otherwise drop along with its
                        // link.
                        strResponse = strResponse.replace(Character.toString('\n'), "").replace(Character.toString('\r'), "") + " getm3u8";
                        if (!strResponse.contains(".m3u8")) {
                            finalUrl = "notfound";
                        } else {
                            List<String> potentialStreamingUrls = new ArrayList<>();
                            // Splitting on ".m3u8" leaves each link's start at the end of one
                            // piece and its query text at the start of the next.
                            String[] strArrays = strResponse.split("\\.m3u8");
                            // The last piece is never a link start, so only the pieces before it
                            // are scanned.
                            for (int i =0;i < strArrays.length -1; i ++){
                                String strValue = strArrays[i];
                                // Each piece is cut back to its last "http", so the candidate is
                                // the URL ending just before ".m3u8". A piece with no "http", such
                                // as a relative path, gives no candidate.
                                int httpIdx = strValue.lastIndexOf("http");
                                if (httpIdx < 0) {
                                    continue;
                                }
                                strValue = strValue.substring(httpIdx);
                                strValue = strValue + ".m3u8";
                                Pattern p = Pattern.compile("(.*?)(\"|&amp|'|<|http:|https:|rtmp:|rtsp:|#EXT| )");
                                Matcher m = p.matcher(strArrays[i+1]);
                                if (m.find()){
                                    strValue = strValue + m.group(1);
                                }
                                // Backslashes are removed so JSON-escaped slashes such as "\/"
                                // become plain "/".
                                strValue = strValue.replace("\\","");
                                // Candidates containing "..." are skipped, and duplicates are kept
                                // only once, in page order.
                                if (!strValue.contains("...") && !potentialStreamingUrls.contains(strValue)){
                                    potentialStreamingUrls.add(strValue);
                                }
                                // The scan stops after 20 pieces.
                                if (20 <= i + 1) {
                                    break;
                                }
                            }
                            // The first candidate is used. If every match was filtered out, the
                            // empty result moves on to the next URL.
                            if (!potentialStreamingUrls.isEmpty()) {
                                finalUrl = potentialStreamingUrls.get(0);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return finalUrl;
        }

        /**
         * Runs on the main thread. A cancelled task or a collected service does nothing. A
         * non-empty URL is played, and an empty one advances the URL walk.
         */
        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            StationPlayerService playerHolder = mPlayerHolderReference.get();
            if (!isCancelled() && playerHolder != null) {
                if (url != null && url.length() > 0) {
                    playerHolder.playUrl(url);
                } else {
                    playerHolder.playNextUrl();
                }
            }
        }
    }

    /**
     * Fetches a station page in the background and builds the stream URL from group 1 of the
     * station's regex, with an optional static prefix. The main thread then plays the result or
     * moves on to the next URL.
     */
    private static class LoadByPatternTask extends AsyncTask<StationUrl, Integer, String> {

        private final WeakReference<StationPlayerService> mPlayerHolderReference;

        private LoadByPatternTask(StationPlayerService playerHolder) {
            mPlayerHolderReference = new WeakReference<>(playerHolder);
        }

        @Override
        protected String doInBackground(StationUrl... stationUrls) {
            String finalUrl = "";
            StationUrl stationUrl = stationUrls[0];
            try {
                OkHttpClient client = new OkHttpClient.Builder().build();
                //build request
                Request.Builder builder = new Request.Builder().url(stationUrl.getUrl());
                if (stationUrl.getUserAgent() != null && stationUrl.getUserAgent().trim().length() > 0) {
                    builder = builder.header("User-Agent", stationUrl.getUserAgent());
                }
                if (stationUrl.getReferer() != null && stationUrl.getReferer().trim().length() > 0) {
                    builder = builder.addHeader("Referer", stationUrl.getReferer());
                }
                //finalize request
                Request request = builder.build();
                //get response
                Response response = client.newCall(request).execute();
                String strResponse;
                String partialRegexUrl;
                if (response != null) {
                    if (response.body() != null) {
                        strResponse = response.body().string();
                        // Line breaks are removed before matching, so the pattern can span what
                        // were separate lines.
                        strResponse = strResponse.replace(Character.toString('\n'), "").replace(Character.toString('\r'), "");
                        partialRegexUrl = "";
                        try {
                            // An invalid pattern or a pattern without group 1 throws here. The
                            // exception is swallowed and the result stays "".
                            Pattern p = Pattern.compile(stationUrl.getPattern());
                            Matcher m = p.matcher(strResponse);
                            if (m.find()) {
                                // Only the first match is used. Backslashes are removed and the
                                // value is trimmed.
                                partialRegexUrl = m.group(1);
                                partialRegexUrl = partialRegexUrl.replace("\\", "").trim();
                                finalUrl = partialRegexUrl;
                            }
                        } catch (Exception e) {
                        }
                        // The prefix is added only when both it and the match are non-empty.
                        // Example: prefix P with match "/live/x.m3u8" gives P followed by
                        // "/live/x.m3u8".
                        if (stationUrl.getStaticPart() != null && stationUrl.getStaticPart().length() > 0 && finalUrl.length() > 0) {
                            finalUrl = stationUrl.getStaticPart() + finalUrl;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return finalUrl;
        }

        /**
         * Same handoff as in LoadByM3U8PatternTask: played if non-empty, otherwise the next URL is
         * tried.
         */
        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            StationPlayerService playerHolder = mPlayerHolderReference.get();
            if (!isCancelled() && playerHolder != null) {
                if (url != null && url.length() > 0) {
                    playerHolder.playUrl(url);
                } else {
                    playerHolder.playNextUrl();
                }
            }
        }
    }

    /**
     * Session transport commands go to the service's play, pause and stop, so focus, URL lookup
     * and notification handling run for them too. Seek, fast-forward, rewind, repeat, shuffle and
     * custom commands do nothing.
     */
    private MediaSessionConnector.PlaybackController mPlaybackController =
            new MediaSessionConnector.PlaybackController() {
                @Override
                public void onPlay(Player player) {
                    Log.d(TAG, "mPlaybackController.onPlay");
                    play();
                }
                @Override
                public void onPause(Player player) {
                    Log.d(TAG, "mPlaybackController.onPause");
                    pause();
                }
                @Override
                public void onStop(Player player) {
                    Log.d(TAG, "mPlaybackController.onStop");
                    stop();
                }
                @Override
                public void onSeekTo(Player player, long position) {
                }
                @Override
                public void onFastForward(Player player) {
                }
                @Override
                public void onRewind(Player player) {
                }
                // Advertised actions that have no handler here, such as skipping, are served by
                // mQueueNavigator.
                @Override
                public long getSupportedPlaybackActions(@Nullable Player player) {
                    Log.d(TAG, "mPlaybackController.getSupportedPlaybackActions");
                    return PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_STOP;
                }
                @Override
                public void onSetRepeatMode(Player player, int repeatMode) {
                }
                // No custom commands are registered.
                @Override
                public String[] getCommands() {
                    return new String[0];
                }
                @Override
                public void onSetShuffleMode(Player player, int shuffleMode) {
                }
                @Override
                public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
                }
            };

    /**
     * Any non-null exception maps to code 0 with the generic error string. A null exception
     * returns null.
     */
    ErrorMessageProvider<ExoPlaybackException> mErrorMessageProvider = new ErrorMessageProvider<ExoPlaybackException>() {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            Log.d(TAG, "mErrorMessageProvider.getErrorMessage");
            if(e != null){
                return new Pair<Integer, String>(0, StationPlayerService.this.getString(R.string.playbackstate_error));
            }
            return null;
        }
    };

    /**
     * Supplies the skip actions and the active item for the session. Queue item ids are station
     * ids, and skipping goes through playNext, playPrevious or the stored current station.
     */
    private MediaSessionConnector.QueueNavigator mQueueNavigator = new MediaSessionConnector.QueueNavigator() {
        @Override
        public void onTimelineChanged(Player player) {
        }
        @Override
        public void onCurrentWindowIndexChanged(Player player) {
        }
        // Next and previous are hidden while search is active or while the ALL category's
        // LASTPLAYED subcategory is shown. In those cases only skip-to-item is advertised.
        @Override
        public long getSupportedQueueNavigatorActions(@Nullable Player player) {
            Log.d(TAG, "mQueueNavigator.getSupportedQueueNavigatorActions");
            boolean enableSkipActions = true;
            Constants.CATEGORY category = Constants.CATEGORY.valueOf(Utils.getCurrentCategory(StationPlayerService.this));
            if (Utils.isSearchActive(StationPlayerService.this.getApplicationContext()) == true){
                enableSkipActions = false;
            }else if (category != null && category == Constants.CATEGORY.ALL) {
                    // The subcategory is read as a number, converted to Long, and looked up in the
                    // SUBCATEGORYALL enum.
                    Constants.SUBCATEGORYALL subCategoryAll = Constants.SUBCATEGORYALL.valueOf(Long.valueOf(Utils.getCurrentSubCategory(StationPlayerService.this)));
                    if (subCategoryAll != null && subCategoryAll == Constants.SUBCATEGORYALL.LASTPLAYED) {
                        enableSkipActions = false;
                    }
            }
            if (enableSkipActions == false){
                return PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
            }
            return PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        }
        // Returns the current station's id, or 0 when there is none.
        @Override
        public long getActiveQueueItemId(@Nullable Player player) {
            Log.d(TAG, "mQueueNavigator.getActiveQueueItemId");
            long activeQueueItemId = 0;
            Station station = getCurrentStation();
            if (station != null){
                activeQueueItemId = station.getId();
            }
            return activeQueueItemId;
        }
        @Override
        public void onSkipToPrevious(Player player) {
            Log.d(TAG, "mQueueNavigator.onSkipToPrevious");
            playPrevious();
        }
        // Ids of 0 or less, the current station's id, and ids with no matching station are
        // ignored. Otherwise the station becomes current and play() loads it.
        @Override
        public void onSkipToQueueItem(Player player, long id) {
            Log.d(TAG, "mQueueNavigator.onSkipToQueueItem ==> " + id);
            if (id > 0) {
                Long currentStationId = Utils.getCurrentStationId(StationPlayerService.this.getApplication());
                // currentStationId is unboxed for this comparison, so it is compared by value.
                if (currentStationId != id) {
                    Station station = StationRepository.getStationById(StationPlayerService.this.getApplication(), id);
                    if (station != null) {
                        Utils.setCurrentStationId(StationPlayerService.this.getApplication(), station.getId());
                        play();
                    }
                }
            }
        }
        @Override
        public void onSkipToNext(Player player) {
            Log.d(TAG, "mQueueNavigator.onSkipToNext");
            playNext();
        }
        @Override
        public String[] getCommands() {
            return new String[0];
        }
        @Override
        public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
        }
    };

    /**
     * Only this app's own package gets a browse root. Any other client receives null and is
     * refused.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.d(TAG, "onGetRoot");
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    /**
     * There are no browsable items, so every request is answered with null.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "onLoadChildren");
        result.sendResult(null);
    }

    /**
     * Wraps the stream-based audio focus API for the service's AudioManager. It also reacts to
     * focus changes for the local player only.
     */
    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

        /**
         * Fetches the AudioManager on first use. Returns true only when focus is granted, and
         * play() does nothing when it is not.
         */
        private boolean requestAudioFocus() {
            Log.d(TAG, "requestAudioFocus");
            if (mAudioManager == null) {
                mAudioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /**
         * Does nothing if focus was never requested, because the AudioManager is still null then.
         */
        private void abandonAudioFocus() {
            Log.d(TAG, "abandonAudioFocus");
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(this);
            }
        }

        /**
         * Reacts only when the local player is active, since Cast audio plays on another device.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange ==> "+focusChange);
            if (Player != mLocalPlayer) {
                return;
            }
            // Without a controller, playback is assumed to be playing.
            int playbackState = PlaybackStateCompat.STATE_PLAYING;
            if (mMediaControllerCompat != null) {
                playbackState = mMediaControllerCompat.getPlaybackState().getState();
            }

            switch (focusChange) {
                // A permanent loss clears the transient flag and fully stops playback, which also
                // resets the URL index so the next play reloads the stream.
                case AudioManager.AUDIOFOCUS_LOSS:
                    //stop player and abandon audiofocus on permanent loss
                    mAudioManager.abandonAudioFocus(this);
                    mOngoingFocusChange = false;
                    stop();
                    break;
                // Ducking only lowers the volume of active playback to 0.2. The next
                // AUDIOFOCUS_GAIN restores it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isBuffering(playbackState) || isPlaying(playbackState)) {
                        mLocalPlayer.setVolume(MEDIA_VOLUME_DUCK);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isBuffering(playbackState) || isPlaying(playbackState)) {
                        // The flag is set before pause() so pause() keeps the focus request and
                        // this listener stays registered.
                        mOngoingFocusChange = true;
                        pause();
                    }
                    break;
                // Example: a transient loss pauses a playing station and sets the flag. On gain,
                // the session reports paused, so play() resumes the same prepared stream.
                case AudioManager.AUDIOFOCUS_GAIN:
                    //continue playing only when we want too
                    if (mOngoingFocusChange && (isError(playbackState) || isPaused(playbackState) || isStopped(playbackState))) {
                        play();
                    } else if (isBuffering(playbackState) || isPlaying(playbackState)) {
                        mLocalPlayer.setVolume(MEDIA_VOLUME_DEFAULT);
                    }
                    // The flag is cleared on every gain, so only the first gain after a transient
                    // loss can resume playback.
                    mOngoingFocusChange = false;
                    break;
            }
        }
    }

}
