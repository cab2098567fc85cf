package ru.zenrenix.taxophone.view.adapters;

import android.content.Context;

/**
 * Sets the fields of AdapterTarget that the app graph injects.
 */
public final class AdapterMembersInjector {
  private AdapterMembersInjector() {
  }

  public static void injectContext(AdapterTarget target, Context value) {
    target.context = value;
  }
}
