package se.drarezo.utils.android

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.utils.logging.IBxoLog

/**
 * Hands the default preferences to each user at once, and again from notifyUsers() when one of its
 * keys was reported through changedKey(). Writes that are not reported reach no user.
 */
@Singleton
class SettingsMonitor @Inject constructor(context: Application, private val log: IBxoLog) {
    private class User(val keys: Set<String>, val callback: (SharedPreferences) -> Unit)

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val users = CopyOnWriteArrayList<User>()
    private val changedKeys = HashSet<String>()

    fun usePrefs(keys: Array<String>, user: (SharedPreferences) -> Unit): Any {
        val u = User(keys.toSet(), user)
        users.add(u)
        call(u)
        return u
    }

    fun release(handle: Any?) {
        users.removeAll { it === handle }
    }

    fun changedKey(key: String) {
        synchronized(changedKeys) { changedKeys.add(key) }
    }

    /**
     * Calls each user whose keys changed once, then forgets the changes.
     */
    fun notifyUsers() {
        val changed = synchronized(changedKeys) { changedKeys.toSet().also { changedKeys.clear() } }
        users.filter { u -> u.keys.any { it in changed } }.forEach { call(it) }
    }

    private fun call(user: User) {
        try {
            user.callback(prefs)
        } catch (e: Exception) {
            log.log(5, TAG, "Loading ${user.keys} failed: $e")
        }
    }

    private companion object {
        const val TAG = "SettingsMonitor"
    }
}
