/*
 * Runs a client session over UDP: messages are packetized into a shared send queue, sent in
 * windows of up to transmitWindowSize packets, and resent whenever the scheduler calls back, until
 * an ACK removes them or the queue reports them as expired. start() installs the ACK, error and
 * keepalive callbacks on the receiver, deserializer and poll handler. connect() and
 * registerWithProxy() then resolve the server and suspend until the matching reply arrives. The
 * queue is touched by callers, ACK handling and the scheduler, so every access locks on it. After
 * dispose(), sending is skipped and the next scheduled time is 0.
 */
package se.drarezo.flexudp

import android.os.SystemClock
import android.util.Log

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketInfo
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.utils.AndroidSystemClock
import se.drarezo.utils.DnsResolver
import se.drarezo.utils.bytesToHexString
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

/**
 * Acts as its own scheduler callback: each sendMessage() and connect() reschedules this object at
 * the queue's next due time.
 */
class FlexUdpConnection internal constructor(
    val packetSender: FlexUdpPacketSender,
    private val packetReceiver: FlexUdpPacketReceiver,
    private val serializer: MessageSerializer,
    private val deserializer: MessageDeserializer,
    private val scheduler: ISchedulerService,
    private val log: IBxoLog,
    private val dispatcher: FlexUdpMessageDispatcher,
    private val clientId: Int,
    private val encryptionKey: ByteArray
) : ISchedulerService.Callback
{
    // Holds packets awaiting acknowledgement; lock on this object around every read or change.
    private val sendQueue = FlexUdpSendQueue(AndroidSystemClock())
    private val pollHandler: PollHandler

    init {
        pollHandler = PollHandler(this.deserializer, this.scheduler)
    }

    private val TAG: String = "FlexUdpConnection"
    // Upper bound handed to the queue on each send pass, not a count of packets already in flight.
    var transmitWindowSize: Int = 100
    var pollInterval: Int = 15
    private var isDisposed = false
    var packetErrorHandler: ((error: String) -> Unit)? = null
    var pollTimeoutHandler: (() -> Unit)? = null
    var packetTimeoutHandler: (() -> Unit)? = null

    override fun getTag(): String {
        return TAG
    }

    fun start() {
        packetReceiver.setMessageDispatcher(dispatcher)
        packetReceiver.errorCallback = { error -> packetErrorHandler?.invoke(error) }
        packetReceiver.start()
        // The deserializer reports the received sequence, and the ACK goes out tagged with this
        // client's id.
        deserializer.sendAckHandler = { resiveseq -> packetSender.sendAcknowledge(resiveseq, clientId) }
        deserializer.packetAcknowledgedHandler = { packetAcknowledged(it) }
        pollHandler.sendPollHandler = { packetSender.sendKeepalive(clientId) }
        pollHandler.pollTimeoutHandler = { pollTimeoutHandler?.invoke() }
    }

    // Removes the acknowledged packet under the lock but runs its callback outside it; a duplicate
    // or unknown sequence returns null, so nothing is invoked.
    private fun packetAcknowledged(sequence: Int) {
        Log.d(TAG, "ACK received, removing: $sequence")
        val acknowledged: PacketInfo?

        synchronized(sendQueue)
        {
            acknowledged = sendQueue.removeBySequence(sequence)
        }

        acknowledged?.invokeTrackingCallback(true)
    }

    fun sendMessage(message: FlexMessage, callback: IDeliveryCallback?): Int {
        // Delegates with the message's tags, so the FlexMessage's other state is not sent.
        return sendMessage(Message(message.tags, 1), callback)
    }

    // Packetizes under the lock, sends what is due at once, then schedules the next resend pass;
    // returns whatever packetizeMessage reports.
    fun sendMessage(message: Message, callback: IDeliveryCallback?): Int {
        val packetLength: Int
        synchronized(sendQueue)
        {
            packetLength = serializer.packetizeMessage(sendQueue, message, callback)
        }
        sendWaitingPackets()
        scheduler.scheduleAsync(this, getNextScheduledSending())
        return packetLength
    }

    fun sendPing() {
        // Sent directly rather than queued, so a lost ping is never resent and has no delivery
        // callback.
        val packet = Packet(24, clientId, null)
        Log.d(TAG, "Sending keep-alive: " + packet.send + ", type: " + packet.type)
        packetSender.send(packet)
    }

    /**
     * Makes sure the client and server is prepared and ready for sending commands.
     * Once this function returns we are connected and ready.
     */
    suspend fun connect(serverAddress: ServerAddress): Unit = coroutineScope()
    {
        val message = Message(Tag(0.toByte(), 0), 2)
        val sync: Int

        packetReceiver.setRemoteAddress(
                DnsResolver.get(serverAddress.getHostName(), 1000)
        )
        packetSender.setServer(serverAddress)

        synchronized(sendQueue)
        {
            // Packetizing and expectConnection share one lock so the expected sequence is
            // registered before any send pass can transmit the sync packet.
            sync = serializer.packetizeMessage(sendQueue, message, null)
            deserializer.expectConnection(sync)
        }

        // Don't start scope until expectConnection() is called.
        val connected = async(start = CoroutineStart.UNDISPATCHED) { deserializer.awaitConnection() }

        sendWaitingPackets()
        scheduler.scheduleAsync(this@FlexUdpConnection, getNextScheduledSending())

        Log.d(TAG, "Awaiting SYNC response...")
        connected.await()
        Log.d(TAG, "Got SYNC response - Connected!")
        // Keepalive polling begins only once the sync reply has arrived.
        pollHandler.start(pollInterval)
    }

    fun dispose() {
        // Handlers are cleared first so late receiver or timeout events do not reach the owner.
        pollTimeoutHandler = null
        packetTimeoutHandler = null
        packetErrorHandler = null
        scheduler.unschedule(this)
        pollHandler.stop()
        // Set before stopping the receiver; from here sendWaitingPackets returns early and
        // getNextScheduledSending yields 0.
        isDisposed = true
        packetReceiver.stop()
    }

    /**
     * Connects the the callback, and returns the value. Launches proper exception handling.
     * @param connect Callback to connect to.
     */
    suspend fun awaitCallback(connect: (handler: (errorCode: Int, value: Int) -> Unit) -> Unit): Int = suspendCancellableCoroutine() { continuation ->
        connect() {
            errorCode, value ->
            Log.d(TAG, "Proxy response errorCode = $errorCode, lasId = $value.")

            // A second reply, or one after cancellation, only logs a warning instead of resuming
            // twice.
            if(continuation.isActive) {
                // Zero resumes with the value; any other code fails the suspended caller with a
                // plain Exception.
                if(errorCode == 0x0000)
                    continuation.resume(value)
                else
                    continuation.resumeWithException(Exception())
            }
            else
                Log.w(TAG, "Multiple proxy responses received.")
        }
    }

    /**
     * Registers this as a valid connection with the server.
     */
    suspend fun registerWithProxy(serverAddress: ServerAddress, clientId: Int): Int = coroutineScope()
    {
        // Undispatched, so the callback is set before the registration packet can be answered.
        val proxyResponse = async(start = CoroutineStart.UNDISPATCHED) {
            awaitCallback() { packetReceiver.proxyHandler.setProxyCallback(it) }
        }

        val serverId = serverAddress.serverIdBytes
        packetReceiver.proxyHandler.setServerId(serverId)
        Log.d(TAG, "Using server ID ${bytesToHexString(serverId)}.")

        packetReceiver.setRemoteAddress(
                DnsResolver.get(serverAddress.getHostName(), 1000)
        )

        packetSender.setServer(serverAddress)
        packetSender.register(serverId, clientId)
        Log.d(TAG, "Registration packet sent.")

        val lasid = proxyResponse.await()
        // The id from the proxy reply is stored on the sender for later packets.
        packetSender.lasId = lasid
        Log.d(TAG, "Registration completed.")
        return@coroutineScope lasid
    }

    fun getNextScheduledSending(): Long {
        if(isDisposed)
            return 0 // Connection already closed.

        synchronized(sendQueue) { return sendQueue.getNextScheduledSending() }
    }

    /**
     * Dispatches waiting packets, and at the same time removes any packets that have timed out.
     */
    private fun sendWaitingPackets()
    {
        if(isDisposed) {
            Log.d(TAG, "Call to sendWaitingPackets() on disposed connection. Ignoring.")
            return
        }

        // One timestamp drives both window selection and the stamps written below, so all packets
        // in a pass share it.
        val now = SystemClock.elapsedRealtime()
        val results: FlexUdpSendQueue.SendWindow

        synchronized(sendQueue) {
            results = sendQueue.getPacketsToSend(transmitWindowSize, now)
            // Expired packets leave the queue inside the same lock that selected them, so a later
            // pass cannot offer them again.
            sendQueue.remove(results.packetsToDrop)
        }

        for(expired in results.packetsToDrop) {
            Log.w(TAG, "Packet was not delivered after ${expired.sent} resends. SEQ = ${expired.packet.send}")
            expired.invokeTrackingCallback(false)
            // Fires once per dropped packet, so a single pass can call it several times.
            packetTimeoutHandler?.invoke()
        }

        for(packet in results.packetsToSend) {
            // The counter is the resend count reported when a packet is dropped; these fields are
            // written outside the lock.
            packet.sent = (packet.sent + 1).toShort()
            packet.timeStamp = now
            packetSender.send(packet.packet)
        }
    }

    // The returned time tells the scheduler when to call again; 0 after dispose.
    override fun schedulerCallback(): Long {
        sendWaitingPackets()
        return getNextScheduledSending()
    }
}
