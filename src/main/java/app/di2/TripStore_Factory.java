package app.di2;

import app.trip.TripStore;

/**
 * The time store that TripStoreModule holds.
 */
public final class TripStore_Factory implements h9.a_2<TripStore> {
  private final TripStoreModule module;

  private TripStore_Factory(TripStoreModule module) {
    this.module = module;
  }

  public static TripStore_Factory create(TripStoreModule module) {
    return new TripStore_Factory(module);
  }

  @Override
  public TripStore get() {
    return v7.b_2.c(module.getProvider());
  }
}
