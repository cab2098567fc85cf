/*
 * Serves the CrewManager held by ContextModule; the factory keeps only the module reference, and
 * get returns its fixed property after a not-null check that throws NullPointerException on null.
 */
package app.di.modules;

import crews.CrewManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The crew manager that ContextModule holds.
 */
public final class CrewManagerImpl_Factory implements Provider<CrewManager> {
  private final ContextModule module;

  private CrewManagerImpl_Factory(ContextModule module) {
    this.module = module;
  }

  public static CrewManagerImpl_Factory create(ContextModule module) {
    return new CrewManagerImpl_Factory(module);
  }

  @Override
  public CrewManager get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
