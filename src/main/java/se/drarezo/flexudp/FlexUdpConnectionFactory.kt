/*
 * Wires one FlexUdpConnection from a configuration. The deserializer and serializer both receive
 * the encryption key, and the sender and receiver share the given socket, with a new
 * ProxyResponseHandler for the receiver. The sender is pointed at the server before the connection
 * is constructed. The transmit window size, poll interval and maximum packet size from the
 * configuration are assigned to the finished objects afterwards. Each call builds a separate set
 * of these objects; only the socket, dispatcher, logger and scheduler are shared.
 */
package se.drarezo.flexudp

import se.drarezo.flexudp.configuration.IFlexUdpConfiguration
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

class FlexUdpConnectionFactory(private val bxoLog: IBxoLog, private val schedulerService: ISchedulerService) {
    fun createConnection(
        config: IFlexUdpConfiguration,
        socket: FlexUdpSocket,
        server: ServerAddress,
        dispatcher: FlexUdpMessageDispatcher
    ): FlexUdpConnection {
        val deserializer = MessageDeserializer(config.encryptionKey, config.transmitWindowSize)
        val serializer = MessageSerializer(config.clientId, config.encryptionKey)
        val packetSender = FlexUdpPacketSender(socket)
        val responseHandler = ProxyResponseHandler()
        val packetReceiver = FlexUdpPacketReceiver(socket, deserializer, responseHandler)
        packetSender.setServer(server)
        val connection = FlexUdpConnection(
            packetSender,
            packetReceiver,
            serializer,
            deserializer,
            schedulerService,
            bxoLog,
            dispatcher,
            config.clientId,
            config.encryptionKey
        )
        connection.transmitWindowSize = config.transmitWindowSize
        connection.pollInterval = config.pollInterval
        serializer.maxPacketSize = config.maxPacketSize
        return connection
    }
}
