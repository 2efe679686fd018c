// Stand-in for ExoPlayer 2.8's ExoPlayerFactory: the stand-in player has no renderers, track
// selection or buffer to hand these to.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
