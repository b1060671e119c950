/*
 * Shows a live list of nearby WiFi access points as beacon entries and lets the user open one to
 * add it. While the fragment is resumed and scanning is possible, a handler loop asks WifiManager
 * to scan every 10000 ms. The registered receiver turns each batch of results into entries,
 * updating known ids and adding new ones. After each batch, entries not seen for 15000 ms are
 * dropped and the adapter is refreshed. onPause stops the loop and the receiver, and onResume
 * restarts both with an empty list.
 */
package se.drarezo.pager.beacons

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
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

class WifiScannerFragment : Fragment() {
    private val TAG = "WifiScanner"
    private val WIFI_ID_PREFIX = "3:"
    private var statusTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * This is set once in onViewCreated. When it is non-null, the list, receiver and scan loop are
     * never set up, and onPause skips unregistering.
     */
    private var incompatibilityReason: String? = null
    private val beaconInfoList = ArrayList<BeaconScannerListEntry>()
    private var listAdapter: BeaconInfoListAdapter? = null

    @Inject lateinit var beaconDatabase: BeaconDatabase
    @Inject lateinit var wifiManager: WifiManager

    lateinit var scanReceiver: BroadcastReceiver
    /**
     * The handler is bound to the looper of the thread that builds the fragment, and startScan
     * reposts itself on it.
     */
    val handler = Handler()

    /**
     * startScan checks this flag, so a tick that is already running stops rescheduling after
     * onPause.
     */
    var scanStopped = false


    override fun onCreate(savedInstanceState: Bundle?) {
        (activity!!.application as PagerApplication)
                .component()
                .inject(this)

        super.onCreate(savedInstanceState)

        // Injection runs first because the receiver is built from the injected wifiManager.
        scanReceiver = WiFiScanReceiver(wifiManager)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_beacon_scanner, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        statusTextView = view.findViewById<View>(R.id.statusTextView) as TextView

        incompatibilityReason = getIncompatibilityReason()

        if (incompatibilityReason == null) {
            // The adapter is only built when scanning is possible. Otherwise it stays null, while
            // onResume and doneAddingBeacons use it with !!.
            listAdapter = BeaconInfoListAdapter(context!!, beaconInfoList, beaconDatabase)

            (view.findViewById<View>(R.id.beaconsList) as ListView).apply {
                adapter = listAdapter
                onItemClickListener = object: AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // position indexes beaconInfoList directly, which holds because the
                        // adapter is built over that same list.
                        val beaconInfoListEntry = beaconInfoList[position]
                        val intent = Intent(this@WifiScannerFragment.context, BeaconAddingActivity::class.java).apply {
                            putExtra(BeaconAddingActivity.EXTRA_BEACON_ID, beaconInfoListEntry.id)
                        }
                        startActivity(intent)
                    }
                }
            }
        }
    }


    /**
     * Starts one scan, then posts itself to run again after 10000 ms. Results arrive later through
     * the receiver, not from this call.
     */
    private fun startScan() {
        if (scanStopped)
            return

        wifiManager.startScan()

        handler.postDelayed(object : Runnable {
            override fun run() {
                startScan()
            }
        }, 10000)
    }


    override fun onResume() {
        super.onResume()

        progressBar!!.progress = 100
        progressBar!!.isIndeterminate = false
        if (incompatibilityReason == null) {
            statusTextView!!.text = "Initializing..."

            progressBar!!.isIndeterminate = true
            statusTextView!!.text = "Scanning..."

            // The list is emptied on every resume, so entries from before a pause are not shown
            // again.
            beaconInfoList.clear()
            listAdapter!!.notifyDataSetChanged()

            // This is registered without a handler, so onReceive runs on the main thread.
            context!!.registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))

            scanStopped = false

            startScan()
        } else {
            statusTextView!!.text = "Error: ${incompatibilityReason!!}"
        }
    }


    override fun onPause() {
        super.onPause()

        // Any already posted rescan is removed so that it cannot run after a quick resume.
        scanStopped = true
        handler.removeCallbacksAndMessages(null)
        if (incompatibilityReason == null)
            context!!.unregisterReceiver(scanReceiver)
    }


    /**
     * Updates distance and lastSeen when the id is already listed, and otherwise appends a new
     * entry. When this is called from the main thread, as the receiver does, runOnUiThread runs
     * the block at once, so a whole batch is in place before doneAddingBeacons. With no activity
     * attached, the update is dropped.
     */
    fun addBeaconInfo(beaconType: BeaconInfo.BeaconType, id: String, ssid: String, distance: Double) {
        activity?.runOnUiThread(object: Runnable {
            override fun run() {
                findBeacon(id)?.let {
                    Log.d(TAG, "Updated: $id")
                    it.distance = distance
                    it.lastSeen = SystemClock.elapsedRealtime()
                } ?: let {
                    Log.d(TAG, "Added new beacon: $id")
                    beaconInfoList.add(BeaconScannerListEntry(id, beaconType, ssid).apply {
                        this.distance = distance
                        this.lastSeen = SystemClock.elapsedRealtime()
                    })
                }
            }
        })
    }


    /**
     * Expired entries are removed first, so the adapter redraws the pruned list once per batch.
     */
    fun doneAddingBeacons() {
        removeExpiredBeaconInfos()

        listAdapter!!.notifyDataSetChanged()
    }


    private fun findBeacon(beaconId: String): BeaconScannerListEntry? {
        for(entry in beaconInfoList) {
            if (entry.id == beaconId) {
                return entry
            }
        }
        return null
    }

    /**
     * For example, at elapsedRealtime 100000 the cutoff is 85000. An entry last seen at 84000 is
     * removed, while one refreshed in the current batch is kept.
     */
    private fun removeExpiredBeaconInfos() {
        val maxAge = SystemClock.elapsedRealtime() - 15000
        beaconInfoList.removeAll { it.lastSeen < maxAge }
    }


    /**
     * Scanning counts as possible when WiFi is on, or, with WiFi off, when scanning is always
     * available.
     */
    private fun getIncompatibilityReason(): String? {
        if (!wifiManager.isWifiEnabled) {
            if (!wifiManager.isScanAlwaysAvailable) {
                return "WiFi is not enabled"
            }
        }
        return null
    }


    inner class WiFiScanReceiver(private val wifiManager: WifiManager) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action!!
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, ignoreCase = true)) {
                val scanResults = wifiManager.scanResults
                // Null scan results are skipped without pruning or refreshing the list.
                if (scanResults != null) {
                    scanResults
                            .forEach {
                                // The id is the "3:" prefix plus the upper-cased BSSID, so one
                                // access point matches the same entry across batches. The signal
                                // level is stored as the distance, so for example -60 becomes
                                // -60.0.
                                addBeaconInfo(
                                        BeaconInfo.BeaconType.WiFi,
                                        "$WIFI_ID_PREFIX${it.BSSID.uppercase()}",
                                        it.SSID,
                                        it.level / 1.0
                                )
                            }
                    doneAddingBeacons()
                }
            }
        }
    }
}
