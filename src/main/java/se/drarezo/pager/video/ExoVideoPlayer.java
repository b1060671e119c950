/*
 * Plays mp4 and webm streams with ExoPlayer onto a SurfaceTexture, one player at a time.
 * initialize must be called first to supply the Activity used as context. Each play call then
 * releases any earlier player, builds a new one with adaptive track selection, attaches an
 * HTTP-backed extractor source and starts playback at once. The caller's Callback learns when the
 * first frame is rendered. It also receives load errors and setup exceptions, and each of these
 * also releases the player through stop.
 */
package se.drarezo.pager.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;

import javax.inject.Inject;

public class ExoVideoPlayer implements IVideoPlayer {
    /**
     * The single player in use; it is null before the first play and after stop.
     */
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private Activity activity;

    @Inject
    public ExoVideoPlayer () {}

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
        mainHandler = new Handler();
    }

    @Override
    public boolean isFormatSupported(String format) {
        // Exact, case-sensitive comparison, so "MP4" is not accepted.
        return format.equals("mp4") || format.equals("webm");
    }

    @Override
    public void play(final Uri uri, final SurfaceTexture surfaceTexture, final Callback callback) {
        try {
            // A load error reports its message to the caller and then tears the player down; the
            // source delivers it through mainHandler.
            ExtractorMediaSource.EventListener eventListener = new ExtractorMediaSource.EventListener() {
                @Override
                public void onLoadError(IOException error) {
                    callback.onError(error.getMessage());
                    stop();
                }
            };
            // The bandwidth estimate feeds adaptive track selection, which picks among the
            // available video tracks.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            // Each call releases any previous player before building a new one into the
            // field.
            stop();
            player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);

            // Each play wraps the texture in a new Surface.
            player.setVideoSurface(new Surface(surfaceTexture));
            player.setVideoListener(new SimpleExoPlayer.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                }

                @Override
                public void onRenderedFirstFrame() {
                    callback.onStreamingStarted();
                }
            });

            // Bound to the calling thread; the media source uses it to deliver eventListener
            // callbacks.
            mainHandler = new Handler();

            // "Pager" is sent as the HTTP user agent. The outer factory also resolves non-HTTP
            // URIs through the activity.
            MediaSource videoSource = new ExtractorMediaSource(uri,
                    new DefaultDataSourceFactory(activity, null,
                            new DefaultHttpDataSourceFactory("Pager", null)),
                    new DefaultExtractorsFactory(), mainHandler, eventListener);

            // Prepare the player with the source.
            player.prepare(videoSource);
            // Playback begins as soon as the player is ready, with no further call needed.
            player.setPlayWhenReady(true);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            callback.onError(e.getMessage());
            Crashlytics.logException(e);
            stop();
        }
    }

    @Override
    public void stop() {
        // Does nothing when no player exists, so it may be called again or before any play.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
