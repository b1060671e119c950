/*
 * Keeps a list of subscriber and category pairs, guarded by locking on the list itself. subscribe
 * stores the pair and pushes the current configuration to the new subscriber at once. Subclasses
 * call onSettingChanged with a setting name to push the configuration to every subscriber whose
 * category equals that name. unsubscribe drops a subscriber so it gets no further pushes.
 */
package se.drarezo.flexudp.configuration;

import java.util.ArrayList;
import java.util.List;

public abstract class FlexUdpConfigurationBase implements IFlexUdpConfiguration {

	private List<ConfigurationSubscription> subscriptionList = new ArrayList<ConfigurationSubscription>();

	@Override
	public void subscribe(IFlexUdpConfigurationSubscriber subscriber, String category) {
		// updateConfiguration runs while the list lock is held, so subscriber code is serialized
		// with other subscription changes.
		synchronized (subscriptionList) {
			subscriptionList.add(new ConfigurationSubscription(subscriber, category));
			// Fake setting changes to update all settings at once.
			subscriber.updateConfiguration(this);
		}
	}

	@Override
	public void unsubscribe(IFlexUdpConfigurationSubscriber subscriber) {
		synchronized (subscriptionList) {
			for(ConfigurationSubscription subscription : subscriptionList) {
				if(subscription.getSubscriber() == subscriber) {
					// Breaking right after remove keeps the for-each iterator from advancing over
					// a modified list; only the first pairing for that subscriber is removed.
					subscriptionList.remove(subscription);
					break;
				}
			}
		}
	}

	protected void onSettingChanged(String setting) {
		// Only subscribers of the changed setting are notified.
		synchronized (subscriptionList) {
			for(ConfigurationSubscription subscription : subscriptionList) {
				// Matching is exact string equality between the stored category and the setting
				// name.
				if(subscription.getSubscription().equals(setting))
					subscription.getSubscriber().updateConfiguration(this);
			}
		}
	}
	
	class ConfigurationSubscription {
		private IFlexUdpConfigurationSubscriber subscriber;
		private String subscription;
		public ConfigurationSubscription(IFlexUdpConfigurationSubscriber subscriber, String subscription) {
			this.subscriber = subscriber;
			this.subscription = subscription;
		}
        public String getSubscription() {
          return subscription;
        }
        public IFlexUdpConfigurationSubscriber getSubscriber() {
          return subscriber;
        }
	}

}
