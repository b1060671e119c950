/*
 * Creates FlexClientConfigurator objects in two stages: newInstance runs the constructor with the
 * client provider, then get() assigns each of the thirteen handler fields through
 * FlexClientConfigurator_MembersInjector. Each field takes a value drawn from its own Provider.
 * The factory keeps fourteen providers, one per dependency, and every get() call asks each one
 * again. The configurator from get() is fully populated, which its start() method needs, while one
 * made with newInstance alone still has null handler fields.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.messages.ConfigFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayAddFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayClearFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayDeleteFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayStatusFlexMessageHandler;
import se.drarezo.pager.client.messages.InstallFlexMessageHandler;
import se.drarezo.pager.client.messages.LoginConfirmationFlexMessageHandler;
import se.drarezo.pager.client.messages.NotifyFlexMessageHandler;
import se.drarezo.pager.client.messages.ReconnectFlexMessageHandler;
import se.drarezo.pager.client.messages.RpcReplyFlexMessageHandler;
import se.drarezo.pager.client.messages.SendLogFlexMessageHandler;
import se.drarezo.pager.client.messages.SmsRelayFlexMessageHandler;
import se.drarezo.pager.client.messages.TextMessageFlexMessageHandler;

public final class FlexClientConfigurator_Factory implements Factory<FlexClientConfigurator> {
  /**
   * Feeds the only constructor argument, while the other providers serve field injection.
   */
  private final Provider<FlexClientProvider> clientProvider;

  /**
   * The provider fields here match the handler fields of FlexClientConfigurator one for one, and
   * each is named after its field with a Provider suffix.
   */
  private final Provider<DisplayStatusFlexMessageHandler> displayStatusFlexMessageHandlerProvider;

  private final Provider<DisplayClearFlexMessageHandler> displayClearFlexMessageHandlerProvider;

  private final Provider<DisplayAddFlexMessageHandler> displayAddFlexMessageHandlerProvider;

  /**
   * Named after the configurator field deleteFlexMessageHandler rather than after the handler
   * type, like replyFlexMessageHandlerProvider below.
   */
  private final Provider<DisplayDeleteFlexMessageHandler> deleteFlexMessageHandlerProvider;

  private final Provider<ConfigFlexMessageHandler> configFlexMessageHandlerProvider;

  private final Provider<TextMessageFlexMessageHandler> textMessageFlexMessageHandlerProvider;

  /**
   * Declared before the reconnect provider here, while the configurator declares its reconnect
   * field first. The constructor and create() use this file's order, so positional callers must
   * follow it.
   */
  private final Provider<RpcReplyFlexMessageHandler> replyFlexMessageHandlerProvider;

  private final Provider<ReconnectFlexMessageHandler> reconnectFlexMessageHandlerProvider;

  private final Provider<NotifyFlexMessageHandler> notifyFlexMessageHandlerProvider;

  /**
   * In the same way, smsRelay comes after notify here, the reverse of the configurator's field
   * order.
   */
  private final Provider<SmsRelayFlexMessageHandler> smsRelayFlexMessageHandlerProvider;

  private final Provider<InstallFlexMessageHandler> installFlexMessageHandlerProvider;

  private final Provider<SendLogFlexMessageHandler> sendLogFlexMessageHandlerProvider;

  private final Provider<LoginConfirmationFlexMessageHandler> loginConfirmationFlexMessageHandlerProvider;

  /**
   * Takes fourteen providers by position. Each parameter has a distinct Provider type, so passing
   * two in the wrong order fails to compile instead of wiring the wrong handler.
   */
  public FlexClientConfigurator_Factory(Provider<FlexClientProvider> clientProvider,
      Provider<DisplayStatusFlexMessageHandler> displayStatusFlexMessageHandlerProvider,
      Provider<DisplayClearFlexMessageHandler> displayClearFlexMessageHandlerProvider,
      Provider<DisplayAddFlexMessageHandler> displayAddFlexMessageHandlerProvider,
      Provider<DisplayDeleteFlexMessageHandler> deleteFlexMessageHandlerProvider,
      Provider<ConfigFlexMessageHandler> configFlexMessageHandlerProvider,
      Provider<TextMessageFlexMessageHandler> textMessageFlexMessageHandlerProvider,
      Provider<RpcReplyFlexMessageHandler> replyFlexMessageHandlerProvider,
      Provider<ReconnectFlexMessageHandler> reconnectFlexMessageHandlerProvider,
      Provider<NotifyFlexMessageHandler> notifyFlexMessageHandlerProvider,
      Provider<SmsRelayFlexMessageHandler> smsRelayFlexMessageHandlerProvider,
      Provider<InstallFlexMessageHandler> installFlexMessageHandlerProvider,
      Provider<SendLogFlexMessageHandler> sendLogFlexMessageHandlerProvider,
      Provider<LoginConfirmationFlexMessageHandler> loginConfirmationFlexMessageHandlerProvider) {
    // Only stores the providers, so nothing is requested from them until get() runs.
    this.clientProvider = clientProvider;
    this.displayStatusFlexMessageHandlerProvider = displayStatusFlexMessageHandlerProvider;
    this.displayClearFlexMessageHandlerProvider = displayClearFlexMessageHandlerProvider;
    this.displayAddFlexMessageHandlerProvider = displayAddFlexMessageHandlerProvider;
    this.deleteFlexMessageHandlerProvider = deleteFlexMessageHandlerProvider;
    this.configFlexMessageHandlerProvider = configFlexMessageHandlerProvider;
    this.textMessageFlexMessageHandlerProvider = textMessageFlexMessageHandlerProvider;
    this.replyFlexMessageHandlerProvider = replyFlexMessageHandlerProvider;
    this.reconnectFlexMessageHandlerProvider = reconnectFlexMessageHandlerProvider;
    this.notifyFlexMessageHandlerProvider = notifyFlexMessageHandlerProvider;
    this.smsRelayFlexMessageHandlerProvider = smsRelayFlexMessageHandlerProvider;
    this.installFlexMessageHandlerProvider = installFlexMessageHandlerProvider;
    this.sendLogFlexMessageHandlerProvider = sendLogFlexMessageHandlerProvider;
    this.loginConfirmationFlexMessageHandlerProvider = loginConfirmationFlexMessageHandlerProvider;
  }

  @Override
  public FlexClientConfigurator get() {
    // The constructor must run first because the members injector writes into an existing
    // instance, and at this point the client provider is the only value needed.
    FlexClientConfigurator instance = newInstance(clientProvider.get());
    // Each line here draws a value from one provider and gives it to the matching field. Whether
    // repeated draws return the same handler depends on how that provider is scoped.
    FlexClientConfigurator_MembersInjector.injectDisplayStatusFlexMessageHandler(instance, displayStatusFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectDisplayClearFlexMessageHandler(instance, displayClearFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectDisplayAddFlexMessageHandler(instance, displayAddFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectDeleteFlexMessageHandler(instance, deleteFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectConfigFlexMessageHandler(instance, configFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectTextMessageFlexMessageHandler(instance, textMessageFlexMessageHandlerProvider.get());
    // These assignments follow this file's provider order, with reply before reconnect, not the
    // configurator's field order.
    FlexClientConfigurator_MembersInjector.injectReplyFlexMessageHandler(instance, replyFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectReconnectFlexMessageHandler(instance, reconnectFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectNotifyFlexMessageHandler(instance, notifyFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectSmsRelayFlexMessageHandler(instance, smsRelayFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectInstallFlexMessageHandler(instance, installFlexMessageHandlerProvider.get());
    FlexClientConfigurator_MembersInjector.injectSendLogFlexMessageHandler(instance, sendLogFlexMessageHandlerProvider.get());
    // Last assignment: once it returns, all thirteen handler fields have been assigned and start()
    // can register them.
    FlexClientConfigurator_MembersInjector.injectLoginConfirmationFlexMessageHandler(instance, loginConfirmationFlexMessageHandlerProvider.get());
    // The object built above is returned without being cached, so two calls give two
    // configurators.
    return instance;
  }

  /**
   * Static counterpart of the constructor, with the same fourteen parameters in the same order;
   * the factory it returns has not yet resolved anything.
   */
  public static FlexClientConfigurator_Factory create(Provider<FlexClientProvider> clientProvider,
      Provider<DisplayStatusFlexMessageHandler> displayStatusFlexMessageHandlerProvider,
      Provider<DisplayClearFlexMessageHandler> displayClearFlexMessageHandlerProvider,
      Provider<DisplayAddFlexMessageHandler> displayAddFlexMessageHandlerProvider,
      Provider<DisplayDeleteFlexMessageHandler> deleteFlexMessageHandlerProvider,
      Provider<ConfigFlexMessageHandler> configFlexMessageHandlerProvider,
      Provider<TextMessageFlexMessageHandler> textMessageFlexMessageHandlerProvider,
      Provider<RpcReplyFlexMessageHandler> replyFlexMessageHandlerProvider,
      Provider<ReconnectFlexMessageHandler> reconnectFlexMessageHandlerProvider,
      Provider<NotifyFlexMessageHandler> notifyFlexMessageHandlerProvider,
      Provider<SmsRelayFlexMessageHandler> smsRelayFlexMessageHandlerProvider,
      Provider<InstallFlexMessageHandler> installFlexMessageHandlerProvider,
      Provider<SendLogFlexMessageHandler> sendLogFlexMessageHandlerProvider,
      Provider<LoginConfirmationFlexMessageHandler> loginConfirmationFlexMessageHandlerProvider) {
    return new FlexClientConfigurator_Factory(clientProvider, displayStatusFlexMessageHandlerProvider, displayClearFlexMessageHandlerProvider, displayAddFlexMessageHandlerProvider, deleteFlexMessageHandlerProvider, configFlexMessageHandlerProvider, textMessageFlexMessageHandlerProvider, replyFlexMessageHandlerProvider, reconnectFlexMessageHandlerProvider, notifyFlexMessageHandlerProvider, smsRelayFlexMessageHandlerProvider, installFlexMessageHandlerProvider, sendLogFlexMessageHandlerProvider, loginConfirmationFlexMessageHandlerProvider);
  }

  /**
   * Skips field injection entirely. The result holds only its client provider, and its handler
   * fields stay null, so calling start() on it directly would pass null handlers.
   */
  public static FlexClientConfigurator newInstance(FlexClientProvider clientProvider) {
    return new FlexClientConfigurator(clientProvider);
  }
}
