package app.taxophone;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * Sets the fields of TaxophoneTarget that the app graph injects.
 */
public final class TaxophoneMembersInjector {
  private TaxophoneMembersInjector() {
  }

  public static void injectTaxophoneApi(TaxophoneTarget target, TaxophoneApiService value) {
    target.taxophoneApiService = value;
  }

  public static void injectTaxophoneApiLegacy(TaxophoneTarget target, TaxophoneApiService value) {
    target.legacyTaxophoneApiService = value;
  }
}
