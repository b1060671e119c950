/*
 * Handles a display-status message by recording its text against the sending client in the shared
 * pager state. It then pushes the server info items to the UI. The state is updated before the UI
 * call so the array already holds the new text.
 */
package se.drarezo.pager.client.messages;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.DisplayStatMessage;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.utils.logging.IBxoLog;

public class DisplayStatusFlexMessageHandler extends AbstractFlexMessageHandler {
	private final static String TAG = "DisplayStatus";

	private UserInterfaceUpdater uiUpdater;
	private IBxoLog bxoLog;

	@Inject
	public DisplayStatusFlexMessageHandler(PagerStateProvider pagerStateProvider, UserInterfaceUpdater uiUpdater, IBxoLog bxoLog) {
		super(pagerStateProvider);

		this.uiUpdater = uiUpdater;
		this.bxoLog = bxoLog;
	}

	@Override
	public void handleMessage(FlexMessage message) {
		DisplayStatMessage displaymessage = (DisplayStatMessage) message;

		String statusText = displaymessage.getText();

		// Logged before the state changes, so the received text is recorded even if setStatusText
		// throws.
		bxoLog.log(2, TAG, "Received status text update: " + statusText);

		// The text is stored as received, even when it is null.
		getPagerState().setStatusText(displaymessage.getSendingClient(), statusText);

		// Update the status
		this.uiUpdater.reportServerInfo(this.getPagerState().getServerInfoItemsArray());
	}
}
