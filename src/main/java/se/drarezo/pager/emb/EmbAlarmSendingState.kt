/*
 * Stages of sending an alarm; EmbState.State holds the current one, starting at Idle.
 */
package se.drarezo.pager.emb

enum class EmbAlarmSendingState {
    Idle,
    Counting,
    Activated,
    WaitingForConnection,
    Sending,
    Sent,
    Confirmed,
    Failed,
    Canceled
}
