/*
 * Turns each RPC reply from the server into an in-process broadcast. The constructor looks up the
 * LocalBroadcastManager for the application once. handleMessage then copies the reply's method,
 * call id and commands into extras of an intent with the RPC_REPLY action and sends it.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.RpcReplyMessage;
import se.drarezo.pager.client.PagerStateProvider;

public class RpcReplyFlexMessageHandler extends AbstractFlexMessageHandler {
    private final LocalBroadcastManager broadcastManager;

    @Inject
    public RpcReplyFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            Application context
    )
    {
        super(pagerStateProvider);

        // The manager is fetched once here and reused for every reply.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void handleMessage(FlexMessage message) {
        RpcReplyMessage rpcMessage = (RpcReplyMessage)message;

        // Receivers must register for this exact action string to get replies.
        Intent intent = new Intent("se.drarezo.pager.client.PagerService.RPC_REPLY");
        intent.putExtra("method", rpcMessage.getMethod());
        intent.putExtra("callId", rpcMessage.getCallId());
        intent.putExtra("commands", rpcMessage.getCommands());
        // LocalBroadcastManager delivers only to receivers in this process, and it queues the
        // intent instead of calling them during this method.
        broadcastManager.sendBroadcast(intent);
    }
}
