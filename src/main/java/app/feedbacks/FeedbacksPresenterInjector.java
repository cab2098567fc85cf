package app.feedbacks;

import analytics.Analytics;
import company.TaxiCompanyProvider;
import feedbacks.FeedbacksPresenterImpl;
import vtm.VtmGroupManager;

/**
 * Sets the fields of FeedbacksPresenterImpl that the app graph injects.
 */
public final class FeedbacksPresenterInjector {
  private FeedbacksPresenterInjector() {
  }

  public static void injectDiGateway(FeedbacksPresenterImpl target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectCacheStore(FeedbacksPresenterImpl target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectPreferences(FeedbacksPresenterImpl target, Analytics value) {
    target.analytics = value;
  }
}
