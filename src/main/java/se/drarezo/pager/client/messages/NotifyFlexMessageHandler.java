/*
 * Reacts to a server notice that a named object has changed version by starting the matching
 * download with the new version. handleMessage casts the message, drops notices whose name is
 * null, and logs the rest. It then compares the name with three fixed strings. "Planning" starts
 * ScheduleSynchronizationIntentService through an intent, and "ActionTags" or "Beacons" call
 * download on the tag or beacon database. Any other name is only logged. The constructor just
 * stores its collaborators and hands the state provider to the base class.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;
import android.content.Intent;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.NotifyMessage;
import se.drarezo.pager.beacons.BeaconDatabase;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService;
import se.drarezo.pager.tags.TagDatabase;
import se.drarezo.utils.logging.IBxoLog;

public class NotifyFlexMessageHandler extends AbstractFlexMessageHandler {
    private IBxoLog log;
    private Application context;
    private TagDatabase tagDatabase;
    private BeaconDatabase beaconDatabase;
    private final String TAG = "Notify";

    @Inject
    public NotifyFlexMessageHandler(
            PagerStateProvider pagerStateProvider,
            TagDatabase tagDatabase,
            BeaconDatabase beaconDatabase,
            Application context,
            IBxoLog log

    )
    {
        super(pagerStateProvider);

        this.log = log;

        this.context = context;
        this.tagDatabase = tagDatabase;
        this.beaconDatabase = beaconDatabase;
    }

    @Override
    public void handleMessage(FlexMessage message) {
        // The cast throws ClassCastException for any other message type, so only notify messages
        // may be routed to this handler.
        NotifyMessage notifyMessage = (NotifyMessage) message;

        String name = notifyMessage.getObjectName();
        // This check comes before the equals calls below, which would throw on a null name; a
        // null-named notice is not logged either.
        if (name == null)
            return;

        log.log(2, TAG, "Notification: " + notifyMessage.getObjectName() + " changed to version: " + notifyMessage.getObjectVersion());

        // These are separate ifs with exact, case-sensitive matches, and a name can equal only one
        // string, so at most one branch runs. For example, "planning" in lower case matches
        // nothing and is only logged.
        if (name.equals("Planning")) {
            Intent intent = new Intent(context, ScheduleSynchronizationIntentService.class);
            intent.setAction("se.drarezo.pager.schedule.ACTION_DOWNLOAD_ACTIONS");
            // The service reads the new version from the "version" extra of this intent, under the
            // download action set on the line above.
            intent.putExtra("version", notifyMessage.getObjectVersion());
            context.startService(intent);
        }
        if (name.equals("ActionTags")) {
            tagDatabase.download(notifyMessage.getObjectVersion());
        }
        if (name.equals("Beacons")) {
            beaconDatabase.download(notifyMessage.getObjectVersion());
        }
    }
}
