package se.drarezo.pager.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.Prefs;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.provisioning.AppInstaller;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Incoming SMS. A text that is only an app source on the pager server (hash:<h>) is handed to the
 * AppInstaller; any other text is forwarded to the server while the SMS relay is enabled.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";

    @Inject
    protected IBxoLog bxoLog;
    @Inject
    protected AppInstaller installer;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((PagerApplication) context.getApplicationContext()).component().inject(this);

        // The parts of a long SMS arrive together and are joined back into one text.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) {
            text.append(message.getMessageBody());
        }
        String sender = messages[0].getOriginatingAddress();
        String body = text.toString();

        if (body.matches("hash:\\S+")) {
            bxoLog.log(4, TAG, "Install request from " + sender);
            installer.installApp(Uri.parse(body));
            return;
        }

        // smsRelayForwardIncoming is only read, so a missing key leaves forwarding to smsRelayEnabled.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(Prefs.SMSRELAY_ENABLED, false) && prefs.getBoolean(Prefs.SMSRELAY_FORWARD_INCOMING, true)) {
            bxoLog.log(3, TAG, "Forwarding SMS from " + sender);
            context.startService(new Intent(context, PagerService.class)
                    .putExtra("command", PagerService.MENU_COMMAND)
                    .putExtra("menuCommand", "SMSRELAY")
                    .putExtra("serverClientId", prefs.getInt(Prefs.SMSRELAY_SERVER, 0))
                    .putExtra("remoteTerminal", sender)
                    .putExtra("messageText", body));
        }
    }
}
