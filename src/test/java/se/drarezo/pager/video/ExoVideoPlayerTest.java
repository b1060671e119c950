package se.drarezo.pager.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoVideoPlayerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String play(ExoVideoPlayer player, byte[] content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        String[] outcome = new String[1];
        player.play(Uri.fromFile(file), new SurfaceTexture(0), new IVideoPlayer.Callback() {
            @Override public void onStreamingStarted() { outcome[0] = "started"; }
            @Override public void onError(String message) { outcome[0] = message; }
        });
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return outcome[0];
    }

    @Test
    public void firstFrameStartsStreamingAndUnreadableMediaReportsTheError() throws Exception {
        ExoVideoPlayer player = new ExoVideoPlayer();
        player.initialize(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals("started", play(player, "\0\0\0\u0018ftypmp42\0\0\0\0".getBytes("ISO-8859-1")));
        player.stop();
        assertEquals("None of the available extractors could read the stream.", play(player, "not a video".getBytes()));
    }
}
