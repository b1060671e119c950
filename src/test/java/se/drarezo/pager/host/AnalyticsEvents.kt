package se.drarezo.pager.host

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Records the events the app hands Firebase Analytics (which drops them here: no google_app_id). Test classes
 * use it with @Config(shadows = [AnalyticsEvents::class], instrumentedPackages = ["com.google.firebase.analytics"]).
 */
@Implements(FirebaseAnalytics::class)
class AnalyticsEvents {
    @Implementation
    fun logEvent(name: String, params: Bundle) {
        events.add(name + params.keySet().sorted().associateWith { params.get(it) })
    }

    companion object {
        /** "name{key=value, ...}" per event, in order. */
        val events: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    }
}
