/*
 * Contract for injecting a DataConsumer handed to it.
 */
package app.di;

import data.DataConsumer;

public interface DataInjector {
  void inject(DataConsumer activity);
}
