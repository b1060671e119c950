package se.drarezo.flexudp

/** Allows callbacks to be made from connection attempts. */
interface IFlexClientStatusCallback {
    fun connectionFailed()
    fun statusChanged(newStatus: Int, onlineServer: String)
}
