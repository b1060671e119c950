/*
 * Shows text messages from the server to the user. handleMessage casts the message and logs its
 * text. It puts the text in the notification bar only when bit 0 of the flags is set. It then
 * passes the text, sender, id, flags and timeout to the UserInterfaceUpdater whatever the flags
 * are.
 */
package se.drarezo.pager.client.messages;

import android.util.Log;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.TextMessage;
import se.drarezo.pager.client.NotificationBarHandler;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;

public class TextMessageFlexMessageHandler extends AbstractFlexMessageHandler {
    private static final String TAG = "TextMessageHandler";
    private NotificationBarHandler notificationBarHandler;
    private UserInterfaceUpdater uiUpdater;

    @Inject
    public TextMessageFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            NotificationBarHandler notificationBarHandler,
            UserInterfaceUpdater uiUpdater
    )
    {
        super(pagerStateProvider);

        this.notificationBarHandler = notificationBarHandler;
        this.uiUpdater = uiUpdater;
    }

    @Override
    public void handleMessage(FlexMessage message) {
        TextMessage textMessage = (TextMessage)message;

        Log.i(TAG, "Received text message: " + textMessage.getText());
        // Only the lowest bit is tested. For example, flags 3 (binary 11) shows a notification and
        // flags 2 (binary 10) does not. A null getFlags() result would throw here.
        if ((textMessage.getFlags().intValue() & 1) != 0)
            notificationBarHandler.showTextMessage(textMessage.getText());

        // This runs after the optional notification and for every message, including those with
        // bit 0 clear.
        uiUpdater.reportTextMessage(textMessage.getText(), textMessage.getFrom(), textMessage.getId(), textMessage.getFlags(), textMessage.getTimeout());
    }
}
