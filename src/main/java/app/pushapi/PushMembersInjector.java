package app.pushapi;

import ru.zenrenix.taxophone.api.push.PushApiService;

/**
 * Sets the fields of PushTarget that the app graph injects.
 */
public final class PushMembersInjector {
  private PushMembersInjector() {
  }

  public static void injectPushApi(PushTarget target, PushApiService value) {
    target.pushApiService = value;
  }
}
