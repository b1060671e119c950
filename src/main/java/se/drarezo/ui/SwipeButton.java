/*
 * A slide-to-confirm control: a rounded track with a circular thumb whose diameter equals the
 * view's height. onTouchEvent grabs the thumb on down, clamps it between the two ends on move, and
 * on up calls the listener only when the thumb is at the far end. offset is the only drag state
 * that onDraw reads.
 */
package se.drarezo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track with a round thumb at its left end. Dragging the thumb to the right end and letting go
 * activates the button; released anywhere else, the thumb goes back.
 */
public class SwipeButton extends View {

    public interface OnActiveListener {
        void onActive();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnActiveListener onActiveListener;
    // Thumb distance from the left end, and where on the thumb it was grabbed.
    private float offset;
    private float grabX;
    private boolean dragging;

    public SwipeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0x40808080);
        thumbPaint.setColor(0xFFD32F2F);
        // The minimum height is 56 dp, for example 112 px at density 2.
        setMinimumHeight(Math.round(56 * getResources().getDisplayMetrics().density));
    }

    public void setOnActiveListener(OnActiveListener listener) {
        onActiveListener = listener;
    }

    private float maxOffset() {
        // Because the thumb's diameter equals the height, the travel is width minus height, so a
        // 300x56 view has 244. A view no wider than it is high has 0 travel.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height stays at the minimum unless the parent fixes it or allows less.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        canvas.drawCircle(offset + r, r, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the thumb can be grabbed.
                dragging = event.getX() <= offset + getHeight();
                // Keeps how far into the thumb the finger landed so the thumb does not jump. A
                // touch at 30 with offset 0 gives grabX 30, and a move to 130 gives offset 100.
                grabX = event.getX() - offset;
                // Returning false for a touch outside the thumb leaves the rest of that gesture to
                // others.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                offset = Math.min(maxOffset(), Math.max(0, event.getX() - grabX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The maxOffset() > 0 test stops a track with no travel from firing on a plain
                // tap, since offset 0 would already count as the end.
                if (dragging && maxOffset() > 0 && offset >= maxOffset() && onActiveListener != null) {
                    onActiveListener.onActive();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The thumb snaps back to the start, also after it activated.
                offset = 0;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are not handled.
        return false;
    }
}
