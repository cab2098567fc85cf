/*
 * Injects a ProfileActivity with one value. The builder must receive a ProfileModule before build,
 * which checks for it. Each inject call asks ProfileViewContractFactory for a value made from that
 * module and stores it through ProfileActivityFieldSetter.
 */
package app.di;

import modules.ProfileModule;
import app.di.modules.ProfileViewContractFactory;
import dagger.internal.Preconditions;
import profile.ProfileActivity;
import profile.ProfileActivityFieldSetter;

public final class ProfileComponent {
  public static ProfileComponentBuilder builder() {
    return new ProfileComponentBuilder();
  }

  public static final class ProfileComponentBuilder {
    private ProfileModule module;

    private ProfileComponentBuilder() {}

    public ProfileComponentBuilder setModule(ProfileModule module) {
      // Null throws NullPointerException, and the builder is returned for chaining.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public ProfileInjector build() {
      // Throws IllegalStateException if no module was set.
      Preconditions.checkBuilderRequirement(module, ProfileModule.class);
      return new ProfileComponentImpl(module);
    }
  }

  private static final class ProfileComponentImpl implements ProfileInjector {
    private final ProfileModule module;

    private final ProfileComponentImpl self = this;

    private ProfileComponentImpl(ProfileModule module) {


      this.module = module;
    }


    @Override
    public void inject(ProfileActivity activity) {
      injectActivity(activity);
    }

    private ProfileActivity injectActivity(ProfileActivity instance) {
      // Only one field is set, and the factory runs again on every inject.
      ProfileActivityFieldSetter.setDependency(instance, ProfileViewContractFactory.provide(module));
      return instance;
    }
  }
}
