package app.di.modules;

import javax.inject.Provider;
import ru.zenrenix.taxophone.api.push.PushApiService;

/**
 * The push API that ServiceModule holds; null when it has none, as a nullable binding.
 */
public final class PushApiService_Factory implements Provider<PushApiService> {
  private final ServiceModule module;

  private PushApiService_Factory(ServiceModule module) {
    this.module = module;
  }

  public static PushApiService_Factory create(ServiceModule module) {
    return new PushApiService_Factory(module);
  }

  @Override
  public PushApiService get() {
    return module.getPushApiService();
  }
}
