/*
 * Builds file-transfer packets and hands each one to the shared FlexUdpPacketSender for delivery
 * to the server. Every packet starts with a signature, then an int16 hash length and the hash,
 * then fields specific to that packet type. Each method computes the payload size, asks
 * packetSender for a buffer of that size, writes the fields in a fixed order and sends the buffer.
 * If packetSender is null, or preparePacketBuffer returns null, nothing is sent and no error is
 * raised.
 */
package se.drarezo.flexudp.filetransfer

import android.util.Log

import java.io.IOException

import se.drarezo.flexudp.FlexUdpPacketSender
import se.drarezo.flexudp.base.PacketFormatter

class FileTransferPacketSender {
    /**
     * This must be set before any send call; while it is null, every send method returns without
     * writing or sending anything.
     */
    var packetSender: FlexUdpPacketSender? = null

    @Throws(IOException::class)
    fun sendFileInfoRequest(hash: ByteArray) {
        // The size is the signature length, plus 2 bytes for the int16 hash length, plus the hash;
        // for example, a 32-byte hash needs the signature length plus 34 bytes.
        val size = FileTransferConstants.FileBlockSignature.size + 2 + hash.size
        packetSender?.let { sender ->
            sender.preparePacketBuffer(size)?.let { packet: PacketFormatter ->
                packet.writeByteArray(FileTransferConstants.FileInfoRequestSignature)
                // The hash length precedes the hash so the receiver knows where the hash ends;
                // toShort keeps only the low 16 bits of the length.
                packet.writeInt16(hash.size.toShort())
                packet.writeByteArray(hash)
                Log.d("FileTransfer", "Sending FileInfoRequest, size=${packet.index}")
                packetSender?.sendPacketToServer(packet)
            }
        }
    }

    @Throws(IOException::class)
    fun sendFileInfoResponse(hash: ByteArray, fileSize: Int, blockSize: Int, chunkSize: Int) {
        // The extra 12 bytes hold the three int32 fields fileSize, blockSize and chunkSize, which
        // are written after the hash.
        val size = FileTransferConstants.FileBlockSignature.size + 2 + hash.size + 12
        packetSender?.let { sender ->
            sender.preparePacketBuffer(size)?.let { packet: PacketFormatter ->
                packet.writeByteArray(FileTransferConstants.FileInfoResponseSignature)
                packet.writeInt16(hash.size.toShort())
                packet.writeByteArray(hash)
                packet.writeInt32(fileSize)
                packet.writeInt32(blockSize)
                packet.writeInt32(chunkSize)
                packetSender?.sendPacketToServer(packet)
            }
        }
    }

    @Throws(IOException::class)
    fun sendFileBlockStatus(hash: ByteArray, chunk: Int, blocks: FileTransferBlockMap) {
        // The 8 bytes cover the int32 chunk index and the int32 block count; the map bytes follow
        // with no length prefix of their own.
        val size = FileTransferConstants.FileBlockSignature.size + 2 + hash.size + 8 + blocks.map.size
        packetSender?.let { sender ->
            sender.preparePacketBuffer(size)?.let { packet: PacketFormatter ->
                packet.writeByteArray(FileTransferConstants.FileBlockStatusSignature)
                packet.writeInt16(hash.size.toShort())
                packet.writeByteArray(hash)
                packet.writeInt32(chunk)
                packet.writeInt32(blocks.numBlocks)
                packet.writeByteArray(blocks.map)
                packetSender?.sendPacketToServer(packet)
            }
        }
    }


    @Throws(IOException::class)
    fun sendFileBlock(hash: ByteArray, chunk: Int, block: Int, data: ByteArray) {
        // After the hash come 4 bytes of chunk (int32), 2 bytes of block (int16), 2 bytes of data
        // length (int16), then the data; a 32-byte hash with 512 data bytes needs the signature
        // length plus 554.
        val size = FileTransferConstants.FileBlockSignature.size + 2 + hash.size + 4 + 2 + 2 + data.size
        packetSender?.let { sender ->
            sender.preparePacketBuffer(size)?.let { packet: PacketFormatter ->
                packet.writeByteArray(FileTransferConstants.FileBlockSignature)
                packet.writeInt16(hash.size.toShort())
                packet.writeByteArray(hash)
                packet.writeInt32(chunk)
                // The block index and data length are cut to 16 bits by toShort, so values above
                // 32767 do not come back as the same positive numbers.
                packet.writeInt16(block.toShort())
                packet.writeInt16(data.size.toShort())
                packet.writeByteArray(data)
                packetSender?.sendPacketToServer(packet)
            }
        }
    }
}
