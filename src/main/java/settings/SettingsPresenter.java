package settings;

import mvp.MvpView;

/**
 * The presenter of the settings screen.
 */
public interface SettingsPresenter extends MvpView<SettingsViewContract> {
}
