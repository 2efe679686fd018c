// Stand-in for the Cast SDK's MediaInfo: what the app hands to the receiver.
package com.google.android.gms.cast;

/**
 * Unlike the Cast SDK's MediaInfo, which has getters such as getContentId and getStreamType, this
 * stub only stores what the builder sets.
 */
public final class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static final class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
