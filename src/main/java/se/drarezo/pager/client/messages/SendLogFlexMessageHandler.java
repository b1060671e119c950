/*
 * Answers a server request for the device log in one of two ways. handleMessage first reads the
 * whole log into a ToStringBxoLogReader. If the request has no URL, the collected text goes back
 * over the flex client as a new SendLogMessage. Otherwise LogUploadService is started with the URL
 * in the "url" extra. The delivery callback only logs whether the reply reached the server once it
 * leaves the send queue.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import se.drarezo.flexudp.base.IDeliveryCallback;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.SendLogMessage;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.logging.LogUploadService;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.ToStringBxoLogReader;

public class SendLogFlexMessageHandler extends AbstractFlexMessageHandler {
    private static String TAG = "SendLog";
    private FlexClientProvider flexClientProvider;
    private IBxoLog bxoLog;
    private Application context;

    @Inject
    public SendLogFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            FlexClientProvider flexClientProvider,
            IBxoLog bxoLog,
            Application context
    )
    {
        super(pagerStateProvider);

        this.flexClientProvider = flexClientProvider;
        this.bxoLog = bxoLog;
        this.context = context;
    }

    @Override
    public void handleMessage(FlexMessage message) {
        SendLogMessage sendLogMessage = (SendLogMessage) message;

        ToStringBxoLogReader sr = new ToStringBxoLogReader();
        // read pushes the log into the reader; getResults later returns what was collected as one
        // string.
        bxoLog.read(sr);

        // A request that carries a URL is uploaded there by LogUploadService.
        if (sendLogMessage.getUrl() == null) {
            // A request without a URL is answered with the log contents.
            String log = sr.getResults();
            // The reported length is the number of chars in the string, not the number of bytes
            // sent.
            Log.i(TAG, "Starting log upload. Length=" + log.length());
            // The log text travels in a new SendLogMessage, and the callback below is told when
            // that message leaves the client's queue.
            flexClientProvider.getClient().sendMessage(
                    new SendLogMessage(log), new IDeliveryCallback() {

                        @Override
                        public void onRemovedFromQueue(boolean wasDelivered) {
                            // A false value means the message left the queue undelivered; nothing
                            // here retries.
                            Log.i(TAG, "Log upload terminated. WasDelivered? " + wasDelivered);
                        }
                    });
        } else {
            // The service gets the URL through the "url" extra.
            context.startService(new Intent(context, LogUploadService.class).putExtra("url", sendLogMessage.getUrl()));
        }
    }
}
