// Stand-in for ExoPlayer 2.8's ExoPlaybackException: a source (loading) error.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
