package se.drarezo.pager.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import se.drarezo.pager.R;
import se.drarezo.utils.RectHelper;

/**
 * View that displays a scheduled action.
 * Will receive the dimensions from the ListView parent but will make sure all content is shown by calculating overflow for itself
 */
public class ScheduledActionView extends View {
    /**
     * Reused on every draw to avoid allocating during onDraw.
     */
    private RectF bounds = new RectF();
    private StaticLayout categoryLayout;
    private StaticLayout descriptionLayout;
    private StaticLayout timeLayout;
    private ScheduledAction item;
    private float boxPadding;
    private float statusLineWidth;
    private Rect textBounds = new Rect();
    /**
     * Both formats use the default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d/M HH:mm");
    private ScheduledActionStyle style;
    private Paint backgroundPaint;
    private Paint pressedBackgroundPaint;

    public ScheduledActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Padding and status-line width are fixed in pixels here, so onMeasure and onDraw use the same
     * values.
     */
    public ScheduledActionView(Context context, ScheduledActionStyle style) {
        super(context);
        this.style = style;
        this.boxPadding = style.fromSP(5);
        this.statusLineWidth = style.fromSP(10);
    }

    /**
     * Depends on setDataModel having set item and paints, and on onMeasure having built the three
     * layouts.
     */
    @Override
    public void onDraw(Canvas canvas) {
        bounds.left = 0;
        bounds.top = 0;
        // Minus one keeps the right and bottom edges inside the view.
        bounds.right = getWidth()-1;
        bounds.bottom = getHeight()-1;

        canvas.drawRect(bounds, style.getListViewBackgroundPaint());

        // Outer padding separates cards. The second padding below insets the text inside the card.
        // onMeasure accounts for both.
        RectHelper.INSTANCE.pad(bounds, boxPadding);

        // The left status stripe shows assigned or unassigned only. Started and finished actions
        // use the assigned colour.
        if (item.isAssigned())
            canvas.drawRect(bounds.left, bounds.top, bounds.left + statusLineWidth, bounds.bottom, style.getActionAssignedPaint());
        else
            canvas.drawRect(bounds.left, bounds.top, bounds.left + statusLineWidth, bounds.bottom, style.getActionUnassignedPaint());

        bounds.left += statusLineWidth;

        if (isPressed())
            canvas.drawRect(bounds, pressedBackgroundPaint);
        else
            canvas.drawRect(bounds, backgroundPaint);

        RectHelper.INSTANCE.pad(bounds, boxPadding);

        // The layouts draw at the origin, so the canvas is moved down by each layout's height to
        // stack them.
        canvas.translate(bounds.left, bounds.top);

        categoryLayout.draw(canvas);

        canvas.translate(0, categoryLayout.getHeight());

        descriptionLayout.draw(canvas);

        canvas.translate(0, descriptionLayout.getHeight());

        timeLayout.draw(canvas);
    }

    private boolean dateEquals(Calendar a, Calendar b) {
        return (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)) &&
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH)) &&
                (a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Compares calendar dates in the default time zone, not whether 24 hours have passed.
     */
    private boolean isToday(Date date) {
        Calendar current = Calendar.getInstance();
        Calendar convert = Calendar.getInstance();
        convert.setTime(date);
        return dateEquals(current, convert);
    }

    /**
     * Omits the date for today. Example: today at 9:05 gives "09:05", otherwise "3/7 09:05".
     */
    private String formatStartTime(Date time, Date startedTime) {
        StringBuilder sb = new StringBuilder();

        sb.append(getContext().getString(R.string.action_card_planned_start));
        sb.append(" ");

        if (isToday(time)) {
            sb.append(timeFormat.format(time));
        } else {
            sb.append(dateTimeFormat.format(time));
        }

        // The started line appears only for a time after the epoch. A zero time means not started.
        // startedTime must be non-null.
        if (startedTime.getTime() > 0) {
            sb.append("\n").append(getContext().getString(R.string.action_card_planned_started)).append(" ");
            if (isToday(startedTime))
                sb.append(timeFormat.format(startedTime));
            else
                sb.append(dateTimeFormat.format(startedTime));
        }
        return sb.toString();
    }

    /**
     * The text is parsed as HTML, so line breaks must be written as <br /> tags.
     */
    private Spanned makeItemText(ScheduledAction item) {
        StringBuilder str = new StringBuilder();
        str.append(item.getDescription());
        str.append("<br />");
        str.append(formatAlottedTime(item.getAlottedTime()));
        if (item.isReminderEnabled()) {
            str.append("<br />");
            str.append(formatReminderTime(item.getReminderDelay()));
        }
        // The assigned name is shown in bold only when one resolves. getAssignedName falls back to
        // the user id.
        if (item.isAssigned() && item.getAssignedName() != null) {
            str.append("<br />").append(getString(R.string.action_card_responsible)).append(" <b>").append(TextUtils.htmlEncode(item.getAssignedName())).append("</b>");
        }
        return Html.fromHtml(str.toString());
    }

    /**
     * Examples: 3600 s or more shows hours and non-zero minutes, with seconds dropped (5430 gives
     * 1 hour and 30 minutes). 121–3599 s shows whole minutes (150 gives 2). 120 s or less shows
     * seconds (90 gives 90).
     */
    private void formatTime(StringBuilder result, int seconds) {
        if (seconds > 60*60-1) {
            int hours = seconds / 60/60;
            int minutes = seconds % (60*60) / 60;
            result.append(hours).append(" ").append(getString((hours == 1) ? R.string.action_card_hour : R.string.action_card_hours));
            if (minutes != 0)
                result.append(getString(R.string.action_card_and)).append(" ").append(minutes).append(" ").append(getString((minutes == 1) ? R.string.action_card_minute : R.string.action_card_minutes));
        } else if (seconds > 60*2) {
            int minutes = seconds / 60;
            result.append(minutes).append(" ").append(getString(R.string.action_card_minutes));
        } else {
            result.append(seconds).append(" ").append(getString(R.string.action_card_seconds));
        }
    }

    private String formatAlottedTime(int seconds) {
        StringBuilder result = new StringBuilder();

        formatTime(result, seconds);

        // Inserts at index 0 in reverse order, so the label ends up before the space and the
        // duration.
        result.insert(0, " ");
        result.insert(0, getString(R.string.action_card_alotted_time));

        return result.toString();
    }

    private String formatReminderTime(int delay) {
        StringBuilder result = new StringBuilder();

        // A zero or negative delay means before the action, shown as its magnitude (-600 gives 10
        // minutes before). A positive delay means after.
        if (delay <= 0) {
            formatTime(result, -delay);
            result.append(" ").append(getString(R.string.action_card_reminder_before));
        } else {
            formatTime(result, delay);
            result.append(" ").append(getString(R.string.action_card_reminder_after));
        }

        result.insert(0, " ");
        result.insert(0, getString(R.string.action_card_reminder));

        return result.toString();
    }

    private String getString(int id)
    {
        return getContext().getString(id);
    }

    /**
     * Only the width from the parent is used. The height is computed from the content, so the
     * whole card always shows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);

        // text width inside the paddings and the status line
        int width = (int) (size - boxPadding * 4 - statusLineWidth);

        // Clamped to at least 1 so a very narrow parent cannot give StaticLayout a zero or
        // negative width.
        if (width < 1)
            width = 1;

        categoryLayout = new StaticLayout(item.getCategory(), style.getCategoryPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5.0f, true);
        descriptionLayout = new StaticLayout(makeItemText(item), style.getDescriptionPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5.0f, true);
        timeLayout = new StaticLayout(formatStartTime(item.getStart(), item.getStartedTime()), style.getTimePaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 5.0f, true);

        float height = categoryLayout.getHeight() + descriptionLayout.getHeight();

        // Vertical padding: outer plus inner, at top and bottom, matching the two pads in onDraw.
        height += boxPadding*2;
        height += boxPadding*2;
        height += timeLayout.getHeight();

        setMeasuredDimension(size, (int)height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    public void setDataModel(ScheduledAction item) {
        this.item = item;
        // OR-ing in 0xFF000000 forces full alpha, so colours stored without an alpha byte are not
        // transparent.
        backgroundPaint = style.getBackgroundPaint(0xFF000000 | item.getColor());
        pressedBackgroundPaint = style.getPressedBackgroundPaint(0xFF000000 | item.getColor());
        requestLayout();
        invalidate();
    }

    public ScheduledAction getDataModel() {
        return item;
    }

    public String getContextMenuTitle() {
        return item.getCategory();
    }
}
