/*
 * Supplies YandexApiService by calling AnalyticsModule.getService on every get; the factory caches
 * nothing, and the result must be non-null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.api.yandex.YandexApiService;

/**
 * The Yandex maps API that AnalyticsModule holds.
 */
public final class YandexApiService_Factory implements Provider<YandexApiService> {
  private final AnalyticsModule module;

  private YandexApiService_Factory(AnalyticsModule module) {
    this.module = module;
  }

  public static YandexApiService_Factory create(AnalyticsModule module) {
    return new YandexApiService_Factory(module);
  }

  @Override
  public YandexApiService get() {
    // Dagger's check throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.getService());
  }
}
