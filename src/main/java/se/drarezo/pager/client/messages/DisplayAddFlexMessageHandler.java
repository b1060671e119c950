/*
 * Turns a display-add message into a display item, stores it in the shared pager state, and then
 * spreads it to every consumer. handleMessage casts the message and maps it through
 * DataModelMapper. It then adds the item to the state, pushes the whole item array to the UI, and
 * raises the alarm notification with the current online server. After that it lets the popup
 * handler react to the priority, broadcasts the item, and finally logs it. The add must come first
 * so the array sent to the UI already holds the new item.
 */
package se.drarezo.pager.client.messages;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.DisplayAddMessage;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.DataModelMapper;
import se.drarezo.pager.client.PagerBroadcaster;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public class DisplayAddFlexMessageHandler extends AbstractFlexMessageHandler {
	/**
	 * An instance field rather than static, unlike the base class tag, so each handler carries its
	 * own copy of the same constant.
	 */
	private final String TAG = "DisplayAdd";

	private final UserInterfaceUpdater uiUpdater;
	private final EventNotifier notifier;
	private final AlarmListPopupHandler popupHandler;
	private final PagerBroadcaster broadcaster;
	private final IBxoLog log;
	private final DataModelMapper dataModelMapper;

	@Inject
	public DisplayAddFlexMessageHandler(PagerStateProvider pagerStateProvider, UserInterfaceUpdater uiUpdater, EventNotifier notifier, AlarmListPopupHandler popupHandler, PagerBroadcaster broadcaster, IBxoLog log, DataModelMapper dataModelMapper) {
		super(pagerStateProvider);

		this.uiUpdater = uiUpdater;
		this.notifier = notifier;
		this.popupHandler = popupHandler;
		this.broadcaster = broadcaster;
		this.log = log;
		this.dataModelMapper = dataModelMapper;
	}

	@Override
	public void handleMessage(FlexMessage message) {
		// If any other message type arrives, the cast throws ClassCastException. The base class's
		// final handleFlexMessage catches and logs it, so none of the later steps run.
		DisplayAddMessage displayAddMessage = (DisplayAddMessage) message;
		DisplayItemModel displayItem = this.dataModelMapper.Map(displayAddMessage);
		getPagerState().add(displayItem);

		// Update the rest of the UI
		this.uiUpdater.reportDisplayUpdate(this.getPagerState().getDisplayItemArray());

		// The online server is read from the state at this moment and passed together with the
		// message's sound, vibrate and priority values.
		this.notifier.onNewAlarm(
									displayAddMessage.getSendingClient(),
									displayAddMessage.getId(),
									displayAddMessage.getPriority(),
									displayAddMessage.getSound(),
									displayAddMessage.getVibrate(),
									this.getPagerState().getOnlineServer());

		// Let the popup handler react to the new alarm
		this.popupHandler.onNewAlarm(displayAddMessage.getPriority());

		// The same mapped item that was stored in the state is handed to the broadcaster.
		this.broadcaster.broadcastAlarm(displayItem);

		// Each null text part becomes an empty string so the log line never shows "null". For
		// example, top "A", left null and right "B" give "AB".
		String textTop = displayAddMessage.getTextTop() == null ? "" : displayAddMessage.getTextTop();
		String textLeft = displayAddMessage.getTextLeft() == null ? "" : displayAddMessage.getTextLeft();
		String textRight = displayAddMessage.getTextRight() == null ? "" : displayAddMessage.getTextRight();
		String allText = textTop + textLeft + textRight;

		// Logged at level 2 only after every earlier step has succeeded; an exception earlier on
		// skips this line.
		log.log(
				2,
				TAG,
				"ADD ITEM " + displayAddMessage.getId() + " FROM " + displayAddMessage.getSendingClient() + " containing " + allText
		);

	}
}
