package com.ralberix.android.model;

import android.graphics.RectF;

/**
 * An immutable class for describing a circle.
 */
public final class Circle {
    /**
     * The X coordinate of the circle's center.
     */
    public final float centerX;

    /**
     * The Y coordinate of the circle's center.
     */
    public final float centerY;

    /**
     * The circle's radius.
     */
    public final float radius;

    public Circle(float centerX, float centerY, float radius) {
        // A radius of zero is accepted, but contains() then returns false for every point because
        // it uses a strict comparison.
        if (radius < 0) {
            throw new IllegalArgumentException(
                    "Circle: radius must not be negative");
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    /**
     * Compute a circle that circumscribes a given rectangle.
     */
    public static Circle getCircumscribing(RectF r) {
        float w = r.width() / 2f;
        float h = r.height() / 2f;
        // Half the diagonal: a 6 by 8 rectangle gives w=3 and h=4, so the radius is 5.
        float radius = (float) Math.sqrt(w * w + h * h);
        return new Circle(r.centerX(), r.centerY(), radius);
    }

    /**
     * Determine whether this circle contains the given point. If the point is
     * exactly on the circle's edge, this method returns <tt>false</tt>.
     */
    public boolean contains(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        return (float) Math.sqrt(dx * dx + dy * dy) < radius;
    }
}
