/*
 * Holds a versioned list of beacon configurations fetched over RPC, and replaces the whole list
 * only when a newer version arrives. download compares the advertised version with the one already
 * held and, if it is newer, requests BE_GET_DATABASE. load parses the reply into new collections
 * and swaps them in under stateLock. The readers (all, findBeacon, hasBeacon) take the same lock,
 * so each of them sees either the old set or the new one, never a mix.
 */
package se.drarezo.pager.beacons

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONException
import org.json.JSONObject

import se.drarezo.pager.client.RpcClient
import se.drarezo.utils.logging.IBxoLog

@Singleton
class BeaconDatabase @Inject constructor(private val client: RpcClient, private val log: IBxoLog) {
    companion object {
        private var TAG = "Beacons"
    }

    /**
     * Version of the loaded set; it is 0 until the first load, so any reply with version 1 or
     * higher is accepted.
     */
    private var currentVersion = 0

    private val stateLock = Any()
    /**
     * Kept in step with beacons so hasBeacon is a hash lookup instead of a scan of the list.
     */
    private var knownBeacons = HashMap<String, Boolean>()  // All known beacon IDs
    private var beacons:List<BeaconConfiguration> = ArrayList()

    val all: ArrayList<BeaconConfiguration>
        get() {
            synchronized(stateLock) {
                // Returns a copy, so callers can iterate over it while a later load swaps the
                // list.
                return ArrayList(beacons)
            }
        }

    /**
     * Both collections are built before the lock is taken; a missing key or a wrong type throws
     * JSONException, which leaves the current data untouched.
     */
    private fun load(o: JSONObject) {
        try {
            val newList = ArrayList<BeaconConfiguration>()
            val newKnownBeacons = HashMap<String, Boolean>()
            val beaconArray = o.getJSONArray("beacons")
            val beaconArrayLen = beaconArray.length()
            for (i in 0 until beaconArrayLen) {
                val beacon = beaconArray.getJSONObject(i)
                val id: String = beacon.getString("id")
                val position: String = beacon.getString("position")
                val bc = BeaconConfiguration(id, position)
                newKnownBeacons[bc.id] = true
                newList.add(bc)
            }
            val version = o.getInt("version")

            synchronized(stateLock) {
                // Since there's no locking during the download, there can be race conditions. Make sure we're not overwriting a newer database.
                if (version > currentVersion) {
                    currentVersion = version
                    beacons = newList
                    knownBeacons = newKnownBeacons
                } else {
                    log.log(4, TAG, "Received a beacon database with an older version number than the current one")
                }
            }
        } catch (e: JSONException) {
            log.log(5, TAG, "Exception while decoding beacon database.")
            e.printStackTrace()
        }
    }

    /**
     * Linear scan; if ids are duplicated, the first matching entry wins.
     */
    fun findBeacon(id: String): BeaconConfiguration? {
        synchronized(stateLock) {
            for (bc in beacons) {
                if (bc.id == id)
                    return bc
            }
            return null
        }
    }

    fun hasBeacon(id:String): Boolean {
        synchronized(stateLock) {
            return knownBeacons.containsKey(id)
        }
    }

    fun download(databaseVersion: Int) {
        log.log(2, TAG, "Latest beacon db version is: $databaseVersion, current version is: $currentVersion")

        // Skips the request for -1 and for any version not above the held one, for example
        // advertised 5 with 5 already held.
        if ((databaseVersion == -1) || (databaseVersion <= currentVersion))
            return

        val scope = client.createScope()
        scope.callRpc("BE_GET_DATABASE", "", object : RpcClient.RpcReplyListener {
            override fun replyReceived(data: JSONObject) {
                // The scope is destroyed on both the reply path and the error path.
                scope.destroy()
                load(data)
            }

            override fun errorOccurred() {
                log.log(5, TAG, "Error downloading beacon database")
                scope.destroy()
            }

            override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
                log.log(2, TAG, "Beacon download status updated. isWaitingForConnection = $isWaitingForConnection, isCallSent = $isCallSent")
            }
        })
    }
}
