/*
 * Holds the client's shared runtime state: per-server status info, the prioritised list of
 * displayed alarm items, and a few site and online fields. Display items are changed only through
 * add, remove and clearBySendingClient, each taking the list's own lock. After each change every
 * registered IAlarmListener receives an AlarmChange carrying a snapshot of the current items and
 * what changed. Listeners are kept in a separate list with its own lock.
 */
package se.drarezo.pager.client

import android.util.Log

import se.drarezo.pager.models.DisplayItemModel
import se.drarezo.pager.models.ServerInfoModel

class PagerState {

    private val TAG = "PagerState"
    /**
     * Guarded by synchronizing on the list itself in every method that touches it.
     */
    private val alarmListeners: MutableList<IAlarmListener> = ArrayList()
    var menuItems: String? = null
    /**
     * One entry per sendingClient, created lazily. Unlike displayItems, access to it is not
     * synchronized.
     */
    private val serverInfos: MutableList<ServerInfoModel> = ArrayList()
    /**
     * Returns the live backing list, not a copy.
     */
    val serverInfoItems: List<ServerInfoModel>
        get() = serverInfos
    /**
     * Returns a new array, so later additions do not show up in it.
     */
    val serverInfoItemsArray: Array<ServerInfoModel>
        get() = serverInfos.toTypedArray()

    /**
     * If this sendingClient has no entry yet, one is created first.
     */
    fun setStatusText(sendingClient: Int, statusText: String?) {
        getServerInfoItem(sendingClient).statusText = statusText
    }

    /**
     * Linear search by sendingClient. On a miss, a new entry with empty status text is appended
     * and returned.
     */
    private fun getServerInfoItem(sendingClient: Int): ServerInfoModel {
        for (info in serverInfos) {
            if (info.sendingClient == sendingClient) {
                return info
            }
        }
        val sii = ServerInfoModel()
        sii.sendingClient = sendingClient
        sii.statusText = ""
        serverInfos.add(sii)
        return sii
    }

    /**
     * Kept ordered by descending priority by add. Every access synchronizes on this list.
     */
    private val displayItems: MutableList<DisplayItemModel> = ArrayList()
    val numberOfDisplayItems: Int
        get() {
            synchronized(displayItems) { return displayItems.size }
        }
    val displayItemArray: Array<DisplayItemModel>
        get() {
            synchronized(displayItems) {
                return displayItems.toTypedArray()
            }
        }

    fun add(dim: DisplayItemModel) {
        synchronized(displayItems) {
            // Replace any existing item with the same id+sendingClient key
            remove(dim.id, dim.sendingClient)
            Log.d(TAG, "Add id " + dim.id + " from " + dim.sendingClient)

            // Insert the alarm in priority order
            var i = 0
            // Stops at the first lower-priority item, so the new item goes after all items of
            // equal or higher priority. Example: priorities [5,3,3,1] with a new 3 give index 3,
            // giving [5,3,3,3,1].
            while (i < displayItems.size) {
                if (displayItems[i].priority < dim.priority) {
                    break
                }
                i++
            }
            displayItems.add(i, dim)
        }
        // Sent after the lock is released, with the added item and an id and sendingClient of 0.
        notifyActiveAlarmsChanged(dim, 0, 0, false)
    }

    /**
     * Removes only the first item matching both id and sendingClient. Returns true if one was
     * removed, yet listeners are notified either way.
     */
    fun remove(id: Long, sendingClient: Int): Boolean {
        Log.d(TAG, "Remove id " + id + " from " + sendingClient)
        var result = false
        synchronized(displayItems) {
            val iterator = displayItems.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.id == id && item.sendingClient == sendingClient) {
                    result = displayItems.remove(item)
                    break
                }
            }
        }
        notifyActiveAlarmsChanged(null, id, sendingClient, false)
        return result
    }

    fun clearBySendingClient(sendingClient: Int) {
        Log.d(TAG, "Clear all from $sendingClient")
        synchronized(displayItems) {
            // Matches are collected first and removed afterwards, because removing while the for
            // loop iterates would throw ConcurrentModificationException.
            val arrayList = ArrayList<DisplayItemModel>()
            for (dim in displayItems) {
                if (dim.sendingClient == sendingClient) {
                    arrayList.add(dim)
                }
            }
            for (dim in arrayList) {
                displayItems.remove(dim)
            }
        }
        // The clear flag is true and the id is 0, so listeners can tell a bulk clear from a single
        // removal.
        notifyActiveAlarmsChanged(null, 0, sendingClient, true)
    }

    private fun notifyActiveAlarmsChanged(
        dim: DisplayItemModel?,
        id: Long,
        sendingClient: Int,
        clear: Boolean
    ) {
        // Takes the snapshot before locking the listeners. Each listener gets its own AlarmChange
        // holding that same array.
        val activeAlarms = displayItemArray
        synchronized(alarmListeners) {
            for (listener in alarmListeners) {
                listener.onActiveAlarmsChanged(
                    AlarmChange(activeAlarms, dim, id, sendingClient, clear)
                )
            }
        }
    }

    var siteText: String = ""
    var onlineStatus = 0
    var onlineServer: String? = null

    interface IAlarmListener {
        fun onActiveAlarmsChanged(change: AlarmChange)
    }

    fun addActiveAlarmListener(listener: IAlarmListener) {
        synchronized(alarmListeners) { alarmListeners.add(listener) }
    }

    fun removeActiveAlarmListener(listener: IAlarmListener?) {
        synchronized(alarmListeners) {
            // Accepts null and logs an error when the listener was not registered.
            if (!alarmListeners.remove(listener)) {
                Log.e(TAG, "Attempt to remove a non-existing alarm listener.")
            }
        }
    }

    /**
     * Inner class, so each instance also holds a reference to its PagerState. removedItemId is 0
     * for additions and clears, and addedItem is null for removals and clears.
     */
    inner class AlarmChange(
        val activeAlarms: Array<DisplayItemModel>,
        val addedItem: DisplayItemModel?,
        val removedItemId: Long,
        val sendingClient: Int,
        val clear: Boolean
    )
}
