// Stand-in for ExoPlayer 2.8's MediaSessionConnector: mirrors the player into the session's
// PlaybackStateCompat and hands the session's commands to the controller, navigator and providers.
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

public final class MediaSessionConnector {

    public interface PlaybackController {
        long ACTIONS = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_SET_REPEAT_MODE
                | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;
        long getSupportedPlaybackActions(Player player);
        void onPlay(Player player);
        void onPause(Player player);
        void onSeekTo(Player player, long position);
        void onFastForward(Player player);
        void onRewind(Player player);
        void onStop(Player player);
        void onSetRepeatMode(Player player, int repeatMode);
        void onSetShuffleMode(Player player, int shuffleMode);
        String[] getCommands();
        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    public interface QueueNavigator {
        long ACTIONS = PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        long getSupportedQueueNavigatorActions(Player player);
        void onTimelineChanged(Player player);
        void onCurrentWindowIndexChanged(Player player);
        long getActiveQueueItemId(Player player);
        void onSkipToPrevious(Player player);
        void onSkipToQueueItem(Player player, long id);
        void onSkipToNext(Player player);
        String[] getCommands();
        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    public interface CustomActionProvider {
        void onCustomAction(String action, Bundle extras);
        PlaybackStateCompat.CustomAction getCustomAction();
    }

    public interface PlaybackPreparer {
    }

    private final MediaSessionCompat mediaSession;
    private final PlaybackController playbackController;
    private final MediaSessionCompat.Callback sessionCallback = new SessionCallback();
    /**
     * Only state changes and errors are handled here, so the navigator's onTimelineChanged and
     * onCurrentWindowIndexChanged are never called, unlike the library, which calls them when the
     * timeline or the current window changes.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState != Player.STATE_IDLE) {
                playbackError = null;
            }
            updatePlaybackState();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            playbackError = error;
            updatePlaybackState();
        }
    };
    private Player player;
    private CustomActionProvider[] customActionProviders = new CustomActionProvider[0];
    private QueueNavigator queueNavigator;
    private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
    private ExoPlaybackException playbackError;

    /** The app keeps the session's metadata itself, so no metadata is maintained here. */
    public MediaSessionConnector(MediaSessionCompat mediaSession, PlaybackController playbackController,
            boolean doMaintainMetadata, String metadataExtrasPrefix) {
        this.mediaSession = mediaSession;
        this.playbackController = playbackController;
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer, CustomActionProvider... customActionProviders) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        this.customActionProviders = customActionProviders;
        playbackError = null;
        if (player != null) {
            player.addListener(playerListener);
        }
        mediaSession.setCallback(player != null ? sessionCallback : null);
        updatePlaybackState();
    }

    public void setQueueNavigator(QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
        updatePlaybackState();
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
        updatePlaybackState();
    }

    private long getActions() {
        long actions = PlaybackController.ACTIONS & playbackController.getSupportedPlaybackActions(player);
        if (queueNavigator != null) {
            actions |= QueueNavigator.ACTIONS & queueNavigator.getSupportedQueueNavigatorActions(player);
        }
        return actions;
    }

    private boolean offers(long action) {
        return player != null && (getActions() & action) != 0;
    }

    private void updatePlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        int state = PlaybackStateCompat.STATE_NONE;
        if (player != null) {
            builder.setActions(getActions());
            for (CustomActionProvider provider : customActionProviders) {
                builder.addCustomAction(provider.getCustomAction());
            }
            if (queueNavigator != null) {
                builder.setActiveQueueItemId(queueNavigator.getActiveQueueItemId(player));
            }
            if (playbackError != null) {
                state = PlaybackStateCompat.STATE_ERROR;
                Pair<Integer, String> message = errorMessageProvider == null ? null : errorMessageProvider.getErrorMessage(playbackError);
                if (message != null) {
                    builder.setErrorMessage(message.first, message.second);
                }
            } else if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
            } else if (player.getPlaybackState() == Player.STATE_READY) {
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                state = PlaybackStateCompat.STATE_STOPPED;
            }
        }
        // The position is always reported as unknown and the speed as 1 or 0, whereas the library
        // reports the player's current position and the speed from its playback parameters.
        builder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(builder.build());
    }

    /**
     * Only play, pause, stop, the three skips and custom actions are forwarded; seek,
     * fast-forward, rewind, repeat, shuffle and the interfaces' commands never reach the
     * controller or navigator, unlike the library.
     */
    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if (offers(PlaybackStateCompat.ACTION_PLAY)) {
                playbackController.onPlay(player);
            }
        }

        @Override
        public void onPause() {
            if (offers(PlaybackStateCompat.ACTION_PAUSE)) {
                playbackController.onPause(player);
            }
        }

        @Override
        public void onStop() {
            if (offers(PlaybackStateCompat.ACTION_STOP)) {
                playbackController.onStop(player);
            }
        }

        @Override
        public void onSkipToNext() {
            if (offers(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) {
                queueNavigator.onSkipToNext(player);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (offers(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
                queueNavigator.onSkipToPrevious(player);
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (offers(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM)) {
                queueNavigator.onSkipToQueueItem(player, id);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            for (CustomActionProvider provider : customActionProviders) {
                if (provider.getCustomAction().getAction().equals(action)) {
                    provider.onCustomAction(action, extras);
                }
            }
        }
    }
}
