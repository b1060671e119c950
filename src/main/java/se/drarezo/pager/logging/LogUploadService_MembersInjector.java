package se.drarezo.pager.logging;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class LogUploadService_MembersInjector implements MembersInjector<LogUploadService> {
  private final Provider<IBxoLog> bxoLogProvider;

  public LogUploadService_MembersInjector(Provider<IBxoLog> bxoLogProvider) {
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<LogUploadService> create(Provider<IBxoLog> bxoLogProvider) {
    return new LogUploadService_MembersInjector(bxoLogProvider);}

  @Override
  public void injectMembers(LogUploadService instance) {
    injectBxoLog(instance, bxoLogProvider.get());
  }

  public static void injectBxoLog(LogUploadService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }
}
