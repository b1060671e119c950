/*
 * Shows a list of strings in a RecyclerView, one inflated list_item_user row per string, and
 * passes the string of a tapped row to the given listener.
 */
package se.drarezo.pager.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import se.drarezo.pager.R

class UserAdapter(
        private val myDataset: ArrayList<String>, private val clickListener: ItemClickListener
) : RecyclerView.Adapter<UserAdapter.MyViewHolder>() {

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up again on each access rather than cached.
         */
        val textView: TextView
            get() = view.findViewById(R.id.textView)
    }

    interface ItemClickListener {
        fun onItemClicked(item: String)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        // create a new view
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_user, parent, false)

        return MyViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.text = myDataset[position]
        // A fresh listener is set on each bind and replaces the one left from the row's earlier
        // position.
        holder.view.setOnClickListener {
            clickListener.onItemClicked(myDataset[position])
        }
    }

    /**
     * The count reads the list directly, so changes to myDataset appear only after the adapter is
     * notified.
     */
    override fun getItemCount() = myDataset.size
}
