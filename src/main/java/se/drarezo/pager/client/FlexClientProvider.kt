/*
 * Builds and owns the single FlexUdp client used to talk to the pager servers, together with its
 * UDP socket and the file-transfer client that shares that socket. Preference callbacks registered
 * at construction copy stored settings into one shared FlexUdpConfiguration. start() hands that
 * configuration and the lazily started socket to the builder, pre-resolves every server host name
 * and wires the online-state handler and a packet sender into the client. The file-transfer client
 * exists only once start() has run, and stop() drops the socket so the next start() opens a new
 * one.
 */
package se.drarezo.pager.client

import android.app.Application
import android.content.SharedPreferences
import android.os.PowerManager
import android.util.Log

import com.crashlytics.android.Crashlytics

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import se.drarezo.flexudp.FlexClient
import se.drarezo.flexudp.FlexClientBuilder
import se.drarezo.flexudp.FlexUdpSocket
import se.drarezo.flexudp.configuration.FlexUdpConfiguration
import se.drarezo.flexudp.filetransfer.FileTransferPacketSender
import se.drarezo.flexudp.filetransfer.FlexUdpFileTransferClient
import se.drarezo.pager.analytics.EventReportingService
import se.drarezo.utils.DnsResolver
import se.drarezo.utils.android.PrefsMonitor
import se.drarezo.utils.scheduler.ISchedulerService

@Singleton
class FlexClientProvider @Inject constructor(private val builder: FlexClientBuilder, private val prefsMonitor: PrefsMonitor,
                                             private val serverListBuilder: ServerListBuilder, private val powerManager: PowerManager,
                                             private val scheduler: ISchedulerService, private val context: Application,
                                             private val onlineStateHandler: OnlineStateHandler,
                                             private val proxyAddressProvider: ProxyAddressProvider) {
    companion object {
        private var TAG = "FlexClientProvider"
    }

    /**
     * Null until start() runs; start() replaces it each time, and stop() stops it but keeps the
     * reference.
     */
    var client: FlexClient? = null
        private set
    /**
     * Mutable settings shared by the preference callbacks, which write them, and by start() and
     * isProvisioned, which read them.
     */
    private val configuration = FlexUdpConfiguration()
    private var flexUdpFileTransferClient: FlexUdpFileTransferClient? = null
    private var socket: FlexUdpSocket? = null

    /**
     * The clientId preference falls back to 0 when unset, so this stays false until a nonzero id
     * has been stored.
     */
    val isProvisioned: Boolean
        get() = configuration.clientId != 0

    init {
        setupPrefsSubscriptions()
    }

    @Synchronized
    fun getFileTransferClient(): FlexUdpFileTransferClient {
        // Valid only after start(); before that the field is null and the !! throws.
        return flexUdpFileTransferClient!!
    }

    // Lazily creates and starts the socket; stays null if starting fails.
    fun getSocket(): FlexUdpSocket? {
        if (socket == null) {
            socket = FlexUdpSocket(powerManager)
            try {
                socket!!.start()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start socket", e)
                socket = null
            }

        }
        return socket
    }

    /**
     * Registers one callback per preference key, and each callback writes its value into the
     * shared configuration that start() passes to the builder.
     */
    private fun setupPrefsSubscriptions() {
        prefsMonitor.usePrefs("clientKey", object : PrefsMonitor.IPrefsUser {
            @Throws(IOException::class)
            override fun onLoadPrefs(prefs: SharedPreferences) {
                // A missing key is passed on as an empty string.
                configuration.setEncryptionKey(prefs.getString("clientKey", "")!!)
            }
        })

        prefsMonitor.usePrefs("clientId", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                configuration.setClientId(prefs.getInt("clientId", 0))
            }
        })

        prefsMonitor.usePrefs("pollInterval", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                // Unset values fall back to defaults here and below: poll interval 60, max packet
                // size 1024, transmit window 1.
                configuration.setPollInterval(prefs.getInt("pollInterval", 60))
            }
        })

        prefsMonitor.usePrefs("serverId", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                Log.d(TAG, "Server list is getting built.")
                val currentServerId = prefs.getString("serverId", "")
                // The default list holds three host:port entries separated by semicolons, and the
                // builder combines it with the current and auto-detected server ids.
                val serverList = prefs.getString("serverList",
                        "a-1.server.example:50080;" +
                                "a-2.server.example:50080;" +
                                "a-3.server.example:50080"
                )
                val autoDetectedServer = prefs.getString("autoDetectedServer", "")
                serverListBuilder.buildServerList(configuration, currentServerId, serverList, autoDetectedServer)
                Crashlytics.setString("lasServer", currentServerId)
                EventReportingService.setServerId(context, currentServerId)
            }
        })

        prefsMonitor.usePrefs("maxPacketSize", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                configuration.setMaxPacketSize(prefs.getInt("maxPacketSize", 1024))
            }
        })

        prefsMonitor.usePrefs("transmitWindowSize", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                configuration.setTransmitWindowSize(prefs.getInt("transmitWindowSize", 1))
            }
        })
    }

    fun start() {
        // Throws if the socket could not be started, since getSocket() then returns null.
        client = builder.build(configuration, getSocket()!!)

        val dns = DnsResolver
        proxyAddressProvider.initializeDns(dns)

        // Looks up every configured host in advance; configuration.serverList must already have
        // been filled by the serverId callback, or the !! throws.
        val serverList = configuration.serverList!!
        for (endpoint in serverList) {
            dns.tryGet(endpoint.hostName)
        }

        client!!.addStatusCallback(onlineStateHandler)

        val sender = FileTransferPacketSender()

        // Each time a connection is made, its packet sender is handed to the shared sender that
        // the file-transfer client uses.
        client!!.addClientConnectedListener { connection -> sender.packetSender = connection.packetSender }

        client!!.start()
        // Created after the client has started, using the same socket field that was given to the
        // client.
        flexUdpFileTransferClient = FlexUdpFileTransferClient(socket, scheduler, sender, context)
    }

    fun stop() {
        // The client stops its socket, so a later start() builds a new client on a fresh one.
        if (client != null) {
            client!!.removeStatusCallback(onlineStateHandler)
            client!!.stop()
            socket = null
        }
    }
}
