/*
 * Dagger members injector for NotificationMutingService that sets its notifier and bxoLog fields.
 * injectMembers asks each provider for a value every time it runs and assigns the notifier first,
 * then the log. The static injectNotifier and injectBxoLog methods assign values that have already
 * been resolved, one field each.
 */
package se.drarezo.pager.client;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public final class NotificationMutingService_MembersInjector implements MembersInjector<NotificationMutingService> {
  private final Provider<EventNotifier> notifierProvider;
  private final Provider<IBxoLog> bxoLogProvider;

  public NotificationMutingService_MembersInjector(Provider<EventNotifier> notifierProvider, Provider<IBxoLog> bxoLogProvider) {  
    this.notifierProvider = notifierProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<NotificationMutingService> create(Provider<EventNotifier> notifierProvider, Provider<IBxoLog> bxoLogProvider) {  
    return new NotificationMutingService_MembersInjector(notifierProvider, bxoLogProvider);
  }

  @Override
  public void injectMembers(NotificationMutingService instance) {  
    // Both fields are filled before the service reads either one in onHandleIntent.
    injectNotifier(instance, notifierProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
  }

  public static void injectNotifier(NotificationMutingService instance, EventNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectBxoLog(NotificationMutingService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }
}
