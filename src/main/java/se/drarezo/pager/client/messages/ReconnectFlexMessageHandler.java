/*
 * Forwards a server reconnect request to the network client. handleMessage casts the message to
 * ReconnectMessage and passes its getChangeServers and getDelay values to reconnect on the client
 * that FlexClientProvider returns.
 */
package se.drarezo.pager.client.messages;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.ReconnectMessage;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;

public class ReconnectFlexMessageHandler extends AbstractFlexMessageHandler {
    private FlexClientProvider flexClientProvider;


    @Inject
    public ReconnectFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            FlexClientProvider flexClientProvider
    )
    {
        super(pagerStateProvider);

        this.flexClientProvider = flexClientProvider;
    }

    @Override
    public void handleMessage(FlexMessage message) {
        ReconnectMessage reconnectMessage = (ReconnectMessage)message;

        // The client is fetched from the provider for each message rather than kept in a field.
        flexClientProvider.getClient().reconnect(reconnectMessage.getChangeServers(), reconnectMessage.getDelay());
    }
}
