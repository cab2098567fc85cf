package ru.zenrenix.taxophone.view.adapters;

import android.content.Context;

/**
 * Sets the fields of FinishOrderChoiceAdapter that the app graph injects.
 */
public final class FinishOrderChoiceAdapterInjector {
  private FinishOrderChoiceAdapterInjector() {
  }

  public static void injectContext(FinishOrderChoiceAdapter target, Context value) {
    target.context = value;
  }
}
