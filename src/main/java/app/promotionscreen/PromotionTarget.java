package app.promotionscreen;

import analytics.Analytics;
import logging.LoggingProvider;
import promotion.PromotionProvider;
import services.AppServices;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class PromotionTarget {
    public Analytics analytics;
    public PromotionProvider promotionProvider;
    public AppServices appServices;
    public LoggingProvider loggingProvider;
}
