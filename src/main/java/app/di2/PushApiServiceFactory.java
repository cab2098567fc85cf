package app.di2;

import ru.zenrenix.taxophone.api.push.PushApiService;

public final class PushApiServiceFactory implements h9.a_2<PushApiService> {
  private final PushApiServiceModule module;

  public PushApiServiceFactory(PushApiServiceModule module) {
    this.module = module;
  }

  public static PushApiServiceFactory create(PushApiServiceModule module) {
    return new PushApiServiceFactory(module);
  }

  /**
   * Static path used by get(); callers without an instance can use it directly.
   */
  public static PushApiService providePushApiService(PushApiServiceModule module) {
    return v7.b_2.c(module.getPushApiService());
  }

  /**
   * Asks the module on every call; this class keeps no service.
   */
  @Override
  public PushApiService get() {
    return providePushApiService(module);
  }
}
