/*
 * Feeds a list view with one row per scanned beacon entry, reading straight from the list passed
 * in. Each row shows the database position when the id is known, and otherwise the raw id and
 * optional name. Each row also shows the distance, the seconds since the beacon was last seen and
 * an icon for its type.
 */
package se.drarezo.pager.beacons

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.Locale

import se.drarezo.pager.R

class BeaconInfoListAdapter(
        context: Context,
        private val beaconInfoList: List<BeaconScannerListEntry>,
        private val beaconDatabase: BeaconDatabase)
    : ArrayAdapter<BeaconScannerListEntry>(context, 0, beaconInfoList) {
    override fun isEmpty(): Boolean {
        return beaconInfoList.isEmpty()
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(i: Int): Boolean {
        return true
    }

    override fun getCount(): Int {
        return beaconInfoList.size
    }

    override fun getItem(i: Int): BeaconScannerListEntry? {
        // Returns null instead of throwing for an index at or past the end.
        return if (i < count) beaconInfoList[i] else null
    }

    override fun getItemId(i: Int): Long {
        // Ids are just positions, which is why hasStableIds reports false.
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        // Unlike getItem, an out-of-range index here throws.
        if (i >= count) throw Exception("Attempt to get view for item that doesn't exist")

        val beaconInfo = beaconInfoList[i]
        // Reuses the recycled row when one is given; every field below is rewritten on all
        // branches, so nothing from a previous entry remains.
        val root = view ?: LayoutInflater.from(viewGroup.context).inflate(R.layout.beaconinfo_list_item, viewGroup, false)

        //Beacon ID/position
        val tvBeaconId = root.findViewById<TextView>(R.id.textView)
        val id = beaconInfo.id
        // A database match shows only its position and hides the raw id.
        val bc = beaconDatabase.findBeacon(id)
        if (bc != null) {
            tvBeaconId.text = bc.position
        } else {
            if (beaconInfo.name != null) {
                tvBeaconId.text = "$id\n${beaconInfo.name}"
            } else
                tvBeaconId.text = id
        }

        //Beacon distance
        val tvDistance = root.findViewById<TextView>(R.id.textViewDistance)
        // One decimal in the device locale, for example 2.345 becomes 2.3, or 2,3 in a comma
        // locale.
        tvDistance.text = String.format(Locale.getDefault(), "%.1f", beaconInfo.distance)

        //Time elapsed since last seen
        val tvTime = root.findViewById<TextView>(R.id.textViewTime)
        // lastSeen must be on the elapsedRealtime clock for this to mean anything; integer
        // division truncates, so 2999 ms shows as 2 s.
        val elapsedMs = SystemClock.elapsedRealtime() - beaconInfo.lastSeen
        tvTime.text = String.format(Locale.getDefault(), "%d s", elapsedMs / 1000)

        val iv = root.findViewById<ImageView>(R.id.beaconIcon)
        // IBeacon and Other share the generic icon.
        when (beaconInfo.beaconType) {
            BeaconInfo.BeaconType.Eddystone -> iv.setImageResource(R.drawable.ic_eddystone)
            BeaconInfo.BeaconType.WiFi -> iv.setImageResource(R.drawable.ic_wifi_beacon)
            else -> iv.setImageResource(R.drawable.ic_other_beacon)
        }

        return root
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(i: Int): Int {
        return -1
    }
}
