/*
 * Shows the video for the currently selected station and controls playback through the media
 * session of StationPlayerService. onStart looks up the station from the stored current id and
 * connects a MediaBrowserCompat to the service. On connection it builds a MediaControllerCompat
 * whose callbacks store the playback state and metadata and call refreshUI. refreshUI binds either
 * the local PlayerView or the cast PlayerControlView to the service's shared player, reloads the
 * station when the stored id changes, and enables or disables the buffering bar and the
 * previous/next buttons. Orientation, resize mode and picture-in-picture state decide which bars,
 * banner and controls are visible, and ads and the rewarded-coins dialog go through the
 * application's AdManager and CoinManager.
 */
package idu.com.tv.tvturk;

import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Rational;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastButtonFactory;

import idu.com.ad.admanager.AdManager;
import idu.com.ad.admanager.ui.CoinsByRewardedVideoDialogFragment;
import idu.com.tv.tvturk.AdHelper.BillingActivity;
import idu.com.tv.tvturk.AdHelper.CoinManager;
import idu.com.tv.tvturk.helper.ActivityOrientationHelper;
import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.receiver.AlarmReceiver;
import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.util.ShutdownTimer;
import idu.com.tv.tvturk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends AppCompatActivity implements CoinsByRewardedVideoDialogFragment.OnCoinsByRewardedVideoListener {
    public  static final int RESULT_SHOW_COINS_BY_REWARD_DIALOG = 913;

    private static final String TAG = "VideoPlayerActivity";
    /**
     * Bundle key under which onSaveInstanceState stores the PlaybackStateCompat state code and
     * onCreate reads it back into mSavedPlaybackState.
     */
    private static final String cPlaybackState = "playbackstate";

    /* UI elements */
    private Station mCurrentStation;// Station data object
    /**
     * Latest metadata from the controller, set on connect and in onMetadataChanged, and cleared in
     * release.
     */
    private MediaMetadataCompat mMetadata;
    /**
     * Created once in onStart and kept across stop/start cycles; it is disconnected only in
     * release, which onDestroy calls.
     */
    private MediaBrowserCompat mMediaBrowserCompat;
    /**
     * Built in onConnected from the browser's session token, so it stays null until the service
     * connects; every transport call checks it first.
     */
    private MediaControllerCompat mMediaControllerCompat;
    /**
     * Last known playback state; refreshPbAndBtnStates reads its state code for buffering and its
     * action bitmask for previous/next.
     */
    private PlaybackStateCompat mPlaybackState;
    /**
     * -1 means no saved state. A value above -1 makes the next onConnected skip its automatic
     * play() and reset this field to -1, so a later connection plays again.
     */
    private int mSavedPlaybackState = -1;
    /**
     * Local ExoPlayer view; its controller layout holds the previous, next, rotate and
     * aspect-ratio buttons wired in initView.
     */
    private PlayerView mLocalPlayerView;
    private ImageButton mLocalPlayerPrevButton;
    private ImageButton mLocalPlayerNextButton;
    private ImageButton mLocalPlayerRotateViewButton;
    /**
     * Control-only view shown instead of the local view while the service reports cast playback.
     */
    private PlayerControlView mCastPlayerView;
    private ImageButton mCastPlayerPrevButton;
    private ImageButton mCastPlayerNextButton;
    /**
     * Indeterminate bar made visible only while the service reports buffering.
     */
    private ProgressBar mPbBuffering;

    /**
     * Assigned in onCreateOptionsMenu; refreshFavouriteImage sets its icon.
     */
    private MenuItem mMenuItemFavourite;
    private MenuItem mMenuItemShutdownTimer;

    /**
     * Banner view, looked up on the first showBannerAd call and cached; the AdManager pause,
     * resume and destroy calls receive it.
     */
    private AdView mAdView;
    /**
     * Resize mode last applied to the local view; needFullscreen4ResizeMode reads it to decide
     * whether portrait keeps the bars and controller visible.
     */
    private int mCurrentResizeMode;

    /**
     * Created lazily by getOrientationHelper on the first rotate tap, then disabled and dropped in
     * release.
     */
    private ActivityOrientationHelper mOrientationHelper;

    /**
     * Which player view is bound to the service's player; NONE makes the first refreshUI pick one.
     */
    public enum  VIEWTYPE
    {
        NONE((short)0),
        LOCAL((short)1),
        CAST((short)2);

        private final short value;
        private VIEWTYPE(short value) {
            this.value = value;
        }
        public short getValue() {
            return value;
        }
        /**
         * Reverse lookup table filled in the static block, one entry per constant, keyed by its
         * short value.
         */
        private static Map<Short, VIEWTYPE> map = new HashMap<Short, VIEWTYPE>();
        static {
            for (VIEWTYPE viewType : VIEWTYPE.values()) {
                map.put(viewType.getValue(), viewType);
            }
        }
        /**
         * valueOf((short) 2) returns CAST; any value outside 0 to 2 finds no entry and returns
         * null.
         */
        public static VIEWTYPE valueOf(short viewType) {
            return map.get(viewType);
        }
    }
    /**
     * Starts as NONE so the first refreshUI always calls setCurrentPlayerView.
     */
    private VIEWTYPE mCurrentViewType = VIEWTYPE.NONE;


    // picture in picture
    private boolean mIsInPIPMode = false;
    /**
     * Whether back or up should shrink the screen into picture-in-picture rather than leave it;
     * set from the auto-enter preference, forced true by the PiP menu item.
     */
    private boolean mIsPIPModeDesired = false;
    /**
     * Set true when the window leaves picture-in-picture and false while in it; finish then
     * removes the whole task and opens MainActivity instead of a plain finish.
     */
    private boolean mBackstackLost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        initView();

        // A restored state code stops onConnected from starting playback again after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(cPlaybackState)) {
            mSavedPlaybackState = savedInstanceState.getInt(cPlaybackState);
        }
    }

    /**
     * MediaBrowserCompatConnectionCallback
     */
    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            Log.d(TAG, "mMediaBrowserCompatConnectionCallback.onConnected");
            super.onConnected();

            // Builds the controller from the service's session token, registers for state and
            // metadata changes and installs it on the activity so transport controls reach the
            // service.
            try {
                // Create a MediaControllerCompat
                mMediaControllerCompat = new MediaControllerCompat(VideoPlayerActivity.this, // Context
                        mMediaBrowserCompat.getSessionToken());
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
                // Save the controller
                MediaControllerCompat.setMediaController(VideoPlayerActivity.this, mMediaControllerCompat);
                // Finish building the UI
                if (mSavedPlaybackState > -1)
                    mSavedPlaybackState = -1;
                else
                    mMediaControllerCompat.getTransportControls().play();
                // After the saved-state check has either cleared its marker or requested play(),
                // the current state and metadata are read directly so refreshUI has values before
                // any callback arrives.
                mPlaybackState = mMediaControllerCompat.getPlaybackState();
                mMetadata = mMediaControllerCompat.getMetadata();
                refreshUI();
            } catch (RemoteException e) {
                // On RemoteException only the message is shown as a long toast; the UI is not
                // refreshed and the controller stays unusable.
                Toast.makeText(VideoPlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * MediaControllerCompatCallback
     */
    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Log.d(TAG, "mMediaControllerCompatCallback.onPlaybackStateChanged");
            super.onPlaybackStateChanged(state);

            // Every state change re-runs refreshUI, which can also switch between the local and
            // cast views when the service's player type changes.
            mPlaybackState = state;
            refreshUI();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            Log.d(TAG, "mMediaControllerCompatCallback.onMetadataChanged");
            super.onMetadataChanged(metadata);

            // refreshUI does not read the metadata itself; it reloads the station from the stored
            // current id, so a skip updates the title and favourite icon here.
            mMetadata = metadata;
            refreshUI();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.play_menu, menu);
        mMenuItemFavourite = menu.findItem(R.id.action_favourite);
        mMenuItemShutdownTimer = menu.findItem(R.id.action_shutdown_timer);
        MenuItem pipItem = menu.findItem(R.id.action_pip);
        // Both icons are set from the current station and timer state each time the menu is built;
        // invalidateOptionsMenu from the alarm and reward events rebuilds it.
        refreshFavouriteImage();
        ShutdownTimer.refreshShutdownTimerImage(this, mMenuItemShutdownTimer);
        // A failure to set up the cast button is swallowed so the rest of the menu still appears.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
        }

        // Hide picture in picture button where picture in picture is unsupported
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // Picture-in-picture needs API 26 and the device feature, so the item is hidden when
            // either is missing.
            pipItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        int id = item.getItemId();
        // Toggles and persists the favourite flag, then repaints the heart icon from the updated
        // station.
        if (id == R.id.action_favourite) {
            updateRadioFavourite();
            refreshFavouriteImage();
            return true;
        } else if (id == R.id.action_shutdown_timer) {
            ShutdownTimer.updateShutdownTimer(this, mMenuItemShutdownTimer, true);
            return true;
        } else if (id == R.id.action_pip) {
            // Reuses onBackPressed, which enters picture-in-picture only for local playback that
            // is currently playing; otherwise the screen is left as with back.
            mIsPIPModeDesired = true;
            onBackPressed();/* AutoEnterPip */
            return true;
        } else if (id == android.R.id.home) {
            // Up goes through the same path, so with auto-enter enabled it can shrink into
            // picture-in-picture instead of leaving.
            onBackPressed();/* AutoEnterPip */
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mIsInPIPMode)// Ensure that the pip is closed when stop
        {
            // finish also stops local playback and, since leaving picture-in-picture sets
            // mBackstackLost, removes the task.
            finish();
        }
        // Paired with the guarded register in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen does not start playback by itself.
        if (mPlaybackState != null) {
            outState.putInt(cPlaybackState, mPlaybackState.getState());
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // A stored id of zero or less means no station is selected, so the screen closes at once.
        Long currentStationId = Utils.getCurrentStationId(this);
        if (currentStationId <= 0) {
            finish();
            return;
        } else {
            mCurrentStation = StationRepository.getStationById(getApplication(), currentStationId);
            if (mCurrentStation == null) {
                finish();
            } else {
                showStationData();
                // Lets the user's rotation setting decide the orientation while the station is
                // shown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                //Initialize the MediaBrowserCompat and connect
                if (mMediaBrowserCompat == null) {
                    mMediaBrowserCompat = new MediaBrowserCompat(
                            this,
                            new ComponentName(this, StationPlayerService.class),
                            mMediaBrowserCompatConnectionCallback,
                            null); // optional Bundle
                }
                // The connection survives onStop, so returning to the screen reuses it and connect
                // is only called while disconnected.
                if (!mMediaBrowserCompat.isConnected()) {
                    mMediaBrowserCompat.connect();
                }
            }
        }

        // EventBus throws when a subscriber registers twice, so registration is guarded for
        // repeated onStart calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Ad failures are swallowed so they never stop the player screen from starting.
        try {
            showBannerAd();
            ((MainApplication)getApplication()).getAdManager().showInterstitial();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).getAdManager().resumeBanner(mAdView);
        ((MainApplication) getApplication()).getAdManager().resumeRewardedVideo(this);
        // Reapplies the bar, banner and controller layout for the current orientation on every
        // resume.
        refreshUiByOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).getAdManager().pauseBanner(mAdView);
        ((MainApplication)getApplication()).getAdManager().pauseRewardedVideo(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The layout is driven by the new configuration's orientation, not by the resources, which
        // may not reflect it yet.
        refreshUiByOrientation(newConfig.orientation);

        // When the stored current station differs from the shown one, play() asks the service to
        // start it; mCurrentStation is replaced later when refreshUI sees the new id.
        if (mCurrentStation == null || mCurrentStation.getId() != Utils.getCurrentStationId(getApplicationContext())) {
            if (mMediaControllerCompat != null
                    && mMediaControllerCompat.isSessionReady()
                    && mMediaControllerCompat.getTransportControls() != null) {
                mMediaControllerCompat.getTransportControls().play();
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        Log.d(TAG, "onPictureInPictureModeChanged ==> " + isInPictureInPictureMode);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // In the small window the banner, action bar and controller are hidden, and useController
        // below turns the controls off entirely.
        if (isInPictureInPictureMode) {
            hideBannerAds();
            hideActionBar();
            hideController();
            mBackstackLost = false;
        } else {
            mBackstackLost = true;
        }
        mIsInPIPMode = isInPictureInPictureMode;
        useController(!isInPictureInPictureMode);
        if (!isInPictureInPictureMode) {
            // Leaving picture-in-picture resets the desire to the preference, so a one-off request
            // from the PiP menu item does not carry over to the next back press.
            mIsPIPModeDesired = Utils.isAutoEnterPipModeActive(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Picture-in-picture is considered only for local playback, when the desire flag is set
        // and the session reports a playing state; cast playback always leaves normally.
        Boolean enterPip = StationPlayerService.IsLocalPlayer && mIsPIPModeDesired && mMediaControllerCompat != null
                && mMediaControllerCompat.getPlaybackState() != null
                && StationPlayerService.isPlaying(mMediaControllerCompat.getPlaybackState().getState());
        Log.d(TAG, "finish ==> " + enterPip);
        if (enterPip) {
            // Also requires API 26, the device feature and not already being in
            // picture-in-picture; otherwise control falls through to the interstitial and a normal
            // back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                    && !isInPictureInPictureMode()) {
                PictureInPictureParams params =
                        new PictureInPictureParams.Builder()
                                .setAspectRatio(new Rational(16, 9))
                                .build();
                enterPictureInPictureMode(params);
                // Returning here skips the interstitial and super.onBackPressed, so the activity
                // stays alive inside the 16:9 window.
                return;
            }
        }
        ((MainApplication)getApplication()).getAdManager().showInterstitial();
        // The default back handling finishes the activity and so runs the finish override below.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // Only local playback is stopped when the screen closes; cast playback keeps running
        // because IsLocalPlayer is false then.
        if (StationPlayerService.IsLocalPlayer && mMediaControllerCompat != null
                && mMediaControllerCompat.isSessionReady()
                && mMediaControllerCompat.getTransportControls() != null) {
            mMediaControllerCompat.getTransportControls().stop();
        }
        // After the window has left picture-in-picture, the task is removed and MainActivity is
        // opened from the application context; before that, or below API 21, a plain finish is
        // used.
        if (mBackstackLost && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }else {
            super.finish();
        }
        // The slide-out transition is applied on both finishing paths.
        overridePendingTransition(R.transition.slide_in_top, R.transition.slide_out_top);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The rewarded-video listener is cleared so the AdManager keeps no listener from this
        // activity after destruction.
        super.onDestroy();
        ((MainApplication)getApplication()).getAdManager().destroyBanner(mAdView);
        ((MainApplication)getApplication()).getAdManager().destroyRewardedVideo(this);
        ((MainApplication)getApplication()).getAdManager().setRewardedVideoListener(null);
        // Only here is the browser disconnected and the views detached from the shared player.
        release();
    }

    /**
     * Runs on the main thread because it touches the menu; rebuilding the menu repaints the
     * shutdown-timer icon after the alarm stops playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmReceiverStopPlayingEvent(AlarmReceiver.AlarmReceiverStopPlayingEvent event) {
        invalidateOptionsMenu();
    }

    /**
     * Shows the CoinManager's not-enough-coins dialog for the cast action; the positive button
     * opens the rewarded-video dialog, the negative one only dismisses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotEnoughCoinsForCastActionEvent(CoinManager.NotEnoughCoinsForCastActionEvent event) {
        ((MainApplication)getApplication()).getCoinManager().getCoinsNotEnoughDialogBuilder(this, CoinManager.CAST_ACTION)
                .setPositiveButton(R.string.AdManager_CoinsNotEnough_ShowRewardedVideoOrBuyPro,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                showCoinsByRewardedVideoDialog();
                            }
                        })
                .setNegativeButton(R.string.AdManager_CoinsNotEnough_Abort,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /*
   * Private Methods
   * */
    private void initView() {
        Log.d(TAG, "initView");
        // Keeps the display awake while this screen shows video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar is applied only from API 19, where the flag exists.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Initial picture-in-picture desire comes from the auto-enter preference.
        mIsPIPModeDesired = Utils.isAutoEnterPipModeActive(getApplicationContext());

        // Each view is looked up and wired only once, guarded by its null check.
        if (mPbBuffering == null) {
            mPbBuffering = findViewById(R.id.progress_bar);
        }

        if (mLocalPlayerView == null) {
            mLocalPlayerView = (PlayerView) findViewById(R.id.local_player_view);
            // The action bar follows controller visibility in landscape, and in portrait only for
            // FIXED_HEIGHT, FILL or ZOOM; for other modes portrait keeps the bars as
            // refreshUiByOrientation set them.
            mLocalPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || !needFullscreen4ResizeMode()) {
                        if (visibility == View.VISIBLE) {
                            showActionBar();
                        } else {
                            hideActionBar();
                        }
                    }
                }
            });

            // references for local controller
            mLocalPlayerPrevButton = (ImageButton) mLocalPlayerView.findViewById(R.id.prevStation);
            // The previous and next buttons live inside the player view's controller layout, so
            // they are found through that view.
            mLocalPlayerPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPreviousStation();
                }
            });
            mLocalPlayerNextButton = (ImageButton) mLocalPlayerView.findViewById(R.id.nextStation);
            mLocalPlayerNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNextStation();
                }
            });
            mLocalPlayerRotateViewButton = (ImageButton) mLocalPlayerView.findViewById(R.id.rotateView);
            mLocalPlayerRotateViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The orientation helper is created and enabled on the first rotate tap.
                    getOrientationHelper().rotateView();
                }
            });
            ((ImageButton) mLocalPlayerView.findViewById(R.id.switchAspectRatio)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchResizeMode();
                }
            });
        }
        if (mCastPlayerView == null) {
            // The cast controller uses the same button ids, so both controllers drive the same
            // skip methods.
            mCastPlayerView = (PlayerControlView) findViewById(R.id.cast_control_view);
            // references for cast controller
            mCastPlayerPrevButton = mCastPlayerView.findViewById(R.id.prevStation);
            mCastPlayerPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPreviousStation();
                }
            });
            mCastPlayerNextButton = mCastPlayerView.findViewById(R.id.nextStation);
            mCastPlayerNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNextStation();
                }
            });
        }
        // Applies the orientation layout once all views exist.
        refreshUiByOrientation();
    }

    /*
  * Functional Methods
  * */
    private void refreshUiByOrientation() {
        refreshUiByOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Landscape hides everything for full screen and shows the exit icon. Portrait shows the
     * banner and enter icon; with FIT or FIXED_WIDTH the bars and controller stay visible, while
     * FIXED_HEIGHT, FILL or ZOOM hide them as in landscape.
     */
    private void refreshUiByOrientation(int orientation) {
        Log.d(TAG, "refreshUiByOrientation ==> " + orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBannerAds();
            showExitFullscreenButton();
            hideActionBar();
            hideStatusBar();
            hideController();
        } else {
            showBannerAds();
            showEnterFullscreenButton();
            if (needFullscreen4ResizeMode()) {
                showActionBar();
                showStatusBar();
                showController();
            } else {
                hideActionBar();
                hideStatusBar();
                hideController();
            }

        }
    }

    private void showBannerAd() {
        try {
            // The banner view is looked up on the first call and cached for the other AdManager
            // calls.
            if (mAdView == null) {
                mAdView = findViewById(R.id.adView);
            }
            ((MainApplication)getApplication()).getAdManager().showBanner(mAdView);
        } catch (Exception e) {
        }
    }

    private void hideBannerAds() {
        Log.d(TAG, "hideBannerAds");
        // Any exception from the AdManager is swallowed so hiding the banner never breaks the
        // layout change.
        try {
            ((MainApplication)getApplication()).getAdManager().hideBannerView(mAdView);
        } catch (Exception e) {
        }
    }

    private void showBannerAds() {
        Log.d(TAG, "showBannerAds");
        try {
            ((MainApplication)getApplication()).getAdManager().showBannerView(mAdView);
        } catch (Exception e) {
        }
    }

    private void hideStatusBar() {
        Log.d(TAG, "hideStatusBar");
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first;
        // showStatusBar swaps the pair the other way.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showStatusBar() {
        Log.d(TAG, "showStatusBar");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void hideActionBar() {
        Log.d(TAG, "hideActionBar");
        getSupportActionBar().hide();
    }

    private void showActionBar() {
        Log.d(TAG, "showActionBar");
        getSupportActionBar().show();
    }

    private void showStationData() {
        Log.d(TAG, "showStationData");
        // Title comes from the current station, so mCurrentStation must be set before this runs.
        getSupportActionBar().setTitle(mCurrentStation.getName());
    }

    private void refreshFavouriteImage() {
        Log.d(TAG, "refreshFavouriteImage");
        // Red heart when the station is a favourite, outline heart otherwise.
        int drawableId = mCurrentStation.getFavourite() ? R.drawable.ic_favorite_red : R.drawable.ic_favorite;
        mMenuItemFavourite.setIcon(drawableId);
    }

    private void updateRadioFavourite() {
        Log.d(TAG, "updateRadioFavourite");
        // Flips the flag, sets a fixed favourite sort order, marks the row unsynchronized and
        // writes it through the DAO.
        boolean isFavourite = !mCurrentStation.getFavourite();
        mCurrentStation.setFavourite(isFavourite);
        mCurrentStation.setFavouriteSortOrder(999999L);
        mCurrentStation.setFavouriteSynchronized(false);
        ((MainApplication)getApplication()).getDaoSession().getStationDao().update(mCurrentStation);
    }

    private void showExitFullscreenButton() {
        // The rotate button exists only after initView, hence the null check here and in
        // showEnterFullscreenButton.
        if (mLocalPlayerRotateViewButton != null) {
            mLocalPlayerRotateViewButton.setImageDrawable(Utils.getDrawableFromResource(this, R.drawable.ic_fullscreen_exit));
        }
    }

    private void showEnterFullscreenButton() {
        if (mLocalPlayerRotateViewButton != null) {
            mLocalPlayerRotateViewButton.setImageDrawable(Utils.getDrawableFromResource(this, R.drawable.ic_fullscreen));
        }
    }

    private boolean needFullscreen4ResizeMode() {
        // True for FIT and FIXED_WIDTH and false for FIXED_HEIGHT, FILL and ZOOM; true keeps the
        // portrait bars and controller permanently visible.
        return mCurrentResizeMode != AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                && mCurrentResizeMode != AspectRatioFrameLayout.RESIZE_MODE_FILL
                && mCurrentResizeMode != AspectRatioFrameLayout.RESIZE_MODE_ZOOM;

    }

    private void switchResizeMode() {
        if (mCurrentViewType == VIEWTYPE.LOCAL && mLocalPlayerView != null) {
            // Cycles through the library's consecutively numbered modes from FIT to ZOOM:
            // FIXED_HEIGHT plus one gives FILL, and ZOOM plus one exceeds ZOOM and wraps to FIT.
            int currentResizeMode = mLocalPlayerView.getResizeMode() + 1;
            if (currentResizeMode > AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
            mCurrentResizeMode = currentResizeMode;
            mLocalPlayerView.setResizeMode(mCurrentResizeMode);
            switch (currentResizeMode) {
                case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                    Toast.makeText(VideoPlayerActivity.this, R.string.resize_mode_fit, Toast.LENGTH_SHORT).show();
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                    Toast.makeText(VideoPlayerActivity.this, R.string.resize_mode_fixed_width, Toast.LENGTH_SHORT).show();
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                    Toast.makeText(VideoPlayerActivity.this, R.string.resize_mode_fixed_height, Toast.LENGTH_SHORT).show();
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                    Toast.makeText(VideoPlayerActivity.this, R.string.resize_mode_fill, Toast.LENGTH_SHORT).show();
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                    Toast.makeText(VideoPlayerActivity.this, R.string.resize_mode_zoom, Toast.LENGTH_SHORT).show();
                    break;
            }
            // The new mode can change whether portrait needs the bars, so the layout is reapplied
            // after the toast.
            refreshUiByOrientation();
        }
    }

    private void setDefaultResizeMode() {
        if (mCurrentViewType == VIEWTYPE.LOCAL && mLocalPlayerView != null) {
            // Each new station and each switch to the local view start in FIT; only the local view
            // is resized.
            mCurrentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            mLocalPlayerView.setResizeMode(mCurrentResizeMode);
            refreshUiByOrientation();
        }
    }

    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        // A view is chosen when none is bound yet or when the bound one no longer matches the
        // service's player type, for example LOCAL while the service reports cast.
        if (mCurrentViewType == VIEWTYPE.NONE
                || (StationPlayerService.IsLocalPlayer && mCurrentViewType != VIEWTYPE.LOCAL)
                || (StationPlayerService.IsCastPlayer && mCurrentViewType != VIEWTYPE.CAST)) {
            setCurrentPlayerView(StationPlayerService.IsCastPlayer ? VIEWTYPE.CAST : VIEWTYPE.LOCAL);
        }

        boolean needShowStationData = false;
        long currentStationId = Utils.getCurrentStationId(getApplication());
        // A changed stored id reloads the station and then resets the resize mode, title and
        // favourite icon.
        if (mCurrentStation == null || mCurrentStation.getId() != currentStationId) {
            mCurrentStation = StationRepository.getStationById(getApplication(), currentStationId);
            needShowStationData = true;
        }

        if (needShowStationData) {
            setDefaultResizeMode();
            showStationData();
            refreshFavouriteImage();
        }

        refreshPbAndBtnStates();
    }

    private void refreshPbAndBtnStates() {
        Log.d(TAG, "refreshPbAndBtnStates");
        boolean isBuffering = false;
        boolean hasPrevious = false;
        boolean hasNext = false;
        // Without a state the bar is hidden and both skip buttons are disabled; otherwise each
        // button follows its bit in the session's allowed actions.
        if (mPlaybackState != null) {
            isBuffering = StationPlayerService.isBuffering(mPlaybackState.getState());
            hasPrevious = (mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
            hasNext = (mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
        }
        if (isBuffering) {
            mPbBuffering.setVisibility(View.VISIBLE);
            mPbBuffering.setActivated(true);
        } else {
            mPbBuffering.setActivated(false);
            mPbBuffering.setVisibility(View.GONE);
        }
        if (mLocalPlayerPrevButton != null) {
            mLocalPlayerPrevButton.setEnabled(hasPrevious);
            // Disabled buttons are drawn at alpha 100 of 255 so they look dimmed.
            mLocalPlayerPrevButton.setImageAlpha(hasPrevious ? 255 : 100);
        }
        if (mLocalPlayerNextButton != null) {
            mLocalPlayerNextButton.setEnabled(hasNext);
            mLocalPlayerNextButton.setImageAlpha(hasNext ? 255 : 100);
        }
        if (mCastPlayerPrevButton != null) {
            mCastPlayerPrevButton.setEnabled(hasPrevious);
            mCastPlayerPrevButton.setImageAlpha(hasPrevious ? 255 : 100);
        }
        if (mCastPlayerNextButton != null) {
            mCastPlayerNextButton.setEnabled(hasNext);
            mCastPlayerNextButton.setImageAlpha(hasNext ? 255 : 100);
        }
    }

    private ActivityOrientationHelper getOrientationHelper() {
        // Created on first use and enabled at once; release disables and drops it.
        if (mOrientationHelper == null) {
            mOrientationHelper = new ActivityOrientationHelper(this);
            mOrientationHelper.enable();
        }
        return mOrientationHelper;
    }

    private void release() {
        Log.d(TAG, "release");
        if (mMediaControllerCompat != null) {
            // The callback is removed before disconnecting so no state change reaches the activity
            // afterwards.
            mMediaControllerCompat.unregisterCallback(mMediaControllerCompatCallback);
        }
        if (mMediaBrowserCompat != null) {
            mMediaBrowserCompat.disconnect();
        }
        mPlaybackState = null;
        mMetadata = null;

        if (mLocalPlayerView != null) {
            // Both views are detached so neither keeps the service's shared player after
            // destruction.
            mLocalPlayerView.setPlayer(null);
        }
        if (mCastPlayerView != null) {
            mCastPlayerView.setPlayer(null);
        }

        if (mOrientationHelper != null) {
            mOrientationHelper.disable();
        }
        mOrientationHelper = null;
    }

    private void playNextStation() {
        // Skips only when the session is ready; the interstitial is suppressed while the window is
        // in picture-in-picture.
        if (mMediaControllerCompat != null
                && mMediaControllerCompat.isSessionReady()
                && mMediaControllerCompat.getTransportControls() != null) {
            mMediaControllerCompat.getTransportControls().skipToNext();
        }
        if (!mIsInPIPMode) {
            ((MainApplication)getApplication()).getAdManager().showInterstitial();
        }
    }

    private void playPreviousStation() {
        if (mMediaControllerCompat != null
                && mMediaControllerCompat.isSessionReady()
                && mMediaControllerCompat.getTransportControls() != null) {
            mMediaControllerCompat.getTransportControls().skipToPrevious();
        }
        if (!mIsInPIPMode) {
            ((MainApplication)getApplication()).getAdManager().showInterstitial();
        }
    }

    private void hideController() {
        Log.d(TAG, "hideController");
        // Applies only to the local view: it hides now, hides on touch, and a 5000 ms timeout
        // makes later shown controls disappear by themselves.
        if (StationPlayerService.IsLocalPlayer) {
            mLocalPlayerView.setControllerHideOnTouch(true);
            mLocalPlayerView.hideController();
            mLocalPlayerView.setControllerShowTimeoutMs(5000);
        }
    }

    private void showController() {
        Log.d(TAG, "showController");
        if (StationPlayerService.IsLocalPlayer) {
            // A timeout of 0 keeps the controller visible until it is hidden explicitly, and
            // touching no longer hides it.
            mLocalPlayerView.setControllerShowTimeoutMs(0);
            mLocalPlayerView.showController();
            mLocalPlayerView.setControllerHideOnTouch(false);
        }
    }

    /**
     * Enables or disables the player controls of the current player.
     */
    public void useController(Boolean useController) {
        Log.d(TAG, "useController ==> " + useController);
        // For cast only the control view is shown or hidden; for local playback setUseController
        // turns the controller on or off entirely.
        if (StationPlayerService.IsCastPlayer) {
            if (useController) {
                mCastPlayerView.show();
            } else {
                mCastPlayerView.hide();
            }
        } else {
            mLocalPlayerView.setUseController(useController);
        }
    }

    private void setCurrentPlayerView(VIEWTYPE viewType) {
        Log.d(TAG, "setCurrentPlayerView");

        // Returning early keeps the binding and dispatcher from being rebuilt when the type has
        // not changed.
        if (mCurrentViewType == viewType) {
            return;
        }
        // The type is stored before the branch so setDefaultResizeMode's LOCAL check below already
        // sees the new value.
        mCurrentViewType = viewType;

        // The branch follows the service's IsLocalPlayer flag; refreshUI derives the requested
        // type from IsCastPlayer.
        if ((StationPlayerService.IsLocalPlayer)) {
            mCastPlayerView.setPlayer(null);
            mCastPlayerView.hide();
            mCastPlayerView.setVisibility(View.GONE);

            mLocalPlayerView.setVisibility(View.VISIBLE);
            // The view is bound to the player instance the service exposes statically.
            mLocalPlayerView.setPlayer(StationPlayerService.Player);
            mLocalPlayerView.requestFocus();

            setDefaultResizeMode();

            // Play and pause go through the media session so the service handles them, falling
            // back to the player when no controller exists; seek and stop go straight to the
            // player, and repeat and shuffle are refused by returning false.
            mLocalPlayerView.setControlDispatcher(new ControlDispatcher() {
                @Override
                public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                    if (mMediaControllerCompat != null && mMediaControllerCompat.getTransportControls() != null) {
                        if (playWhenReady)
                            mMediaControllerCompat.getTransportControls().play();
                        else
                            mMediaControllerCompat.getTransportControls().pause();
                    } else {
                        player.setPlayWhenReady(playWhenReady);
                    }
                    return true;
                }

                @Override
                public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
                    player.seekTo(windowIndex, positionMs);
                    return true;
                }

                @Override
                public boolean dispatchStop(Player player, boolean reset) {
                    player.stop(reset);
                    return true;
                }

                @Override
                public boolean dispatchSetRepeatMode(Player player, int repeatMode) {
                    return false;
                }

                @Override
                public boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled) {
                    return false;
                }
            });
        } else {
            mLocalPlayerView.setPlayer(null);
            mLocalPlayerView.hideController();
            mLocalPlayerView.setVisibility(View.GONE);

            mCastPlayerView.setVisibility(View.VISIBLE);
            // The cast controller is bound to the same static player from the service.
            mCastPlayerView.setPlayer(StationPlayerService.Player);
            mCastPlayerView.requestFocus();
        }
        // Reapplied because showing and hiding the controller depends on which player is local.
        refreshUiByOrientation();
    }

    private void showBillingActivity() {
        startActivity(new Intent(this, BillingActivity.class));
    }

    private CoinsByRewardedVideoDialogFragment getCoinsByRewardedFragment() {
        // Returns the dialog only when found by its tag and its dialog is currently showing,
        // otherwise null, so callers act only on a visible dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("CoinsByRewardedVideoDialogFragment");
        if (prev != null && prev instanceof CoinsByRewardedVideoDialogFragment) {
            CoinsByRewardedVideoDialogFragment dialogFragment = (CoinsByRewardedVideoDialogFragment)prev;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                return dialogFragment;
            }
        }
        return null;
    }

    private void showCoinsByRewardedVideoDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CoinsByRewardedVideoDialogFragment dialogFragment = getCoinsByRewardedFragment();

        // A new dialog is built only when none is showing; the listener is set and loading started
        // before it appears.
        if (dialogFragment == null) {
            ((MainApplication)getApplication()).getAdManager().setRewardedVideoListener(mRewardedVideoListener);
            ((MainApplication)getApplication()).getAdManager().loadRewardedVideo(this);
            int coins = ((MainApplication)getApplication()).getCoinManager().getCoins();
            String coinsStr = String.valueOf(coins);
            // A coin count of Integer.MAX_VALUE is displayed as the unlimited text instead of the
            // number.
            dialogFragment = CoinsByRewardedVideoDialogFragment.newInstance(coins == Integer.MAX_VALUE ? this.getString(R.string.AdManager_CoinsByRewarded_Unlimited) : coinsStr,
                    ((MainApplication)getApplication()).getBillingManager().hasPro());
            dialogFragment.setCancelable(false);
            // showNow commits synchronously, so the dialog can be found and updated right after
            // this call.
            dialogFragment.showNow(fragmentManager, "CoinsByRewardedVideoDialogFragment");
            // Covers a video that finished loading before the dialog existed, stopping its load
            // animation at once.
            if (((MainApplication)getApplication()).getAdManager().isRewardedVideoLoaded()) {
                dialogFragment.disableRewardedVideoLoadAnimation();
            }
        }
    }


    /**
     * Each callback looks up the showing dialog and does nothing when it is closed; a reward
     * rebuilds the menu, a failure stops the animation and disables the reward button.
     */
    private AdManager.AdManagerRewardedVideoListener mRewardedVideoListener = new AdManager.AdManagerRewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            CoinsByRewardedVideoDialogFragment dialogFragment = getCoinsByRewardedFragment();
            if (dialogFragment != null) {
                dialogFragment.disableRewardedVideoLoadAnimation();
            }
        }

        @Override
        public void onRewarded() {
            invalidateOptionsMenu();
        }

        @Override
        public void onRewardedVideoAdFailed() {
            CoinsByRewardedVideoDialogFragment dialogFragment = getCoinsByRewardedFragment();
            if (dialogFragment != null) {
                dialogFragment.disableRewardedVideoLoadAnimation();
                dialogFragment.disableShowRewardButton();
            }
        }
    };

    // CoinsByRewardedVideoDialogFragment.OnCoinsByRewardedVideoListener
    @Override
    public void onShown() {
        // When the dialog appears with a video already loaded, its load animation is stopped here.
        if (((MainApplication) getApplication()).getAdManager().isRewardedVideoLoaded()) {
            CoinsByRewardedVideoDialogFragment dialogFragment = getCoinsByRewardedFragment();
            if (dialogFragment != null) {
                dialogFragment.disableRewardedVideoLoadAnimation();
            }
        }
    }

    @Override
    public void onShowRewardedVideo() {
        ((MainApplication)getApplication()).getAdManager().showRewardedVideo(this);
    }

    @Override
    public void onBuyPro() {
        // Opens the purchase screen for the pro option.
        showBillingActivity();
    }

    @Override
    public void onAbort() {
    }

}
