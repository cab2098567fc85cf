/*
 * Supplies PushApiService from PushApiServiceModule: get() delegates to the static
 * providePushApiService(), which fetches the service from the module on each call and rejects
 * null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.api.push.PushApiService;

public final class PushApiServiceFactory implements Provider<PushApiService> {
  private final PushApiServiceModule module;

  public PushApiServiceFactory(PushApiServiceModule module) {
    this.module = module;
  }

  public static PushApiServiceFactory create(PushApiServiceModule module) {
    return new PushApiServiceFactory(module);
  }

  public static PushApiService providePushApiService(PushApiServiceModule module) {
    // Static, so a caller holding only the module can obtain the service without building a
    // factory.
    return Preconditions.checkNotNullFromProvides(module.getPushApiService());
  }

  @Override
  public PushApiService get() {
    return providePushApiService(module);
  }
}
