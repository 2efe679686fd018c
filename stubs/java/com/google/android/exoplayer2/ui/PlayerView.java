// Stand-in for ExoPlayer 2.8's PlayerView: a content frame (AspectRatioFrameLayout, a plain 16:9
// stand-in picture) under a PlayerControlView that a touch shows or hides.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only FrameLayout, so the library's XML attributes such as
     * use_controller, resize_mode and show_timeout are ignored.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setBackgroundColor(Color.DKGRAY);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new PlayerControlView(context);
        controller.hide();
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (useController) {
            controller.setPlayer(player);
        }
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        controller.setControlDispatcher(controlDispatcher);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        controller.setShowTimeoutMs(controllerShowTimeoutMs);
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    /**
     * The controller's show timeout always applies here, also on touch; the library instead shows
     * it without a timeout while the player is idle, ended or paused.
     */
    public void showController() {
        if (useController) {
            controller.show();
        }
    }

    public void hideController() {
        controller.hide();
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (!controller.isVisible()) {
            controller.show();
        } else if (controllerHideOnTouch) {
            controller.hide();
        }
        return true;
    }
}
