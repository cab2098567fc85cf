/*
 * Supplies RequirementsManager by calling RequirementsManagerModule.getProvider() through the
 * static provideRequirementsManager(); get() uses the same method, so instance and static callers
 * see identical null handling and no caching.
 */
package app.di.modules;

import app.requirements.RequirementsManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RequirementsManagerFactory implements Provider<RequirementsManager> {
  private final RequirementsManagerModule module;

  public RequirementsManagerFactory(RequirementsManagerModule module) {
    this.module = module;
  }

  public static RequirementsManagerFactory create(RequirementsManagerModule module) {
    return new RequirementsManagerFactory(module);
  }

  public static RequirementsManager provideRequirementsManager(RequirementsManagerModule module) {
    // The module getter is named getProvider() but its result must be a RequirementsManager; null
    // here throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  @Override
  public RequirementsManager get() {
    return provideRequirementsManager(module);
  }
}
