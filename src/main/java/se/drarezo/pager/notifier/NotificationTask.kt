/*
 * Tracks one alarm's remaining plays and whether its next phase is a delay. Example with repeat 2:
 * a play leaves 1 and starts a delay, onHasDelayed clears it, the next play leaves 0 with no
 * delay. A repeat of -1 becomes Int.MAX_VALUE plays.
 */
package se.drarezo.pager.notifier

class NotificationTask(
    val sendingClient: Int,
    val id: Int,
    val priority: Int,
    val spec: SoundSpec,
    val vibration: Int,
    val onlineServer: String?
) {
    var server: String? = null
    var isDelay: Boolean = false
        private set
    var timesToPlay: Int
        private set

    init {
        timesToPlay = if (spec.repeat != -1) {
            spec.repeat
        } else {
            Int.MAX_VALUE
        }
    }

    fun onHasPlayed() {
        if (timesToPlay > 0) {
            timesToPlay--
            if (timesToPlay > 0) isDelay = true
        }
    }

    fun onHasDelayed() {
        isDelay = false
    }

    override fun toString(): String {
        return "$spec, timesToPlay=$timesToPlay"
    }
}
