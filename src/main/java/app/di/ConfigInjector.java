/*
 * Contract for injecting a PushApiProvider instance passed to it.
 */
package app.di;

import app.push.PushApiProvider;

public interface ConfigInjector {
  void inject(PushApiProvider activity);
}
