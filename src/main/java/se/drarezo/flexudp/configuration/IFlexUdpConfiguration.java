/*
 * Settings a flexudp client reads, namely servers, encryption key, timing values, packet and
 * window sizes and client id, plus subscription to change notifications.
 */
package se.drarezo.flexudp.configuration;

import se.drarezo.flexudp.ServerList;

public interface IFlexUdpConfiguration {
	ServerList getServerList();
	byte[] getEncryptionKey();
	int getPollInterval();
	int getReconnectionDelay();
	int getMaxPacketSize();
	int getTransmitWindowSize();
	int getClientId();
	
	void subscribe(IFlexUdpConfigurationSubscriber subscriber, String category);
	void unsubscribe(IFlexUdpConfigurationSubscriber subscriber);
}
