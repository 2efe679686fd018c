// Stand-in for ExoPlayer 2.8's OkHttpDataSourceFactory: reads over the given OkHttpClient with the
// given user agent; an HTTP error status or a malformed URL is an IOException.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            HttpUrl url = HttpUrl.parse(uri.toString());
            if (url == null) {
                throw new IOException("Malformed URL: " + uri);
            }
            Request request = new Request.Builder().url(url).header("User-Agent", userAgent).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Response code: " + response.code());
                }
                // Returns the whole body as one string; the real data source streams bytes.
                return response.body().string();
            }
        };
    }
}
