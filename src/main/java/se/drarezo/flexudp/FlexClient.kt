/*
 * Runs a UDP client as a state machine driven by a scheduler: start() reads the server list and
 * schedules the first callback, schedulerCallback() acts on whatever state is current when its
 * timer fires, and setState() records a new state, reports a status and reschedules that callback
 * with a delay chosen per state. connect() builds a connection through the factory, routes its
 * timeout and error handlers to setState(ERROR), registers with a proxy when the server entry
 * needs one, and then goes ONLINE. An ERROR disposes the connection, and once the reconnection
 * delay has passed the callback picks another server and connects again. Listener and callback
 * lists are guarded by synchronized blocks and invoked from snapshots, and repeated identical
 * statuses are suppressed.
 */
package se.drarezo.flexudp

import android.os.Looper
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.configuration.FlexUdpConfiguration
import se.drarezo.flexudp.configuration.IFlexUdpConfiguration
import se.drarezo.flexudp.configuration.IFlexUdpConfigurationSubscriber
import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.flexudp.messages.SecurePingMessage
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

class FlexClient(internal val config: IFlexUdpConfiguration,
                 private val schedulerService: ISchedulerService,
                 internal val connectionFactory: FlexUdpConnectionFactory,
                 internal val socket: FlexUdpSocket,
                 internal val bxoLog: IBxoLog,
                 private val networkContextProvider: NetworkContextProvider) : ISchedulerService.Callback {
    /**
     * State codes are plain Ints compared by value in setState() and schedulerCallback(); ONLINE
     * and TERMINAL_ERROR have no branch in schedulerCallback(), so a callback firing in those
     * states does nothing and returns 0.
     */
    companion object {
        val START = 0
        val REGISTERING = 1
        val CONNECTING = 2
        val ERROR = 3
        val ONLINE = 4
        val TERMINAL_ERROR = 5
        val RECONNECT = 6

        /**
         * Bounds (in seconds) of the connection timeout, which starts at CONNECT_TIMEOUT_MIN and
         * is incremented by one after each failed attempt until it reaches CONNECT_TIMEOUT_MAX
         */
        private const val CONNECT_TIMEOUT_MIN = 3
        private const val CONNECT_TIMEOUT_MAX = 15

        /**
         * Time (in seconds) between state timeouts in other states
         */
        private const val GENERAL_TIMEOUT = 900
    }

    /**
     * Replaced by connect() and set to null by stop() and setErrorState(); sendMessage() reads it
     * once into a local so the null check and the send use the same reference.
     */
    internal var connection: FlexUdpConnection? = null
    /**
     * Set by ensureConnected() before a secure ping and cleared by that ping's delivery callback
     * or by the next connect(), so at most one connectivity ping is outstanding.
     */
    internal var isWaitingForPingResponse = false

    /**
     * Assigned in start(); the !! reads elsewhere require start() to have run first.
     */
    var serverList: ServerList? = null
        private set

    /**
     * Connection timeout, reset when online and grown after each error
     */
    private var connectionTimeout = CONNECT_TIMEOUT_MIN

    val messageDispatcher = FlexUdpMessageDispatcher(bxoLog)

    // The current state as defined by one of the states above
    private var state = START

    private val statusCallbacks = mutableListOf<IFlexClientStatusCallback>()
    private val connectedListeners = mutableListOf<(FlexUdpConnection) -> Unit>()

    // Previous status (see IFlexClientStatusCallback)
    private var previousStatus = 0

    val clientId: Int
        get() = config.clientId

    val isOnline: Boolean
        get() = this.state == ONLINE

    fun addClientConnectedListener(listener: (FlexUdpConnection) -> Unit) {
        synchronized(connectedListeners) {
            connectedListeners.add(listener)
        }
    }

    fun removeClientConnectedListener(listener: (FlexUdpConnection) -> Unit) {
        synchronized(connectedListeners) {
            connectedListeners.remove(listener)
        }
    }

    /**
     * Copies the listeners under the lock and invokes them outside it, so a listener may add or
     * remove listeners without holding the lock. An exception thrown here reaches connect()'s
     * catch, which moves to ERROR even though ONLINE was already set.
     */
    private fun invokeClientConnectedListeners(conn: FlexUdpConnection) {
        var array: Array<((FlexUdpConnection) -> Unit)>?

        synchronized(connectedListeners) {
            array = connectedListeners.toTypedArray()
        }

        array!!.forEach {
            it.invoke(conn)
        }
    }

    /**
     * Must be called before any other method that reads serverList. Throws NullPointerException
     * when the configuration has no server list; an empty list sets TERMINAL_ERROR directly,
     * without sending a status.
     */
    fun start() {
        config.subscribe(
            object : IFlexUdpConfigurationSubscriber {
                override fun updateConfiguration(configuration: IFlexUdpConfiguration?) {
                    // Checking for START ignores configuration changes that arrive before the
                    // first connection attempt or after stop(); otherwise setState(RECONNECT) with
                    // its default delay of 0 reconnects at once.
                    if (state != START)
                        setState(RECONNECT)
                }
            }, FlexUdpConfiguration.getClientId()
        )

        config.subscribe(
            object : IFlexUdpConfigurationSubscriber {
                override fun updateConfiguration(configuration: IFlexUdpConfiguration?) {
                    if (state != START)
                        setState(RECONNECT)
                }
            }, FlexUdpConfiguration.getMaxPacketSize())

        // Fetch the server list from the configuration
        serverList = config.serverList

        serverList?.let {
            if (it.numberOfServers == 0) {
                Log.e(TAG, "No servers available")
                state = TERMINAL_ERROR
            }
        } ?: run {
            throw NullPointerException()
        }

        val networkContext = networkContextProvider.currentNetworkContext

        // Start by finding an appropriate server to use, depending on current network context
        if (!serverList!!.selectNextServerForNetwork(networkContext))
            bxoLog.log(
                4,
                TAG,
                "Start: No server filter matching the current network ($networkContext) was found. Will begin with first server in list."
            )


        // The first callback finds the state in START and begins the first connection attempt.
        schedulerService.scheduleAsync(this, 1)

        Log.d(TAG, "Started")
    }

    /**
     * Blocks the calling thread for at most 10 seconds. Any failure, including the timeout itself,
     * moves to ERROR, which disposes the half-built connection and schedules a retry on the next
     * server.
     */
    private fun connect() = runBlocking {
        try {
            withTimeout(10000) {
                val server = serverList!!.currentServer

                // Disposing the previous connection before a new one is created keeps a single
                // live connection per client.
                if (null != connection)
                    Log.d(TAG, "There is an existing connection that will be disposed.")

                connection?.dispose()

                // A ping sent on the old connection is not expected to report back, so the flag is
                // cleared to let ensureConnected() ping again.
                isWaitingForPingResponse = false

                val conn = connectionFactory.createConnection(config, socket, server, messageDispatcher)
                // Stored before start and handshake so that, if they fail, setErrorState() can
                // dispose this half-built connection.
                connection = conn
                Log.d(TAG, "Connection constructed. ${server.hostName}")

                // All three handlers go through setState(ERROR), which disposes the connection and
                // schedules a retry; setState() ignores the call if the client is already in
                // ERROR.
                conn.pollTimeoutHandler = {
                    bxoLog.log(5, TAG, "No response to keep-alive - will reconnect")
                    setState(ERROR)
                }

                conn.packetTimeoutHandler = {
                    bxoLog.log(5, TAG, "Packet sending timeout - will reconnect")
                    setState(ERROR)
                }

                conn.packetErrorHandler = {
                    bxoLog.log(5, TAG, "Error while receiving packet: '$it'")
                    setState(ERROR)
                }

                conn.start()

                bxoLog.log(1, TAG, "Connection started.")

                // A non-empty serverId marks an entry reached through a proxy, which must be
                // registered with before connect().
                if (!server.serverId.isNullOrEmpty()) {
                    bxoLog.log(
                        1,
                        TAG,
                        "The current server address entry requires a proxy connection."
                    )

                    val id = config.clientId
                    conn.registerWithProxy(server, id)

                    bxoLog.log(1, TAG, "Connected to proxy.")
                }

                conn.connect(server)

                bxoLog.log(1, TAG, "Connected with LAS.")

                connection = conn

                // ONLINE resets connectionTimeout, reports Connected and replaces the 20000 ms
                // CONNECTING watchdog with the 900000 ms general timeout.
                setState(ONLINE)

                invokeClientConnectedListeners(conn)
            }
        } catch (e: Exception) {
            bxoLog.log(5, TAG, "Failed to connect. ${e.message}")

            setState(ERROR)
         }
    }

    fun stop() {
        // Unscheduling first stops a pending callback from starting a new connection after the
        // disposal below.
        schedulerService.unschedule(this)
        // Back to START so the configuration subscribers do not schedule a reconnect, and so a
        // later start() connects again.
        state = START
        connection?.dispose()
        connection = null
        socket.stop()
        Log.d(TAG, "Stopped")
    }

    /**
     * delay is in seconds and becomes delay * 1000 ms in setState(); for example reconnect(true,
     * 5) from ONLINE moves to the next server, reports Reconnect and connects again after 5000 ms.
     * If the state is already RECONNECT, setState() returns early and the new delay is not
     * applied.
     */
    fun reconnect(changeServers: Boolean, delay: Int) {
        if (changeServers)
            selectNewServer()

        setState(RECONNECT, delay)
    }

    fun addStatusCallback(clientStatusCallback: IFlexClientStatusCallback) {
        synchronized(statusCallbacks) {
            statusCallbacks.add(clientStatusCallback)
        }
    }

    fun removeStatusCallback(clientStatusCallback: IFlexClientStatusCallback) {
        synchronized(statusCallbacks) {
            statusCallbacks.remove(clientStatusCallback)
        }
    }

    private val TAG = "FlexClient"

    /**
     * Returns a delay in milliseconds, for example 30000 for a reconnectionDelay of 30. setState()
     * passes it to scheduleAsync, while schedulerCallback() returns it from its watchdog branches.
     * connectionTimeout grows by one per error and stops at 15.
     */
    private fun setErrorState(): Long {
        state = ERROR
        connection?.dispose()
        connection = null
        sendStatus(FlexUdpClientStatus.Exception)
        val reconnectionDelay = config.reconnectionDelay
        Log.d(TAG, "Scheduling reconnection in $reconnectionDelay seconds")
        if (connectionTimeout < CONNECT_TIMEOUT_MAX) connectionTimeout++
        return reconnectionDelay * 1000L
    }

    /**
     * The 20000 ms returned here is a watchdog; when it expires while still CONNECTING,
     * schedulerCallback() treats the attempt as failed.
     */
    private fun setConnectingState(): Long {
        state = CONNECTING
        sendStatus(FlexUdpClientStatus.Connecting)
        return 20000L
    }

    /**
     * Setting the current state again does nothing, not even rescheduling. Otherwise the pending
     * callback is replaced by one after the chosen timeout: 250 ms for START, 60000 ms for
     * TERMINAL_ERROR, param * 1000 ms for RECONNECT (0 by default), and 900000 ms for ONLINE.
     */
    private fun setState(newState: Int, param: Int = 0) {
        var timeout = GENERAL_TIMEOUT * 1000L

        if (newState == state)
            return

        state = newState

        if (newState == START) {
            timeout = 250
        } else if (newState == ONLINE) {
            connectionTimeout = CONNECT_TIMEOUT_MIN
            sendStatus(FlexUdpClientStatus.Connected)
        } else if (newState == CONNECTING) {
            timeout = setConnectingState()
        } else if (newState == ERROR) {
            timeout = setErrorState()
        } else if (newState == TERMINAL_ERROR) {
            sendStatus(FlexUdpClientStatus.Fatal)
            timeout = 60000
        } else if (newState == RECONNECT) {
            sendStatus(FlexUdpClientStatus.Reconnect)
            timeout = param * 1000L
        }

        schedulerService.unschedule(this)
        schedulerService.scheduleAsync(this, timeout)
    }

    /**
     * Each report carries the current server's URL. Throws NullPointerException when there is no
     * server list or no current server; apply returns the list itself, so the outer throw applies
     * only to a missing list.
     */
    private fun sendStatus(status: Int) {
        if (previousStatus != status) {
            serverList?.apply {
                val s = currentServer?.toUrl() ?: throw NullPointerException()
                invokeConnectionStatusChangedCallback(
                    status,
                    s
                )
            } ?: throw NullPointerException()
            previousStatus = status
        }
    }

    /**
     * With no connection the callback is told at once that the message was not delivered. On the
     * main thread the send runs on Dispatchers.Default, but runBlocking still blocks the main
     * thread until it finishes.
     */
    fun sendMessage(message: FlexMessage, callback: IDeliveryCallback?) {
        val conn = connection

        if (null != conn) {
            Log.d(TAG, "Sending message: $message")
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.w(TAG, "Sending from main thread. Will invoke on other thread.")
                runBlocking(Dispatchers.Default) {
                    conn.sendMessage(message, callback)
                }
            } else {
                conn.sendMessage(message, callback)
            }
        } else {
            Log.d(TAG, "Failed to send message because we have no connection right now: $message")
            callback?.onRemovedFromQueue(false)
        }
    }

    private fun useServer() {
        val server =
            serverList!!.currentServer

        bxoLog.log(2, TAG, "Using server: $server")
    }

    /**
     * Prefers the next server whose filter matches the current network, and falls back to the next
     * server in the list when none matches.
     */
    private fun selectNewServer() {
        val networkContext = networkContextProvider.currentNetworkContext

        if (!serverList!!.selectNextServerForNetwork(networkContext)) {
            bxoLog.log(
                4,
                TAG,
                "SelectNewServer: No server filter matching the current network was found. Will try all servers."
            )
            serverList!!.selectNextServer()
        }

        useServer()
    }

    /**
     * Each callback runs inside its own try, so an exception from one is logged and the remaining
     * callbacks are still called.
     */
    private fun invokeConnectionFailedCallback() {
        synchronized(statusCallbacks) { statusCallbacks.toList() }.forEach {
            try {
                it.connectionFailed()
            } catch (e: Exception) {
                bxoLog.log(4, TAG, "Connection failed callback threw: " + e.message)
            }
        }
    }

    private fun invokeConnectionStatusChangedCallback(status: Int, server: String) {
        synchronized(statusCallbacks) { statusCallbacks.toList() }.forEach {
            try {
                it.statusChanged(status, server)
            } catch (e: Exception) {
                bxoLog.log(4, TAG, "Connection status callback threw: " + e.message)
            }
        }
    }

    override fun getTag(): String = TAG

    /**
     * Called by the scheduler when the delay it was last given expires; the branch depends on the
     * state current at that time. START, ERROR and RECONNECT move to CONNECTING before calling
     * connect(), so its 20000 ms watchdog is in place during the blocking attempt. ERROR moves to
     * another server first, while RECONNECT keeps the server that reconnect() or ensureConnected()
     * already chose. REGISTERING and CONNECTING call setErrorState() directly and return its delay
     * instead of going through setState().
     */
    override fun schedulerCallback(): Long {
        Log.d(TAG, "State timeout: state = $state")
        when (state) {
            START -> {
                Log.i(TAG, "Client started, attempting to connect")
                setState(CONNECTING)
                connect()
                return 0
            }

            REGISTERING -> {
                Log.w(TAG, "Proxy did not respond")
                invokeConnectionFailedCallback()
                return setErrorState()
            }
            CONNECTING -> {
                Log.w(TAG, "Connection took too long")
                bxoLog.log(5, TAG, "Connection watchdog triggered")
                invokeConnectionFailedCallback()
                return setErrorState()
            }
            ERROR -> {
                Log.i(TAG, "Reconnection delay expired, reconnecting")
                invokeConnectionFailedCallback()
                selectNewServer()
                setState(CONNECTING)
                connect()
                return 0
            }
            RECONNECT -> {
                Log.i(TAG, "Reconnection delay [forced] expired, reconnecting")
                setState(CONNECTING)
                connect()
                return 0
            }
        }

        return 0
    }

    /**
     * Switches to a server that is valid for the current network context if needed, and
     * otherwise, when online, sends a secure ping to test whether the server is still reachable.
     */
    fun ensureConnected() {
        // Sending CheckingConnectivity first also makes the later Connected after a delivered ping
        // count as a change.
        sendStatus(FlexUdpClientStatus.CheckingConnectivity)

        val networkContext = networkContextProvider.currentNetworkContext

        // Check if we need to migrate servers

        if (!serverList!!.isCurrentServerValidForNetwork(networkContext)) {
            bxoLog.log(
                2,
                TAG,
                "EnsureConnected: Current server is not valid for the network according to its filter. Will switch servers."
            )
            // A matching server switches through RECONNECT with a delay of 0, so the new server is
            // connected on the next scheduler callback rather than tested with a ping.
            if (serverList!!.selectNextServerForNetwork(networkContext)) {
                bxoLog.log(2, TAG, "EnsureConnected: New server selected.")
                useServer() // Log it
                setState(RECONNECT)
                return
            } else
                bxoLog.log(
                    4,
                    TAG,
                    "EnsureConnected: No server filter matching the current network was found. Will proceed with connectivity test to see if we can use the server anyway."
                )
        }

        // Check if we need to test server connectivity

        if (isWaitingForPingResponse) {
            bxoLog.log(
                2,
                TAG,
                "EnsureConnected: Already waiting for ping response, no need to check again."
            )
            return
        }

        // With no ONLINE connection there is nothing to test; the scheduled states handle
        // reconnection.
        if (state != ONLINE) {
            bxoLog.log(
                2,
                TAG,
                "EnsureConnected: Not testing connectivity since we're not online."
            )
            return
        }

        bxoLog.log(
            2,
            TAG,
            "EnsureConnected: Sending secure ping to check if server is still reachable."
        )
        // Set before sending because the callback can run before sendMessage() returns, for
        // example when there is no connection, and that callback clears the flag.
        isWaitingForPingResponse = true

        sendMessage(
            SecurePingMessage(),
            object : IDeliveryCallback {
                override fun onRemovedFromQueue(delivered: Boolean) {
                    isWaitingForPingResponse = false

                    if (!delivered) {
                        bxoLog.log(
                            2,
                            TAG,
                            "EnsureConnected: Server not reachable."
                        )
                        // (We won't try to switch any servers here; that is down to our Poll timeout logic.)
                    } else {
                        bxoLog.log(
                            2,
                            TAG,
                            "EnsureConnected: Server still reachable."
                        )
                        // CheckingConnectivity was sent on entry, so re-sending Connected here is
                        // not suppressed and tells callbacks the client is online again.
                        sendStatus(FlexUdpClientStatus.Connected)
                    }
                }
            }
        )
    }
}
