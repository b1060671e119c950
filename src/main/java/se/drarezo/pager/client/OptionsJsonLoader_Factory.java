/*
 * Dagger factory that builds a new OptionsJsonLoader from the Application on each get call. create
 * wraps the provider, and newInstance builds from an Application that has already been resolved.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OptionsJsonLoader_Factory implements Factory<OptionsJsonLoader> {
  private final Provider<Application> contextProvider;

  public OptionsJsonLoader_Factory(Provider<Application> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public OptionsJsonLoader get() {  
    return newInstance(contextProvider.get());
  }

  public static OptionsJsonLoader_Factory create(Provider<Application> contextProvider) {  
    return new OptionsJsonLoader_Factory(contextProvider);
  }

  public static OptionsJsonLoader newInstance(Application context) {
    return new OptionsJsonLoader(context);
  }
}
