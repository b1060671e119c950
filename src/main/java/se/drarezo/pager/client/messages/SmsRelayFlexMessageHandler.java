/*
 * Sends SMS texts for the server and reports each one's progress back. When the terminal number is
 * longer than nine characters, handleMessage reports 65536, builds sent and delivered
 * PendingIntents that carry the message and server client ids, and passes them with the text to
 * SmsSender. The two receivers registered in the constructor get those broadcasts later, read the
 * ids back and report 131072, 262144 or 524288. reportStatus routes each status as a new
 * SmsRelayMessage to the server client that asked for the send.
 */
package se.drarezo.pager.client.messages;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.RouteMessage;
import se.drarezo.flexudp.messages.SmsRelayMessage;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.sms.SmsSender;

public class SmsRelayFlexMessageHandler extends AbstractFlexMessageHandler {

    private static final String TAG = "SmsRelay";
    /**
     * These action strings link the PendingIntents built in handleMessage to the receivers
     * registered in the constructor; they must match in both places.
     */
    private static final String SMS_SENT = "se.drarezo.pager.SMS_SENT";
    private static final String SMS_DELIVERED = "se.drarezo.pager.SMS_DELIVERED";
    private FlexClientProvider flexClientProvider;
    private Application context;
    /**
     * Request codes start at 0 and increase by one for each message that is sent. getAndIncrement
     * gives different codes to calls running at the same time. After Integer.MAX_VALUE the codes
     * wrap to negative values.
     */
    private final AtomicInteger nextRequestCode = new AtomicInteger();

    @Inject
    public SmsRelayFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            FlexClientProvider flexClientProvider,
            Application context
    )
    {
        super(pagerStateProvider);
        this.flexClientProvider = flexClientProvider;
        this.context = context;

        // The receiver fields are initialized before this constructor body runs, even though they
        // are declared lower down, so they are not null here. Registering now means they are
        // listening before any SMS is sent.
        context.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT));
        context.registerReceiver(deliveryReceiver, new IntentFilter(SMS_DELIVERED));
    }

    @Override
    public void handleMessage(FlexMessage message) {
        SmsRelayMessage smsRelayMessage = (SmsRelayMessage)message;
        String terminal = smsRelayMessage.getRemoteTerminal();
        String text = smsRelayMessage.getMessage();

        int messageId = smsRelayMessage.getMessageId();
        int serverClientId = smsRelayMessage.getServerClientId();

        // A number of nine characters or fewer is dropped without any status report. For example,
        // "12345678901" (11 characters) is sent and "123456789" is not. A null terminal would
        // throw here.
        if (terminal.length() > 9) {

            // Status: accepted for sending
            reportStatus(65536, messageId, serverClientId);

            Intent sentIntent = new Intent(SMS_SENT);
            sentIntent.putExtra("messageId", messageId);
            sentIntent.putExtra("serverClientId", serverClientId);
            Intent deliveredIntent = new Intent(SMS_DELIVERED);
            deliveredIntent.putExtra("messageId", messageId);
            deliveredIntent.putExtra("serverClientId", serverClientId);

            // Each message gets its own request code, so its PendingIntents are not shared with
            // other pending messages and keep this message's ids.
            int requestCode = nextRequestCode.getAndIncrement();
            // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code and action
            // would get these extras. Unique codes prevent that: message 7 gets code 0 and message
            // 8 gets code 1, so each result carries its own messageId.
            PendingIntent pendingIntentSent = PendingIntent.getBroadcast(context, requestCode, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The sent and delivered intents share a request code but have different actions, so
            // they remain two distinct PendingIntents.
            PendingIntent pendingIntentDelivered = PendingIntent.getBroadcast(context, requestCode, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The result of the send comes back only through these two PendingIntents, which the
            // receivers below handle.
            SmsSender.sendTextMessageBugWorkAround(terminal, text, pendingIntentSent, pendingIntentDelivered);
        }
    }

    /**
     * Handles the sent PendingIntent and turns the result code into a status report.
     */
    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a missing extra, so a real id of -1 would be ignored as well. Unlike the
            // delivery receiver, this one does not log missing ids.
            int messageId = intent.getIntExtra("messageId", -1);
            int serverClientId = intent.getIntExtra("serverClientId", -1);
            if ( messageId != -1 && serverClientId != -1) {
                // Any result code not listed below leaves the switch without reporting anything.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "Sent");
                        // Status: sent
                        reportStatus(131072, messageId, serverClientId);
                        break;
                    // The empty cases fall through to the generic failure case, so all four error
                    // codes report the failure status.
                    case SmsManager.RESULT_ERROR_RADIO_OFF:

                    case SmsManager.RESULT_ERROR_NO_SERVICE:

                    case SmsManager.RESULT_ERROR_NULL_PDU:

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        // Status: failed
                        reportStatus(524288, messageId, serverClientId);
                        break;
                }
            }
        }
    };

    /**
     * Handles the delivered PendingIntent. Only RESULT_OK and RESULT_CANCELED send a report; other
     * codes are ignored.
     */
    private BroadcastReceiver deliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int messageId = intent.getIntExtra("messageId", -1);
            int serverClientId = intent.getIntExtra("serverClientId", -1);
            if ( messageId != -1 && serverClientId != -1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "Delivered");
                        // Status: delivered
                        reportStatus(262144, messageId, serverClientId);
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "Canceled");
                        // Status: failed
                        reportStatus(524288, messageId, serverClientId);
                        break;
                }
            }
            else {
                Log.d(TAG, "Missing ID");
            }
        }
    };

    /**
     * Wraps SmsRelayMessage(0, messageId, status) in a RouteMessage addressed to serverClientId,
     * so the status reaches the client that asked for the send. The null callback means delivery
     * of the report is not tracked.
     */
    private void reportStatus(int status, int messageId, int serverClientId) {
        flexClientProvider.getClient().sendMessage(new RouteMessage(serverClientId, new SmsRelayMessage(0, messageId, status)), null);
    }
}
