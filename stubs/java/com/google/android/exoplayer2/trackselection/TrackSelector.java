// Stand-in for ExoPlayer 2.8's TrackSelector (the stand-in player has no tracks to select).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
