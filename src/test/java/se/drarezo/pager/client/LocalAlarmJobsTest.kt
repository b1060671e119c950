/*
 * Robolectric tests of the pager client's local alarms: the heartbeat scheduler, alarms added and
 * deleted through LocalAlarmService intents, the disconnected and missing-permission alarms, alarm
 * sound and vibration, popups and notification-bar mirroring. Each test first calls start,
 * sometimes with a block that edits preferences. It then drives the app through server messages,
 * service intents, broadcasts or Robolectric shadows. Finally it waits with until and checks the
 * active alarms list, the MediaPlayer shadows, the started activities or the NotificationManager
 * shadow.
 */
package se.drarezo.pager.client

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.MenuItem
import org.robolectric.shadows.ShadowMediaPlayer
import se.drarezo.pager.Pager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.host.AppJobTest
import se.drarezo.utils.scheduler.ISchedulerService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalAlarmJobsTest : AppJobTest() {
    /**
     * A getter, so each read looks the view up again in whatever pager activity is current, rather
     * than keeping one view found before start().
     */
    private val list get() = pager.findViewById<ListView>(R.id.ActiveAlarmsList)

    /**
     * Builds an explicit intent to LocalAlarmService whose action is the service's qualified name
     * plus the suffix. For example, "ACTION_ADD_ALARM" becomes
     * "se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM".
     */
    private fun local(action: String) = Intent("se.drarezo.pager.LocalAlarmService.$action", null, host.app, LocalAlarmService::class.java)

    @Test
    fun timersRunAfterTheirDelayAndRepeatWithTheirReturnValue() {
        start()
        // Takes the scheduler from the running PagerService in host.services, so start() must have
        // run first.
        val scheduler = (host.services[PagerService::class.java] as PagerService).heartbeatService
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        val runs = ArrayList<String>()
        // The callback returns 500 on its first run and 0 after that. The test expects a positive
        // return to reschedule the callback after that delay and 0 to stop it, giving exactly two
        // runs.
        val callback = object : ISchedulerService.Callback {
            override fun getTag() = "test"
            override fun schedulerCallback(): Long {
                // Records the thread name so the final check can tell the run started by the alarm
                // broadcast from the repeat run.
                runs.add(Thread.currentThread().name)
                return if (runs.size == 1) 500L else 0L
            }
        }
        // A snapshot of the alarms already set, so single below finds the one that schedule adds.
        // It fails if schedule added none or more than one.
        val before = alarms.scheduledAlarms.toList()
        scheduler.schedule(callback, 12000)
        val heartbeat = alarms.scheduledAlarms.single { it !in before }
        assertEquals("se.drarezo.pager.HEARTBEAT", shadowOf(heartbeat.operation).savedIntent.action)
        // Advancing the main looper by the same 12000 ms given to schedule lets the alarm fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000))
        until("alarm broadcast ran the callback") { runs.size == 1 }
        until("repeated after its return value on the handler") { runs.size == 2 }
        // One more second of pumping; the exact list below then shows that no third run followed
        // the 0 return.
        host.pump(1000)
        // The first run is on the main looper's thread. The repeat runs on a thread named "test",
        // the same string the callback's getTag returns.
        assertEquals(listOf(Looper.getMainLooper().thread.name, "test"), runs)
    }

    @Test
    fun localAlarmsAreListedAndDeleted() {
        start()
        // bottom is passed as a string resource id; the check after the list wait expects it to
        // show as the resolved text.
        host.app.startService(local("ACTION_ADD_ALARM").putExtra("id", 0x40000009).putExtra("top", "Check the door")
            .putExtra("bottom", R.string.local_alarm_disconnected_description).putExtra("prio", 80))
        until("local alarm listed") { host.texts(list).contains("Check the door") }
        assertTrue(host.texts(list).contains(pager.getString(R.string.local_alarm_disconnected_description)))
        // Only the id is needed to delete the alarm added above.
        host.app.startService(local("ACTION_DELETE_ALARM").putExtra("id", 0x40000009))
        until("local alarm deleted") { !host.texts(list).contains("Check the door") }
    }

    @Test
    fun disconnectedAlarmShowsWhenOfflineTooLongAndClearsWhenBack() {
        // With the timeout set to 1 and the reconnect delayed by 3, the app stays offline long
        // enough for the disconnected alarm to appear before it reconnects.
        start { putInt("connectivityAlarmTimeOut", 1) }
        reconnectIn(3)
        val text = pager.getString(R.string.local_alarm_disconnected)
        until("disconnected alarm") { host.texts(list).contains(text) }
        // Writes a screenshot of the whole window, which relies on the class's native graphics
        // mode.
        host.savePng(pager.window.decorView, File("target/disconnected-alarm.png"))
        until("cleared when back online") { !host.texts(list).contains(text) }
    }

    @Test
    fun muteOptionOfTheDisconnectedAlarmStopsItsSound() {
        // The sound hooks must be set before start so that players created while the app starts
        // are caught too.
        val players = playedSounds()
        start { putInt("connectivityAlarmTimeOut", 1) }
        // A longer reconnect delay than the previous test keeps the alarm up while its sound and
        // its mute option are checked.
        reconnectIn(8)
        until("disconnected alarm") { host.texts(list).contains(pager.getString(R.string.local_alarm_disconnected)) }
        until("sounding") { players.any { shadowOf(it).isReallyPlaying } }
        val options = alarmOptions(pager.getString(R.string.local_alarm_disconnected))
        assertEquals(pager.getString(R.string.local_alarm_disconnected_mute_menu), (options.adapter.getItem(0) as MenuItem).title)
        // Clicks the first option, which the assertion above shows is the mute item; no item view
        // is needed for the click.
        options.performItemClick(null, 0, 0)
        until("muted") { players.none { shadowOf(it).isReallyPlaying } }
    }

    @Test
    fun alarmPlaysItsSoundAndVibratesUntilDeleted() {
        val players = playedSounds()
        start()
        // Alarm 42 at priority 100 with a sound spec in tag 8 and a value in tag 9. The checks
        // below expect it to play an app resource on the ring stream at full left volume and to
        // vibrate for 2000 ms.
        server.send(alarm(42, "Fall detected", 100, Tag(8, "internal,9,2,1000"), Tag(9, 2.toByte())))
        until("sound playing") { players.any { shadowOf(it).isReallyPlaying } }
        val player = shadowOf(players.single())
        assertEquals("android.resource://se.drarezo.pager/2131689472", player.sourceUri.toString())
        assertEquals(listOf(AudioManager.STREAM_RING, 1f), listOf(player.theAudioStreamType, player.leftVolume))
        assertEquals(2000L, shadowOf(host.app.getSystemService(Vibrator::class.java)).milliseconds)
        // The same delete shape that ServerMessagesTest sends: id 42 in tag 1 and client 7 in tag
        // 11.
        server.send(Tag(135.toByte(), arrayOf(Tag(1, 42), Tag(11, 7))))
        until("sound stopped") { !player.isReallyPlaying }
    }

    @Test
    fun newAlarmPopsUpThePagerWhenSet() {
        start { putBoolean("popup", true) }
        // Drains the activities started so far, so single() below sees only the popup.
        startedActivities()
        deliver(alarm(1, "Fall detected"))
        val popup = startedActivities().single()
        assertEquals(Pager::class.java.name, popup.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, popup.flags)
    }

    @Test
    fun alarmsAreMirroredToTheNotificationBar() {
        start { putBoolean("enableNotifications", true) }
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // Tag 4 is appended to the title, and its leading space gives "Fall detected Room 12".
        deliver(alarm(42, "Fall detected", 100, Tag(4, " Room 12")))
        // The single() below requires exactly one tagged notification, so this priority 3 alarm
        // must not be mirrored.
        deliver(alarm(43, "Low battery", 3))
        val shown = notifications.activeNotifications.single { it.tag != null }
        // The notification tag joins the alarm id and the sending client, as in "42@7", and the
        // notification id is 1.
        assertEquals(listOf("42@7", 1, "se.drarezo.pager.notifications.ALARM"), listOf(shown.tag, shown.id, shown.notification.channelId))
        assertEquals("Fall detected Room 12", shown.notification.extras.getString(Notification.EXTRA_TITLE))
        deliver(Tag(135.toByte(), arrayOf(Tag(1, 42), Tag(11, 7))))
        assertTrue(notifications.activeNotifications.none { it.tag != null })
    }

    @Test
    fun notificationChannelsAndTheRunningAndMessageNotifications() {
        start()
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // The channel ids are sorted so the comparison does not depend on the order the channels
        // were created.
        assertEquals(listOf("ALARM", "CALL", "MAIN", "SECURITY").map { "se.drarezo.pager.notifications.$it" },
            notifications.notificationChannels.map { (it as NotificationChannel).id }.sorted())
        val service = host.services[PagerService::class.java]!!
        val running = shadowOf(service).lastForegroundNotification
        assertEquals(listOf("se.drarezo.pager.notifications.MAIN", "BXO Pager"),
            listOf(running.channelId, running.extras.getString(Notification.EXTRA_TEXT)))
        // Tag 131 is a text message. Its notification is looked up under the id
        // R.string.message_notification_title.
        deliver(Tag(131.toByte(), arrayOf(Tag(1, "Coffee in the lounge"), Tag(2, "Anna"), Tag(3, 1), Tag(4, 5), Tag(5, 0))))
        val message = notifications.getNotification(R.string.message_notification_title)
        assertEquals("Coffee in the lounge", message.extras.getString(Notification.EXTRA_TEXT))
        // Destroying the service is expected to cancel the message notification.
        service.onDestroy()
        assertEquals(null, notifications.getNotification(R.string.message_notification_title))
    }

    @Test
    fun missingPermissionsRaiseALocalAlarmUntilGranted() {
        start()
        // Pausing and resuming the pager makes it check the permissions again.
        controller.pause().resume()
        val title = pager.getString(R.string.local_alarm_permissions_missing)
        until("permission alarm") { host.texts(list).contains(title) }
        val option = alarmOptions(title).adapter.getItem(0) as MenuItem
        // The option carries the menu command and the list of missing permissions. Granting
        // exactly that list and resuming again removes the alarm.
        assertEquals("requestpermissions", option.intent.getStringExtra("menuCommand"))
        val missing = option.intent.getStringArrayExtra("permissions")!!
        assertTrue(missing.contains(Manifest.permission.CALL_PHONE))
        shadowOf(host.app).grantPermissions(*missing)
        controller.pause().resume()
        until("alarm removed") { !host.texts(list).contains(title) }
    }

    @Test
    fun soundFollowsItsSpecAndTheMutingSettings() {
        val players = playedSounds()
        start { putBoolean("enableMuteDuringCall", true).putBoolean("enableSilentCharging", true) }
        // A 16-byte file named after the hash in the sound spec below. With it, that spec is
        // expected to play from the cache; the null sourceUri shows the player was not given a
        // URI.
        File(host.app.externalCacheDir, "c0ffee").writeBytes(ByteArray(16))
        val vibrator = shadowOf(host.app.getSystemService(Vibrator::class.java))
        // An off-hook call with enableMuteDuringCall on is expected to suppress vibration, so the
        // vibrator stays at 0.
        shadowOf(host.app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        deliver(alarm(1, "Door open", 50, Tag(8, "1,9,hash:c0ffee"), Tag(9, 1.toByte())))
        until("cached sound playing") { players.any { shadowOf(it).isReallyPlaying } }
        assertEquals(null, shadowOf(players.single()).sourceUri)
        assertEquals(0L, vibrator.milliseconds)

        // Clears client 7's alarms, the client seen in the "42@7" tag above, so the first alarm's
        // sound is gone before the second alarm arrives.
        deliver(Tag(133.toByte(), arrayOf(Tag(11, 7))))
        // With the call still off-hook and the battery now charging under enableSilentCharging,
        // the priority 100 alarm must neither play nor vibrate.
        shadowOf(host.app.getSystemService(BatteryManager::class.java)).setIsCharging(true)
        deliver(alarm(2, "Fall detected", 100, Tag(8, "internal,9,1,1000"), Tag(9, 1.toByte())))
        assertTrue(players.none { shadowOf(it).isReallyPlaying })
        assertEquals(0L, vibrator.milliseconds)
    }

    @Test
    fun popupFollowsItsSettingTheCallStateInhibitAndScreenOn() {
        start { putBoolean("popup", false).putBoolean("disableKeyGuard", true) }
        // With popup off, this alarm starts nothing.
        deliver(alarm(1, "Door open"))
        host.prefs.edit().putBoolean("popup", true).commit()
        val telephony = shadowOf(host.app.getSystemService(TelephonyManager::class.java))
        // While a call is ringing, alarm 2 must not pop up either.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        deliver(alarm(2, "Fall detected"))
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // Inhibiting popups at 90 blocks the priority 89 alarm but not the priority 90 one, so
        // exactly one activity starts.
        pager.onInhibitPopup(90, 30)
        deliver(alarm(3, "Call", 89))
        assertEquals(emptyList<Intent>(), startedActivities().filter { it.component?.className == Pager::class.java.name })
        deliver(alarm(4, "Fire", 90))
        assertEquals(1, startedActivities().size)

        // Lifting the inhibit and turning the screen on with disableKeyGuard set is expected to
        // bring the pager up again.
        pager.onInhibitPopup(90, 0)
        host.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        host.pump(100)
        assertEquals(Pager::class.java.name, startedActivities().single().component!!.className)
        // Once disableKeyGuard is off, the same screen-on broadcast starts no activity.
        host.prefs.edit().putBoolean("disableKeyGuard", false).commit()
        host.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        host.pump(100)
        assertEquals(emptyList<Intent>(), startedActivities())
    }

    /**
     * Gives every media source a 60000 ms duration so players can prepare and play. It collects
     * each MediaPlayer as it is created, in a CopyOnWriteArrayList because players may be added
     * while the test iterates the list.
     */
    private fun playedSounds(): List<MediaPlayer> {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        val players = java.util.concurrent.CopyOnWriteArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        return players
    }
}
