/*
 * Supplies AppPreferences from AppPreferencesModule.getProvider(): create() wraps a module, and
 * each get() call delegates to the static provideAppPreferences(), asking the module again rather
 * than caching a result.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import preferences.AppPreferences;

public final class AppPreferencesFactory implements Provider<AppPreferences> {
  private final AppPreferencesModule module;

  public AppPreferencesFactory(AppPreferencesModule module) {
    this.module = module;
  }

  public static AppPreferencesFactory create(AppPreferencesModule module) {
    return new AppPreferencesFactory(module);
  }

  public static AppPreferences provideAppPreferences(AppPreferencesModule module) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  @Override
  public AppPreferences get() {
    return provideAppPreferences(module);
  }
}
