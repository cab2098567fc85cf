/*
 * Contract for the auth screen, covering its state queries (code sent, keyboard open, privacy
 * accepted, image URI), the UI actions a presenter triggers (code screen, next screen, privacy
 * policy, loading, errors) and the setup that wires in the hosting activity, top bar and
 * completion callback.
 */
package app.authscreen;

import android.graphics.Bitmap;
import android.net.Uri;

import ru.zenrenix.taxophone.view.view.main_menu.TopBarView;

import topbar.ActionCallback;
import mvp.MvpView;

import analytics.Analytics;

/**
 * Screen contract for the auth flow. Its MVP view type is AuthViewContract, so presenters drive the UI
 * through that interface.
 */
public interface AuthScreen extends MvpView<AuthViewContract> {

    /**
     * Listener registered through setCallback. onComplete carries no data, so any result has to be
     * read back from the screen.
     */
    interface Callback {
        void onComplete();
    }

    /**
     * Takes the hosting activity as a parameter, so the screen can be bound to an activity after
     * it is created.
     */
    void attachActivity(androidx.appcompat.app.AppCompatActivity appCompatActivity);

    Analytics getAnalytics();

    boolean isCodeSent();

    boolean isKeyboardOpen();

    boolean isPrivacyAccepted();

    Uri getImageUri();

    void showAcceptCheckBox();

    void showCodeScreen();

    void showNextScreen();

    void showPrivacyPolicy();

    void openPrivacy();

    void startAuth();

    void setCallback(Callback callback);

    void setLoading(boolean isLoading);

    void setPhone(String phone);

    void setPhotoUri(Uri uri);

    void setPrivacyAccepted(boolean isAccepted);

    void setProfileImage(Bitmap image);

    void setProfileImageUri(Uri uri);

    /**
     * Receives both the top bar view and the callback for its actions in one call.
     */
    void setupTopBar(TopBarView view, ActionCallback actionCallback);

    void clearError();

    void clearInput();

}
