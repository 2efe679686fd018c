// Stand-in for ExoPlayer 2.8's Timeline: only named in listener signatures.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
