package app.di2;

import crews.CrewManager;

/**
 * The crew manager that ContextModule holds.
 */
public final class CrewManagerImpl_Factory implements h9.a_2<CrewManager> {
  private final ContextModule module;

  private CrewManagerImpl_Factory(ContextModule module) {
    this.module = module;
  }

  public static CrewManagerImpl_Factory create(ContextModule module) {
    return new CrewManagerImpl_Factory(module);
  }

  @Override
  public CrewManager get() {
    return v7.b_2.c(module.getProvider());
  }
}
