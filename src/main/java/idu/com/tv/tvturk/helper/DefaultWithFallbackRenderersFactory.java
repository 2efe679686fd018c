package idu.com.tv.tvturk.helper;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * The platform's renderers come first; extension renderers are used only where no platform
 * renderer can play a format.
 */
public class DefaultWithFallbackRenderersFactory extends DefaultRenderersFactory {

    public DefaultWithFallbackRenderersFactory(Context context) {
        // EXTENSION_RENDERER_MODE_ON adds the extension renderers after the platform ones.
        // EXTENSION_RENDERER_MODE_PREFER would put them first.
        super(context, EXTENSION_RENDERER_MODE_ON);
    }
}
