package se.drarezo.pager.host

import android.Manifest
import android.util.Log
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Has Firebase Analytics (served, with the stand-in app id) take events and log them (README). Test classes reading
 * them use @Config(instrumentedPackages = ["com.google.android.gms.measurement"]), as AnalyticsTest does.
 */
fun PagerHost.recordAnalytics() {
    ShadowLog.setLoggable("FA", Log.DEBUG)
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
}

/** Waits for Firebase Analytics to log an event matching the pattern ("name, Bundle[{key=value, ...}]"). */
fun PagerHost.analyticsLogged(pattern: String) = Regex("""Logging event \(FE\): $pattern""").let { event ->
    pumpUntil(5000) { ShadowLog.getLogsForTag("FA").any { event.containsMatchIn(it.msg) } }
}
