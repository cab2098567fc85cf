/*
 * Static helpers that each write one injected service straight into a field of a
 * FeedbacksPresenterImpl. The private constructor stops the class from being instantiated.
 */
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

  public static void injectVtmGroupManager(FeedbacksPresenterImpl target, VtmGroupManager value) {
    // No check is made, so passing null leaves the field null.
    target.vtmGroupManager = value;
  }

  public static void injectTaxiCompanyProvider(FeedbacksPresenterImpl target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectAnalytics(FeedbacksPresenterImpl target, Analytics value) {
    target.analytics = value;
  }
}
