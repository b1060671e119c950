package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the old ExoPlayer ExtractorMediaSource: opens the URI through the data source,
 * has the extractors recognise the container from its first bytes, then reads the stream to its
 * end. Any IOException goes to the event listener on the given handler.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final DefaultExtractorsFactory extractorsFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private volatile boolean released;
    private volatile InputStream stream;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void load(Runnable onFormatKnown) {
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            stream = in;
            byte[] buffer = new byte[16384];
            int n = 0;
            for (int r; n < 12 && (r = in.read(buffer, n, buffer.length - n)) >= 0; ) n += r;
            extractorsFactory.sniff(buffer, n);
            onFormatKnown.run();
            while (!released && in.read(buffer) >= 0) { }
        } catch (IOException e) {
            if (!released && eventListener != null) eventHandler.post(() -> eventListener.onLoadError(e));
        }
    }

    @Override
    public void release() {
        released = true;
        InputStream in = stream;
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
