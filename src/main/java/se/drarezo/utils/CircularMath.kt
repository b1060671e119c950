package se.drarezo.utils

class CircularMath(private val min: Int, private val max: Int) {

    /**
     * Signed shortest step on the ring. With min 0 and max 10, distance(9, 1) is 3.
     */
    fun distance(a: Int, b: Int): Int {
        val half = (max - min + 1) / 2
        val delta = b - a
        if (delta < -half)
            return (b + (max - min + 1)) - a
        return if (delta > +half)
            b - (a + (max - min + 1))
        else delta
    }

    /**
     * Wraps from max back to min, and max itself is returned.
     */
    fun increment(a: Int): Int {
        val candidate = a + 1
        return if (candidate > max)
            min
        else
            candidate
    }
}
