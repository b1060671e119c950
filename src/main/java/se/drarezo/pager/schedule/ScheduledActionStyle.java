/*
 * Builds the paints used to draw action cards, converting text sizes from sp to pixels with the
 * device's display metrics. Fixed paints for the text, the list background and the status stripe
 * are created once in the constructor and returned by getters. Per-action background paints are
 * made fresh on each call from the action's color.
 */
package se.drarezo.pager.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import se.drarezo.pager.R;
import se.drarezo.utils.ColorHelper;

/**
 *  Custom gdi classes for this view
 */
public class ScheduledActionStyle {

    private Resources resources;
    private Paint listViewBackgroundPaint;
    private Paint actionAssignedPaint;
    private Paint actionStartedPaint;
    private Paint actionUnassignedPaint;

    private TextPaint headerPaint;
    private TextPaint categoryPaint;
    private TextPaint timePaint;
    private TextPaint descriptionPaint;
    private DisplayMetrics displayMetrics;


    public TextPaint getTimePaint() {
        return timePaint;
    }

    public TextPaint getHeaderPaint() {
        return headerPaint;
    }

    public TextPaint getCategoryPaint() {
        return categoryPaint;
    }

    public TextPaint getDescriptionPaint() {
        return descriptionPaint;
    }

    public Paint getListViewBackgroundPaint()
    {
        return listViewBackgroundPaint;
    }

    public Paint getActionStartedPaint() {
        return actionStartedPaint;
    }

    public Paint getActionAssignedPaint() {
        return actionAssignedPaint;
    }

    public Paint getActionUnassignedPaint() {
        return actionUnassignedPaint;
    }

    /**
     * Returns a new Paint on every call, with the color passed through ColorHelper brighten by
     * 100; the view asks for it each time setDataModel runs.
     */
    public Paint getBackgroundPaint(int color) {
        return makeBackgroundPaint(ColorHelper.INSTANCE.brighten(color, 100));
    }

    /**
     * Pressed cards use the same color darkened by 100 instead.
     */
    public Paint getPressedBackgroundPaint(int color) {
        return makeBackgroundPaint(ColorHelper.INSTANCE.darken(color, 100));
    }

    public ScheduledActionStyle(Context context) {
        this.resources = context.getResources();
        this.displayMetrics = resources.getDisplayMetrics();

        // Times are drawn bold; all other text uses the normal weight of the same family.
        Typeface timeFontFamily = Typeface.create("sans", Typeface.BOLD);
        Typeface fontFamily = Typeface.create("sans", Typeface.NORMAL);

        // Sizes are in sp and become pixels through fromSP, so they follow the user's font scale.
        categoryPaint = makeTextPaint(18, Color.BLACK, fontFamily);
        headerPaint = makeTextPaint(18, Color.BLACK, fontFamily);
        descriptionPaint = makeTextPaint(14, Color.BLACK, fontFamily);
        timePaint = makeTextPaint(14, Color.BLACK, timeFontFamily);
        listViewBackgroundPaint = makeBackgroundPaint(getColor(R.color.ScheduleBackground));
        actionStartedPaint = makeBackgroundPaint(getColor(R.color.ActionStatusStarted));
        actionAssignedPaint = makeBackgroundPaint(getColor(R.color.ActionStatusAssigned));
        actionUnassignedPaint = makeBackgroundPaint(getColor(R.color.ActionStatusUnassigned));
    }

    /**
     * Example: on a display with a scaled density of 2.0, fromSP(5) returns 10 pixels.
     */
    public float fromSP(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    public int getColor(int id) {
        return resources.getColor(id);
    }

    private TextPaint makeTextPaint(int textSize, int color, Typeface typeface) {
        TextPaint paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(fromSP(textSize));
        paint.setTypeface(typeface);
        paint.setColor(color);
        return paint;
    }

    private Paint makeBackgroundPaint(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }
}
