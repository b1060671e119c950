/*
 * Injectable singleton holding the UDP client's settings, with defaults for packet size, window
 * size and reconnection delay. Each setter stores its value, then passes that setting's key name
 * to onSettingChanged. The getters override the base class's accessors.
 */
package se.drarezo.flexudp.configuration

import android.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.flexudp.ServerAddress
import se.drarezo.flexudp.ServerList

@Singleton
open class FlexUdpConfiguration @Inject constructor() : FlexUdpConfigurationBase() {
    /**
     * These constants are setting key names. The companion getters return the names rather than
     * the values, so FlexUdpConfiguration.getClientId() gives "ClientId" while the instance
     * getClientId() gives the Int.
     */
    companion object {
        private const val ClientId = "ClientId"
        private const val EncryptionKey = "EncryptionKey"
        private const val PollInterval = "PollInterval"
        private const val MaxPacketSize = "MaxPacketSize"
        private const val TransmitWindowSize = "TransmitWindowSize"

        fun getClientId(): String {
            return ClientId
        }

        fun getEncryptionKey(): String {
            return EncryptionKey
        }

        fun getPollInterval(): String {
            return PollInterval
        }

        fun getMaxPacketSize(): String {
            return MaxPacketSize
        }

        fun getTransmitWindowSize(): String {
            return TransmitWindowSize
        }
    }

    /**
     * Each assignment discards the old list and builds a new ServerList by parsing every URL in
     * array order. Assigning null throws at value!!.
     */
    var servers: Array<String>? = null
        set(value) {
            field = value
            serverList = ServerList()
            value!!.forEach { serverUrl ->
                serverList!!.addServer(ServerAddress.parseUrl(serverUrl))
            }
        }

    private var clientId: Int = 0
    fun setClientId(value: Int) {
                            clientId = value
                            onSettingChanged(ClientId)
                        }
    override fun getClientId() = clientId

    private var encryptionKey: ByteArray? = null
    fun setEncryptionKey(key: String) {
        // Flag 0 is Base64.DEFAULT, and malformed input makes decode throw before the key or the
        // notification changes.
        encryptionKey = Base64.decode(key, 0)
        onSettingChanged(EncryptionKey)
    }
    fun setEncryptionKey(encryptionKey: ByteArray) {
        this.encryptionKey = encryptionKey
        onSettingChanged(EncryptionKey)
    }
    override fun getEncryptionKey(): ByteArray? = encryptionKey

    private var pollInterval: Int       = 0
    fun setPollInterval(value: Int) {
                             pollInterval = value
                             onSettingChanged(PollInterval)
                         }
    override fun getPollInterval() = pollInterval

    /**
     * No setter exists here, so this stays 1.
     */
    private var reconnectionDelay: Int     = 1
    override fun getReconnectionDelay() = reconnectionDelay

    private var serverList: ServerList? = null
    override fun getServerList() = serverList

    private var maxPacketSize: Int = 1024
    fun setMaxPacketSize(value: Int) {
                            // Values of zero or below are dropped silently with no notification,
                            // e.g. setMaxPacketSize(0) leaves 1024 in place.
                            if (value > 0) {
                                maxPacketSize = value
                                onSettingChanged(MaxPacketSize)
                            }
                        }
    override fun getMaxPacketSize() = maxPacketSize

    private var transmitWindowSize: Int = 1
    fun setTransmitWindowSize(value: Int) {
                                     // As with packet size, only positive values replace the
                                     // default of 1 and trigger onSettingChanged.
                                     if (value > 0) {
                                         transmitWindowSize = value
                                         onSettingChanged(TransmitWindowSize)
                                     }
                                 }
    override fun getTransmitWindowSize() = transmitWindowSize
}
