/*
 * Shows the app's error and notice dialogs as tagged fragments through the support fragment
 * manager, for activities that extend it. The internet-error and wrong-auth dialogs each have a
 * flag so repeated calls do not stack copies. The internet-error flag is cleared 750 ms after that
 * dialog is dismissed, or at once by showConnectionErrorDialog. handleError sends auth failures to
 * the wrong-auth dialog. Dialog fragments passed to addPendingFragment are attached in onResume.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import dialogs.AttributeValueErrorDialog;
import dialogs.CityOfferDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.DeprecatedVersionDialog;
import app.dialogs.InternetErrorDialog;
import app.dialogs.MapStateListener;
import dialogs.NetworkErrorDialog;
import app.dialogs.ThreeButtonDialog;
import dialogs.WrongAuthDialog;
import app.geo.ClientDataLoader;

import groups.VtmGroup;

import java.util.ArrayList;

import exceptions.WrongAuthException;

import dialogs.DialogFragmentBase;

import phone.PhoneDialer;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.ExitActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

import vtm.VtmGroupManager;

import settings.ClientSettings;

public class ErrorDialogActivity extends BaseDialogActivity {
    /**
     * Queue filled by addPendingFragment and emptied in first-in, first-out order by onResume.
     */
    private final ArrayList<DialogFragment> pendingFragments = new ArrayList<>();
    /**
     * Set before the wrong-auth dialog is shown, so later calls to showWrongAuthDialog on this
     * instance return without showing another.
     */
    private boolean wrongAuthDialogShown;
    /**
     * Read through isConnectionErrorShown and checked by showInternetConnectionErrorDialog, so at
     * most one internet-error dialog is opened while it is true.
     */
    private boolean internetErrorDialogShown; // Флаг показа диалога об ошибке интернет-соединения

    private InternetErrorDialog.Listener createInternetErrorCallback() {
        return new InternetErrorDialog.Listener() {
            @Override
            public void onCall() {
                // The general driver phone comes first; the active group's phone is used only when
                // that value is null or empty.
                String driverPhone = ClientSettings.getInstance().getDriverPhone();
                if (driverPhone == null || driverPhone.isEmpty()) {
                    VtmGroup activeGroup = VtmGroupManager.getInstance().getActiveGroup();
                    driverPhone = ClientSettings.getInstance().getDriverPhoneForGroup(activeGroup);
                }

                // A call is placed only if one of the two lookups gave a non-empty number. In both
                // cases finishAffinity then closes this activity and those below it in the task.
                if (driverPhone != null && !driverPhone.isEmpty()) {
                    PhoneDialer.call(ErrorDialogActivity.this, driverPhone);
                }

                ActivityCompat.finishAffinity(ErrorDialogActivity.this);
            }

            @Override
            public void onRetry() {
                // Retry makes no new request here; like onCall, it ends by closing this activity
                // and those below it in the task.
                ActivityCompat.finishAffinity(ErrorDialogActivity.this);
            }
        };
    }

    private void resetInternetErrorFlag() {
        internetErrorDialogShown = false;
    }

    // Метод для обработки закрытия диалога
    private void onInternetDialogDismissed(InternetErrorDialog dialog, DialogInterface diag) {
        // The Handler is bound to the looper of the thread that runs this, and the flag stays true
        // for 750 ms. A show call in that window opens nothing.
        new Handler().postDelayed(() -> resetInternetErrorFlag(), 750);
        dialog.dismiss();
    }



    /**
     * Обработка ошибок
     */
    protected boolean handleError(Throwable error) {
        // Returns false only for WrongAuthException, after showing the dialog. Any other error
        // returns true and shows nothing.
        if (error instanceof WrongAuthException) {
            showWrongAuthDialog();
            return false;
        }
        return true;
    }

    public void addPendingFragment(DialogFragment fragment) {
        pendingFragments.add(fragment);
    }

    protected void logoutToInitial() {
        // Groups and loaded client data are reset before InitialActivity starts, so it begins
        // without the old session; this activity is then finished.
        VtmGroupManager.getInstance().resetGroups();
        ClientDataLoader.getInstance().resetAllData();
        InitialActivity.start(this);
        finish();
    }

    protected boolean isConnectionErrorShown() {
        return internetErrorDialogShown;
    }

    protected void showConnectionErrorDialog() {
        // This removes the internet-error dialog found by its tag and clears the flag, so the next
        // showInternetConnectionErrorDialog call can show it again.
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "INTERNET_CONNECTION_ERROR_DIALOG");
        internetErrorDialogShown = false;
    }

    protected void openExitScreen() {
        Intent intent = new Intent(this, ExitActivity.class);
        // With CLEAR_TOP, if ExitActivity is already in the task, the activities above it are
        // finished rather than a copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void showCityOfferDialog(CityOfferDialog.Listener callback) {
        CityOfferDialog dialog = new CityOfferDialog();
        dialog.setListener(callback);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CITY_OFFER_DIALOG_TAG", this);
    }

    protected void showClientNotRegisteredDialog() {
        new ClientNotRegisteredDialog().show(getSupportFragmentManager(), "CLIENT_NOT_REGISTERED_DIALOG_TAG");
    }

    protected void showDeprecatedVersionDialog(DeprecatedVersionDialog.Listener callback) {
        DeprecatedVersionDialog dialog = new DeprecatedVersionDialog();
        dialog.setListener(callback);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "DEPRECATED_VERSION_DIALOG_TAG", this);
    }

    protected void showUnableToCancelOrderDialog() {
        ThreeButtonDialog dialog = new ThreeButtonDialog();
        dialog.setTitle(getString(R.string.dialog_about_unable_to_cancel_order_title));
        dialog.setMessage(getString(R.string.available_crews_status_unavailable_status));
        dialog.setNegativeText(getString(R.string.app_ok));
        // The fragment is added with a null tag, so dismissByTag cannot find it later.
        dialog.setDismissListener(dialog::dismiss);
        dialog.show(getSupportFragmentManager(), null, this);
    }

    protected void showAttributeValueErrorDialog(String message, boolean cancelable, boolean showRetry, AttributeValueErrorDialog.Listener callback) {
        AttributeValueErrorDialog dialog = new AttributeValueErrorDialog();
        if (message != null && !message.isEmpty()) {
            dialog.setMessage(message);
        }
        // The retryable setting comes from the cancelable argument, while the fragment is always
        // made non-cancelable on the next lines.
        dialog.setRetryable(cancelable);
        dialog.setShowRetryButton(showRetry);
        dialog.setListener(callback);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "ATTRIBUTE_VALUE_ERROR_DIALOG_TAG");
    }

    protected void showInternetConnectionErrorDialog() {
        if (!internetErrorDialogShown) {
            internetErrorDialogShown = true;

            InternetErrorDialog dialog = new InternetErrorDialog();
            dialog.setListener(createInternetErrorCallback());
            dialog.show(getSupportFragmentManager(), "INTERNET_CONNECTION_ERROR_DIALOG");

            // Выполняем транзакцию, чтобы диалог был создан, и вешаем слушатель закрытия
            getSupportFragmentManager().executePendingTransactions();
            // If getDialog still returns null, no dismiss listener is attached. The flag then
            // stays true until showConnectionErrorDialog clears it.
            Dialog actualDialog = dialog.getDialog();
            if (actualDialog != null) {
                actualDialog.setOnDismissListener(diag -> onInternetDialogDismissed(dialog, diag));
            }
        }
    }

    protected void showMobileAppNotAllowedDialog() {
        MapStateListener dialog = new MapStateListener();
        dialog.show(getSupportFragmentManager(), "MOBILE_APP_NOT_ALLOWED_DIALOG_TAG");
        // The listener is set after show, and finishing this activity on dismiss ends the screen
        // along with the dialog.
        dialog.setOnDismissAction(this::finish);
    }

    public void showNetworkErrorDialog(NetworkErrorDialog.Listener callback) {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setListener(callback);
        dialog.setCancelable(false);
        // The settings button appears when there are active services or any services at all. The
        // phone button appears only for a non-null, non-empty driver phone.
        dialog.setShowSettingsButton(VtmGroupManager.getInstance().hasActiveServices()
                || VtmGroupManager.getInstance().hasServices());
        dialog.setShowPhoneButton(!TextUtils.isEmpty(ClientSettings.getInstance().getDriverPhone()));
        dialog.show(getSupportFragmentManager(), "NETWORK_ERROR_DIALOG_TAG", this);
    }

    protected void showWrongAuthDialog() {
        if (!wrongAuthDialogShown) {
            wrongAuthDialogShown = true;
            WrongAuthDialog dialog = new WrongAuthDialog();
            dialog.setCancelable(false);
            dialog.setOnLoginListener(this::returnToLogin);
            if (!dialog.isShowing() && !dialog.isAdded()) {
                dialog.show(getSupportFragmentManager(), "WRONG_AUTH_DIALOG_TAG");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingFragments != null) {
            while (!pendingFragments.isEmpty()) {
                // Taking index 0 keeps the order in which the fragments were added. Each fragment
                // is committed as a separate transaction with no container, and
                // commitAllowingStateLoss lets the commit go ahead even if the state has already
                // been saved.
                DialogFragment fragment = pendingFragments.remove(0);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, null)
                        .commitAllowingStateLoss();
            }
        }
    }
}
