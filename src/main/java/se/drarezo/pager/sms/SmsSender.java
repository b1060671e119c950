package se.drarezo.pager.sms;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends SMS through the default SmsManager. A text too long for one SMS is sent as a multipart
 * message, every part carrying the same sent and delivered intents.
 */
public class SmsSender {

    public static void sendTextMessageBugWorkAround(String destination, String text, PendingIntent sent, PendingIntent delivered) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(text);
        if (parts.size() > 1) {
            smsManager.sendMultipartTextMessage(destination, null, parts,
                    new ArrayList<>(Collections.nCopies(parts.size(), sent)),
                    new ArrayList<>(Collections.nCopies(parts.size(), delivered)));
        } else {
            smsManager.sendTextMessage(destination, null, text, sent, delivered);
        }
    }
}
