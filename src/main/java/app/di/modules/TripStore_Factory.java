/*
 * Hands out TripStoreModule's TripStore: create wraps the module, and each get returns its fixed
 * property after Dagger's not-null check, which throws NullPointerException on null.
 */
package app.di.modules;

import app.trip.TripStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The time store that TripStoreModule holds.
 */
public final class TripStore_Factory implements Provider<TripStore> {
  private final TripStoreModule module;

  private TripStore_Factory(TripStoreModule module) {
    this.module = module;
  }

  public static TripStore_Factory create(TripStoreModule module) {
    return new TripStore_Factory(module);
  }

  @Override
  public TripStore get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
