package se.drarezo.pager.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeSurface;

/**
 * Host part for TextureView playback under native graphics: Robolectric gives a Surface made from a SurfaceTexture
 * no buffers (it counts as released), so such a Surface draws into a 320x240 bitmap instead, and the frame it
 * posts last is what the display shows.
 */
@Implements(Surface.class)
public class TextureSurfaceShadow extends ShadowNativeSurface {
    /** The frame a texture surface posted last. */
    public static volatile Bitmap shown;
    private Bitmap buffer;

    @Implementation
    protected void __constructor__(SurfaceTexture texture) {
        buffer = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return new Canvas(buffer);
    }

    @Implementation
    @Override
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (buffer == null) super.unlockCanvasAndPost(canvas);
        else shown = buffer.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Implementation
    @Override
    protected void release() {
        if (buffer == null) super.release();
    }
}
