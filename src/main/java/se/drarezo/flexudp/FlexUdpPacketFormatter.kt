/*
 * Builds outgoing byte buffers: a registration request, and packets that get a four-byte header
 * carrying lasId when it is nonzero.
 */
package se.drarezo.flexudp

import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketFormatter

class FlexUdpPacketFormatter {
    fun formatRegistrationPacket(serverGuid: ByteArray, clientId: Int): ByteArray {
        val requestedDeviceType: Short = 89 // 0x0059 - short
        val clientTypeString = "Pager" // written after a short containing the length of the string
        val clientTypeAsBytes = clientTypeString.toByteArray()
        // The layout is the signature, the 16-byte server GUID, a 4-byte client id, the 2-byte
        // device type, a 2-byte string length, then the UTF-8 bytes of the string. With "Pager" (5
        // bytes) the total is the signature size plus 29.
        val length = ProxyConstants.ProxyRegistrationRequestSignature.size + 16 + 4 + 2 + 2 + clientTypeAsBytes.size
        val bytes = ByteArray(length)
        val packet = PacketFormatter(bytes, 0)
        packet.writeByteArray(ProxyConstants.ProxyRegistrationRequestSignature)
        packet.writeByteArray(serverGuid)
        packet.writeInt32(clientId)
        packet.writeInt16(requestedDeviceType)
        packet.writeInt16(clientTypeAsBytes.size.toShort())
        packet.writeByteArray(clientTypeAsBytes)
        return bytes
    }

    fun formatPacket(lasId: Int, packet: Packet): ByteArray {
        val packetBuffer: ByteArray
        // A zero lasId means no header, so the packet fills the buffer exactly.
        if (lasId == 0) {
            packetBuffer = ByteArray(packet.size)
            packet.writeToByteArray(packetBuffer, 0)
        } else {
            packetBuffer = ByteArray(4 + packet.size)
            // Otherwise the byte 254 is followed by the low 24 bits of lasId, high byte first, and
            // any higher bits are lost. For example, lasId 0x012345 gives 254, 0x01, 0x23, 0x45,
            // and the packet starts at offset 4.
            packetBuffer[0] = 254.toByte()
            packetBuffer[1] = (lasId shr 16).toByte()
            packetBuffer[2] = (lasId shr 8).toByte()
            packetBuffer[3] = lasId.toByte()
            packet.writeToByteArray(packetBuffer, 4)
        }
        return packetBuffer
    }

    /**
     * Uses the same header rule as formatPacket, but returns the formatter after writing any
     * header, leaving room for size bytes of body.
     */
    fun preparePacketBuffer(lasId: Int, size: Int): PacketFormatter {
        val offset = if (lasId == 0) 0 else 4
        val packetFormatter = PacketFormatter(ByteArray(offset + size), 0)
        if (lasId != 0) {
            packetFormatter.writeByte(254.toByte())
            packetFormatter.writeInt24(lasId)
        }

        return packetFormatter
    }
}
