/*
 * Builds, once per context, the paints, sizes and icon that schedule row views draw with, so one
 * instance can be shared by all rows. Text sizes and stroke widths are written in
 * scale-independent pixels and turned into pixels by fromSP using the display metrics read from
 * the resources. It also turns a duration into a pixel height at a fixed rate per hour, which the
 * row view uses so a block's height follows its length.
 */
package se.drarezo.pager.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import se.drarezo.pager.R;
import se.drarezo.utils.ColorHelper;

public class ScheduledVisitStyle {
	private DisplayMetrics displayMetrics;
	/**
	 * Pixels per hour of schedule time, set from 60 sp in the constructor.
	 */
	private float hourHeight;
	private Resources resources;
		
	private TextPaint unassignedHeaderPaint;
	private TextPaint assignedHeaderPaint;
	private TextPaint actionPaint;
	private TextPaint timePaint;
	
	private Paint gapShadowPaint;
	private Paint timelinePaint;
	private Paint currentTimePaint;
	private TextPaint currentTimeTextPaint;
	private Paint pressedBackgroundPaint;
	private Paint backgroundPaint;
	private Paint gapBackgroundPaint;
	private Drawable syncIcon;

	public ScheduledVisitStyle(Context context){
		resources = context.getResources();
		displayMetrics = resources.getDisplayMetrics();
		
		Typeface sansBold = Typeface.create("sans", Typeface.BOLD);
		Typeface sansRegular = Typeface.create("sans", Typeface.NORMAL);
		
		int COLOR_BLACK = Color.BLACK;
		
		// TEXT SIZES
		actionPaint = makeTextPaint(12, COLOR_BLACK, sansRegular);
		// The assigned and unassigned header paints share size and typeface and differ only in
		// their resource colour.
		assignedHeaderPaint = makeTextPaint(18, getColor(R.color.ScheduleItemAssignedHeaderText), sansBold);
		unassignedHeaderPaint = makeTextPaint(18, getColor(R.color.ScheduleItemUnassignedHeaderText), sansBold);

		timePaint = makeTextPaint(18, COLOR_BLACK, sansRegular);
		
		// One hour maps to 60 sp, so a half-hour block gets the pixel height of 30 sp.
		hourHeight = fromSP(60.0f);

		gapShadowPaint = new Paint();
		gapShadowPaint.setStyle(Paint.Style.FILL);
		// The gap's top shadow is the gap background colour passed through ColorHelper.darken with
		// 16.
		gapShadowPaint.setColor(ColorHelper.INSTANCE.darken(getColor(R.color.ScheduleItemGapBackground), 16));
		
		backgroundPaint = makeBackgroundPaint(R.color.ScheduleItemBackground);
		gapBackgroundPaint = makeBackgroundPaint(R.color.ScheduleItemGapBackground);
		pressedBackgroundPaint = makeBackgroundPaint(R.color.ScheduleItemBackgroundPressed);
		
		
		// TIMELINE
		timelinePaint = new Paint();
		timelinePaint.setStyle(Paint.Style.STROKE);
		timelinePaint.setColor(getColor(R.color.ScheduleTimeline));
		// The timeline stroke is 3 sp wide, while the current-time line below is 1 sp.
		timelinePaint.setStrokeWidth(fromSP(3.0f));
		
		// CURRENT TIME
		currentTimePaint = new Paint();
		currentTimePaint.setStyle(Paint.Style.STROKE);
		currentTimePaint.setColor(getColor(R.color.ScheduleCurrentTime));
		currentTimePaint.setStrokeWidth(fromSP(1.0f));

		currentTimeTextPaint = makeTextPaint(12, getColor(R.color.ScheduleCurrentTime), sansRegular);
		
		syncIcon = resources.getDrawable(R.drawable.sync);
	}

	/**
	 * Divides milliseconds by 3,600,000 to get hours and scales by hourHeight; for example
	 * 5,400,000 ms is 1.5 hours, and where 60 sp is 120 px that gives 180 px. A negative duration
	 * gives a negative height.
	 */
	public float getHeightByTime(long millis)
	{
		float num_hours = millis / 3600000.0f;
		return hourHeight * num_hours;
	}
	
	public TextPaint getTimePaint() {
		return timePaint;
	}
	
	public Paint getCurrentTimePaint() {
		return currentTimePaint;
	}

	public TextPaint getCurrentTimeTextPaint() {
		return currentTimeTextPaint;
	}
	
	public TextPaint getAssignedHeaderPaint() {
		return assignedHeaderPaint;
	}
	
	public TextPaint getUnassignedHeaderPaint() {
		return unassignedHeaderPaint;
	}
	
	public TextPaint getActionPaint() {
		return actionPaint;
	}

	public Paint getTimelinePaint() {
		return timelinePaint;
	}
	
	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}
	
	public Paint getGapShadowPaint() {
		return gapShadowPaint;
	}
	
	public Paint getGapBackgroundPaint() {
		return gapBackgroundPaint;
	}
	
	public Paint getPressedBackgroundPaint() {
		return pressedBackgroundPaint;
	}

	/**
	 * Applies the display's scaled density, so with a scaled density of 2, 5 sp becomes 10 px.
	 */
	public float fromSP(float sp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
	}

	public int getColor(int colorId) {
		return resources.getColor(colorId);
	}

	/**
	 * Size is taken in sp and converted; the paint is an anti-aliased fill.
	 */
	private TextPaint makeTextPaint(int size, int color, Typeface face) {
		TextPaint tp = new TextPaint();
		tp.setStyle(Paint.Style.FILL);
		tp.setAntiAlias(true);
		tp.setTextSize(fromSP(size));
		tp.setTypeface(face);
		tp.setColor(color);
		return tp;
	}
	
	/**
	 * Takes a colour resource id, not a colour value, and resolves it through getColor.
	 */
	private Paint makeBackgroundPaint(int colorId) {
		Paint bp = new Paint();
		bp.setStyle(Paint.Style.FILL);
		bp.setColor(getColor(colorId));
		return bp;
	}

	public Drawable getSyncIcon()
	{
		return syncIcon ;
	}
}
