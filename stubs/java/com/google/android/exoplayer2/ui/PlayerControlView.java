// Stand-in for ExoPlayer 2.8's PlayerControlView: inflates the app's layout "exo_player_control_view";
// its exo_play / exo_pause buttons go through the ControlDispatcher. Shown, it hides itself after the
// show timeout (none if 0).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final View playButton;
    private final View pauseButton;
    private final Runnable hideAction = this::hide;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }
    };
    private Player player;
    private ControlDispatcher controlDispatcher;
    private VisibilityListener visibilityListener;
    private int showTimeoutMs = 5000;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        // The attributes reach only FrameLayout, so show_timeout and the other controller
        // attributes the library reads from XML are ignored.
        super(context, attrs);
        String pkg = context.getPackageName();
        LayoutInflater.from(context).inflate(getResources().getIdentifier("exo_player_control_view", "layout", pkg), this);
        playButton = findViewById(getResources().getIdentifier("exo_play", "id", pkg));
        pauseButton = findViewById(getResources().getIdentifier("exo_pause", "id", pkg));
        // The library treats each button as optional, but here a layout lacking exo_play or
        // exo_pause throws a NullPointerException.
        playButton.setOnClickListener(v -> dispatchSetPlayWhenReady(true));
        pauseButton.setOnClickListener(v -> dispatchSetPlayWhenReady(false));
        updatePlayPauseButton();
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updatePlayPauseButton();
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        hideAfterTimeout();
    }

    public void hide() {
        removeCallbacks(hideAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    /**
     * The library posts the hide only while the view is attached and reschedules it on attach;
     * here it is posted at once, whether or not the view is attached.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void dispatchSetPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        if (controlDispatcher != null) {
            controlDispatcher.dispatchSetPlayWhenReady(player, playWhenReady);
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED;
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }
}
