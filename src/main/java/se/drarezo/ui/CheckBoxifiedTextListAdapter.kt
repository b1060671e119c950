/*
 * Feeds a list of CheckBoxifiedText rows to an Android list view, building a CheckBoxifiedTextView
 * per row or rebinding a recycled one. Checked state lives in the row objects, so switch taps in
 * the views and the adapter's setters change the same data. After changing rows, the setters call
 * notifyDataSetInvalidated so that visible rows redraw.
 */
package se.drarezo.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class CheckBoxifiedTextListAdapter(private val mContext: Context) : BaseAdapter() {
    private var mItems: MutableList<CheckBoxifiedText> = ArrayList()

    fun addItem(it: CheckBoxifiedText) {
        mItems.add(it)
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here.
     */
    fun setListItems(lit: MutableList<CheckBoxifiedText>) {
        mItems = lit
    }

    override fun getCount(): Int {
        return mItems.size
    }

    override fun getItem(position: Int): Any {
        return mItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setChecked(value: Boolean, position: Int) {
        mItems[position].checked = value
        notifyDataSetInvalidated()
    }

    fun toggleChecked(position: Int) {
        mItems[position].toggleChecked()
        notifyDataSetInvalidated()
    }

    fun selectAll() {
        for (text in mItems) {
            text.checked = true
        }
        notifyDataSetInvalidated()
    }

    fun deselectAll() {
        for (text in mItems) {
            text.checked = false
        }
        notifyDataSetInvalidated()
    }

    /**
     * Returns a new list in adapter order, which is empty when nothing is checked.
     */
    fun getSelected(): List<CheckBoxifiedText> {
        val r = ArrayList<CheckBoxifiedText>()
        for (text in mItems) {
            if (text.checked) {
                r.add(text)
            }
        }
        return r
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return if (convertView == null) {
            CheckBoxifiedTextView(mContext, mItems[position])
        } else {
            val text = mItems[position]
            val ctv = convertView as CheckBoxifiedTextView?
            ctv!!.setText(text)
            ctv
        }
    }

    fun areAllItemsSelectable(): Boolean {
        return false
    }
}
