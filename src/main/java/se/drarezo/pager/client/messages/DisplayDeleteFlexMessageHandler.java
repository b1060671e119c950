/*
 * Handles a display-delete message by removing one item from the shared pager state. The item is
 * chosen by both its id and its sending client. After the removal it pushes the updated item array
 * to the UI, tells the notifier that this alarm was deleted, and logs the deletion. The removal
 * comes first so the UI receives the array without the item.
 */
package se.drarezo.pager.client.messages;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.DisplayDelMessage;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public class DisplayDeleteFlexMessageHandler extends AbstractFlexMessageHandler {
	private final String TAG = "DisplayDelete";

	private final UserInterfaceUpdater uiUpdater;
	private final EventNotifier notifier;
	private final IBxoLog log;

	@Inject
	public DisplayDeleteFlexMessageHandler(PagerStateProvider pagerStateProvider, UserInterfaceUpdater uiUpdater, EventNotifier notifier, IBxoLog log) {
		super(pagerStateProvider);

		this.uiUpdater = uiUpdater;
		this.notifier = notifier;
		this.log = log;
	}

	@Override
	public void handleMessage(FlexMessage message) {
		DisplayDelMessage displaydel = (DisplayDelMessage) message;

		// Both the id and the sending client pick the item, so the same id sent by a different
		// client does not match here.
		getPagerState().remove(displaydel.getId(), displaydel.getSendingClient());

		// Update the rest of the UI
		this.uiUpdater.reportDisplayUpdate(this.getPagerState().getDisplayItemArray());

		// Notify that the alarm has been deleted
		this.notifier.onAlarmDeleted(displaydel.getSendingClient(), displaydel.getId());

		// Logged at level 2 only when the removal, the UI update and the notification have all
		// returned without an exception.
		log.log(2,
				TAG,
				"DELETE ITEM " + displaydel.getId() + " FROM " + displaydel.getSendingClient()
				);
	}
}
