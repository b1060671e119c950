/*
 * Draws one CheckBoxifiedText as a horizontal row of label, badge and Switch, and keeps the Switch
 * tied to the row's checked flag. Toggling the Switch writes back into the bound item, and taps on
 * the label or badge toggle the Switch. setText rebinds a recycled view to another item without
 * rebuilding its children.
 */
package se.drarezo.ui

import android.content.Context
import android.content.res.Resources
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

class CheckBoxifiedTextView : LinearLayout {

    companion object {
        /**
         * Scales by the system display density, so with density 2.0 dpToPx(15) gives 30, and
         * pxToDp truncates toward zero.
         */
        fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun pxToDp(px: Int): Int {
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }
    }

    private val mCheckBox: Switch
    private val mText: TextView
    private val mBadge: TextView

    var mCheckBoxText: CheckBoxifiedText

    constructor(context: Context, checkboxifiedText: CheckBoxifiedText) : super(context) {
        mCheckBoxText = checkboxifiedText
        val paddingY = dpToPx(15)
        val paddingX = dpToPx(4)
        orientation = HORIZONTAL

        mCheckBox = Switch(context)
        mCheckBox.setPadding(paddingX, paddingY, paddingX, paddingY)
        mCheckBox.isChecked = mCheckBoxText.checked
        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mCheckBoxText.checked = isChecked
        }
        mText = TextView(context)
        mText.text = mCheckBoxText.text
        mText.setOnClickListener { mCheckBox.toggle() }
        mText.setPadding(paddingX, paddingY, paddingX, paddingY)
        var params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.weight = 0.0f
        addView(mText, params)

        mBadge = TextView(context)
        mBadge.text = mCheckBoxText.badge
        mBadge.setOnClickListener { mCheckBox.toggle() }
        mBadge.setPadding(paddingX, paddingY, paddingX, paddingY)
        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Weight 1 lets the badge take the leftover width, which pushes the Switch to the far end.
        params.weight = 1.0f
        addView(mBadge, params)

        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(mCheckBox, params)
    }

    fun setText(checkboxifiedText: CheckBoxifiedText) {
        mText.text = checkboxifiedText.text
        mBadge.text = checkboxifiedText.badge
        // The item is swapped before isChecked is set, because setting it can fire the listener,
        // which writes into mCheckBoxText and would otherwise change the old item.
        mCheckBoxText = checkboxifiedText
        mCheckBox.isChecked = checkboxifiedText.checked
    }
}
