package app.di.modules

import logging.LoggingProvider

/**
 * Hands the graph the logging provider.
 */
class PaymentModule(val provider: LoggingProvider)
