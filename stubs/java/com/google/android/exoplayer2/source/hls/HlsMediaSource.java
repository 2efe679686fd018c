// Stand-in for ExoPlayer 2.8's HlsMediaSource: loading fetches the playlist through the data
// source and accepts it only if it is an HLS playlist.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void prepareSource() throws IOException {
        // A plain startsWith rejects a playlist that begins with a byte order mark or whitespace,
        // which the library's playlist parser skips before checking the header.
        if (!dataSourceFactory.createDataSource().read(uri).startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header");
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
