/*
 * Dagger factory for ServerListBuilder, which needs no dependencies. create() returns one shared
 * factory held in a lazily loaded holder class. get() still constructs a new builder on every
 * call.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;

public final class ServerListBuilder_Factory implements Factory<ServerListBuilder> {
  @Override
  public ServerListBuilder get() {
    return newInstance();
  }

  public static ServerListBuilder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServerListBuilder newInstance() {
    return new ServerListBuilder();
  }

  private static final class InstanceHolder {
    private static final ServerListBuilder_Factory INSTANCE = new ServerListBuilder_Factory();
  }
}
