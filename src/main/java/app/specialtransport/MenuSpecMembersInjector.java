/*
 * Fills two public fields of an AttrsView, its requirementsManager and its familyInviteSettings,
 * by plain assignment. AttrsView reads familyInviteSettings in onAttachedToWindow, so that value
 * must be set before the view is attached.
 */
package app.specialtransport;

import app.requirements.RequirementsManager;
import attrs.AttrsView;
import transport.FamilyInviteSettings;

/**
 * Sets the fields of AttrsView that the app graph injects.
 */
public final class MenuSpecMembersInjector {
  private MenuSpecMembersInjector() {
  }

  public static void injectRequirementsManager(AttrsView target, RequirementsManager value) {
    target.requirementsManager = value;
  }

  public static void injectFamilyInviteSettings(AttrsView target, FamilyInviteSettings value) {
    target.familyInviteSettings = value;
  }
}
