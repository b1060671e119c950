/*
 * Contract for video players: call initialize with an Activity before play, match by format, and
 * call stop to release; Callback reports first output or an error message.
 */
package se.drarezo.pager.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;

public interface IVideoPlayer {
    interface Callback {
        void onStreamingStarted();
        void onError(String message);
    }
    void initialize(Activity activity);
    boolean isFormatSupported(String format);
    void play(final Uri streamUri, final SurfaceTexture surfaceTexture, final Callback callback);
    void stop();
}
