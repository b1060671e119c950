/*
 * Connects incoming Flex UDP messages to their handlers: start() gets the message dispatcher from
 * the client that FlexClientProvider holds and registers one injected handler for each of thirteen
 * tags from MessageFormatter.TagID. The handlers arrive by field injection after the constructor
 * has run. start() must therefore be called only after injection has finished, or null handlers
 * would be passed to the dispatcher. The constructor only stores the client provider, and nothing
 * is registered until start() is called.
 */
package se.drarezo.pager.client;

import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.flexudp.FlexUdpMessageDispatcher;
import se.drarezo.flexudp.messages.MessageFormatter;
import se.drarezo.pager.client.messages.ConfigFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayAddFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayClearFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayDeleteFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayStatusFlexMessageHandler;
import se.drarezo.pager.client.messages.InstallFlexMessageHandler;
import se.drarezo.pager.client.messages.LoginConfirmationFlexMessageHandler;
import se.drarezo.pager.client.messages.NotifyFlexMessageHandler;
import se.drarezo.pager.client.messages.ReconnectFlexMessageHandler;
import se.drarezo.pager.client.messages.RpcReplyFlexMessageHandler;
import se.drarezo.pager.client.messages.SendLogFlexMessageHandler;
import se.drarezo.pager.client.messages.SmsRelayFlexMessageHandler;
import se.drarezo.pager.client.messages.TextMessageFlexMessageHandler;

@Singleton
public class FlexClientConfigurator {

    /**
     * These fields are assigned by field injection after construction and stay null until then.
     * They must not be private, or the injector cannot assign them.
     */
    @Inject
    DisplayStatusFlexMessageHandler displayStatusFlexMessageHandler;
    @Inject
    DisplayClearFlexMessageHandler displayClearFlexMessageHandler;
    @Inject
    DisplayAddFlexMessageHandler displayAddFlexMessageHandler;
    @Inject
    DisplayDeleteFlexMessageHandler deleteFlexMessageHandler;
    @Inject
    ConfigFlexMessageHandler configFlexMessageHandler;
    @Inject
    TextMessageFlexMessageHandler textMessageFlexMessageHandler;
    @Inject
    ReconnectFlexMessageHandler reconnectFlexMessageHandler;
    @Inject
    SmsRelayFlexMessageHandler smsRelayFlexMessageHandler;
    @Inject
    RpcReplyFlexMessageHandler replyFlexMessageHandler;
    @Inject
    NotifyFlexMessageHandler notifyFlexMessageHandler;
    @Inject
    InstallFlexMessageHandler installFlexMessageHandler;
    @Inject
    SendLogFlexMessageHandler sendLogFlexMessageHandler;
    @Inject
    LoginConfirmationFlexMessageHandler loginConfirmationFlexMessageHandler;

    /**
     * Used only in start(), so the handlers go to the dispatcher of whatever client it yields at
     * that moment.
     */
    private FlexClientProvider clientProvider;

    private static final String TAG = "FlexClientConfigurator";

    /**
     * Inject constructor
     */
    @Inject
    public FlexClientConfigurator(FlexClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    public void start() {
        Log.d(TAG, "Installing Flex message handlers");

        // If getClient() later yields a different client, that client's dispatcher gets none of
        // these registrations unless start() is called again.
        FlexUdpMessageDispatcher dispatcher =
                clientProvider.getClient().getMessageDispatcher();

        // Each call pairs one tag with the handler for that message type. Adding a message type
        // means adding a handler field, a matching call here and a provider in the factory.
        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getDISPLAYSTAT(),
                displayStatusFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getDISPLAYCLEAR(),
                displayClearFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getDISPLAYADD(),
                displayAddFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getDISPLAYDEL(),
                deleteFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getCONFIG(),
                configFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getTEXTMESSAGE(),
                textMessageFlexMessageHandler);

        // The RPC_REPLY tag is served by the field named replyFlexMessageHandler, and DISPLAYDEL
        // is served by deleteFlexMessageHandler. Both names drop the prefix that the other fields
        // share.
        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getRPC_REPLY(),
                replyFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getRECONNECT(),
                reconnectFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getSMSRELAY(),
                smsRelayFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getNOTIFY(),
                notifyFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getINSTALL(),
                installFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getSENDLOG(),
                sendLogFlexMessageHandler);

        dispatcher.setFlexMessageCallback(
                MessageFormatter.TagID.INSTANCE.getCONFIRMLOGIN(),
                loginConfirmationFlexMessageHandler);
    }

    public void stop() {

    }
}
