// Stand-in for ExoPlayer 2.8's ControlDispatcher: how the control views change the player.
package com.google.android.exoplayer2;

public interface ControlDispatcher {
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);
    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);
    boolean dispatchSetRepeatMode(Player player, int repeatMode);
    boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled);
    boolean dispatchStop(Player player, boolean reset);
}
