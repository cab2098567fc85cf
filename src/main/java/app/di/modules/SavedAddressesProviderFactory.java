/*
 * Supplies SavedAddressesProvider from a SavedAddressesProviderHolder rather than a module type,
 * following the same pattern as the other factories: create() binds the holder, and get()
 * delegates to the static provider method, which null-checks the holder's getProvider() result.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;

public final class SavedAddressesProviderFactory implements Provider<SavedAddressesProvider> {
  private final SavedAddressesProviderHolder module;

  public SavedAddressesProviderFactory(SavedAddressesProviderHolder module) {
    this.module = module;
  }

  public static SavedAddressesProviderFactory create(SavedAddressesProviderHolder module) {
    return new SavedAddressesProviderFactory(module);
  }

  public static SavedAddressesProvider provideSavedAddressesProvider(SavedAddressesProviderHolder module) {
    // The holder is asked anew on each call.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  @Override
  public SavedAddressesProvider get() {
    return provideSavedAddressesProvider(module);
  }
}
