// Stand-in for the Cast SDK's MediaMetadata.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Values and images are only stored here; the Cast SDK's getString, getImages and getMediaType
 * have no counterpart.
 */
public final class MediaMetadata {
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_ALBUM_ARTIST = "com.google.android.gms.cast.metadata.ALBUM_ARTIST";

    private final int mediaType;
    private final Bundle values = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
