/*
 * A Robolectric test that a SwipeButton activates only when its thumb is grabbed at the start and
 * dragged to the far end. activations counts the listener's calls.
 */
package se.drarezo.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeButtonTest {
    private int activations;

    /**
     * Sends one gesture at y 50, the middle of the 100-pixel-high button: down at from, then a
     * move and an up at to, 10 ms apart.
     */
    private void drag(SwipeButton button, float from, float to) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 50, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void onlyDraggingTheThumbToTheEndActivates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeButton button = new SwipeButton(activity, null);
        // Without a layout the view has zero width. 500 by 100 gives the drags a track to cover.
        button.layout(0, 0, 500, 100);
        button.setOnActiveListener(() -> activations++);

        // Dragging from 50 to 300 stops short of the 500-wide end, so it must not activate.
        drag(button, 50, 300);
        assertEquals(0, activations);
        // Grabbed beside the thumb: nothing moves.
        drag(button, 200, 600);
        assertEquals(0, activations);
        // The thumb went back after the short drag, so it is grabbed at the start again.
        drag(button, 50, 600);
        assertEquals(1, activations);
    }
}
