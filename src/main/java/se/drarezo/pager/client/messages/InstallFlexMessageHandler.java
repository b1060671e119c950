/*
 * Handles an install message by passing its URL, parsed as a Uri, to the AppInstaller. A message
 * without a URL does nothing.
 */
package se.drarezo.pager.client.messages;

import android.net.Uri;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.FlexMessage;
import se.drarezo.flexudp.messages.InstallMessage;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.provisioning.AppInstaller;

public class InstallFlexMessageHandler extends AbstractFlexMessageHandler {
	private final AppInstaller installer;
	
	@Inject
	public InstallFlexMessageHandler(PagerStateProvider pagerStateProvider, AppInstaller installer){
		super(pagerStateProvider);
		
		this.installer = installer;
	}
	
	@Override
	public void handleMessage(FlexMessage message) {
		InstallMessage installMessage = (InstallMessage)message;
		String url = installMessage.getUrl();
		// A null URL is skipped, so Uri.parse only ever receives a non-null string.
		if (url != null) {
			installer.installApp(Uri.parse(url));
		}
	}

}
