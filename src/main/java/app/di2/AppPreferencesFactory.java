package app.di2;

import preferences.AppPreferences;

public final class AppPreferencesFactory implements h9.a_2<AppPreferences> {
  private final AppPreferencesModule module;

  public AppPreferencesFactory(AppPreferencesModule module) {
    this.module = module;
  }

  public static AppPreferencesFactory create(AppPreferencesModule module) {
    return new AppPreferencesFactory(module);
  }

  /**
   * The module method is named getProvider but must return AppPreferences.
   */
  public static AppPreferences provideAppPreferences(AppPreferencesModule module) {
    return v7.b_2.c(module.getProvider());
  }

  /**
   * Each get() asks the module again.
   */
  @Override
  public AppPreferences get() {
    return provideAppPreferences(module);
  }
}
