/*
 * Renders RecordField entries as rows holding a name and a value text view. It reads positions,
 * counts and items straight from the list it was given, so the owner's edits appear after
 * notifyDataSetChanged. It declares one view type, uses the position as the item id and reports
 * ids as not stable.
 */
package se.drarezo.pager.records

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import se.drarezo.pager.R

/**
 * The context!! throws at construction if no context is passed.
 */
class RecordFieldListAdapter(context: Context?, private val displayItems: MutableList<RecordField>) : ArrayAdapter<RecordField>(context!!, 0, displayItems) {
    override fun getCount(): Int {
        return displayItems.size
    }

    override fun getItem(position: Int): RecordField? {
        // Past the end this returns null instead of throwing, while getView indexes the list
        // directly.
        return if (position < count) displayItems[position] else null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val displayItem = displayItems[position]

        val view: LinearLayout
        if (convertView != null && convertView::class.java == TextView::class.java) {
            view = convertView as LinearLayout
        } else {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the ListView adds the returned row itself; parent only
            // supplies layout parameters.
            view = inflater.inflate(R.layout.list_item_record_field, parent, false) as LinearLayout
        }

        val fieldName = view.findViewById<View>(R.id.textViewFieldName) as TextView
        val fieldValue = view.findViewById<View>(R.id.textViewFieldValue) as TextView

        fieldName.text = displayItem.name
        fieldValue.text = displayItem.value

        return view
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun getItemId(position: Int): Long {
        // Row 3 gets id 3L. Since hasStableIds is false, the ids do not track an item after the
        // list changes.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        // Must cover every value getItemViewType returns, which is only 0.
        return 1
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isEmpty(): Boolean {
        return displayItems.isEmpty()
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
