package app.di2;

import preferences.PreferencesHolder;

/**
 * The preferences holder that LocationModule holds.
 */
public final class PreferencesHolderImpl_Factory implements h9.a_2<PreferencesHolder> {
  private final LocationModule module;

  private PreferencesHolderImpl_Factory(LocationModule module) {
    this.module = module;
  }

  public static PreferencesHolderImpl_Factory create(LocationModule module) {
    return new PreferencesHolderImpl_Factory(module);
  }

  @Override
  public PreferencesHolder get() {
    return v7.b_2.c(module.getProvider());
  }
}
