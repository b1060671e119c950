/*
 * Keeps ViewFlipper's normal detach, but when that detach throws IllegalArgumentException the
 * error is swallowed and only the flipping is stopped.
 */
package se.drarezo.utils.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives detaching when its internal receiver is already unregistered.
 */
public class MyViewFlipper extends ViewFlipper {
    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // This still halts the automatic flipping once the view has left the window.
            stopFlipping();
        }
    }
}
