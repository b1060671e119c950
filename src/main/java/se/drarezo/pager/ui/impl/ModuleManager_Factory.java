/*
 * Dagger factory for ModuleManager: get() takes the current log from its provider and builds a new
 * ModuleManager through newInstance, and create() wraps a log provider in a new factory.
 */
package se.drarezo.pager.ui.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class ModuleManager_Factory implements Factory<ModuleManager> {
  private final Provider<IBxoLog> logProvider;

  public ModuleManager_Factory(Provider<IBxoLog> logProvider) {
    this.logProvider = logProvider;
  }

  @Override
  public ModuleManager get() {
    return newInstance(logProvider.get());
  }

  public static ModuleManager_Factory create(Provider<IBxoLog> logProvider) {
    return new ModuleManager_Factory(logProvider);
  }

  public static ModuleManager newInstance(IBxoLog log) {
    return new ModuleManager(log);
  }
}
