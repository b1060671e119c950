/*
 * Builds ScheduleStore instances for dependency injection. get() asks the client, log and
 * application providers for one value each and passes them in that order to newInstance, which
 * calls the constructor.
 */
package se.drarezo.pager.schedule;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class ScheduleStore_Factory implements Factory<ScheduleStore> {
	private final Provider<RpcClient> clientProvider;
	private final Provider<IBxoLog> logProvider;
	private final Provider<Application> contextProvider;

	public ScheduleStore_Factory(Provider<RpcClient> clientProvider,
			Provider<IBxoLog> logProvider, Provider<Application> contextProvider) {
		this.clientProvider = clientProvider;
		this.logProvider = logProvider;
		this.contextProvider = contextProvider;
	}

	@Override
	public ScheduleStore get() {
		return newInstance(clientProvider.get(), logProvider.get(),
				contextProvider.get());
	}

	/**
	 * create() and newInstance() are static, so callers can build a factory or a store without an
	 * existing instance.
	 */
	public static ScheduleStore_Factory create(Provider<RpcClient> clientProvider, Provider<IBxoLog> logProvider,
			Provider<Application> contextProvider) {
		return new ScheduleStore_Factory(clientProvider, logProvider, contextProvider);
	}
	
	public static ScheduleStore newInstance(RpcClient client, IBxoLog log,
			Application app) {
		return new ScheduleStore(client, log, app);
	}
}
