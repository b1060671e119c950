package se.drarezo.pager.sms;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.provisioning.AppInstaller;
import se.drarezo.utils.logging.IBxoLog;

public final class SmsReceiver_MembersInjector implements MembersInjector<SmsReceiver> {
  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<AppInstaller> installerProvider;

  public SmsReceiver_MembersInjector(Provider<IBxoLog> bxoLogProvider,
      Provider<AppInstaller> installerProvider) {
    this.bxoLogProvider = bxoLogProvider;
    this.installerProvider = installerProvider;
  }

  public static MembersInjector<SmsReceiver> create(Provider<IBxoLog> bxoLogProvider,
      Provider<AppInstaller> installerProvider) {
    return new SmsReceiver_MembersInjector(bxoLogProvider, installerProvider);}

  @Override
  public void injectMembers(SmsReceiver instance) {
    injectBxoLog(instance, bxoLogProvider.get());
    injectInstaller(instance, installerProvider.get());
  }

  public static void injectBxoLog(SmsReceiver instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }

  public static void injectInstaller(SmsReceiver instance, AppInstaller installer) {
    instance.installer = installer;
  }
}
