/*
 * Keeps alarm tasks in descending priority, so get returns the highest-priority task or null when
 * the queue is empty. A task is identified by its sending client and id together, and add first
 * removes any task with the same pair.
 */
package se.drarezo.pager.notifier

class NotificationTaskQueue {

    private val notifications: ArrayList<NotificationTask> = ArrayList()

    fun add(task: NotificationTask) {
        delete(task.sendingClient, task.id)
        // Find position to insert the new task
        var i = 0
        while (i < notifications.size) {
            val curTask = notifications[i]
            // Skipping equal priorities keeps arrival order on ties: [5,3,3] plus a new 3 gives
            // [5,3,3,new].
            if (curTask.priority >= task.priority) i++
            else break
        }
        notifications.add(i, task)
    }

    fun delete(sendingClient: Int, id: Int) {
        for (i in notifications.indices) {
            val task = notifications[i]
            if (task.id == id && task.sendingClient == sendingClient) {
                notifications.removeAt(i)
                // Returning right after removeAt keeps the index loop from running past the
                // shortened list.
                return
            }
        }
    }

    fun clear(sendingClient: Int) {
        // The matches are collected first because removing while iterating would throw
        // ConcurrentModificationException.
        val toRemove = ArrayList<NotificationTask>()
        for (task in notifications) {
            if (task.sendingClient == sendingClient) toRemove.add(task)
        }
        for (task in toRemove) notifications.remove(task)
    }

    fun clear() {
        notifications.clear()
    }

    fun get(): NotificationTask? {
        return if (notifications.size > 0) notifications[0] else null
    }

    fun containsIdenticalSound(spec: SoundSpec): Boolean {
        for (task in notifications) {
            if (task.spec == spec) return true
        }
        return false
    }

    /**
     * NotificationTask does not override equals, so this checks for the same instance.
     */
    fun contains(task: NotificationTask): Boolean {
        return notifications.contains(task)
    }
}
