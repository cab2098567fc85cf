package app.auth2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import kotlin.Unit;

import ru.zenrenix.taxophone.ui.auth.AuthView;
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView;

import f9.b_2;

import mvp.ActionCallback;

import t9.a_2;
import t9.l_2;

/**
 * View side of the auth flow: methods that render display state, inputs, buttons, progress and
 * errors.
 */
public interface AuthView2 {
    void setDisplayState(AuthView.DisplayState displayState);
    AuthView.DisplayState getDisplayState();

    void setCodeSendMessage(String msg);

    void setTimeToNextRequest(String msg);

    Bitmap getProfileImage();

    void setRating(String rating);

    void setMailConfirmedText(String text);

    b_2<String> getCodeSubject();

    void markInfoChecked();

    void setConfirmationCode(String code);

    void showStartAuthButton(int label, a_2<Unit> onClick);

    void showNextRequestButton(int label, boolean enabled, a_2<Unit> onClick);

    void showMailInput(String text, boolean enabled, l_2<? super String, Unit> textChangedHandler);

    void showMailConfirmedButton(int label, boolean enabled, a_2<Unit> buttonClickHandler);

    void showNameInput(String text, l_2<? super String, Unit> textChangedHandler);

    void showPhoneInput(String text, int inputType, String hint, l_2<? super String, Unit> textChangedHandler, String messageError);

    void showProgress(boolean visible, AuthView.ProgressBarMode mode);

    void showError(String errorText);

    void showProfilePhoneInput(String text, int inputType, String hint, l_2<? super String, Unit> textChangedHandler);

    void showCodeRequestState(boolean visible, boolean allow);

    void setCodeInputButtonsState(boolean enabled);

    void allowStartAuth();

    void setMailConfirmedButtonState(boolean enable);

    void setStartAuthEnabled(boolean enable);

    void setStartAuthProgressState(boolean enable);

    void setNextRequestProgressState(boolean enable);

    void setUpdateProfileButtonState(boolean enable);

    void setProfileUpdateProgressState(boolean enable);

    void setupPrivacyCheckbox(l_2<? super Boolean, Unit> handler);

    void showPrivacyFragment();

    void showProfileNameInput(String text, l_2<? super String, Unit> textChangedHandler);

    void showProfileMailInput(String text, boolean enabled, l_2<? super String, Unit> textChangedHandler);

    void showProfileBirthdayInput(String text, boolean enabled, a_2<Unit> onClick);

    void showUserProfileIcon();

    void showUpdateProfileButton(int label, boolean enable, a_2<Unit> onClick);

    void showProfileBitmap(Bitmap bitmap, a_2<Unit> buttonClickHandler);

    void showProfileDrawable(Drawable drawable, a_2<Unit> buttonClickHandler);

    void setupTopBar(TopBarView topBarView, int title, ActionCallback callback);

    void showEnterButton(l_2<? super String, Unit> onClick, Drawable drawable);
    void setTopBarTitle(String titleBar);

    void hideKeyboard();

    void resetViews();

    /**
     * Static form of a call whose parameters may be defaulted. The receiver is the view that
     * finally gets showProgress.
     */
    public final static class AuthViewDefaults {
        // Default-argument bridge: bit 2 of the mask selects the default progress mode
        public static void setCommonLoadProgress(AuthView2 receiver, boolean visible, AuthView.ProgressBarMode mode, int icon, Object defaultArgs) {
            // Any non-null trailing argument throws, so callers must pass null here.
            if (defaultArgs != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCommonLoadProgress");
            }
            // The parameter named icon acts as the mask. Masks 2 or 3 replace the caller's mode
            // with NONE, while mask 0 or 1 keeps the mode passed in.
            if ((icon & 2) != 0) {
                mode = AuthView.ProgressBarMode.NONE;
            }
            // Visibility is passed through unchanged; only the mode can be defaulted.
            receiver.showProgress(visible, mode);
        }
    }
}
