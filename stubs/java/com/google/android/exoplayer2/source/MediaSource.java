// Stand-in for ExoPlayer 2.8's MediaSource: something the stand-in player can load.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Loads what playing needs; blocks, so the player calls it off the main thread. */
    void prepareSource() throws IOException;
}
