/*
 * Fills the thirteen message-handler fields of an existing FlexClientConfigurator, not through its
 * constructor. Each field has its own Provider, stored when this injector is built. injectMembers
 * asks every Provider once, in a fixed order, and hands each result to a matching static setter
 * that writes the field directly. The static setters can also be called one at a time, so other
 * code can set a single handler without going through the Providers. Because the setters assign
 * the fields from outside the class, those fields must stay non-private and reachable from this
 * package.
 */
package se.drarezo.pager.client;

import dagger.MembersInjector;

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

/**
 * Holds only Providers, not handlers, so building this injector creates no handler; handlers are
 * obtained only when injectMembers runs.
 */
public final class FlexClientConfigurator_MembersInjector implements MembersInjector<FlexClientConfigurator> {
  /**
   * One Provider per handler field. None of them is read outside injectMembers and no result is
   * kept here, so every call to injectMembers asks each Provider again.
   */
  private final Provider<DisplayStatusFlexMessageHandler> displayStatusFlexMessageHandlerProvider;

  private final Provider<DisplayClearFlexMessageHandler> displayClearFlexMessageHandlerProvider;

  private final Provider<DisplayAddFlexMessageHandler> displayAddFlexMessageHandlerProvider;

  /**
   * Named for delete although its type is DisplayDeleteFlexMessageHandler; it feeds
   * injectDeleteFlexMessageHandler and the deleteFlexMessageHandler field.
   */
  private final Provider<DisplayDeleteFlexMessageHandler> deleteFlexMessageHandlerProvider;

  private final Provider<ConfigFlexMessageHandler> configFlexMessageHandlerProvider;

  private final Provider<TextMessageFlexMessageHandler> textMessageFlexMessageHandlerProvider;

  /**
   * Supplies an RpcReplyFlexMessageHandler under the shorter name reply, used by
   * injectReplyFlexMessageHandler.
   */
  private final Provider<RpcReplyFlexMessageHandler> replyFlexMessageHandlerProvider;

  private final Provider<ReconnectFlexMessageHandler> reconnectFlexMessageHandlerProvider;

  private final Provider<NotifyFlexMessageHandler> notifyFlexMessageHandlerProvider;

  private final Provider<SmsRelayFlexMessageHandler> smsRelayFlexMessageHandlerProvider;

  private final Provider<InstallFlexMessageHandler> installFlexMessageHandlerProvider;

  private final Provider<SendLogFlexMessageHandler> sendLogFlexMessageHandlerProvider;

  private final Provider<LoginConfirmationFlexMessageHandler> loginConfirmationFlexMessageHandlerProvider;

  /**
   * Stores the thirteen Providers without calling any of them. Each parameter has a distinct
   * Provider type argument, so swapping two arguments fails to compile. No null checks are made,
   * so a null Provider only fails later, when injectMembers calls get on it.
   */
  public FlexClientConfigurator_MembersInjector(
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

  /**
   * Static entry point that forwards to the constructor in the same order. It returns the
   * MembersInjector interface, so callers need not name this concrete class.
   */
  public static MembersInjector<FlexClientConfigurator> create(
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
    return new FlexClientConfigurator_MembersInjector(
        displayStatusFlexMessageHandlerProvider,
        displayClearFlexMessageHandlerProvider,
        displayAddFlexMessageHandlerProvider,
        deleteFlexMessageHandlerProvider,
        configFlexMessageHandlerProvider,
        textMessageFlexMessageHandlerProvider,
        replyFlexMessageHandlerProvider,
        reconnectFlexMessageHandlerProvider,
        notifyFlexMessageHandlerProvider,
        smsRelayFlexMessageHandlerProvider,
        installFlexMessageHandlerProvider,
        sendLogFlexMessageHandlerProvider,
        loginConfirmationFlexMessageHandlerProvider);
  }

  /**
   * Calls get on each Provider and assigns the result, in field declaration order. Whether a
   * handler is fresh or shared between calls depends on how its binding is scoped. If a get
   * throws, the fields assigned before it keep their new values and the later ones stay as they
   * were, leaving the instance partly filled.
   */
  @Override
  public void injectMembers(FlexClientConfigurator instance) {
    // Each line fetches and assigns one handler on its own. Reordering these lines only matters if
    // some Provider's get has side effects or depends on another handler.
    injectDisplayStatusFlexMessageHandler(instance, displayStatusFlexMessageHandlerProvider.get());
    injectDisplayClearFlexMessageHandler(instance, displayClearFlexMessageHandlerProvider.get());
    injectDisplayAddFlexMessageHandler(instance, displayAddFlexMessageHandlerProvider.get());
    injectDeleteFlexMessageHandler(instance, deleteFlexMessageHandlerProvider.get());
    injectConfigFlexMessageHandler(instance, configFlexMessageHandlerProvider.get());
    injectTextMessageFlexMessageHandler(instance, textMessageFlexMessageHandlerProvider.get());
    injectReplyFlexMessageHandler(instance, replyFlexMessageHandlerProvider.get());
    injectReconnectFlexMessageHandler(instance, reconnectFlexMessageHandlerProvider.get());
    injectNotifyFlexMessageHandler(instance, notifyFlexMessageHandlerProvider.get());
    injectSmsRelayFlexMessageHandler(instance, smsRelayFlexMessageHandlerProvider.get());
    injectInstallFlexMessageHandler(instance, installFlexMessageHandlerProvider.get());
    injectSendLogFlexMessageHandler(instance, sendLogFlexMessageHandlerProvider.get());
    injectLoginConfirmationFlexMessageHandler(instance, loginConfirmationFlexMessageHandlerProvider.get());
  }

  /**
   * Writes the field directly with no null check, so passing null clears this handler on the
   * instance.
   */
  public static void injectDisplayStatusFlexMessageHandler(FlexClientConfigurator instance,
      DisplayStatusFlexMessageHandler displayStatusFlexMessageHandler) {
    instance.displayStatusFlexMessageHandler = displayStatusFlexMessageHandler;
  }

  public static void injectDisplayClearFlexMessageHandler(FlexClientConfigurator instance,
      DisplayClearFlexMessageHandler displayClearFlexMessageHandler) {
    instance.displayClearFlexMessageHandler = displayClearFlexMessageHandler;
  }

  public static void injectDisplayAddFlexMessageHandler(FlexClientConfigurator instance,
      DisplayAddFlexMessageHandler displayAddFlexMessageHandler) {
    instance.displayAddFlexMessageHandler = displayAddFlexMessageHandler;
  }

  /**
   * The setter and field use the name delete while the parameter type is the display-delete
   * handler; keep all three in step when renaming.
   */
  public static void injectDeleteFlexMessageHandler(FlexClientConfigurator instance,
      DisplayDeleteFlexMessageHandler deleteFlexMessageHandler) {
    instance.deleteFlexMessageHandler = deleteFlexMessageHandler;
  }

  public static void injectConfigFlexMessageHandler(FlexClientConfigurator instance,
      ConfigFlexMessageHandler configFlexMessageHandler) {
    instance.configFlexMessageHandler = configFlexMessageHandler;
  }

  public static void injectTextMessageFlexMessageHandler(FlexClientConfigurator instance,
      TextMessageFlexMessageHandler textMessageFlexMessageHandler) {
    instance.textMessageFlexMessageHandler = textMessageFlexMessageHandler;
  }

  /**
   * Assigns the RPC reply handler to the field named replyFlexMessageHandler.
   */
  public static void injectReplyFlexMessageHandler(FlexClientConfigurator instance,
      RpcReplyFlexMessageHandler replyFlexMessageHandler) {
    instance.replyFlexMessageHandler = replyFlexMessageHandler;
  }

  /**
   * Like every setter here, it touches only its own field, so the other twelve handlers are left
   * as they were.
   */
  public static void injectReconnectFlexMessageHandler(FlexClientConfigurator instance,
      ReconnectFlexMessageHandler reconnectFlexMessageHandler) {
    instance.reconnectFlexMessageHandler = reconnectFlexMessageHandler;
  }

  public static void injectNotifyFlexMessageHandler(FlexClientConfigurator instance,
      NotifyFlexMessageHandler notifyFlexMessageHandler) {
    instance.notifyFlexMessageHandler = notifyFlexMessageHandler;
  }

  /**
   * A plain assignment: the same handler object may be set on several configurators, and nothing
   * here prevents that.
   */
  public static void injectSmsRelayFlexMessageHandler(FlexClientConfigurator instance,
      SmsRelayFlexMessageHandler smsRelayFlexMessageHandler) {
    instance.smsRelayFlexMessageHandler = smsRelayFlexMessageHandler;
  }

  public static void injectInstallFlexMessageHandler(FlexClientConfigurator instance,
      InstallFlexMessageHandler installFlexMessageHandler) {
    instance.installFlexMessageHandler = installFlexMessageHandler;
  }

  /**
   * The instance is used as given, with no null check, so a null instance throws
   * NullPointerException on the assignment.
   */
  public static void injectSendLogFlexMessageHandler(FlexClientConfigurator instance,
      SendLogFlexMessageHandler sendLogFlexMessageHandler) {
    instance.sendLogFlexMessageHandler = sendLogFlexMessageHandler;
  }

  /**
   * Last of the per-field setters, and the last one called by injectMembers; once it returns, all
   * thirteen fields have been written.
   */
  public static void injectLoginConfirmationFlexMessageHandler(
      FlexClientConfigurator instance,
      LoginConfirmationFlexMessageHandler loginConfirmationFlexMessageHandler) {
    instance.loginConfirmationFlexMessageHandler = loginConfirmationFlexMessageHandler;
  }
}
