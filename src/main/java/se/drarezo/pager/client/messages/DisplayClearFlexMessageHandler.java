/*
 * Handles a display-clear message by removing the sending client's items from the shared pager
 * state. It then pushes the updated item array to the UI, tells the notifier that client's alarms
 * are gone, and logs how many items remain. The clear runs first so both the UI update and the
 * logged count see the state after removal.
 */
package se.drarezo.pager.client.messages;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.DisplayClearMessage;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public class DisplayClearFlexMessageHandler extends AbstractFlexMessageHandler {
	private final String TAG = "DisplayClear";

	private final UserInterfaceUpdater uiUpdater;
	private final EventNotifier notifier;
	private final IBxoLog log;

	@Inject
	public DisplayClearFlexMessageHandler(PagerStateProvider pagerStateProvider, UserInterfaceUpdater uiUpdater, EventNotifier notifier, IBxoLog log) {
		super(pagerStateProvider);

		this.uiUpdater = uiUpdater;
		this.notifier = notifier;
		this.log = log;
	}

	@Override
	public void handleMessage(FlexMessage message) {
		DisplayClearMessage displayclear = (DisplayClearMessage) message;

		// Only the sending client is passed, so this call works on that client's items alone.
		getPagerState().clearBySendingClient(displayclear.getSendingClient());

		// Update the rest of the UI
		uiUpdater.reportDisplayUpdate(getPagerState().getDisplayItemArray());

		// Notify that all alarms from the sending client have been deleted
		this.notifier.onAllAlarmsDeleted(displayclear.getSendingClient());

		// The remaining count is read after the clear and the notification, so it counts what is
		// left once that client's items are removed.
		log.log(
			2,
			TAG,
			"CLEAR ALL ALARMS FROM " + displayclear.getSendingClient() + ", number of remaining items: " + getPagerState().getNumberOfDisplayItems()
		);
	}
}
