package app.di;

import ru.zenrenix.taxophone.ui.favorite.FavoriteActivity;

/**
 * Sets the favorites screen's presenter and view.
 */
public interface FavoriteInjector {
  void inject(FavoriteActivity activity);
}
