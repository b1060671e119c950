/*
 * Fills the two @Inject fields of the sync service. injectMembers takes one value from each
 * provider and assigns it straight to the field, which works because the injector shares the
 * service's package and neither field is private.
 */
package se.drarezo.pager.schedule;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleSynchronizationIntentService_MembersInjector 
		implements MembersInjector<ScheduleSynchronizationIntentService> {
	private final Provider<DefaultScheduleRpcClient> rpcClientProvider;
	private final Provider<ScheduleStore> scheduleStoreProvider;
	
	public ScheduleSynchronizationIntentService_MembersInjector(
			Provider<DefaultScheduleRpcClient> rpcClientProvider,
			Provider<ScheduleStore> scheduleStoreProvider) {
		this.rpcClientProvider = rpcClientProvider;
		this.scheduleStoreProvider = scheduleStoreProvider;	
	}
		
	public static MembersInjector<ScheduleSynchronizationIntentService> 
	create(Provider<DefaultScheduleRpcClient> rpcClientProvider,
			Provider<ScheduleStore> scheduleStoreProvider) {
		return new ScheduleSynchronizationIntentService_MembersInjector(rpcClientProvider, scheduleStoreProvider);
	}
	
	/**
	 * Each call asks both providers again, so whether instances are shared depends on how each
	 * provider is scoped.
	 */
	@Override
	public void injectMembers(ScheduleSynchronizationIntentService instance) {
			injectRpcClient(instance, rpcClientProvider.get());
			injectScheduleStore(instance, scheduleStoreProvider.get());			
	}

	public static void injectRpcClient(ScheduleSynchronizationIntentService instance, DefaultScheduleRpcClient rpcClient) {
		instance.rpcClient = rpcClient;
	}
	
	public static void injectScheduleStore(ScheduleSynchronizationIntentService instance, ScheduleStore scheduleStore) {
		instance.scheduleStore = scheduleStore;
	}
}
