package se.drarezo.pager.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import se.drarezo.pager.ApplicationComponent;
import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.provisioning.AppInstaller;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsReceiverTest {
    private final IBxoLog log = new IBxoLog() {
        public void log(int level, String tag, String message) { }
        public void read(IBxoLogReader reader) { }
    };

    /** SMS-DELIVER from +31641600986, text in UCS-2. */
    private static Intent sms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = {0, 4, 11, (byte) 0x91, 0x13, 0x46, 0x61, 0x00, (byte) 0x89, (byte) 0xF6, 0, 8,
                0x20, (byte) 0x80, 0x62, (byte) 0x91, 0x73, 0x14, 0x08, (byte) body.length};
        byte[] all = Arrays.copyOf(pdu, pdu.length + body.length);
        System.arraycopy(body, 0, all, pdu.length, body.length);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", (Serializable) new Object[] {all}).putExtra("format", "3gpp");
    }

    @Test
    public void forwardsOnlyWhileRelayIsOnAndHandsInstallRequestsToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        AppInstaller installer = new AppInstaller(app, log, null);
        ApplicationComponent component = (ApplicationComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ApplicationComponent.class}, (proxy, method, args) -> {
                    SmsReceiver_MembersInjector.injectBxoLog((SmsReceiver) args[0], log);
                    SmsReceiver_MembersInjector.injectInstaller((SmsReceiver) args[0], installer);
                    return null;
                });
        PagerApplication pager = new PagerApplication() {
            @Override public ApplicationComponent component() { return component; }
        };
        Context context = new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return pager; }
        };
        ShadowApplication shadowApp = shadowOf(app);

        new SmsReceiver().onReceive(context, sms("Hello"));
        assertNull(shadowApp.getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("smsRelayEnabled", true).putInt("smsRelayServer", 12).commit();
        new SmsReceiver().onReceive(context, sms("Hello"));
        Intent forwarded = shadowApp.getNextStartedService();
        assertEquals(PagerService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(7763593, forwarded.getIntExtra("command", 0));
        assertEquals("SMSRELAY", forwarded.getStringExtra("menuCommand"));
        assertEquals(12, forwarded.getIntExtra("serverClientId", 0));
        assertEquals("+31641600986", forwarded.getStringExtra("remoteTerminal"));
        assertEquals("Hello", forwarded.getStringExtra("messageText"));

        new SmsReceiver().onReceive(context, sms("https://example.com/pager.apk"));
        assertNull(shadowApp.getNextStartedService());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
