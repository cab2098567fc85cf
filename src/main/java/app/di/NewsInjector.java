/*
 * Contract for injecting a NewsActivity handed in.
 */
package app.di;

import ru.zenrenix.taxophone.ui.news.NewsActivity;

public interface NewsInjector {
  void inject(NewsActivity activity);
}
