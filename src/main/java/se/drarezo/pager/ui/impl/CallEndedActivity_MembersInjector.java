/*
 * Sets the two fields CallEndedActivity inherits from AbstractPagerActivity: a
 * PausableComponentContainer and an IBxoLog. Each injectMembers call takes a value from each
 * provider and hands it to the base class's static injector methods. create is a factory that
 * builds the injector from the same two providers.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.utils.logging.IBxoLog;

public final class CallEndedActivity_MembersInjector implements MembersInjector<CallEndedActivity> {
    public CallEndedActivity_MembersInjector(
            Provider<PausableComponentContainer> containerProvider,
            Provider<IBxoLog> bxoLogProvider) {
        this.containerProvider = containerProvider;
        this.bxoLogProvider = bxoLogProvider;
    }

    @Override
    public void injectMembers(final CallEndedActivity instance) {
        AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
        AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    }

    private final Provider<PausableComponentContainer> containerProvider;
    private final Provider<IBxoLog> bxoLogProvider;

    public static MembersInjector<CallEndedActivity> create(
            Provider<PausableComponentContainer> containerProvider,
            Provider<IBxoLog> bxoLogProvider) {
        return new CallEndedActivity_MembersInjector(containerProvider, bxoLogProvider);
    }
}
