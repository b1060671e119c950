/*
 * Builds outgoing datagrams and writes them to a FlexUdpSocket, either to the server set by
 * setServer or to an explicit address and port. Packets are either serialized by
 * FlexUdpPacketFormatter with the current lasId, or assembled by callers in a buffer from
 * preparePacketBuffer and sent with sendPacketToServer. setServer must be called before any
 * server-bound send, since serverAddress is dereferenced with !!.
 */
package se.drarezo.flexudp

import android.util.Log

import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress

import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketFormatter
import se.drarezo.utils.DnsResolver

class FlexUdpPacketSender internal constructor(private val socket: FlexUdpSocket) {
    /**
     * Zero means no ID header. Any other value is written at the start of buffers from
     * preparePacketBuffer and is passed to formatPacket.
     */
    var lasId: Int = 0
    private val TAG = "FlexUdpPacketSender"
    private val packetFormatter = FlexUdpPacketFormatter()
    private var serverAddress: ServerAddress? = null

    interface ErrorCallback {
        fun errorOccurred()
        fun timeoutOccurred()
    }

    fun setServer(serverAddress: ServerAddress) {
        this.serverAddress = serverAddress
    }

    fun register(serverGuid: ByteArray, clientId: Int) {
        val packet = packetFormatter.formatRegistrationPacket(serverGuid, clientId)
        Log.d(TAG, "Registration packet to be sent to ${serverAddress!!.toString()}")
        try {
            send(packet, packet.size)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    internal fun send(packetBytes: ByteArray, packetLength: Int) {

        // The host name is resolved again on every send. If resolution gives null, the packet is
        // dropped with no log and no exception.
        val ip = DnsResolver.tryGet(serverAddress!!.hostName)
        if (ip != null) {
            Log.d(TAG, "Sending packet to ${serverAddress!!.toString()} IP:${ip.toString()}")


            val packet = DatagramPacket(packetBytes, packetLength, ip, serverAddress!!.port)
            socket.send(packet)
        }
    }

    @Throws(IOException::class)
    internal fun send(address: InetAddress, port: Int, packetBytes: ByteArray, packetLength: Int) {

        Log.d(TAG, "Sending packet to $address:$port.")
        val packet = DatagramPacket(packetBytes, packetLength, address, port)
        socket.send(packet)
    }

    fun preparePacketBuffer(size: Int): PacketFormatter {
        val lasId = lasId
        // The four extra bytes hold the header: one marker byte -2 and the ID as 24 bits. For
        // example, size 20 with lasId 7 gives a 24-byte buffer.
        val buffer = ByteArray(size + if ((lasId == 0)) 0 else 4)
        val stream = PacketFormatter(buffer, 0)
        if (lasId != 0) {
            stream.writeByte(-2)
            stream.writeInt24(lasId)
        }
        Log.d(TAG, "Prepared packet to, ID: $lasId")
        return stream
    }

    @Throws(IOException::class)
    fun sendPacketToServer(packet: PacketFormatter) {
        // Only the bytes written so far, up to the formatter's index, are sent, not the whole
        // buffer.
        send(packet.buffer, packet.index)
    }

    fun send(packet: Packet) {
        try {
            val bytes = packetFormatter.formatPacket(lasId, packet)
            send(bytes, bytes.size)
        } catch (e: IOException) {
            Log.d(TAG, "IOException: $e")
        }

    }

    @Throws(IOException::class)
    fun send(address: InetAddress, port: Int, packet: Packet) {
        val bytes = packetFormatter.formatPacket(lasId, packet)
        send(address, port, bytes, bytes.size)
    }

    fun sendAcknowledge(sequence: Int, clientId: Int) {
        val packet = Packet(1, clientId, null)
        packet.send = 0
        // Only the low 16 bits of the sequence are kept, so 70000 becomes 4464.
        packet.ack = sequence and 0xffff
        send(packet)
    }

    fun sendKeepalive(clientId: Int) {
        send(Packet(24, clientId, null))
    }

    fun getTag(): String {
        return TAG
    }
}
