package app.yandex;

import ru.zenrenix.taxophone.api.yandex.YandexApiService;

/**
 * Sets the fields of YandexTarget that the app graph injects.
 */
public final class YandexMembersInjector {
  private YandexMembersInjector() {
  }

  public static void injectYandexApi(YandexTarget target, YandexApiService value) {
    target.yandexApiService = value;
  }
}
