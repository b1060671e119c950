/*
 * Plays an MJPEG stream over HTTP by drawing each JPEG part onto a Surface built from the given
 * SurfaceTexture. play starts a MjpegDownloader thread, which connects and sends Basic
 * authorization when the URI carries user info. The thread passes the response to a
 * MultipartStreamReader whose callback decodes each part into a Bitmap and calls setBitmap.
 * setBitmap locks the surface canvas, uses calculateSize to place the image for the current mode,
 * draws it and reports streaming start once per play. The thread reconnects after errors with a
 * five-second pause until stop cancels it. initialize must run first to create the paint and the
 * destination rectangle.
 */
package se.drarezo.pager.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.inject.Inject;

public class MjpegVideoPlayer implements IVideoPlayer {
    /**
     * Draw modes used by calculateSize: original size centred, fit to width, fit to height, whole
     * image fitted with aspect kept, or stretched to fill.
     */
    public static final int MODE_ORIGINAL = 0;
    public static final int MODE_FIT_WIDTH = 1;
    public static final int MODE_FIT_HEIGHT = 2;
    public static final int MODE_BEST_FIT = 3;
    public static final int MODE_STRETCH = 4;
    /**
     * Pause between a disconnect and the next connection attempt: 5000 ms.
     */
    private static final int WAIT_AFTER_READ_IMAGE_ERROR_MSEC = 5000;

    private final String tag = "VideoMjpeg";
    private Surface surface;
    /**
     * Assigned only here, so the player always draws in best-fit mode.
     */
    private int mode = MODE_BEST_FIT;             // Define how to draw the image
    /**
     * Canvas size is read on every frame; both values are -1 until the first frame is drawn.
     */
    private int vWidth = -1;                //  Current width
    private int vHeight = -1;               //  Current height
    private Uri streamUri;
    private MjpegDownloader downloader;
    private IVideoPlayer.Callback cb;
    /**
     * Reset on each play so onStreamingStarted fires once per stream, on its first drawn frame.
     */
    private boolean isStreamingStarted;
    private Bitmap lastBitmap;
    private int drawX;
    private int drawY;
    private Paint paint;
    private int lastImgWidth;
    private int lastImgHeight;
    private Rect dst;
    private int msecWaitAfterReadImageError = WAIT_AFTER_READ_IMAGE_ERROR_MSEC;

    @Inject
    public MjpegVideoPlayer() { }

    @Override
    public boolean isFormatSupported(String format) {
        return format.equals("mjpeg") || format.equals("mjpg");
    }

    @Override
    public void initialize(Activity activity) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dst = new Rect(0, 0, 0, 0);
    }

    @Override
    public void play(Uri streamUri, SurfaceTexture surfaceTexture, Callback callback) {
        // A second play while a downloader runs is ignored with a warning. After stop, the
        // downloader is null, so the next play builds a fresh thread.
        if (downloader != null && downloader.isRunning()) {
            Log.w(tag, "Already started, stop by calling stopStream() first."); //$NON-NLS-1$
            return;
        }

        cb = callback;
        surface = new Surface(surfaceTexture);

        this.streamUri = streamUri;
        isStreamingStarted = false;
        downloader = new MjpegDownloader();
        downloader.start();

    }

    @Override
    public void stop() {
        if (downloader != null) {
            // cancel only clears the flag. The thread exits after its current read and the
            // following sleep, not at once.
            downloader.cancel();
            downloader = null;
        }

        if (surface != null) {
            surface.release();
        }
    }

    class MjpegDownloader extends Thread {
        /**
         * volatile so the download thread sees the flag that cancel sets from the caller's thread.
         */
        private volatile boolean run = true;
        /**
         * The last decoded frame, passed back as inBitmap so the next decode can reuse its memory
         * when the sizes allow.
         */
        private Bitmap outputImg;

        public void cancel() {
            run = false;
        }

        public boolean isRunning() {
            return run;
        }

        @Override
        public void run() {
            outputImg = null;
            while (run) {
                HttpURLConnection conn = null;
                try {
                    // The URL is rebuilt from streamUri on every reconnect.
                    URL url = new URL(streamUri.toString());
                    Log.d(tag, "Connecting..."); //$NON-NLS-1$
                    conn = (HttpURLConnection)url.openConnection();
                    // User info from the URI is Base64-encoded into a Basic header; for example,
                    // "u:p" becomes "Basic dTpw".
                    if (url.getUserInfo() != null) {
                        String basicAuth = "Basic " + new String(Base64.getEncoder().encode(url.getUserInfo().getBytes()));
                        conn.setRequestProperty ("Authorization", basicAuth);
                    }
                    conn.setDoInput(true);
                    conn.connect();
                    Log.d(tag, "Connected!"); //$NON-NLS-1$
                    Log.d(tag, "Content-type: " + conn.getContentType()); //$NON-NLS-1$
                    // The reader gets the response stream and its content type, and its callback
                    // receives each section as a byte range.
                    MultipartStreamReader stream = new MultipartStreamReader(conn.getInputStream(), conn.getContentType(),
                    (byte[] section, int offset, int count) -> {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inBitmap = outputImg;
                        // A null result means the bytes did not decode; the error is logged, and
                        // the next part decodes without a reuse bitmap.
                        outputImg = BitmapFactory.decodeByteArray(section, offset, count, options);
                        if (outputImg != null) {
                            // Frames decoded after cancel are dropped instead of drawn.
                            if (run) {
                                setBitmap(outputImg);
                            }
                        } else {
                            Log.e(tag, "Read image error"); //$NON-NLS-1$
                        }
                    });
                    try {
                        while (run) {
                            stream.read();
                        }
                    } catch (Exception e) {
                        Log.e(tag, "Exception while reading. " + e.toString()); //$NON-NLS-1$
                        // A read error falls through to disconnect, wait and reconnect below.
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e(tag, e.toString());
                }
                // Runs after every connection attempt, whether it succeeded or failed.
                try {
                    conn.disconnect();
                    Log.i(tag, "disconnected with " + streamUri);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e(tag, e.getMessage()); //$NON-NLS-1$
                }
                // The wait follows every disconnect, including one after cancel, before the loop
                // checks run again.
                if (msecWaitAfterReadImageError > 0) try {
                    Thread.sleep(msecWaitAfterReadImageError);
                } catch (InterruptedException e) {
                    if (e.getMessage() != null)
                        Log.e(tag, e.getMessage()); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Called on the download thread, so onStreamingStarted also arrives there. Reading the canvas
     * size on each frame picks up surface size changes.
     */
    public void setBitmap(Bitmap bitmap) {
        lastBitmap = bitmap;
        // A null dirty rect locks the whole surface.
        Canvas c = surface.lockCanvas(null);
        vWidth = c.getWidth();
        vHeight = c.getHeight();
        calculateSize();
        // Only original mode draws at a point; all other modes scale the bitmap into dst.
        if (mode != MODE_ORIGINAL) {
            c.drawBitmap(lastBitmap, null, dst, paint);
        } else {
            c.drawBitmap(lastBitmap, drawX, drawY, paint);
        }
        surface.unlockCanvasAndPost(c);
        if (!isStreamingStarted) {
            isStreamingStarted = true;
            if (cb != null) {
                cb.onStreamingStarted();
            }
        }
    }

    /**
     * Best-fit example: a 1080x1920 surface has ratio 0.5625 and a 640x480 image has ratio 1.333.
     * The image ratio is larger, so the width is 1080 and the height is 480/640*1080 = 810. drawY
     * = (1920-810)/2 = 555, giving dst (0,555,1080,1365).
     */
    private void calculateSize() {
        lastImgWidth = lastBitmap.getWidth();
        lastImgHeight = lastBitmap.getHeight();
        if (mode == MODE_ORIGINAL) {
            // Offsets turn negative when the image is larger than the surface, so it is cropped
            // evenly on each side.
            drawX = (vWidth - lastImgWidth) / 2;
            drawY = (vHeight - lastImgHeight) / 2;
        } else if (mode == MODE_FIT_WIDTH) {
            float ratio = (float)lastImgHeight / lastImgWidth;
            int mImgWidth = vWidth;
            // The height follows the image's aspect ratio. A 640x480 image on a 1080-wide surface
            // gets a height of 0.75*1080 = 810.
            int mImgHeight = (int)(ratio * mImgWidth);
            drawX = 0;
            drawY = (vHeight - mImgHeight) / 2;
            dst.set(0, drawY, mImgWidth, mImgHeight + drawY);
        } else if (mode == MODE_FIT_HEIGHT) {
            float ratio = (float)lastImgWidth / lastImgHeight;
            int mImgHeight = vHeight;
            int mImgWidth = (int)(ratio * mImgHeight);
            drawY = 0;
            drawX = (vWidth - mImgWidth) / 2;
            dst.set(drawX, 0, mImgWidth + drawX, mImgHeight);
        } else if (mode == MODE_BEST_FIT) {
            float screenRatio = (float)vWidth / (float)vHeight;
            float imageRatio = (float)lastImgWidth / (float)lastImgHeight;
            // A wider image fills the width and leaves bars above and below; otherwise it fills
            // the height.
            if (imageRatio > screenRatio) {		// Draw black bars top and bottom
                int mImgWidth = vWidth;
                int mImgHeight = (int)((float)lastImgHeight / (float)lastImgWidth * mImgWidth);
                drawX = 0;
                drawY = (vHeight - mImgHeight) / 2;
                dst.set(0, drawY, mImgWidth, mImgHeight + drawY);
            } else { // Draw black bars left and right
                int mImgHeight = vHeight;
                int mImgWidth = (int)((float)lastImgWidth / (float)lastImgHeight * mImgHeight);
                drawY = 0;
                drawX = (vWidth - mImgWidth) / 2;
                dst.set(drawX, 0, mImgWidth + drawX, mImgHeight);
            }
        } else if (mode == MODE_STRETCH) {
            // Stretch ignores the aspect ratio, so the image may be distorted.
            dst.set(0, 0, vWidth, vHeight);
        }
    }
}
