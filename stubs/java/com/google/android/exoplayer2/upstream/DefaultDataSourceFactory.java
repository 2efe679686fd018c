// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: network reads go to the wrapped factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Every URI, local ones too, goes to the wrapped factory.
        return baseDataSourceFactory.createDataSource();
    }
}
