/*
 * Drives the sign-in flow through the attached view. attachActivity and attachView must come
 * before startAuth, which reads strings from the activity and sets up every control without null
 * checks. setCallback supplies the exit taken after a successful sign-in. The form's text
 * listeners store the name and phone and re-check the start button. requestCode calls
 * authManager.signIn and moves to the keypad when it emits true; confirm calls signInWithDetails
 * with the typed code. Both requests live in one CompositeDisposable that detachView clears, and
 * it also stops the countdown.
 */
package app.authscreen;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.inputmethod.EditorInfo;

import analytics.Analytics;

import app.auth.AuthManager;
import app.geo.ClientDataLoader;

import cache.CacheStatus;

import clientinfo.ClientInfoRepository;

import company.TaxiCompanyProvider;

import events.UpdateParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import logging.LoggingProvider;

import preferences.PreferencesHolder;

import push.PushProvider;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.ui.auth.AuthView;
import ru.zenrenix.taxophone.utils.BitmapUtils;
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView;

import services.AppServices;

import topbar.ActionCallback;

import vtm.VtmGroupManager;

/**
 * Runs the sign-in: the name, the phone and the privacy consent enable the code request; the code typed on
 * the keypad signs in; a new code can be requested once the countdown has run out. The service fields are
 * set through AuthPresenterFieldSetter.
 */
public class AuthPresenter implements AuthScreen {
    /**
     * Wait before another code can be requested: 60 000 ms, counted by startCountdown's timer,
     * which ticks every 1000 ms.
     */
    private static final long NEXT_REQUEST_MILLIS = 60_000;

    /**
     * Package-visible collaborators that must be filled in before the form starts, since they are
     * used without null checks.
     */
    ClientDataLoader clientDataLoader;
    AuthManager authManager;
    ClientInfoRepository clientInfoRepository;
    PreferencesHolder preferencesHolder;
    LoggingProvider loggingProvider;
    AppServices appServices;
    PushProvider pushProvider;
    TaxiCompanyProvider taxiCompanyProvider;
    VtmGroupManager vtmGroupManager;
    Analytics analytics;

    private final CompositeDisposable requests = new CompositeDisposable();
    private androidx.appcompat.app.AppCompatActivity activity;
    private AuthViewContract view;
    private Callback callback;
    private CountDownTimer countdown;
    /**
     * Starts empty rather than null because updateStartAuth calls isEmpty on it, while phone
     * starts null and goes as is to the validity check.
     */
    private String name = "";
    private String phone;
    private boolean privacyAccepted;
    private boolean codeSent;
    /**
     * False from each countdown start until onFinish. A failed confirm passes it on, so the resend
     * control keeps the state the timer left it in.
     */
    private boolean nextRequestAllowed;
    private Uri photoUri;

    @Override
    public void attachActivity(androidx.appcompat.app.AppCompatActivity appCompatActivity) {
        activity = appCompatActivity;
    }

    @Override
    public void attachView(AuthViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        requests.clear();
        // Stops the timer so its ticks no longer reach a detached view; clear, unlike dispose,
        // leaves the container usable after a later attach.
        if (countdown != null) countdown.cancel();
        view = null;
    }

    @Override
    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setupTopBar(TopBarView topBarView, ActionCallback actionCallback) {
        // Needs an attached view; there is no null check.
        view.setupTopBar(topBarView, R.string.auth_title, actionCallback);
    }

    /** Shows the form: name, masked phone, the policy with its checkbox, and the code request button. */
    @Override
    public void startAuth() {
        view.setDisplayState(AuthView.DisplayState.INPUT_INFO);
        view.setupNameInput(name, text -> {
            // Trimmed, so a name of only spaces keeps the start button disabled.
            name = text.trim();
            return updateStartAuth();
        });
        view.setupPhoneInput(phone, EditorInfo.IME_ACTION_DONE, activity.getString(R.string.auth_phone_mask), text -> {
            // Kept as the view delivers it; validity is left to authManager.isValidPhone.
            phone = text;
            return updateStartAuth();
        }, activity.getString(R.string.auth_phone_prefix));
        showAcceptCheckBox();
        view.showStartAuthButton(R.string.auth_start_button, () -> {
            requestCode(false);
            return kotlin.Unit.INSTANCE;
        });
        // Run once so the button matches the current name, phone and consent before any input
        // arrives.
        updateStartAuth();
        showPrivacyPolicy();
        view.renderDisplayState();
    }

    private kotlin.Unit updateStartAuth() {
        // Enabled only when all three hold; for example the name Anna with an accepted phone but
        // an unchecked box stays disabled.
        view.setStartAuthButtonEnabled(!name.isEmpty() && authManager.isValidPhone(phone) && privacyAccepted);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void showAcceptCheckBox() {
        view.setupPrivacyCheckbox(accepted -> {
            setPrivacyAccepted(accepted);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void showPrivacyPolicy() {
        view.showPrivacyFragment();
    }

    @Override
    public void openPrivacy() {
        showPrivacyPolicy();
    }

    @Override
    public void setPrivacyAccepted(boolean isAccepted) {
        privacyAccepted = isAccepted;
        updateStartAuth();
    }

    @Override
    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String language() {
        // The locale's language code, sent with both sign-in requests.
        return preferencesHolder.getLocale().getLanguage();
    }

    /** Asks for an SMS code, from the form's button or, with next, from the keypad's resend button. */
    private void requestCode(boolean next) {
        showRequestProgress(next, true);
        // The request runs on an io thread, and both outcomes come back on the main thread, where
        // the progress is switched off before anything else.
        requests.add(authManager.signIn(phone, name, null, language(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    showRequestProgress(next, false);
                    onCodeRequested(sent);
                }, error -> {
                    showRequestProgress(next, false);
                    showError(error);
                }));
    }

    /**
     * next picks the control that shows progress, the resend button for a repeat request and the
     * start button for the first. The shared progress bar gets the matching mode.
     */
    private void showRequestProgress(boolean next, boolean active) {
        if (next) {
            view.setNextRequestProgressState(active);
        } else {
            view.setStartAuthProgressState(active);
        }
        view.setProgressVisible(active, next ? AuthView.ProgressBarMode.NEXT_REQUEST : AuthView.ProgressBarMode.START_AUTH);
    }

    private void onCodeRequested(boolean sent) {
        // true opens the keypad; false shows the generic sign-in error without an exception.
        if (sent) {
            showCodeScreen();
        } else {
            view.showError(activity.getString(R.string.activity_end_auth_error));
        }
    }

    private void showError(Throwable error) {
        loggingProvider.logError(error);
        // Falls back to the generic sign-in error text when the error has no message.
        view.showError(error.getMessage() != null ? error.getMessage() : activity.getString(R.string.activity_end_auth_error));
    }

    /** The keypad screen, with the countdown to the next code request. */
    @Override
    public void showCodeScreen() {
        // Reported by isCodeSent from now on.
        codeSent = true;
        view.setDisplayState(AuthView.DisplayState.CHECK_CODE);
        // Clears any code typed on an earlier visit to the keypad.
        view.setConfirmationCode(null);
        view.setCodeSendMessage(activity.getString(R.string.auth_code_sent, phone));
        // The resend action reuses requestCode with next set, so its progress shows on this
        // button.
        view.setupNextRequestButton(R.string.auth_next_request, false, () -> {
            requestCode(true);
            return kotlin.Unit.INSTANCE;
        });
        view.showEnterButton(code -> {
            confirm(code);
            return kotlin.Unit.INSTANCE;
        }, BitmapUtils.getDrawable(R.drawable.ic_auth_enter));
        view.setCodeInputButtonsState(true);
        view.renderDisplayState();
        // Each successful resend returns through this method, so every new code restarts the full
        // 60-second wait.
        startCountdown();
    }

    private void startCountdown() {
        nextRequestAllowed = false;
        // Cancels the running timer first, so two timers never write the countdown text at once.
        if (countdown != null) countdown.cancel();
        countdown = new CountDownTimer(NEXT_REQUEST_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59 001 ms gives (59001 + 999) /
                // 1000 = 60, and any time below a second still reads 1.
                view.setTimeToNextRequest(activity.getString(R.string.auth_time_to_next_request, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Sets the flag that confirm's error branch and clearError pass on, then removes
                // the countdown text.
                nextRequestAllowed = true;
                view.setTimeToNextRequest(null);
                view.showCodeRequestState(true, true);
            }
        }.start();
    }

    /** A wrong code shows its error and the wrong-code state; the request button waits for the countdown. */
    private void confirm(String code) {
        // The keypad stays locked while the code is checked and unlocks again only on failure.
        view.setCodeInputButtonsState(false);
        view.setProgressVisible(true, AuthView.ProgressBarMode.CLIENT_INFO);
        requests.add(authManager.signInWithDetails(phone, name, code, language(), privacyAccepted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(signedIn -> {
                    view.setProgressVisible(false, AuthView.ProgressBarMode.CLIENT_INFO);
                    // countdown was set by showCodeScreen, which always runs before the keypad can
                    // call confirm.
                    countdown.cancel();
                    // The new login's data sync, as at the start, which registers this device for its pushes.
                    clientDataLoader.startDataSync(new UpdateParams(CacheStatus.State.NETWORK_VALID,
                            vtmGroupManager.getVtmName(), vtmGroupManager.getVtmCode()));
                    showNextScreen();
                }, error -> {
                    view.setProgressVisible(false, AuthView.ProgressBarMode.CLIENT_INFO);
                    view.setCodeInputButtonsState(true);
                    // After a failure the typed code is wiped, so the user types it again from the
                    // start.
                    clearInput();
                    showError(error);
                    // The error state is shown, and the resend availability is taken from whether
                    // the countdown has finished.
                    view.showCodeRequestState(true, nextRequestAllowed);
                }));
    }

    @Override
    public void showNextScreen() {
        if (callback != null) callback.onComplete();
    }

    @Override
    public boolean isCodeSent() {
        return codeSent;
    }

    /** The view keeps the keyboard's state to itself. */
    @Override
    public boolean isKeyboardOpen() {
        return false;
    }

    @Override
    public void setLoading(boolean isLoading) {
        view.setProgressVisible(isLoading, AuthView.ProgressBarMode.CLIENT_INFO);
    }

    @Override
    public void clearError() {
        // Leaves the resend availability as the countdown set it.
        view.showCodeRequestState(false, nextRequestAllowed);
    }

    @Override
    public void clearInput() {
        view.setConfirmationCode(null);
    }

    @Override
    public Uri getImageUri() {
        return photoUri;
    }

    @Override
    public void setPhotoUri(Uri uri) {
        photoUri = uri;
    }

    @Override
    public void setProfileImageUri(Uri uri) {
        // Only stores the uri, which getImageUri returns later.
        setPhotoUri(uri);
    }

    @Override
    public void setProfileImage(Bitmap image) {
        // The view's completion callback does nothing here.
        view.setProfileBitmap(image, () -> kotlin.Unit.INSTANCE);
    }
}
