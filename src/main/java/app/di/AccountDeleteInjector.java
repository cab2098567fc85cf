/*
 * Holds one AccountDeleteModule and, on each inject call, asks it again for a presenter and a view
 * for the AccountDeleteActivity. The Builder throws on a null module, and build() throws if
 * module() was never called.
 */
package app.di;

import app.di.modules.AccountDeleteModule;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.account_delete.AccountDeleteActivity;

/**
 * Fills AccountDeleteActivity's presenter and view from the module it is built with.
 */
public final class AccountDeleteInjector {
  private final AccountDeleteModule module;

  private AccountDeleteInjector(AccountDeleteModule module) {
    this.module = module;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void inject(AccountDeleteActivity activity) {
    // The presenter is assigned first. A null from createPresenter throws before the view is
    // touched, while a null from createView throws after the presenter is already set.
    activity.presenter = Preconditions.checkNotNullFromProvides(module.createPresenter());
    activity.view = Preconditions.checkNotNullFromProvides(module.createView());
  }

  public static final class Builder {
    private AccountDeleteModule module;

    private Builder() {}

    public Builder module(AccountDeleteModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public AccountDeleteInjector build() {
      Preconditions.checkBuilderRequirement(module, AccountDeleteModule.class);
      return new AccountDeleteInjector(module);
    }
  }
}
