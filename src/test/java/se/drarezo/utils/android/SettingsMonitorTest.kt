/*
 * Tests that SettingsMonitor calls a user at registration, then once per notifyUsers if any of its
 * keys changed, and never after release.
 */
package se.drarezo.utils.android

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.logging.IBxoLogReader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsMonitorTest {
    private val log = object : IBxoLog {
        override fun log(level: Int, tag: String?, message: String?) {}
        override fun read(reader: IBxoLogReader?) {}
    }

    @Test
    fun notifyUsersCallsEachUserOfAChangedKeyOnceThenForgetsTheChanges() {
        val monitor = SettingsMonitor(RuntimeEnvironment.getApplication(), log)
        val calls = mutableListOf<String>()
        monitor.usePrefs(arrayOf("checkNfc")) { calls.add("nfc") }
        val ble = monitor.usePrefs(arrayOf("enableBleScanner", "bleScanTime")) { calls.add("ble") }
        assertEquals(listOf("nfc", "ble"), calls)

        // Both changed keys belong to the ble user, yet the one notifyUsers below calls it only
        // once, and nfc not at all.
        monitor.changedKey("enableBleScanner")
        monitor.changedKey("bleScanTime")
        monitor.notifyUsers()
        assertEquals(listOf("nfc", "ble", "ble"), calls)

        // The previous call cleared the changes, so this one calls nobody.
        monitor.notifyUsers()
        monitor.release(ble)
        monitor.release(null)
        // After release, a change to its key no longer reaches the ble user.
        monitor.changedKey("bleScanTime")
        monitor.notifyUsers()
        assertEquals(listOf("nfc", "ble", "ble"), calls)
    }
}
