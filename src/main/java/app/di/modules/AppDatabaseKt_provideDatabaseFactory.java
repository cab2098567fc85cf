package app.di.modules;

import app.database.AppDatabase;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The app database: one instance for the app, whatever screen module the graph was given.
 */
public final class AppDatabaseKt_provideDatabaseFactory implements Provider<AppDatabase> {
  public static AppDatabaseKt_provideDatabaseFactory create(OrdersModule module) {
    return new AppDatabaseKt_provideDatabaseFactory();
  }

  @Override
  public AppDatabase get() {
    return Preconditions.checkNotNullFromProvides(AppDatabase.getInstance());
  }
}
