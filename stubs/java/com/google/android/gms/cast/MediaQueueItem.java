// Stand-in for the Cast SDK's MediaQueueItem.
package com.google.android.gms.cast;

/**
 * No getMedia or autoplay setters, unlike the Cast SDK.
 */
public final class MediaQueueItem {
    private final MediaInfo media;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public static final class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media);
        }
    }
}
