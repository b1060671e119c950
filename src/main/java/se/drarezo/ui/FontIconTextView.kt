/*
 * A TextView that, from every constructor, loads the asset font lasfont.ttf and uses it as its
 * typeface.
 */
package se.drarezo.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class FontIconTextView : TextView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // The font is read from assets again for each view created.
        val typeface = Typeface.createFromAsset(context.assets, "lasfont.ttf")
        setTypeface(typeface)
    }
}
