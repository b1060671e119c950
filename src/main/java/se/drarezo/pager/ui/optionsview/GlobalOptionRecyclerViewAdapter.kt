/*
 * Binds each MenuItemModel to a row showing its icon text in a font from the assets, along with
 * its title. The font is loaded once per adapter, and the inner ViewHolder applies it to every row
 * it creates. A tap opens a submenu when the item has options and otherwise hands over the item's
 * intent.
 */
package se.drarezo.pager.ui.optionsview

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.drarezo.pager.R
import se.drarezo.pager.models.MenuItemModel

/**
 * [RecyclerView.Adapter] that can display a list of [MenuItemModel].
 */
class GlobalOptionRecyclerViewAdapter(
    context: Context,
    private val mValues: Array<MenuItemModel>,
    private val mListener: GlobalOptionFragment.OnListFragmentInteractionListener?,
) : RecyclerView.Adapter<GlobalOptionRecyclerViewAdapter.ViewHolder>() {
    private val iconFont: Typeface = Typeface.createFromAsset(context.assets, "lasfont.ttf")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_globaloption, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = mValues[position]
        holder.iconView.text = mValues[position].icon
        holder.titleView.text = mValues[position].text

        // The click reads holder.mItem at tap time, so a recycled holder reports the item it was
        // last bound to. With no listener a tap does nothing.
        holder.mView.setOnClickListener {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            if (mListener != null) {
                val item = holder.mItem!!
                if (item.options.size > 0) {
                    mListener.onGlobalOptionsSubMenuSelected(item.text, item.options)
                } else {
                    mListener.onGlobalOptionSelected(item.intent)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Inner so that it can read the adapter's iconFont.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val iconView: TextView = mView.findViewById(R.id.icon_view)
        init {
            iconView.typeface = iconFont
        }

        val titleView: TextView = mView.findViewById(R.id.title_view)
        var mItem: MenuItemModel? = null

        /**
         * Adds the title to the default text for easier debugging.
         */
        override fun toString(): String {
            return super.toString() + " '" + titleView.text + "'"
        }
    }
}
