// Stand-in for ExoPlayer 2.8's DataSource: reads a whole resource as text.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    String read(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
