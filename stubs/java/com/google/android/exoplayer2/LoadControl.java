// Stand-in for ExoPlayer 2.8's LoadControl (the stand-in player keeps no buffer).
package com.google.android.exoplayer2;

public interface LoadControl {
}
