/*
 * Injects a DataConsumer with a single value. The builder takes a DataModule, and build checks
 * that it is present. Each inject call asks DataViewFactory for a value made from that module and
 * stores it through DataFieldSetter.
 */
package app.di;

import data.DataConsumer;
import data.DataFieldSetter;
import app.di.modules.DataViewFactory;
import dagger.internal.Preconditions;
import modules.DataModule;

public final class DataComponent {
  public static DataComponentBuilder builder() {
    return new DataComponentBuilder();
  }

  public static final class DataComponentBuilder {
    private DataModule module;

    private DataComponentBuilder() {}

    public DataComponentBuilder setModule(DataModule module) {
      // Null is rejected with NullPointerException, and the builder is returned for chaining.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public DataInjector build() {
      // Throws IllegalStateException if no module was set.
      Preconditions.checkBuilderRequirement(module, DataModule.class);
      return new DataComponentImpl(module);
    }
  }

  private static final class DataComponentImpl implements DataInjector {
    private final DataModule module;

    private final DataComponentImpl self = this;

    private DataComponentImpl(DataModule module) {


      this.module = module;
    }


    @Override
    public void inject(DataConsumer activity) {
      injectActivity(activity);
    }

    private DataConsumer injectActivity(DataConsumer instance) {
      // This is the only field written; the component keeps no copy of the provided value.
      DataFieldSetter.setDependency(instance, DataViewFactory.provide(module));
      return instance;
    }
  }
}
