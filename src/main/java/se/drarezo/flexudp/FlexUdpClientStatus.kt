/*
 * Integer status codes for the UDP client, numbered zero through seven without gaps.
 */
package se.drarezo.flexudp

object FlexUdpClientStatus {
    const val CheckingConnectivity = 7
    const val Connected = 5
    const val Connecting = 4
    const val Debug = 1
    const val Error = 0
    const val Exception = 3
    const val Fatal = 2
    const val Reconnect = 6
}
