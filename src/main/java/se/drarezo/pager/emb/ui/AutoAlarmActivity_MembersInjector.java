/*
 * Dagger members injector for AutoAlarmActivity. injectMembers pulls one value from each of its
 * six providers: the container and bxoLog go through the base-activity injector, and the state,
 * preferences, alarm sender and vibrator are assigned to the activity's fields by the static
 * setters. The setters can also be called one at a time to set a single field.
 */
package se.drarezo.pager.emb.ui;

import android.content.SharedPreferences;
import android.os.Vibrator;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.emb.EmbState;
import se.drarezo.pager.emb.PanicAlarmSender;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class AutoAlarmActivity_MembersInjector implements MembersInjector<AutoAlarmActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<EmbState> stateProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<PanicAlarmSender> alarmSenderProvider;

  private final Provider<Vibrator> vibratorProvider;

  public AutoAlarmActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider, Provider<SharedPreferences> prefsProvider, Provider<PanicAlarmSender> alarmSenderProvider, Provider<Vibrator> vibratorProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.stateProvider = stateProvider;
    this.prefsProvider = prefsProvider;
    this.alarmSenderProvider = alarmSenderProvider;
    this.vibratorProvider = vibratorProvider;
  }

  public static MembersInjector<AutoAlarmActivity> create(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider, Provider<SharedPreferences> prefsProvider, Provider<PanicAlarmSender> alarmSenderProvider, Provider<Vibrator> vibratorProvider) {
    return new AutoAlarmActivity_MembersInjector(containerProvider, bxoLogProvider, stateProvider, prefsProvider, alarmSenderProvider, vibratorProvider);
  }

  @Override
  public void injectMembers(AutoAlarmActivity instance) {
    // Base-class fields are filled first, then the activity's own, each from a provider get made
    // at this point.
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    injectState(instance, stateProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectAlarmSender(instance, alarmSenderProvider.get());
    injectVibrator(instance, vibratorProvider.get());
  }

  /**
   * Assigns the field directly, with no null check, and replaces any earlier value.
   */
  public static void injectState(AutoAlarmActivity instance, EmbState state) {
    instance.state = state;
  }

  /**
   * The preferences come from whatever SharedPreferences provider the component wires here, such
   * as the module's sharedPreferences factory.
   */
  public static void injectPrefs(AutoAlarmActivity instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectAlarmSender(AutoAlarmActivity instance, PanicAlarmSender alarmSender) {
    instance.alarmSender = alarmSender;
  }

  /**
   * Last assignment; after it, all six injected fields of the activity are set.
   */
  public static void injectVibrator(AutoAlarmActivity instance, Vibrator vibrator) {
    instance.vibrator = vibrator;
  }
}
