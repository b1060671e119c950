package se.drarezo.pager.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.drarezo.utils.RectHelper;

/**
 * One schedule row, either a visit or a gap between visits. Its height is at least proportional to
 * the block's duration.
 */
public class ScheduledVisitView extends View {
	private ScheduledVisitStyle style;
	private long startTime;
	private long endTime;
	private float boxPadding;
	private ScheduledBlock item;

	private StaticLayout headerLayout;
	private StaticLayout headerUnassignedMarkerLayout;
	private StaticLayout actionsLayout;
	private StaticLayout timeLayout;
	
	private float trunkMargin;
	private float subTrunkMargin;
	private float detailMargin;
	private float circleRadius;

	private RectF bounds = new RectF();
	private Rect textBounds = new Rect();
	/**
	 * 24-hour hours and minutes, in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	
	private ScheduleViewCurrentTime currentTime;
	

	/**
	 * Leaves style and currentTime null, so only the other constructor gives a view that can
	 * measure and draw.
	 */
	public ScheduledVisitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScheduledVisitView(Context context, ScheduledVisitStyle scheduledVisitStyle, ScheduleViewCurrentTime currentTime) {
		super(context);
		this.style = scheduledVisitStyle;
		boxPadding = scheduledVisitStyle.fromSP(5.0f);
		this.currentTime = currentTime;
	}
	
	private void drawTimeLine(Canvas canvas, RectF bounds, float labelCenter) {
		if (item.isVisit()) {
			ScheduledVisit v = (ScheduledVisit)item;
			
			switch (v.getCollissionStatus())
			{
			// Head breaks rather than returns, so it also gets the trunk, circle and branch drawn
			// below the switch.
			case Head:
				canvas.drawLine(bounds.left + trunkMargin + subTrunkMargin, bounds.top + labelCenter, bounds.left + trunkMargin + subTrunkMargin, bounds.bottom, style.getTimelinePaint());
				break;
				
			// Tail and Middle keep the main trunk at full height and branch from a sub-trunk
			// offset by subTrunkMargin.
			case Tail:
				
				canvas.drawLine(bounds.left + trunkMargin, bounds.top, bounds.left + trunkMargin, bounds.bottom, style.getTimelinePaint());
				canvas.drawLine(bounds.left + trunkMargin + subTrunkMargin, bounds.top, bounds.left + trunkMargin + subTrunkMargin, bounds.top + labelCenter, style.getTimelinePaint());
				canvas.drawLine(bounds.left + trunkMargin + subTrunkMargin, bounds.top + labelCenter, bounds.right - trunkMargin, bounds.top + labelCenter, style.getTimelinePaint());
			
				return;
				
			case Middle:
				
				canvas.drawLine(bounds.left + trunkMargin, bounds.top, bounds.left + trunkMargin, bounds.bottom, style.getTimelinePaint());					
				canvas.drawLine(bounds.left + trunkMargin + subTrunkMargin, bounds.top, bounds.left + trunkMargin + subTrunkMargin, bounds.bottom, style.getTimelinePaint());
				canvas.drawLine(bounds.left + trunkMargin + subTrunkMargin, bounds.top + labelCenter, bounds.right - trunkMargin, bounds.top + labelCenter, style.getTimelinePaint());
			
				return;
			}
		}
		
		// The main trunk is split around the circle, and the branch starts at the circle's edge so
		// no line crosses it.
		canvas.drawLine(bounds.left + trunkMargin, bounds.top, bounds.left + trunkMargin, bounds.top + labelCenter - circleRadius, style.getTimelinePaint());
		canvas.drawLine(bounds.left + trunkMargin, bounds.top + labelCenter + circleRadius, bounds.left + trunkMargin, bounds.bottom, style.getTimelinePaint());
		canvas.drawLine(bounds.left + trunkMargin + circleRadius, bounds.top + labelCenter, bounds.right - trunkMargin, bounds.top + labelCenter, style.getTimelinePaint());
		canvas.drawCircle(bounds.left + trunkMargin, bounds.top + labelCenter, circleRadius, style.getTimelinePaint());

	}

	private void drawCurrentTime(Canvas canvas)
	{
		long now = currentTime.getCurrentTime().getTime();
		
		// Drawn only when now falls in this block and currentTime.take also accepts it.
		if (item.isInsideBlock(now) && 
			currentTime.take(now, item))
		{
			// Used as a fraction of the block, so 0.5 puts the line halfway down.
			float y = item.locationInBlock(now) * bounds.height(); 
			canvas.drawLine(bounds.left, bounds.top + y, bounds.right, bounds.top + y, style.getCurrentTimePaint());

			String label = formatTime(currentTime.getCurrentTime());
			style.getCurrentTimeTextPaint().getTextBounds(label, 0, label.length(), textBounds);

			if (textBounds.height() + y > bounds.height())
				// If the label overflows the bottom, we'll draw it upwards instead.
				canvas.drawText(label, bounds.right - textBounds.width() - style.fromSP(3.0f), bounds.top + y - style.fromSP(3.0f), style.getCurrentTimeTextPaint());
			else
				canvas.drawText(label, bounds.right - textBounds.width() - style.fromSP(3.0f), bounds.top + y + textBounds.height() + style.fromSP(3.0f), style.getCurrentTimeTextPaint());
			
		}
}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Reset on every draw because later steps shrink bounds (left +=, pad). Without the reset
		// the box would shrink on each frame. The -1 keeps the right and bottom edges inside the
		// view.
		bounds.left = 0.0f;
		bounds.top = 0.0f;
		bounds.right = getWidth() - 1;
		bounds.bottom = getHeight() - 1;

		// The pressed state overrides both the visit and the gap background.
		if (isPressed())
			canvas.drawRect(bounds, style.getPressedBackgroundPaint());
		else if (item.isVisit())
			canvas.drawRect(bounds, style.getBackgroundPaint());
		else {
			canvas.drawRect(bounds, style.getGapBackgroundPaint());
			canvas.drawRect(
					bounds.left, 
					bounds.top,
					bounds.right, 
					bounds.top + style.fromSP(5.0f), 
					style.getGapShadowPaint());
		}
		
		// Drawn before the timeline and text, so they appear on top of the current-time line.
		drawCurrentTime(canvas);
		
		// Gaps only get the trunk line.
		if (!item.isVisit())
		{
			canvas.drawLine(bounds.left + trunkMargin, bounds.top, bounds.left + trunkMargin, bounds.bottom, style.getTimelinePaint());
			return;
		}

		ScheduledVisit v = ((ScheduledVisit)item);
		
		// These hold layout heights despite the _twidth names.
		int header_twidth = headerLayout.getHeight();
		int time_twidth = timeLayout.getHeight();

		int title_height = Math.max(header_twidth, time_twidth);
		
		// The branch meets the trunk one padding below the taller of the time and header lines.
		drawTimeLine(canvas, bounds, boxPadding + title_height);

		bounds.left += trunkMargin + circleRadius; // The space that is occupied by the trunk
		
		RectHelper.INSTANCE.pad(bounds, boxPadding);
		
		// The translations add up: the time sits at the left, the header is offset by
		// detailMargin, and the actions go below the title.
		canvas.translate(bounds.left, bounds.top);
		
		// Within a collision group, only the None or Head visit shows its start time.
		if (v.getCollissionStatus() == ScheduledVisit.CollissionStatus.None || v.getCollissionStatus() == ScheduledVisit.CollissionStatus.Head)
			timeLayout.draw(canvas);
		
		canvas.translate(detailMargin, 0.0f);
		headerLayout.draw(canvas);
		
		if (!v.isSynced())
		{
			// Draw a little sync icon
			Drawable icon = style.getSyncIcon();
			// The icon is a square as tall as the header's first baseline.
			int iconSize = headerLayout.getLineBaseline(0);
			
			// The offsets compensate for the canvas translations above, so the icon lands near the
			// right end of the header line.
			int iconLeft = (int)(bounds.right - (trunkMargin * 2.0f + circleRadius + detailMargin) - iconSize);
			int iconTop = (int)(bounds.top);
			icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
			icon.draw(canvas);
		}
		
		if (!v.isAssigned())
			headerUnassignedMarkerLayout.draw(canvas);
		
		
		// The actions start below whichever is taller, the time or the header.
		canvas.translate(0.0f, title_height);
		actionsLayout.draw(canvas);
	}

	private String formatTime(Date d) {
		return dateFormat.format(d);
	}

	/**
	 * Builds HTML with a colored square and the category for each action, plus a bold assignee
	 * line when a name exists.
	 */
	private Spanned makeActionsText(ScheduledVisit visit)
	{
		StringBuilder sb = new StringBuilder();
		
		for (ScheduledAction a : visit.getActions())
		{
			sb.append("<font color=\"#");
			// For example, 0xFF8000 gives "ff8000". A value above 0xFFFFFF prints more than six
			// digits.
			sb.append(String.format("%06x", a.getColor()));
			sb.append("\">");
			sb.append("&#x25a0;&nbsp;");
			sb.append("</font>");
			sb.append(TextUtils.htmlEncode(String.valueOf(a.getCategory())));
			sb.append(" ");
		}
		
		if (visit.isAssigned() && visit.getAssignedName() != null)
		{
			sb.append("<br />");
			sb.append("Ansvarig: ");
			sb.append("<b>");
			sb.append(TextUtils.htmlEncode(String.valueOf(visit.getAssignedName())));
			sb.append("</b>");
		}
		
		return Html.fromHtml(sb.toString());
	}
	
	/**
	 * No children, so there is nothing to lay out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Rebuilds every text layout on each measure, so setDataModel must have been called first.
	 */
	@Override
	protected void onMeasure(int wSpecSource, int hSpecSource) {
		
		int width = MeasureSpec.getSize(wSpecSource);
		
		trunkMargin = style.fromSP(10.0f);
		subTrunkMargin = style.fromSP(30.0f);
		circleRadius = style.fromSP(5.0f);
		detailMargin = style.fromSP(80.0f);
		
		
		// Text width is the view width minus two trunk margins, one padding and the detail column.
		float detailWidth = trunkMargin * 2.0f + boxPadding + detailMargin;
		int layoutWidth = (int)(width - detailWidth);

		int height = 0;
		
		if (item.isVisit()) {
			ScheduledVisit v = (ScheduledVisit)item;

			String timeText = formatTime(item.getStart());
			timeLayout = new StaticLayout(timeText, style.getTimePaint(), layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5.0f, true);

			// Opposite alignment puts the arrow at the end of the header line.
			headerUnassignedMarkerLayout = new StaticLayout(Html.fromHtml("&#x2190;&nbsp;"), style.getUnassignedHeaderPaint(), layoutWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 5.0f, true);
			
			headerLayout = new StaticLayout(v.getHeader(), v.isAssigned() ? style.getAssignedHeaderPaint() : style.getUnassignedHeaderPaint(), layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5, true);

			actionsLayout = new StaticLayout(makeActionsText(v), style.getActionPaint(), layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,5, true);

			height = (int)(headerLayout.getHeight() + actionsLayout.getHeight() + boxPadding * 2.0f);
		}
		
		// Gaps get only the duration height. For example, a 30-minute block is at least 30sp tall.
		height = Math.max(height, (int)style.getHeightByTime(endTime - startTime));
		
		setMeasuredDimension(width, height);
	}
	
	public void setDataModel(ScheduledBlock item) {
		this.item = item;
		endTime = item.getEnd().getTime();
		startTime = item.getStart().getTime();
		requestLayout();
		invalidate();
	}

	public ScheduledBlock getDataModel() {
		return item;
	}

	public String getContextMenuTitle() {
		// Gaps have no header and show "?".
		return item.isVisit() ? ((ScheduledVisit)item).getHeader() : "?";
	}

}
