/*
 * Drives one YooBee hub connection from stored preferences. Each settings callback runs setup.
 * setup checks the token, server, server id and client id, stops any running hub and starts a new
 * controller with an SSL configuration and a HubConnection whose status listener only writes log
 * lines. If any value is missing, the hub is stopped instead. stop releases the settings hook and
 * stops the hub.
 */
package se.drarezo.pager.ralberix

import android.app.Application
import android.content.SharedPreferences
import com.ralberix.android.ConnectionStatus
import com.ralberix.android.ConnectionStatusListener
import com.ralberix.android.HubConnection
import com.ralberix.android.SimpleYooBeeConfiguration
import com.ralberix.android.YooBeeController
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.pager.client.IStartable
import se.drarezo.utils.android.SettingsMonitor
import se.drarezo.utils.logging.IBxoLog

/**
 * Keeps one hub connection that matches the stored Ralberix settings, and rebuilds or drops it
 * whenever setup runs.
 */
@Singleton
class RalberixService @Inject constructor(private val log: IBxoLog, private val context: Application, private val settingsMonitor: SettingsMonitor)
    : IStartable {

    val TAG : String = "RalberixService"

    var yooBeeController : YooBeeController? = null
    var yooBeeHubConsumer : HubConnection? = null

    var prefsUser: Any? = null

    private fun setup(prefs: SharedPreferences)
    {
        val oauthToken = prefs.getString("ralberixToken", "")!!
        val ralberixServerPortColonSeparated = prefs.getString("ralberixServer", "")!!
        val serverId = prefs.getString("serverId", "")!!
        val deviceId = prefs.getInt("clientId", 0)

        // Construct the Ralberix device id from the client id and server id.
        val ralberixDeviceId = "$deviceId:$serverId"

        // All four values are required. A clientId of 0, which is the default when the key is
        // absent, disables the service, and a server id made only of whitespace is rejected as
        // well.
        if (oauthToken.isNotEmpty()
            && ralberixServerPortColonSeparated.isNotEmpty()
            && serverId.isNotBlank()
            && deviceId != 0) {
            log.log(3, TAG, "Ralberix Service enabled.")
            // For example, "hub.host:6000" gives host "hub.host" and port 6000, while "hub.host"
            // alone falls back to port 5001. Parts after a second colon are ignored, and a
            // non-numeric port makes toInt throw NumberFormatException.
            val address = ralberixServerPortColonSeparated.split(':')
            val port = if (address.size > 1) address[1].toInt() else 5001
            val host = address[0]
            // The old controller is stopped before its reference is overwritten; otherwise it
            // would keep running with nothing left to stop it.
            stopHub()
            val configuration = SimpleYooBeeConfiguration()
            configuration.setUseSSL(true)
            configuration.setAllowUntrustedSSLCerts(false)
            configuration.setoAuthToken(oauthToken)
            configuration.setHubHost(host)
            configuration.setHubPort(port)
            startHub(configuration, ralberixDeviceId)
        } else {
            log.log(3, TAG, "Ralberix Service disabled.")
            stopHub()
        }
    }

    /**
     * Wires the connection in as the controller's measurement consumer and starts the controller,
     * then publishes both objects to the fields only after start returns.
     */
    private fun startHub(config: SimpleYooBeeConfiguration, id: String) {
        val controller = YooBeeController(context)
        val ybHubConsumer = HubConnection()
        ybHubConsumer.setId(id)
        ybHubConsumer.setConnectionStatusListener( object: ConnectionStatusListener {
            override fun connectionStatusChanged(status: ConnectionStatus?) {
                when (status) {
                    // A null status and NotAllowed are logged at level 5 and the other handled
                    // states at level 3; any other status is ignored.
                    null -> log.log(5, TAG, "Invalid connection status")
                    ConnectionStatus.CONNECTED -> log.log(3, TAG, "Connected to hub")
                    ConnectionStatus.DISCONNECTED -> log.log(3, TAG, "Disconnected from hub")
                    ConnectionStatus.Handshake -> log.log(3, TAG, "SSL Handshake in progress")
                    ConnectionStatus.INITIATING -> log.log(3, TAG, "Initiating connection")
                    ConnectionStatus.NotAllowed -> log.log(5, TAG, "Authentication failed")
                    else -> {}
                }
            }
        })

        controller.setMeasurementConsumer(ybHubConsumer)
        controller.setConfiguration(config)
        controller.start(context)

        yooBeeController = controller
        yooBeeHubConsumer = ybHubConsumer
    }

    private fun stopHub() {
        // The safe call makes stopHub a no-op when no hub is running, so both setup branches and
        // stop can call it freely.
        yooBeeController?.stop()
        yooBeeController = null
        yooBeeHubConsumer = null
    }

    override fun start() {
        // Only these two keys are passed to usePrefs, although setup also reads serverId and
        // clientId.
        prefsUser = settingsMonitor.usePrefs(arrayOf("ralberixServer", "ralberixToken")) { prefs ->
            setup(prefs)
        }
    }

    override fun stop() {
        settingsMonitor.release(prefsUser);
        stopHub()
    }

}
