package se.drarezo.pager.analytics

import android.Manifest
import android.app.Activity
import android.util.Log
import android.widget.Button
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import se.drarezo.pager.R
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.login.LoginPromptActivity
import se.drarezo.pager.login.LogoutPromptActivity
import standin.PagerServer

/**
 * Analytics through the served Firebase Analytics 17.0.0, given the app id of stubs/res. What it records shows in
 * its own log at debug level (tag "FA", the device's `setprop log.tag.FA VERBOSE`). The library keeps one instance per
 * class loader, set up by the first app that uses it: instrumenting its package gives this test a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.android.gms.measurement"])
class AnalyticsTest {
    @Test
    fun loginLogoutAndServerIdReachFirebaseAnalytics() = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        ShadowLog.setLoggable("FA", Log.DEBUG)
        // Normal permissions, granted at install; without them the library disables measurement.
        shadowOf(host.app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        host.start()

        click(LoginPromptActivity::class.java, R.id.buttonOk)
        click(LogoutPromptActivity::class.java, R.id.buttonLogOff)
        host.prefs.edit().putString("serverId", "S1").commit()

        for (line in listOf("""Logging event \(FE\): login, .*\bvia_tag=0}]""", """Logging event \(FE\): logout, .*\bautomatic=0}]""",
                """Setting user property \(FE\): server_id, S1""").map(::Regex)) {
            assertTrue("$line", host.pumpUntil(5000) { ShadowLog.getLogsForTag("FA").any { line.matches(it.msg) } })
        }
    }

    private fun click(activity: Class<out Activity>, button: Int) =
        Robolectric.buildActivity(activity).setup().get().findViewById<Button>(button).performClick()
}
