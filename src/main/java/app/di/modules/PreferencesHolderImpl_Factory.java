/*
 * Gives the graph LocationModule's PreferencesHolder; get re-reads the module's fixed property on
 * each call and returns it after a not-null check, so the same holder is handed out every time.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import preferences.PreferencesHolder;

/**
 * The preferences holder that LocationModule holds.
 */
public final class PreferencesHolderImpl_Factory implements Provider<PreferencesHolder> {
  private final LocationModule module;

  private PreferencesHolderImpl_Factory(LocationModule module) {
    this.module = module;
  }

  public static PreferencesHolderImpl_Factory create(LocationModule module) {
    return new PreferencesHolderImpl_Factory(module);
  }

  @Override
  public PreferencesHolder get() {
    // A null value throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
