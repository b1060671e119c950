/*
 * Draws one icon-font glyph as a Drawable whose size comes from the height of its bounds. The
 * constructor sets the glyph and typeface on a centred, anti-aliased paint. actionBarSize, color
 * and colorRes return this so the calls can be chained. draw scales the text to the bounds' height
 * on every call and shifts the baseline so the glyph's own box is centred vertically.
 */
package se.drarezo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws one glyph of an icon font, centred in its bounds and as high as they are.
 */
public class FontIconDrawable extends Drawable {

    private static final int ACTION_BAR_ICON_DP = 24;

    private final Context context;
    private final String glyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect glyphBounds = new Rect();
    /**
     * This is -1 until actionBarSize is called, which Drawable reads as no intrinsic size, so the
     * drawable takes whatever bounds it is given.
     */
    private int size = -1;
    private int alpha = 255;

    public FontIconDrawable(Context context, String glyph, Typeface typeface) {
        this.context = context;
        this.glyph = glyph;
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public FontIconDrawable actionBarSize() {
        // Converts dp to pixels, for example 24 dp at density 2.0 gives 48 px and at density 1.5
        // gives 36 px.
        size = Math.round(ACTION_BAR_ICON_DP * context.getResources().getDisplayMetrics().density);
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    /**
     * The colour's own alpha is ignored: the drawable's alpha (255 unless setAlpha) is kept.
     */
    public FontIconDrawable color(int color) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidateSelf();
        return this;
    }

    public FontIconDrawable colorRes(int colorRes) {
        return color(ContextCompat.getColor(context, colorRes));
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height());
        // The glyph box is measured relative to the baseline, so its top is negative.
        paint.getTextBounds(glyph, 0, glyph.length(), glyphBounds);
        // Subtracting the box's centre lines the glyph's centre up with the bounds' centre. For
        // bounds 0..48 and a box of -40..8 (centre -16), the baseline lands at 24+16=40 and the
        // glyph spans 0..48.
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - glyphBounds.exactCenterY(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha or glyph.
        return PixelFormat.TRANSLUCENT;
    }
}
