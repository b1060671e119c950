/*
 * Parses proxy replies: a version byte is read and ignored, and a 24-bit signature selects the
 * handler. Only 0x010001, a registration response, is handled. setServerId must be called
 * beforehand. On a matching server ID, the registration's sid and extra error code reach the
 * callback.
 */
package se.drarezo.flexudp

import android.util.Log
import se.drarezo.flexudp.base.PacketFormatter
import se.drarezo.utils.bytesToHexString
import java.util.Arrays

internal class ProxyResponseHandler {
    interface ProxyCallback {
        fun packetReceived(errorCode: Byte, lasId: Int)
    }
    private val TAG = "FlexUdpProxy"

    private var proxyCallback: ((Int, Int) -> Unit)? = null
    fun setProxyCallback(proxyCallback: (Int, Int) -> Unit) {
        this.proxyCallback = proxyCallback
    }

    fun parseResponse(data: ByteArray) {
        val pf = PacketFormatter(data, 0)
        @Suppress("UNUSED_VARIABLE") val version = pf.readByte()
        val signature = pf.readInt24()

        when (signature) {
            // proxy registration response
            0x010001 ->
                parseRegistrationResponse(pf)
            else ->
                Log.d(TAG, "Unknown Signature in response = " + String.format("%06x", signature))
        }
    }

    private var serverGuid: ByteArray? = null
    fun setServerId(serverId: ByteArray) {
        serverGuid = serverId
    }

    fun parseRegistrationResponse(pf: PacketFormatter) {
        Log.v(TAG, "Parsing proxy registration response.")

        // The 16 ID bytes are read before the null check, so they are consumed even when no GUID
        // is set.
        val receivedServerID = pf.readByteArray(16)
        val registeredServerID = serverGuid
        if (registeredServerID == null) {
            Log.w(TAG, "Server GUID not set")
            return
        }

        if (Arrays.equals(registeredServerID, receivedServerID)) {
            // Layout after the ID: 4 skipped bytes, a 32-bit sid and 4 skipped bytes. Then come an
            // error-code byte, a length byte and that many message bytes, which are skipped.
            pf.skipBytes(4)
            val sid = pf.readInt32()
            pf.skipBytes(4)
            val extraErrorCode = pf.readByte()
            val errorMessageLength = pf.readByte()
            pf.skipBytes(errorMessageLength.toInt())
            Log.v(TAG, "Proxy registration response parsed.")
            proxyCallback?.invoke(extraErrorCode.toInt(), sid)
        } else {
            Log.d(TAG, "Unknown Server GUID in response: ${receivedServerID.bytesToHexString()}, expected: ${serverGuid!!.bytesToHexString()}.")
        }
    }
}
