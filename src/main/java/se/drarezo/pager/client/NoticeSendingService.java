/*
 * Lets any code send a severity-tagged notice to the remote server. The static helpers pack
 * severity, summary and detail into an intent and start this service. On the worker thread the
 * service appends the client id to the detail and sends a NoticeMessage through the current
 * FlexClient. onCreate injects the client provider before any intent is handled. When no client is
 * available, the notice is dropped.
 */
package se.drarezo.pager.client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import se.drarezo.flexudp.FlexClient;
import se.drarezo.flexudp.messages.NoticeMessage;
import se.drarezo.pager.PagerApplication;

/**
 * Service for sending arbitrary notices to the remote server.
 */
public class NoticeSendingService extends IntentService {

    public static final String SEND_NOTICE = "se.drarezo.pager.SEND_NOTICE";

    @Inject
    protected FlexClientProvider flexClientProvider;

    public NoticeSendingService() {
        super("NoticeSender");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((PagerApplication) getApplication()).component().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing severity extra defaults to SEVERITY_DEBUG, the level sendDebug uses.
        byte severity = intent.getByteExtra("severity", NoticeMessage.SEVERITY_DEBUG);
        String summary = intent.getStringExtra("summary");
        String detail = intent.getStringExtra("detail");
        // A null detail becomes empty. Otherwise a trailing space separates it from the client id
        // added below. For example, detail "timeout" with client id 42 is sent as "timeout
        // ClientId: 42".
        if (detail == null) {
            detail = "";
        } else {
            detail += " ";
        }
        FlexClient client = flexClientProvider.getClient();
        if (client != null) {
            detail += "ClientId: " + client.getClientId();
            client.sendMessage(new NoticeMessage(severity, summary, detail), null);
        }
    }

    public static void sendDebug(Context context, String summary, String detail) {
        send(context, NoticeMessage.SEVERITY_DEBUG, summary, detail);
    }

    public static void sendError(Context context, String summary, String detail) {
        send(context, NoticeMessage.SEVERITY_ERROR, summary, detail);
    }

    public static void sendWarning(Context context, String summary, String detail) {
        send(context, NoticeMessage.SEVERITY_WARNING, summary, detail);
    }

    public static void sendFatal(Context context, String summary, String detail) {
        send(context, NoticeMessage.SEVERITY_FATAL, summary, detail);
    }

    /**
     * Builds an explicit intent for this service. The four helper methods above differ only in the
     * severity they pass here.
     */
    public static void send(Context context, byte severity, String summary, String detail) {
        Intent i = new Intent(context, NoticeSendingService.class);
        i.setAction(SEND_NOTICE);
        i.putExtra("severity", severity);
        i.putExtra("summary", summary);
        i.putExtra("detail", detail);
        context.startService(i);
    }

}
