package app.di2;

import services.AppServices;

/**
 * The app services that MapModule holds.
 */
public final class AppServicesProtoImpl_Factory implements h9.a_2<AppServices> {
  private final MapModule module;

  private AppServicesProtoImpl_Factory(MapModule module) {
    this.module = module;
  }

  public static AppServicesProtoImpl_Factory create(MapModule module) {
    return new AppServicesProtoImpl_Factory(module);
  }

  @Override
  public AppServices get() {
    return v7.b_2.c(module.getProvider());
  }
}
