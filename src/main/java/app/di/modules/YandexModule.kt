package app.di.modules

import ru.zenrenix.taxophone.api.payment.PaymentGateService

/**
 * Hands the graph the payment gate API, null when its holder got no client.
 */
class YandexModule(val service: PaymentGateService?)
