// Stand-in for ExoPlayer 2.8's PlaybackParameters: only named in listener signatures.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
