package se.drarezo.pager.client.messages;

import android.util.Log;

import se.drarezo.flexudp.FlexMessageCallback;
import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.pager.client.PagerState;
import se.drarezo.pager.client.PagerStateProvider;

public abstract class AbstractFlexMessageHandler implements FlexMessageCallback {
	private static final String TAG = "FlexMessageHandler";
	
	private PagerStateProvider pagerStateProvider;

	public AbstractFlexMessageHandler(PagerStateProvider pagerStateProvider) {
		this.pagerStateProvider = pagerStateProvider;
	}

	protected PagerStateProvider getPagerStateProvider() {
		return pagerStateProvider;
	}

	protected PagerState getPagerState() {
		return pagerStateProvider.getPagerState();
	}

	/**
	 * Final method so overriding classes can only act on specific messages.
	 * All exceptions thrown from the underlying implementations are caught and logged.
	 */
	@Override
	public final void handleFlexMessage(FlexMessage message) {
		try {
			handleMessage(message);
		} catch (Exception e) {
			Log.e(TAG, "Exception in UIHandler.handleFlexMessage: ", e);
		}
	}

	protected abstract void handleMessage(FlexMessage message);
}
