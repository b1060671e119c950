/*
 * Manages the app's status-bar notifications: an ongoing running notice, text messages, login
 * confirmation, calls in progress and alarms. On Android 8.0 and later the constructor registers
 * four channels, each with its own importance, lights, vibration and lock-screen visibility. Each
 * create or show method builds a notification on one channel. All of them except
 * createRunningNotification post it through the compat manager under a fixed id, so a new
 * notification of the same kind replaces the previous one and the matching clear method removes
 * it. Alarms are keyed by a tag built from the alarm and sender ids, so several alarms can be
 * shown at once.
 */
package se.drarezo.pager.client

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import javax.inject.Inject
import javax.inject.Singleton

import se.drarezo.pager.R
import se.drarezo.pager.sip.CallActivity

@Singleton
class NotificationBarHandler @Inject constructor(private val context: Application, private val pagerStateProvider: PagerStateProvider) {
    /**
     * Channel ids that the builders refer to. The channels they name exist only from API 26, and
     * older versions ignore them.
     */
    private val MAIN_CHANNEL_ID = "se.drarezo.pager.notifications.MAIN"
    private val SECURITY_CHANNEL_ID = "se.drarezo.pager.notifications.SECURITY"
    private val CALL_CHANNEL_ID = "se.drarezo.pager.notifications.CALL"
    private val ALARM_CHANNEL_ID = "se.drarezo.pager.notifications.ALARM"
    /**
     * Compat manager used for every notify and cancel call.
     */
    private val notificationManager: NotificationManagerCompat
    private var mainChannel: NotificationChannel? = null
    private var securityChannel: NotificationChannel? = null
    private var callChannel: NotificationChannel? = null
    private var alarmChannel: NotificationChannel? = null

    init {
        notificationManager = NotificationManagerCompat.from(context)
        // Channels can only be created from Android 8.0 (API 26), and on those versions a
        // channel's importance replaces the per-notification priority set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This local platform manager shadows the compat field inside this block and is used
            // only to create channels.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            mainChannel = NotificationChannel(MAIN_CHANNEL_ID, context.getString(R.string.main_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            mainChannel!!.description = context.getString(R.string.main_notification_channel_description)
            mainChannel!!.enableLights(false)
            mainChannel!!.enableVibration(false)
            mainChannel!!.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(mainChannel!!)

            securityChannel = NotificationChannel(SECURITY_CHANNEL_ID, context.getString(R.string.auth_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            securityChannel!!.description = context.getString(R.string.auth_notification_channel_description)
            securityChannel!!.enableLights(true)
            securityChannel!!.enableVibration(true)
            securityChannel!!.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(securityChannel!!)

            callChannel = NotificationChannel(CALL_CHANNEL_ID, context.getString(R.string.call_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            callChannel!!.description = context.getString(R.string.call_notification_channel_description)
            callChannel!!.enableLights(true)
            callChannel!!.enableVibration(true)
            callChannel!!.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(callChannel!!)

            alarmChannel = NotificationChannel(ALARM_CHANNEL_ID, context.getString(R.string.alarm_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            alarmChannel!!.description = context.getString(R.string.alarm_notification_channel_description)
            alarmChannel!!.enableLights(true)
            alarmChannel!!.enableVibration(false)
            // Unlike the other channels, alarms show their full content on the lock screen.
            alarmChannel!!.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(alarmChannel!!)
        }
    }

    fun clearNotification() {
        // String resource ids double as notification ids, so each kind of notification has one
        // fixed slot.
        notificationManager.cancel(R.string.running_notification_text)
        notificationManager.cancel(R.string.message_notification_title)
    }

    /**
     * Returned rather than posted, so the caller decides how to show it. Tapping it opens the main
     * UI, and its text is the current site text.
     */
    fun createRunningNotification(): Notification {
        val contentIntent = PendingIntent.getActivity(context, 0, UserInterfaceIntents.getUiDisplayIntent(context), 0)

        val status = pagerStateProvider.pagerState.siteText

        var builder = NotificationCompat.Builder(context, MAIN_CHANNEL_ID)
                .setContentTitle(context.getText(R.string.running_notification_title))
                .setContentText(status)
                .setSmallIcon(R.drawable.ic_stat_x_icon)
                .setContentIntent(contentIntent)
                .setOngoing(true)
        // Priority only affects devices below API 26, because newer ones use the channel
        // importance instead.
        if (Build.VERSION.SDK_INT > 15) {
            builder = builder.setPriority(NotificationCompat.PRIORITY_LOW)
        }

        return builder.build()
    }

    fun showTextMessage(message: String?) {
        val contentIntent = PendingIntent.getActivity(context, 0, UserInterfaceIntents.getUiDisplayIntent(context), 0)

        var builder = NotificationCompat.Builder(context, MAIN_CHANNEL_ID)
                .setContentTitle(context.getText(R.string.message_notification_title))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_message_icon)
                .setContentIntent(contentIntent)
        if (Build.VERSION.SDK_INT > 15) {
            builder = builder.setPriority(NotificationCompat.PRIORITY_LOW)
        }

        @Suppress("DEPRECATION")
        notificationManager.notify(R.string.message_notification_title, builder.build())
    }

    fun createSecurityNotification(intent: Intent?) {
        // FLAG_UPDATE_CURRENT puts the extras of the given intent into an existing matching
        // PendingIntent, so the latest login request is the one that gets opened.
        val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        var builder = NotificationCompat.Builder(context, SECURITY_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.confirm_login_title))
                .setContentText(context.getString(R.string.confirm_login_question))
                .setSmallIcon(R.drawable.ic_stat_x_icon)
                .setContentIntent(contentIntent)
                .setOngoing(true)
        if (Build.VERSION.SDK_INT > 15) {
            builder = builder.setPriority(NotificationCompat.PRIORITY_LOW)
        }

        @Suppress("DEPRECATION")
        notificationManager.notify(R.string.confirm_login_title, builder.build())
    }

    fun clearSecurityNotification() {
        notificationManager.cancel(R.string.confirm_login_title)
    }

    fun createPhoneCallNotification(header: String?) {
        val openCallActivityIntent = Intent(context, CallActivity::class.java)
        // NEW_TASK is needed because the activity is started from outside an activity context.
        // CLEAR_TOP reuses a CallActivity that is already on the back stack instead of stacking
        // another one.
        openCallActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val contentIntent = PendingIntent.getActivity(context, 0, openCallActivityIntent, 0)

        var builder = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                .setContentTitle(context.getText(R.string.notification_call_in_progress))
                .setContentText(header)
                .setSmallIcon(R.drawable.ic_notification_call_in_progress)
                .setContentIntent(contentIntent)
                .setOngoing(true)
        if (Build.VERSION.SDK_INT > 15) {
            // Calls get high priority, while the other fixed notifications use low.
            builder = builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        @Suppress("DEPRECATION")
        notificationManager.notify(R.string.notification_call_in_progress, builder.build())
    }

    fun clearPhoneCallNotification() {
        notificationManager.cancel(R.string.notification_call_in_progress)
    }

    /**
     * Each alarm is posted under the tag "alarmId@sendingClient" with id 1, so only the same alarm
     * from the same sender replaces an existing one.
     */
    fun createAlarmNotification(alarmId: Int, sendingClient: Int, header: String, details: String, color: Int, priority: Int) {
        val contentIntent = PendingIntent.getActivity(context, 0, UserInterfaceIntents.getUiDisplayIntent(context), 0)

        val builder = NotificationCompat.Builder(context, ALARM_CHANNEL_ID)
                .setContentTitle(header)
                .setContentText(details)
                .setColor(color)
                .setColorized(true)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.ic_stat_warning)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(if (priority > 40) { NotificationCompat.PRIORITY_HIGH } else { NotificationCompat.PRIORITY_LOW })

        // For example, alarm 7 from client 42 is posted with tag "7@42" and id 1.
        notificationManager.notify("$alarmId@$sendingClient", 1, builder.build())
    }

    fun removeAlarmNotification(alarmId: Int, sendingClient: Int) {
        // Must use the same tag and id as createAlarmNotification to remove that alarm.
        notificationManager.cancel("$alarmId@$sendingClient", 1)
    }

    fun clearAlarmNotifications() {
        notificationManager.cancel(1)
    }
}
