package app.list;

import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService;

/**
 * Sets the fields of ListTarget that the app graph injects.
 */
public final class ListMembersInjector {
  private ListMembersInjector() {
  }

  public static void injectDoubleGisApi(ListTarget target, DoubleGisApiService value) {
    target.doubleGisApiService = value;
  }
}
