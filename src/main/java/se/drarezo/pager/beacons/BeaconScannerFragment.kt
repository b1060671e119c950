/*
 * Shows a live list of nearby beacons and lets the user tap one to open BeaconAddingActivity with
 * its id. onViewCreated checks the device once, and only a compatible device gets an adapter and a
 * click handler. onResume clears the list and registers with beaconMonitor, and onPause
 * unregisters. Beacons arrive through addBeaconInfo, which updates the shared list on the UI
 * thread without refreshing the view. doneAddingBeacons then drops entries unseen for 15 seconds
 * and redraws the list.
 */
package se.drarezo.pager.beacons

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import javax.inject.Inject

import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R

class BeaconScannerFragment : Fragment() {
    private val TAG = "BeaconScanner"

    @Inject
    lateinit var beaconDatabase: BeaconDatabase

    @Inject
    lateinit var beaconMonitor: BeaconMonitor

    private var progressBar: ProgressBar? = null
    private var statusTextView: TextView? = null

    private var listAdapter: BeaconInfoListAdapter? = null

    private val beaconInfoList: ArrayList<BeaconScannerListEntry> = ArrayList()

    private var incompatibilityReason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity!!.application as PagerApplication).component().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_beacon_scanner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        statusTextView = view.findViewById<View>(R.id.statusTextView) as TextView

        // The result is kept so that onResume can choose between scanning and an error message
        // without checking again.
        incompatibilityReason = getIncompatibilityReason()

        if (incompatibilityReason == null) {
            // Only init the beacon list if we're compatible.
            listAdapter = BeaconInfoListAdapter(context!!, beaconInfoList, beaconDatabase)
            (view.findViewById<View>(R.id.beaconsList) as ListView).run {
                adapter = listAdapter
                onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                        // The position indexes beaconInfoList directly, which is correct because
                        // the adapter was built on this same list instance.
                        val bi = beaconInfoList[i]

                        val addIntent = Intent(this@BeaconScannerFragment.context, BeaconAddingActivity::class.java)
                        addIntent.putExtra(BeaconAddingActivity.EXTRA_BEACON_ID, bi.id)
                        startActivity(addIntent)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The bar is reset to a full, determinate bar, and the compatible branch then switches it
        // back to indeterminate.
        progressBar!!.progress = 100
        progressBar!!.isIndeterminate = false
        if (incompatibilityReason == null) {
            statusTextView!!.text = "Initializing..."
            progressBar!!.isIndeterminate = true
            statusTextView!!.text = "Scanning..."
            // Entries from before the pause are dropped so that only beacons seen in this session
            // show up.
            beaconInfoList.clear()
            listAdapter!!.notifyDataSetChanged()
            // Registration comes after the list is cleared, so no new sighting is wiped by the
            // clear.
            beaconMonitor.setScannerFragment(this)
        } else {
            statusTextView!!.text = "Error: ${incompatibilityReason!!}"
        }
    }

    override fun onPause() {
        beaconMonitor.clearScannerFragment()
        super.onPause()
    }

    /**
     * This returns silently once the fragment is detached. The update is posted to the UI thread,
     * so beaconInfoList is only touched there, and the adapter is not notified until
     * doneAddingBeacons.
     */
    fun addBeaconInfo(beaconType: BeaconInfo.BeaconType, id: String, distance: Double) {
        val activity = activity ?: return
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                val bl = findBeacon(id)

                // An existing entry keeps its original beacon type; only its distance and time are
                // refreshed.
                if (bl != null) {
                    Log.d(TAG, "Updated: $id")
                    bl.distance = distance
                    bl.lastSeen = SystemClock.elapsedRealtime()
                } else {
                    Log.d(TAG, "Added new beacon: $id")
                    // New entries carry no name.
                    val b = BeaconScannerListEntry(id, beaconType, null)
                    b.distance = distance
                    b.lastSeen = SystemClock.elapsedRealtime()

                    beaconInfoList.add(b)
                }
            }
        })
    }

    fun doneAddingBeacons() {
        removeExpiredBeaconInfos()
        listAdapter!!.notifyDataSetChanged()
    }

    /**
     * This is a linear search that returns the first entry whose id matches.
     */
    private fun findBeacon(id: String): BeaconScannerListEntry? {
        for (bl in beaconInfoList)
            if (id == bl.id)
                return bl
        return null
    }

    private fun removeExpiredBeaconInfos() {
        // Entries get a 15 second window, so at a time of 100000 ms any entry with lastSeen below
        // 85000 is removed.
        val oldestValidAge = SystemClock.elapsedRealtime() - 15000

        // All expired entries are removed in one pass, without a loop iterator over a changing list.
        beaconInfoList.removeAll { it.lastSeen < oldestValidAge }
    }

    private fun getIncompatibilityReason(): String? {
        // The API level is checked before the Bluetooth LE feature, so an old device reports only
        // the version error.
        if (Build.VERSION.SDK_INT < 18) {
            return "requires Android 4.3"
        }
        if (!context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return "requires Bluetooth LE"
        }
        return null
    }
}
