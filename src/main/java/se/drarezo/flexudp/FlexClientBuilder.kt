/*
 * Assembles a FlexClient from a configuration and a socket, adding the injected logger, scheduler
 * and WifiManager. Each build call creates a fresh NetworkContextProvider and
 * FlexUdpConnectionFactory. Clients from one builder therefore share only the injected services.
 */
package se.drarezo.flexudp

import android.net.wifi.WifiManager
import se.drarezo.flexudp.configuration.IFlexUdpConfiguration
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService
import javax.inject.Inject

class FlexClientBuilder @Inject constructor(
    private val bxoLog: IBxoLog,
    private val scheduler: ISchedulerService,
    private val wifiManager: WifiManager
) {
    fun build(configuration: IFlexUdpConfiguration, socket: FlexUdpSocket): FlexClient {
        val networkContext = NetworkContextProvider(wifiManager)
        val connectionFactory = FlexUdpConnectionFactory(bxoLog, scheduler)
        return FlexClient(configuration, scheduler, connectionFactory, socket, bxoLog, networkContext)
    }
}
