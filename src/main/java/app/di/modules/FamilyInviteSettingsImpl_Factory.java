/*
 * Exposes the FamilyInviteSettings that SharedModule was built with; create is the only way in,
 * since the constructor is private, and get re-reads the module's fixed property each time without
 * caching.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import transport.FamilyInviteSettings;

/**
 * The special-transport bundles provider that SharedModule holds.
 */
public final class FamilyInviteSettingsImpl_Factory implements Provider<FamilyInviteSettings> {
  private final SharedModule module;

  private FamilyInviteSettingsImpl_Factory(SharedModule module) {
    this.module = module;
  }

  public static FamilyInviteSettingsImpl_Factory create(SharedModule module) {
    return new FamilyInviteSettingsImpl_Factory(module);
  }

  @Override
  public FamilyInviteSettings get() {
    // Dagger's check turns a null into NullPointerException here, so consumers can rely on a
    // non-null value.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
