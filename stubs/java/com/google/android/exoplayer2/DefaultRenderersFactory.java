// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory: there are no renderers to pick between, so
// the extension renderer mode has no effect.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
