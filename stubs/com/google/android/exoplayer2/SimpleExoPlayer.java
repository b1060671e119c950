package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for the old ExoPlayer 2.6 SimpleExoPlayer. prepare() loads the source on a thread of
 * its own; once the source has recognised its container, a surface is set and playWhenReady is
 * true, the first frame counts as rendered and the video listener hears of it on the thread the
 * player was made on. The stream is then read on (played) until its end or stop().
 */
public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private VideoListener videoListener;
    private Surface surface;
    private MediaSource source;
    private boolean playWhenReady, loaded, rendered;

    SimpleExoPlayer() {}

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        maybeRender();
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void prepare(final MediaSource mediaSource) {
        stop();
        source = mediaSource;
        new Thread(() -> mediaSource.load(() -> handler.post(() -> {
            if (source == mediaSource) {
                loaded = true;
                maybeRender();
            }
        })), "ExoPlayer:Loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        maybeRender();
    }

    private void maybeRender() {
        if (loaded && playWhenReady && surface != null && !rendered) {
            rendered = true;
            if (videoListener != null) videoListener.onRenderedFirstFrame();
        }
    }

    public void stop() {
        if (source != null) source.release();
        source = null;
        loaded = rendered = false;
    }

    public void release() {
        stop();
        videoListener = null;
        surface = null;
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }
}
