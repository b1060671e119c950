/*
 * Sets the injectable context field of a DataConnectivityHack: injectMembers takes one value from
 * the Context provider per call and passes it to the static injectContext, which writes the field
 * directly and can also be used with a context already at hand.
 */
package se.drarezo.pager.connectivity;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataConnectivityHack_MembersInjector implements MembersInjector<DataConnectivityHack> {
  private final Provider<Context> contextProvider;

  public DataConnectivityHack_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<DataConnectivityHack> create(Provider<Context> contextProvider) {
    return new DataConnectivityHack_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(DataConnectivityHack instance) {
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(DataConnectivityHack instance, Context context) {
    instance.context = context;
  }
}
