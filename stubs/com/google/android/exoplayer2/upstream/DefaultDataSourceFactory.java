/*
 * Opens file, content and android.resource URIs locally and passes others to the base factory. The
 * listener is ignored, unlike in ExoPlayer, which reports transfers to it.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;

/**
 * Stand-in for the old ExoPlayer DefaultDataSourceFactory: file and content URIs are opened
 * locally, every other scheme by the base factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.context = context.getApplicationContext();
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
            if (scheme.equals("content") || scheme.equals("android.resource")) {
                return context.getContentResolver().openInputStream(uri);
            }
            return baseFactory.createDataSource().open(uri);
        };
    }
}
