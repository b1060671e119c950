/*
 * Opens a UDP socket on a free local port and runs a background thread that waits for datagrams
 * and passes each one to the first registered listener whose recognizesPacket returns true. A
 * partial wake lock is taken at construction, released while the thread waits for data and taken
 * again as soon as a packet arrives. Each release also starts a 250 ms temporary wake lock. start
 * must run before localPort or send, because both use the socket it opens. stop ends the thread
 * and drops the main lock if it is still held.
 */
package se.drarezo.flexudp

import android.os.PowerManager
import android.util.Log

import java.io.IOException
import java.io.InterruptedIOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList

/** UDP socket that hands each received packet to the first listener that recognizes it. */
class FlexUdpSocket(powerManager: PowerManager) {

    private val TAG = "FlexUdpSocket"
    private var socket: DatagramSocket? = null
    /**
     * The receiver loop iterates over a snapshot of this list, so a listener added or removed
     * during a dispatch counts from the next packet.
     */
    private val listeners: MutableList<IFlexUdpSocketListener> = CopyOnWriteArrayList()
    /**
     * Set only by stop; the receiver loop checks it before each wait.
     */
    private var disposed = false

    val localPort: Int
        get() = socket!!.localPort

    fun addListener(listener: IFlexUdpSocketListener) {
        listeners.add(listener)
        Log.d(TAG, "Added packet listener: $listener. Number of listeners: ${listeners.size}")
    }

    fun removeListener(listener: IFlexUdpSocketListener) {
        listeners.remove(listener)
        Log.d(TAG, "Removed packet listener: $listener")
    }

    /**
     * lockWakeLock, freeWakeLock and the block in stop all synchronize on this object, so
     * hasWakeLock stays in step with wakeLock across threads.
     */
    @Synchronized
    private fun lockWakeLock() {
        if (hasWakeLock)
            Log.w(TAG, "Wake lock already held FlexUdpReceiver")
        else {
            wakeLock.acquire()
            hasWakeLock = true
        }
    }

    @Synchronized
    private fun freeWakeLock() {
        if (hasWakeLock) {
            // The timed lock keeps the device awake for 250 ms after the main lock is released,
            // and it releases itself when that time runs out.
            temporaryWakeLock.acquire(250)
            wakeLock.release()
            hasWakeLock = false
        } else
            Log.w(TAG, "Attempt to under-lock wake lock FlexUdpReceiver")
    }

    private val wakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pager:FlexUdpReceiver")

    private var hasWakeLock = false

    /**
     * Initializers run in declaration order, so wakeLock and hasWakeLock = false are set before
     * this block runs.
     */
    init {
        // The wake lock is held from creation until the receiver starts waiting for data
        wakeLock.acquire()
        hasWakeLock = true
    }

    // Held for a short while each time the main wake lock is released.
    private val temporaryWakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pager:FlexUdpReceiver_Temp")

    // Socket receiver
    private val receiver = object : Runnable {

        // Receives UDP packets.
        override fun run() {
            // Receive buffer.
            val receiveBuffer = ByteArray(16384)
            val packet = DatagramPacket(receiveBuffer, receiveBuffer.size)
            while (!disposed) {
                try {
                    // Don't hold wake lock while waiting for data
                    freeWakeLock()
                    // receive shrinks length to the size of the last datagram, so without this
                    // reset a later, larger datagram would be cut short.
                    packet.length = receiveBuffer.size
                    Log.d(TAG, "Waiting for data")
                    socket!!.receive(packet)
                    lockWakeLock()
                    Log.d(TAG, "Received packet from " + packet.address)

                    // The buffer is reused by the next receive, so a listener must use the data
                    // before handlePacket returns; a packet that no listener recognizes is
                    // dropped.
                    for (listener in listeners) {
                        if (listener.recognizesPacket(packet)) {
                            listener.handlePacket(packet)
                            break
                        }
                    }
                } catch (e: InterruptedIOException) {
                    Log.d(TAG, e.message)
                } catch (e: IOException) {
                    Log.d(TAG, e.message)
                }
            }
        }
    }

    private var receiverThread: Thread? = null

    @Throws(IOException::class)
    fun send(packet: DatagramPacket) {
        socket!!.send(packet)
    }

    @Throws(SocketException::class)
    fun start() {
        // Open socket.
        socket = DatagramSocket()
        Log.d(TAG, "Starting up FlexUdpSocket on ${socket!!.localPort}")

        // Start receiver thread
        receiverThread = Thread(receiver)
        receiverThread!!.start()
    }

    fun stop() {
        Log.d(TAG, "Shutting down FlexUdpSocket...")

        // This is set before the socket is closed, so the receiver sees it once the closed socket
        // makes receive throw.
        disposed = true
        socket?.close()
        socket = null

        // Interrupt receiver and wait for it to exit
        receiverThread?.interrupt()
        try {
            receiverThread?.join()
        } catch (e: InterruptedException) {
            // Ignored
        }
        synchronized(this) {
            // The temporary lock is not released here; it ends on its own timeout.
            if (hasWakeLock) {
                wakeLock.release()
                hasWakeLock = false
            }
        }
        Log.d(TAG, "FlexUdpSocket has been disposed")
    }
}
