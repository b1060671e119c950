/*
 * Routes playback to the first injected IVideoPlayer whose isFormatSupported accepts the format
 * string. initialize and stop go to every player in the set, while play starts only the selected
 * one. An unsupported format, or any exception thrown by play, reaches the caller as a Callback
 * error instead of being thrown.
 */
package se.drarezo.pager.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import java.util.Set;

import javax.inject.Inject;

import se.drarezo.utils.logging.IBxoLog;

public class FormatSelectingVideoPlayer {
    private final Set<IVideoPlayer> players;
    private final IBxoLog bxoLog;
    private static String TAG = "Video";

    @Inject
    FormatSelectingVideoPlayer(Set<IVideoPlayer> players, IBxoLog bxoLog) {
        this.players = players;
        this.bxoLog = bxoLog;
    }


    void initialize(Activity activity) {
        for (IVideoPlayer player : players) {
            player.initialize(activity);
        }
    }

    private IVideoPlayer selectPlayer(String format) throws Exception {
        // When two players accept the same format, the choice depends on the set's iteration
        // order.
        for(IVideoPlayer player : players) {
            if (player.isFormatSupported(format)) {
                return player;
            }
        }
        throw new Exception("Format not supported");
    }

    void play(String format, Uri uri, SurfaceTexture surfaceTexture, IVideoPlayer.Callback callback) {
        try {
            // Only the host is logged, not the full URI.
            bxoLog.log(2, TAG, "Setting up VideoPlayer for format='" + format + "', host='" + uri.getHost() + "'");
            selectPlayer(format).play(uri, surfaceTexture, callback);
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    public void stop() {
        for (IVideoPlayer player : players) {
            player.stop();
        }
    }
}
