package app.di;

import app.di2.AccountDeleteModule;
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
    activity.presenter = v7.b_2.c(module.createPresenter());
    activity.view = v7.b_2.c(module.createView());
  }

  public static final class Builder {
    private AccountDeleteModule module;

    private Builder() {}

    public Builder module(AccountDeleteModule module) {
      this.module = v7.b_2.b(module);
      return this;
    }

    public AccountDeleteInjector build() {
      v7.b_2.a(module, AccountDeleteModule.class);
      return new AccountDeleteInjector(module);
    }
  }
}
