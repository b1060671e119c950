/*
 * Holds the string codes for four alarm types as shared constants.
 */
package se.drarezo.pager

object AlarmTypes {
        val emergency = "EMERGENCY"
        val alarm = "ALARM"
        val battery = "BATTERY_TRANSMITTER"
        val panic = "PANIC"
}
