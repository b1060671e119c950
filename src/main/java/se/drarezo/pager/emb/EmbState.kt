/*
 * Holds one shared, mutable alarm-sending status and passes snapshots of it to a single listener.
 * Callers change current's fields directly, then call notifyListener, which hands over a copy so
 * later changes do not alter what the listener received.
 */
package se.drarezo.pager.emb

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EmbState @Inject constructor() {
    val current: State = State()
    private var onChangeCallback: ((State) -> Unit)? = null

    /**
     * Does nothing when no listener is set. reset does not call this, so a listener hears of a
     * reset only if the caller notifies it.
     */
    fun notifyListener() {
        onChangeCallback?.invoke(current.copy())
    }

    @Synchronized
    fun registerListener(listener: (State) -> Unit) {
        // Replaces any earlier listener, since there is only one slot.
        onChangeCallback = listener
    }

    @Synchronized
    fun unregisterListener(listener: (State) -> Unit) {
        // Clears the slot only when the same listener is passed, so a stale unregister cannot
        // remove a newer listener.
        if (onChangeCallback == listener) onChangeCallback = null
    }

    fun reset() {
        current.counter = 0
        current.state = EmbAlarmSendingState.Idle
    }

    class State() {
        var counter = 0
        var state = EmbAlarmSendingState.Idle

        fun copy(): State {
            val c = State()
            c.counter = this.counter
            c.state = this.state
            return c
        }
    }
}
