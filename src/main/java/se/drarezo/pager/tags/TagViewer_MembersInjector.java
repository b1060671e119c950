/*
 * Fills the @Inject fields of a TagViewer, with one Provider per field. injectMembers first sets
 * the container and bxoLog fields that AbstractPagerActivity owns, through that class's injector,
 * and then sets TagViewer's own six fields in declaration order. The static inject methods assign
 * the protected fields directly, which is allowed because they share TagViewer's package.
 */
package se.drarezo.pager.tags;

import android.os.Vibrator;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class TagViewer_MembersInjector implements MembersInjector<TagViewer> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<Vibrator> vibratorProvider;

  private final Provider<TagDatabase> tagDataProvider;

  private final Provider<TagRepeatBlocker> repeatBlockerProvider;

  private final Provider<SecTagCommunicator> tagCommunicatorProvider;

  /**
   * There are two IBxoLog providers: bxoLogProvider sets the base class's field and logProvider
   * sets TagViewer's log. Whether they return the same instance depends on the binding, not on
   * this class.
   */
  private final Provider<IBxoLog> logProvider;

  public TagViewer_MembersInjector(Provider<PausableComponentContainer> containerProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<RpcClient> rpcClientProvider,
      Provider<Vibrator> vibratorProvider, Provider<TagDatabase> tagDataProvider,
      Provider<TagRepeatBlocker> repeatBlockerProvider,
      Provider<SecTagCommunicator> tagCommunicatorProvider, Provider<IBxoLog> logProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.rpcClientProvider = rpcClientProvider;
    this.vibratorProvider = vibratorProvider;
    this.tagDataProvider = tagDataProvider;
    this.repeatBlockerProvider = repeatBlockerProvider;
    this.tagCommunicatorProvider = tagCommunicatorProvider;
    this.logProvider = logProvider;
  }

  /**
   * The argument order must match the constructor's. Two parameters share the type
   * Provider<IBxoLog>, so swapping them would still compile but would fill the wrong fields.
   */
  public static MembersInjector<TagViewer> create(
      Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<RpcClient> rpcClientProvider, Provider<Vibrator> vibratorProvider,
      Provider<TagDatabase> tagDataProvider, Provider<TagRepeatBlocker> repeatBlockerProvider,
      Provider<SecTagCommunicator> tagCommunicatorProvider, Provider<IBxoLog> logProvider) {
    return new TagViewer_MembersInjector(containerProvider, bxoLogProvider, rpcClientProvider, vibratorProvider, tagDataProvider, repeatBlockerProvider, tagCommunicatorProvider, logProvider);
  }

  @Override
  public void injectMembers(TagViewer instance) {
    // The parent class's fields are set before the subclass's, so TagViewer's fields are written
    // last.
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    // Each injection asks every provider again, so whether a TagViewer shares an instance with
    // others is decided by the provider.
    injectRpcClient(instance, rpcClientProvider.get());
    injectVibrator(instance, vibratorProvider.get());
    injectTagDataProvider(instance, tagDataProvider.get());
    injectRepeatBlocker(instance, repeatBlockerProvider.get());
    injectTagCommunicator(instance, tagCommunicatorProvider.get());
    injectLog(instance, logProvider.get());
  }

  public static void injectRpcClient(TagViewer instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }

  public static void injectVibrator(TagViewer instance, Vibrator vibrator) {
    instance.vibrator = vibrator;
  }

  public static void injectTagDataProvider(TagViewer instance, TagDatabase tagDataProvider) {
    instance.tagDataProvider = tagDataProvider;
  }

  public static void injectRepeatBlocker(TagViewer instance, TagRepeatBlocker repeatBlocker) {
    instance.repeatBlocker = repeatBlocker;
  }

  public static void injectTagCommunicator(TagViewer instance,
      SecTagCommunicator tagCommunicator) {
    instance.tagCommunicator = tagCommunicator;
  }

  public static void injectLog(TagViewer instance, IBxoLog log) {
    instance.log = log;
  }
}
