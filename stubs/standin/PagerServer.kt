package standin

import se.drarezo.flexudp.FlexUdpSendQueue
import se.drarezo.flexudp.MessageDeserializer
import se.drarezo.flexudp.MessageSerializer
import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketInfo
import se.drarezo.flexudp.base.SyncListener
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.utils.AndroidSystemClock
import se.drarezo.utils.bytesToHexString
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the pager server (a server that commands other machines, not rebuilt): a UDP peer on 127.0.0.1
 * that speaks the flex protocol with the project's own wire classes. It answers the client's SYNC, ACKs its data
 * packets, answers keep-alives, sends what its caller hands it (resending until ACKed) and records, decoded,
 * what the client sends. As the proxy (LAS) in front of it, it answers registrations (FF 01) as its caller says
 * and strips the FE prefix; it serves the files its caller hands it over the file transfer (FF 03). It holds no
 * answers of its own.
 */
class PagerServer(key: ByteArray, private val window: Int = 8) : Closeable {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
    private val deserializer = MessageDeserializer(key, window)
    private val serializer = MessageSerializer(SERVER_ID, key)
    private val queue = FlexUdpSendQueue(AndroidSystemClock())
    private val timer = Executors.newSingleThreadScheduledExecutor()
    @Volatile private var client: InetSocketAddress? = null
    private val pendingAcks = ArrayList<Int>()
    /** The client's SYNC last answered and the answer: a resent SYNC gets the same answer and keeps the sequence. */
    private var lastSync: Pair<Int, List<Packet>>? = null
    private var repeatedSync = false

    /** Tag trees of the messages the client sent, in order of arrival. */
    val received: MutableList<Tag> = CopyOnWriteArrayList()
    /** Datagrams whose first byte is 0xFF, other than proxy and file transfer (discovery...), handed to the caller unread. */
    var rawHandler: ((ByteArray, InetSocketAddress) -> Unit)? = null
    /** Proxy registrations are answered with this (lasId, error code); null leaves them unanswered. */
    @Volatile var proxy: Pair<Int, Int>? = null
    /** LAS ids of the FE prefixes stripped from the client's packets. */
    val lasIds: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    /** Files served over the file transfer, by hash (hex); sent in blocks of blockSize, blocksPerChunk to a chunk. */
    val files: MutableMap<String, ByteArray> = ConcurrentHashMap()
    var blockSize = 512
    var blocksPerChunk = 8
    /** While set, what the client sends is lost on the way (counted in dropped). */
    @Volatile var dropIncoming = false
    @Volatile var dropped = 0
        private set
    @Volatile var pings = 0
        private set
    /** RPC answers by method: each gets the call's parameter and returns the reply commands (JSON texts). */
    val rpcAnswers: MutableMap<String, (String) -> List<String>> = java.util.concurrent.ConcurrentHashMap()
    @Volatile var syncs = 0
        private set

    val port: Int get() = socket.localPort

    init {
        deserializer.setIsServer(true)
        deserializer.setSyncListener(object : SyncListener {
            override fun syncReceived(seqno: Int) {
                if (repeatedSync) return
                syncs++
                deserializer.updateExpectedSequence(seqno)
            }
        })
        deserializer.sendSyncHandler = { ack ->
            repeatedSync = lastSync?.first == ack
            val answer = if (repeatedSync) lastSync!!.second else synchronized(queue) {
                serializer.addSync(queue, ack)
                queue.removeByType(31.toByte())
            }.map { it.packet }
            lastSync = ack to answer
            answer.forEach { send(it) }
        }
        // ACKs wait until the packet's messages are recorded, so a client that heard its ACK finds them in received.
        deserializer.sendAckHandler = { seq -> pendingAcks.add(seq) }
        deserializer.packetAcknowledgedHandler = { seq ->
            synchronized(queue) { queue.removeBySequence(seq) }?.invokeTrackingCallback(true)
        }
        deserializer.setPingListener { pings++; send(Packet(24, SERVER_ID, null)) }
        Thread(::receiveLoop, "PagerServer").apply { isDaemon = true }.start()
        timer.scheduleWithFixedDelay(::resend, RESEND_MS, RESEND_MS, TimeUnit.MILLISECONDS)
    }

    /** Sends a message (one Tag tree whose id is the message type) to the client; the callback hears of its ACK. */
    fun send(message: Tag, callback: IDeliveryCallback? = null) {
        synchronized(queue) { serializer.packetizeMessage(queue, Message(message, 1), callback) }
        resend()
    }

    fun send(message: FlexMessage, callback: IDeliveryCallback? = null) = send(message.tags, callback)

    /** Sends a raw datagram to the client (replies to the 0xFF exchanges). */
    fun sendRaw(bytes: ByteArray, to: InetSocketAddress? = client) {
        to?.let { socket.send(DatagramPacket(bytes, bytes.size, it)) }
    }

    /** The messages of the client, decoded by the project's MessageFormatter (types it doesn't decode are left out). */
    fun messages(): List<FlexMessage> = received.flatMap { MessageFormatter().getMessages(it).toList() }

    /** Waits up to timeoutMs of real time for a received message of the given type and returns its Tag tree. */
    fun await(type: Int, timeoutMs: Long = 10000, pump: () -> Unit = {}): Tag? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            received.firstOrNull { (it.tagId.toInt() and 0xff) == type }?.let { return it }
            pump()
            Thread.sleep(20)
        }
        return null
    }

    /** Parameters of the client's RPC calls of that method, in order of arrival. */
    fun rpcCalls(method: String): List<String> =
        received.filter { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.RPC_CALL }
            .map { RpcCallMessage(it, MessageFormatter()) }.filter { it.method == method }.map { it.serverContext }

    private fun resend() {
        val now = android.os.SystemClock.elapsedRealtime()
        val window = synchronized(queue) {
            queue.getPacketsToSend(window, now).also { queue.remove(it.packetsToDrop) }
        }
        window.packetsToDrop.forEach { it.invokeTrackingCallback(false) }
        for (p in window.packetsToSend) {
            p.sent = (p.sent + 1).toShort()
            p.timeStamp = now
            send(p.packet)
        }
    }

    private fun send(packet: Packet) {
        val bytes = ByteArray(packet.size)
        packet.writeToByteArray(bytes, 0)
        sendRaw(bytes)
    }

    private fun receiveLoop() {
        val buffer = ByteArray(65536)
        while (!socket.isClosed) {
            val datagram = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(datagram)
            } catch (e: Exception) {
                return
            }
            val from = datagram.socketAddress as InetSocketAddress
            var bytes = datagram.data.copyOf(datagram.length)
            if (dropIncoming) {
                dropped++
                continue
            }
            if (bytes.size > 4 && bytes[0] == 0xFE.toByte()) {
                lasIds.add(ByteBuffer.wrap(bytes).int and 0xffffff)
                bytes = bytes.copyOfRange(4, bytes.size)
            }
            if (bytes.isNotEmpty() && bytes[0] == 0xFF.toByte()) {
                when (bytes.getOrNull(1)?.toInt()) {
                    1 -> answerProxy(ByteBuffer.wrap(bytes, 4, 16), from)
                    3 -> serveFile(ByteBuffer.wrap(bytes), from)
                    else -> rawHandler?.invoke(bytes, from)
                }
                continue
            }
            client = from
            try {
                deserializer.receive(bytes, bytes.size).forEach { received.add(it.tags); answerRpc(it.tags) }
            } catch (e: Exception) {
                android.util.Log.w("PagerServer", "Dropped a packet: $e")
            } finally {
                pendingAcks.forEach { seq -> send(Packet(1, SERVER_ID, null).apply { ack = seq }) }
                pendingAcks.clear()
            }
        }
    }

    private fun answerRpc(tags: Tag) {
        if ((tags.tagId.toInt() and 0xff) != MessageFormatter.TagID.RPC_CALL) return
        val call = RpcCallMessage(tags, MessageFormatter())
        val answer = rpcAnswers[call.method] ?: return
        send(Tag(MessageFormatter.TagID.RPC_REPLY.toByte(), (listOf(Tag(2, call.method), Tag(3, call.callId)) +
            answer(call.serverContext).map { Tag(4, it) }).toTypedArray()))
    }

    private fun answerProxy(guid: ByteBuffer, to: InetSocketAddress) {
        val (lasId, error) = proxy ?: return
        sendRaw(ByteBuffer.allocate(34).putInt(0xFF010001.toInt()).put(guid).putInt(0).putInt(lasId).putInt(0)
            .put(error.toByte()).put(0).array(), to)
    }

    /** Info request (0): file size and layout; block status (2): the blocks of the chunk its bitmap lacks. */
    private fun serveFile(request: ByteBuffer, to: InetSocketAddress) {
        val command = request.int and 0xff
        val hash = ByteArray(request.short.toInt()).also { request.get(it) }
        val hex = bytesToHexString(hash)
        val file = files[hex] ?: files[hex.lowercase()] ?: return
        fun reply(command: Int, size: Int) =
            ByteBuffer.allocate(6 + hash.size + size).putInt(0xFF030000.toInt() or command).putShort(hash.size.toShort()).put(hash)
        if (command == 0) sendRaw(reply(1, 12).putInt(file.size).putInt(blockSize).putInt(blocksPerChunk).array(), to)
        if (command != 2) return
        val chunk = request.int
        val bitmap = ByteArray((request.int + 7) / 8).also { request.get(it) }
        for (block in 0 until blocksPerChunk) {
            val start = (chunk * blocksPerChunk + block) * blockSize
            if (start >= file.size || bitmap[block / 8].toInt() shr (block % 8) and 1 == 1) continue
            val data = file.copyOfRange(start, minOf(start + blockSize, file.size))
            sendRaw(reply(3, 8 + data.size).putInt(chunk).putShort(block.toShort()).putShort(data.size.toShort()).put(data).array(), to)
        }
    }

    override fun close() {
        timer.shutdownNow()
        socket.close()
    }

    companion object {
        const val SERVER_ID = 1
        private const val RESEND_MS = 1000L
    }
}
