/*
 * Mirrors the pager's active alarms into notification bar entries while the enableNotifications
 * setting is on. Each time the settings callback runs, it either shows a notification for every
 * current display item and subscribes to alarm changes, or removes the notifications for the
 * stored alarms. After that, alarm change events add, remove or clear entries one at a time.
 * currentAlarms holds the last known set, so a later clear knows which ids to remove. stop
 * releases the settings hook and unsubscribes.
 */
package se.drarezo.pager.client

import android.app.Application
import javax.inject.Inject
import se.drarezo.pager.models.DisplayItemModel
import se.drarezo.utils.android.SettingsMonitor

class AlarmNotificationService @Inject constructor(
    private val context: Application,
    private val pagerStateProvider: PagerStateProvider,
    private val notificationBarHandler: NotificationBarHandler,
    private val settingsMonitor: SettingsMonitor)
    : IStartable
{
    // Snapshot that clearNotifications walks; it is replaced on every handled change event and on
    // every showNotifications call.
    private var currentAlarms: Array<DisplayItemModel> = emptyArray()

    private var isEnabled: Boolean = false

    // Stops the listener being added twice when the setting is switched on repeatedly; while the
    // setting is off the listener stays registered and relies on isEnabled.
    private var isListening: Boolean = false

    private var prefsUser: Any? = null

    private val activeAlarmListener: PagerState.IAlarmListener = object :
        PagerState.IAlarmListener {
        override fun onActiveAlarmsChanged(change: PagerState.AlarmChange) {
            // Events that arrive while disabled are dropped entirely, including the snapshot
            // update, which is why showNotifications reads the state again.
            if (!isEnabled) return
            if (change.clear) {
                clearNotifications(change.sendingClient)
            } else {
                val removedAlarm =change.removedItemId
                if (removedAlarm != 0L) {
                    // Remove previous item.
                    notificationBarHandler.removeAlarmNotification(removedAlarm.toInt(),
                        change.sendingClient)
                }
                val addedAlarm = change.addedItem
                if (addedAlarm != null) {
                    createNotification(addedAlarm)
                }
            }
            // The snapshot is updated after handling, so a clear event removes the previously
            // known alarms rather than the new set.
            currentAlarms = change.activeAlarms
        }
    }

    private fun createNotification(dim: DisplayItemModel){
        // Show notifications only for priority 5 and above
        if (dim.priority < 5) return

        // Missing parts become empty strings, so top "Fire" with a null left gives the title
        // "Fire".
        val title = (dim.top ?: "") + (dim.left ?: "")
        val description = (dim.right ?: "")+(dim.bottom ?: "")
        notificationBarHandler.createAlarmNotification(dim.id.toInt(),
            dim.sendingClient, title, description, dim.backgroundColor, dim.priority)
    }

    // A sendingClient of -1 means each alarm's own sending client is used.
    private fun clearNotifications(sendingClient: Int)  {
        for (dim: DisplayItemModel in currentAlarms) {
            notificationBarHandler.removeAlarmNotification(dim.id.toInt(),
                if (sendingClient == -1) dim.sendingClient else sendingClient)
        }
    }

    private fun showNotifications() {
        val pagerState = pagerStateProvider.pagerState
        currentAlarms = pagerState.displayItemArray

        // Listen for changes to the active alarms.
        if (!isListening) {
            pagerState.addActiveAlarmListener(activeAlarmListener)
            isListening = true
        }

        for (dim: DisplayItemModel in currentAlarms) {
            createNotification(dim)
        }
    }

    override fun start() {
        prefsUser = settingsMonitor.usePrefs(arrayOf("enableNotifications")) { prefs ->
            isEnabled = prefs.getBoolean("enableNotifications", false)
            if (isEnabled)
                showNotifications()
            else
                clearNotifications(-1)
        }
    }

    override fun stop() {
        settingsMonitor.release(prefsUser);
        isEnabled = false
        if (isListening) {
            pagerStateProvider.pagerState.removeActiveAlarmListener(activeAlarmListener)
            isListening = false
        }
    }
}
