/*
 * Shrinks a RectF in place by the same amount on every side.
 */
package se.drarezo.utils

import android.graphics.RectF

object RectHelper {
    /**
     * Width 10 padded by 2 becomes 6; a negative amount enlarges it.
     */
    fun pad(rect : RectF, amount: Float) {
        rect.left += amount
        rect.right -= amount
        rect.top += amount
        rect.bottom -= amount
    }

}
