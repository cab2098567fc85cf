/*
 * Provides the LoggingProvider held by PaymentModule; the private constructor forces use of
 * create, and each get returns the module's fixed property after a not-null check.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import logging.LoggingProvider;

/**
 * The logging provider that PaymentModule holds.
 */
public final class LoggingProviderProtoImpl_Factory implements Provider<LoggingProvider> {
  private final PaymentModule module;

  private LoggingProviderProtoImpl_Factory(PaymentModule module) {
    this.module = module;
  }

  public static LoggingProviderProtoImpl_Factory create(PaymentModule module) {
    return new LoggingProviderProtoImpl_Factory(module);
  }

  @Override
  public LoggingProvider get() {
    // Throws NullPointerException on null, so a missing provider fails at the point of injection.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
