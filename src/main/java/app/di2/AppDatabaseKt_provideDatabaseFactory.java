package app.di2;

import app.database.AppDatabase;

/**
 * The app database: one instance for the app, whatever screen module the graph was given.
 */
public final class AppDatabaseKt_provideDatabaseFactory implements h9.a_2<AppDatabase> {
  public static AppDatabaseKt_provideDatabaseFactory create(OrdersModule module) {
    return new AppDatabaseKt_provideDatabaseFactory();
  }

  @Override
  public AppDatabase get() {
    return v7.b_2.c(AppDatabase.getInstance());
  }
}
