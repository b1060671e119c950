/*
 * Dagger factory for the NfcManager. Each get asks PagerApplicationModule.provideNfcManager again,
 * and no value is cached.
 */
package se.drarezo.pager;

import android.nfc.NfcManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideNfcManagerFactory implements Factory<NfcManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideNfcManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public NfcManager get() {
    return provideNfcManager(module);
  }

  public static PagerApplicationModule_ProvideNfcManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideNfcManagerFactory(module);
  }

  public static NfcManager provideNfcManager(PagerApplicationModule instance) {
    // A null from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideNfcManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
