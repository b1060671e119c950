/*
 * Dagger factory for ForegroundTagReader that holds providers for the reader's two constructor
 * arguments. get asks each provider for a value and passes both to newInstance, so every call
 * constructs a new reader. create only wraps the providers, and newInstance builds a reader from
 * values already in hand.
 */
package se.drarezo.pager.tags;

import android.nfc.NfcManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class ForegroundTagReader_Factory
    implements Factory<ForegroundTagReader> {
  private final Provider<NfcManager> nfcManagerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public ForegroundTagReader_Factory(Provider<NfcManager> nfcManagerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.nfcManagerProvider = nfcManagerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public ForegroundTagReader get() {
    return newInstance(nfcManagerProvider.get(), bxoLogProvider.get());
  }

  public static ForegroundTagReader_Factory create(
      Provider<NfcManager> nfcManagerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new ForegroundTagReader_Factory(nfcManagerProvider, bxoLogProvider);
  }

  public static ForegroundTagReader newInstance(NfcManager nfcManager, IBxoLog bxoLog) {
    return new ForegroundTagReader(nfcManager, bxoLog);
  }
}
