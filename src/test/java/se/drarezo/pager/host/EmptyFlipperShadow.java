package se.drarezo.pager.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host part: Robolectric's ShadowViewAnimator.showNext divides by the child count, so the status flipper, which
 * flips before the first status text arrives, would throw where a device shows nothing.
 */
@Implements(ViewAnimator.class)
public class EmptyFlipperShadow extends ShadowViewAnimator {
    @Implementation
    @Override
    protected void showNext() {
        if (realViewGroup.getChildCount() > 0) super.showNext();
    }
}
