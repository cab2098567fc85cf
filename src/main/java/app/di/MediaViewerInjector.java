/*
 * Contract for injecting a MediaViewerActivity passed to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerActivity;

public interface MediaViewerInjector {
  void inject(MediaViewerActivity activity);
}
