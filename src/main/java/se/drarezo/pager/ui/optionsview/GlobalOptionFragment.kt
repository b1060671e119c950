/*
 * Shows MenuItemModel entries as a list or grid and reports taps to the host activity. newInstance
 * stores the items and column count in the arguments, and onCreate reads them back. onCreateView
 * then builds the RecyclerView adapter with the listener captured in onAttach, which the fragment
 * lifecycle runs before the other two.
 */
package se.drarezo.pager.ui.optionsview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import se.drarezo.pager.R
import se.drarezo.pager.models.MenuItemModel

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the
 * [OnListFragmentInteractionListener] interface.
 */
class GlobalOptionFragment : Fragment() {
    private var mColumnCount = 1
    /**
     * Set only when arguments exist, so the fragment must be built through newInstance or
     * onCreateView fails on the uninitialised property.
     */
    private lateinit var items: Array<MenuItemModel>

    private var mListener: OnListFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mColumnCount = arguments!!.getInt(ARG_COLUMN_COUNT)
            // Each stored Parcelable is cast back to MenuItemModel, and a missing array throws.
            items = arguments!!.getParcelableArray(
                ARG_ITEMS,
            )!!.map { it as MenuItemModel }.toTypedArray()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_globaloption_list, container, false).also {
            // Only a RecyclerView root is configured; any other layout root is returned just as
            // inflated.
            if (it is RecyclerView) {
                with(it) {
                    // A count of 1 or less gives a single-column list; a count of 3, for example,
                    // gives a three-column grid.
                    layoutManager = when {
                        mColumnCount <= 1 -> LinearLayoutManager(context)
                        else -> GridLayoutManager(context, mColumnCount)
                    }
                    adapter = GlobalOptionRecyclerViewAdapter(context, items, mListener)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener, and any other host makes attaching fail with a
        // RuntimeException.
        if (context is OnListFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnListFragmentInteractionListener",
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the fragment keeps no reference to a host it has left.
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnListFragmentInteractionListener {
        fun onGlobalOptionSelected(menuIntent: Intent)
        fun onGlobalOptionsSubMenuSelected(menuTitle: String, options: List<MenuItemModel>)
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column-count"
        private const val ARG_ITEMS = "items"

        @JvmStatic
        fun newInstance(menuItems: List<MenuItemModel>, columnCount: Int): GlobalOptionFragment {
            val fragment = GlobalOptionFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            // toTypedArray<Parcelable> compiles only because MenuItemModel is a Parcelable, which
            // lets the list go into putParcelableArray.
            args.putParcelableArray(ARG_ITEMS, menuItems.toTypedArray<Parcelable>())
            fragment.arguments = args
            return fragment
        }
    }
}
