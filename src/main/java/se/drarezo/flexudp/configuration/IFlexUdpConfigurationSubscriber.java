/*
 * Callback that receives the configuration when subscribing and when a subscribed setting changes.
 */
package se.drarezo.flexudp.configuration;

public interface IFlexUdpConfigurationSubscriber {
	void updateConfiguration(IFlexUdpConfiguration configuration);
}
