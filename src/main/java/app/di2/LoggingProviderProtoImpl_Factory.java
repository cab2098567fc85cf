package app.di2;

import logging.LoggingProvider;

/**
 * The logging provider that PaymentModule holds.
 */
public final class LoggingProviderProtoImpl_Factory implements h9.a_2<LoggingProvider> {
  private final PaymentModule module;

  private LoggingProviderProtoImpl_Factory(PaymentModule module) {
    this.module = module;
  }

  public static LoggingProviderProtoImpl_Factory create(PaymentModule module) {
    return new LoggingProviderProtoImpl_Factory(module);
  }

  @Override
  public LoggingProvider get() {
    return v7.b_2.c(module.getProvider());
  }
}
