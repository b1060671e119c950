/*
 * Checks, through Robolectric's shadow SmsManager, that the sender sends a short text as one plain
 * message and a long text as a multipart message. For the long text, the parts must rejoin into
 * the original, every part needs a sent intent, and the delivery intent goes on the last part.
 */
package se.drarezo.pager.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsSenderTest {

    @Test
    public void longTextGoesOutMultipartWithIntentsForEveryPart() {
        // divideMessage asks the SMS service for the default subscription.
        TelephonyManager.disableServiceHandleCaching();
        // A proxy that answers every call with a default value is enough for that lookup; it is
        // registered under the isms service name.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        Application app = RuntimeEnvironment.getApplication();
        // Same request code but different actions, so sent and delivered are distinct
        // PendingIntents.
        PendingIntent sent = PendingIntent.getBroadcast(app, 0, new Intent("sent"), 0);
        PendingIntent delivered = PendingIntent.getBroadcast(app, 0, new Intent("delivered"), 0);
        ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());

        SmsSender.sendTextMessageBugWorkAround("+46701234567", "short", sent, delivered);
        assertEquals("short", shadow.getLastSentTextMessageParams().getText());
        assertNull(shadow.getLastSentMultipartTextMessageParams());

        // 400 characters exceed what one SMS holds, so the text is divided into several parts.
        String text = "x".repeat(400);
        SmsSender.sendTextMessageBugWorkAround("+46701234567", text, sent, delivered);
        ShadowSmsManager.TextMultipartParams params = shadow.getLastSentMultipartTextMessageParams();
        assertEquals("+46701234567", params.getDestinationAddress());
        assertEquals(text, String.join("", params.getParts()));
        assertEquals(params.getParts().size(), params.getSentIntents().size());
        assertEquals(delivered, params.getDeliveryIntents().get(params.getParts().size() - 1));
    }
}
