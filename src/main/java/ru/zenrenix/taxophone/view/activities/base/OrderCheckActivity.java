/*
 * Runs a fixed chain of pre-order checks and reports the outcome through ResultCallback, showing
 * at most one dialog per pass. checkOrderDialogs stops at the first failing check and reports
 * false. When the user answers an optional dialog, its listener method sets a skip flag and calls
 * checkOrderDialogs again with the stored callback, so the chain moves one step further.
 * Per-dialog shown flags stop a dialog from being stacked while it is open, and are cleared after
 * a delay once it closes. A full pass, or an aborted one, clears every flag so the next run starts
 * fresh.
 */
package ru.zenrenix.taxophone.view.activities.base;

import datetime.DateTimeProvider;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import preferences.AppPreferences;

import addresses.Address;
import addresses.AddressList;

import orders.Order;

import app.auth.AuthManager;

import app.dialogs.BonusHintDialog;
import app.dialogs.CashlessOfferDialog;
import app.dialogs.CrewsNotFoundDialog;
import app.dialogs.EmptyAddressesDialog;
import app.dialogs.EmptyEntranceDialog;
import app.dialogs.NoPaymentsDialog;
import app.dialogs.NonStrictAddressesDialog;
import app.dialogs.NotInRadiusDialog;
import app.dialogs.PhoneToDialDialog;
import app.dialogs.StrictAddressesDialog;
import app.dialogs.TimezoneWarningDialog;

import crew.Crew;

import dialogs.DialogFragmentBase;

import services.AppServices;

import buttons.ButtonsState;

import crews.CrewManager;

import location.LocationManager;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.view.activities.OrderBaseActivity;

import clientinfo.ClientInfoRepository;

/**
 * The listener interfaces let each dialog that is shown with setListener(this) report back here;
 * the answer handlers near the end restart the chain.
 */
public abstract class OrderCheckActivity extends OrderBaseActivity implements
        NonStrictAddressesDialog.NonStrictAddressesDialogListener,
        BonusHintDialog.Listener,
        CashlessOfferDialog.CashlessOfferDialogListener,
        PhoneToDialDialog.PhoneToDialDialogListener,
        TimezoneWarningDialog.TimezoneWarningDialogListener,
        StrictAddressesDialog.StrictAddressesDialogListener,
        CrewsNotFoundDialog.CrewsNotFoundDialogListener,
        NotInRadiusDialog.NotInRadiusDialogListener,
        EmptyEntranceDialog.EmptyEntranceDialogListener,
        NoPaymentsDialog.NoPaymentsDialogListener {

    /**
     * Gets false for each failed or pending check and true only after a whole pass succeeds, so
     * one order can trigger several calls as the user answers dialogs.
     */
    public interface ResultCallback {
        void onResult(boolean checksPassed);
    }

    /**
     * Skip flags record that an optional check was answered in this run; while one is true
     * checkOrderDialogs passes over that check, and only resetAllDialogFlags sets them back to
     * false.
     */
    private boolean nonStrictCheckSkipped;
    private boolean bonusHintSkipped;
    private boolean cashlessOfferSkipped;
    private boolean timezoneCheckSkipped;
    private boolean crewsCheckSkipped;
    /**
     * Callback from the latest checkOrderDialogs or checkEmptyAddresses call, reused when a dialog
     * answer reruns the chain; checkOrderDialogs stores it only after canShowDialogs allows the
     * run.
     */
    private ResultCallback resultCallback;
    /**
     * While a shown flag is true the matching check still fails but no new dialog is created; the
     * flag stays true for a delay after the dialog closes, so a rerun in that window does not
     * reopen it.
     */
    private boolean strictAddressesDialogShown;
    private boolean nonStrictAddressesDialogShown;
    private boolean bonusHintDialogShown;

    private boolean emptyEntranceDialogShown;
    private boolean notInRadiusDialogShown;
    private boolean cashlessOfferDialogShown;
    private boolean crewsNotFoundDialogShown;
    private boolean phoneToDialDialogShown;

    private boolean emptyAddressesDialogShown;
    private boolean timezoneDialogShown;
    private boolean noPaymentsDialogShown;

    /**
     * Posted from the dismiss hook; until it runs, checkEmptyAddresses treats the still-set flag
     * as a pass.
     */
    private void resetEmptyAddressesFlagAfterDismiss() {
        emptyAddressesDialogShown = false;
    }

    /**
     * Runs the confirmation callback (the fragment's dismiss at the only call site) at once, then
     * clears the flag 100 ms later, a shorter delay than the 750 ms the other dialogs use.
     */
    private void onEmptyAddressesDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        // Сбрасываем флаг после небольшой задержки
        new android.os.Handler().postDelayed(this::resetEmptyAddressesFlagAfterDismiss, 100);
    }

    private void resetEmptyAddressesFlagAfterCancel() {
        emptyAddressesDialogShown = false;
    }

    /**
     * On an Android Dialog a cancel is followed by a dismiss, so this handler and the dismiss one
     * can both run; each reset only writes false.
     */
    private void onEmptyAddressesCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetEmptyAddressesFlagAfterCancel, 100);
    }

    private void resetTimezoneFlagAfterDismiss() {
        timezoneDialogShown = false;
    }

    /**
     * Keeps timezoneDialogShown true for 750 ms after the warning closes, so a rerun fired by the
     * warning's own answer cannot reopen it in that window.
     */
    private void onTimezoneWarningDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetTimezoneFlagAfterDismiss, 750);
    }

    private void resetTimezoneFlagAfterCancel() {
        timezoneDialogShown = false;
    }

    private void onTimezoneWarningCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetTimezoneFlagAfterCancel, 750);
    }

    private void resetNonStrictFlagAfterDismiss() {
        nonStrictAddressesDialogShown = false;
    }

    private void resetNoPaymentsFlagAfterCancel() {
        noPaymentsDialogShown = false;
    }

    /**
     * Both the dismiss and cancel paths of the no-payments dialog end in the same delayed reset of
     * noPaymentsDialogShown.
     */
    private void onNoPaymentsDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetNoPaymentsFlagAfterDismiss, 750);
    }

    private void resetNoPaymentsFlagAfterDismiss() {
        noPaymentsDialogShown = false;
    }

    private void onNoPaymentsCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetNoPaymentsFlagAfterCancel, 750);
    }

    /**
     * The reset is posted before the callback runs, but because it is delayed the order makes no
     * difference to when the flag clears.
     */
    private void onNonStrictAddressesDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        new android.os.Handler().postDelayed(this::resetNonStrictFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetNonStrictFlagAfterCancel() {
        nonStrictAddressesDialogShown = false;
    }

    private void onNonStrictAddressesCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        new android.os.Handler().postDelayed(this::resetNonStrictFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetBonusHintFlagAfterDismiss() {
        bonusHintDialogShown = false;
    }

    private void onBonusHintDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        new android.os.Handler().postDelayed(this::resetBonusHintFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    /**
     * Clears skip and shown flags together, so every optional dialog is offered again and none is
     * treated as open. It does not close any dialog still on screen; dismissAllDialogs does that.
     */
    private void resetAllDialogFlags() {
        nonStrictCheckSkipped = false;
        bonusHintSkipped = false;
        cashlessOfferSkipped = false;
        timezoneCheckSkipped = false;
        crewsCheckSkipped = false;
        strictAddressesDialogShown = false;
        nonStrictAddressesDialogShown = false;
        bonusHintDialogShown = false;
        emptyEntranceDialogShown = false;
        notInRadiusDialogShown = false;
        cashlessOfferDialogShown = false;
        crewsNotFoundDialogShown = false;
        phoneToDialDialogShown = false;
        emptyAddressesDialogShown = false;
        timezoneDialogShown = false;
        noPaymentsDialogShown = false;
    }

    /**
     * Detaches whatever listener the stored order holds; does nothing when no order is stored.
     */
    private void clearOrderListener() {
        Order order = AppPreferences.getInstance().getOrder();
        if (order != null) {
            order.setListener(null);
        }
    }

    /**
     * Connects the dismiss and cancel events of the fragment's platform Dialog to the handlers for
     * its tag. A null dialog, a null or empty tag, or a tag the switch does not list leaves the
     * dialog unchanged, so that tag's shown flag can then only be cleared by resetAllDialogFlags.
     */
    private void setupDialogListeners(Dialog dialog, String dialogTag, Runnable confirmationCallback) {
        if (dialog == null || dialogTag == null || dialogTag.isEmpty()) {
            return;
        }

        DialogInterface.OnCancelListener cancelListener = null;

        // Matching uses String.equals, so callers must pass exactly these literals.
        switch (dialogTag) {
            case "EMPTY_ADDRESSES_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onEmptyAddressesDismissed(confirmationCallback, d));
                cancelListener = d -> onEmptyAddressesCancelled(confirmationCallback, d);
                break;

            case "TIMEZONE_WARNING_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onTimezoneWarningDismissed(confirmationCallback, d));
                cancelListener = d -> onTimezoneWarningCancelled(confirmationCallback, d);
                break;

            case "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onNonStrictAddressesDismissed(confirmationCallback, d));
                cancelListener = d -> onNonStrictAddressesCancelled(confirmationCallback, d);
                break;

            case "BONUS_HINT_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onBonusHintDismissed(confirmationCallback, d));
                cancelListener = d -> onBonusHintCancelled(confirmationCallback, d);
                break;

            case "STRICT_ADDRESSES_CHECK_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onStrictAddressesDismissed(confirmationCallback, d));
                cancelListener = d -> onStrictAddressesCancelled(confirmationCallback, d);
                break;

            case "NOT_IN_RADIUS_OF_TAXI_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onNotInRadiusDismissed(confirmationCallback, d));
                cancelListener = d -> onNotInRadiusCancelled(confirmationCallback, d);
                break;

            case "EMPTY_ENTRANCE_ERROR_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onEmptyEntranceDismissed(confirmationCallback, d));
                cancelListener = d -> onEmptyEntranceCancelled(confirmationCallback, d);
                break;

            case "CASHLESS_OFFER_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onCashlessOfferDismissed(confirmationCallback, d));
                cancelListener = d -> onCashlessOfferCancelled(confirmationCallback, d);
                break;

            case "CREWS_NOT_FOUND_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onCrewsNotFoundDismissed(confirmationCallback, d));
                cancelListener = d -> onCrewsNotFoundCancelled(confirmationCallback, d);
                break;

            case "PHONE_TO_DIAL_ERROR_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onPhoneToDialDismissed(confirmationCallback, d));
                cancelListener = d -> onPhoneToDialCancelled(confirmationCallback, d);
                break;

            case "NO_PAYMENTS_DIALOG_TAG":
                dialog.setOnDismissListener(d -> onNoPaymentsDismissed(confirmationCallback, d));
                cancelListener = d -> onNoPaymentsCancelled(confirmationCallback, d);
                break;
        }

        // The cancel listener is set only when a case matched.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Hook for subclasses, called only from onEntranceCheckPassed; it does nothing by default.
     */
    protected void onChecksCompleted() {
    }

    /**
     * Checks run in a fixed order and the first failure reports false. Mandatory checks (buttons,
     * order limit, past time, strict addresses, entrance, radius, phone, payments) pass only once
     * the underlying state changes; optional ones (non-strict addresses, cashless offer, bonus
     * hint, crews, timezone) pass after the user answers. Example: invalid non-strict addresses
     * plus an available bonus hint take three passes: the first dialog, then skip and rerun to the
     * second, then answer and rerun to true.
     */
    protected void checkOrderDialogs(ResultCallback callback) {
        // When the base class refuses dialogs, it returns without storing or calling the callback,
        // so the caller gets no result.
        if (!canShowDialogs()) return;

        this.resultCallback = callback;

        AppPreferences prefs = AppPreferences.getInstance();
        Order order = prefs.getOrder();

        // Blocked and disabled button states both fail quietly: no dialog, no toast, and no flags
        // or order state changed.
        if (ButtonsState.getInstance().isBlocked()) {
            callback.onResult(false);
            return;
        }

        if (ButtonsState.getInstance().isDisabled()) {
            callback.onResult(false);
            return;
        }

        // Example: 3 orders with a limit of 3 fails because 3 >= 3. This abort clears the
        // in-progress mark, all flags and the order's listener, so a later attempt starts a fresh
        // run.
        if (prefs.getOrdersCount() >= prefs.getMaxOrdersLimit()) {
            prefs.setOrderInProgress(false);
            Toast.makeText(this, R.string.orders_max_limit_warning, Toast.LENGTH_LONG).show();
            resetAllDialogFlags();
            callback.onResult(false);
            clearOrderListener();
            return;
        }

        // Same abort steps as the limit branch, but with a short toast.
        if (DateTimeProvider.getInstance().isOrderInPast()) {
            prefs.setOrderInProgress(false);
            Toast.makeText(this, R.string.activity_main_order_in_past_warning, Toast.LENGTH_SHORT).show();
            resetAllDialogFlags();
            clearOrderListener();
            callback.onResult(false);
            return;
        }

        // The strict addresses dialog cannot be cancelled and has no skip flag, and
        // onStrictAddressesConfirmed is empty, so this check keeps failing until the stored
        // addresses become valid.
        if (!prefs.isStrictAddressesValid()) {
            if (!strictAddressesDialogShown) {
                strictAddressesDialogShown = true;
                StrictAddressesDialog dialog = new StrictAddressesDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "STRICT_ADDRESSES_CHECK_DIALOG_TAG");
                // Listeners are attached after showDialog because getDialog() returns the platform
                // Dialog only after the fragment transaction has run.
                setupDialogListeners(dialog.getDialog(), "STRICT_ADDRESSES_CHECK_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // This is the only dialog in the chain shown as cancelable; onNonStrictAddressesSkipped
        // sets the skip flag and reruns the chain past this step.
        if (!prefs.isNonStrictAddressesValid() && !nonStrictCheckSkipped) {
            if (!nonStrictAddressesDialogShown) {
                nonStrictAddressesDialogShown = true;
                NonStrictAddressesDialog dialog = new NonStrictAddressesDialog();
                dialog.setListener(this);
                showDialog(dialog, true, "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // Fails only when an entrance is both required and empty; neither answer method for this
        // dialog reruns the chain.
        if (prefs.isEntranceRequired() && prefs.isEntranceEmpty()) {
            if (!emptyEntranceDialogShown) {
                emptyEntranceDialogShown = true;
                EmptyEntranceDialog dialog = new EmptyEntranceDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "EMPTY_ENTRANCE_ERROR_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "EMPTY_ENTRANCE_ERROR_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // onNotInRadiusConfirmed is empty, so this check passes only on a later call once
        // LocationManager reports the location in radius.
        if (!LocationManager.getInstance().isInRadius(true)) {
            if (!notInRadiusDialogShown) {
                notInRadiusDialogShown = true;
                NotInRadiusDialog dialog = new NotInRadiusDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "NOT_IN_RADIUS_OF_TAXI_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "NOT_IN_RADIUS_OF_TAXI_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        AppServices services = AppServices.getInstance();

        // Shown only when the offer is available and cashless payment exists. Each answer that
        // reruns the chain sets cashlessOfferSkipped first.
        if (services.isCashlessOfferAvailable()
                && services.hasCashless()
                && !cashlessOfferSkipped) {
            if (!cashlessOfferDialogShown) {
                cashlessOfferDialogShown = true;
                CashlessOfferDialog dialog = new CashlessOfferDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "CASHLESS_OFFER_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "CASHLESS_OFFER_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // onSkipped and onApplied both set bonusHintSkipped before rerunning, except onApplied
        // with no selected client, which changes nothing and does not rerun.
        if (AppServices.getInstance().isBonusHintAvailable() && !bonusHintSkipped) {
            if (!bonusHintDialogShown) {
                bonusHintDialogShown = true;
                BonusHintDialog dialog = new BonusHintDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "BONUS_HINT_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "BONUS_HINT_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        List<Crew> crews = CrewManager.getInstance().getCrews();
        // Only immediate (non-preliminary) orders with crew search enabled are checked. A null
        // crew list passes and only a known empty list fails; with no stored order the check is
        // skipped.
        if (order != null && !order.isPreliminary() && prefs.isCrewSearchEnabled()
                && crews != null && crews.isEmpty() && !crewsCheckSkipped) {
            if (!crewsNotFoundDialogShown) {
                crewsNotFoundDialogShown = true;
                CrewsNotFoundDialog dialog = new CrewsNotFoundDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "CREWS_NOT_FOUND_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "CREWS_NOT_FOUND_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        String phoneToDial = prefs.getPhoneToDial();
        // An empty or null phone passes, and a non-empty one must satisfy isValidPhone. The
        // in-progress mark is cleared only when the dialog is first shown, not on repeated failing
        // passes.
        if (!TextUtils.isEmpty(phoneToDial) && !AuthManager.getInstance().isValidPhone(phoneToDial)) {
            if (!phoneToDialDialogShown) {
                phoneToDialDialogShown = true;
                prefs.setOrderInProgress(false);
                PhoneToDialDialog dialog = new PhoneToDialDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "PHONE_TO_DIAL_ERROR_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "PHONE_TO_DIAL_ERROR_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // Applies only to preliminary orders whose stored timezone id differs from the provider's
        // current timezone; onTimezoneWarningSkipped lets the chain through.
        if (order != null
                && !timezoneCheckSkipped
                && order.isPreliminary()
                && !DateTimeProvider.getInstance().getTimezone().equals(order.getTimezoneId())) {

            if (!timezoneDialogShown) {
                timezoneDialogShown = true;
                TimezoneWarningDialog dialog = new TimezoneWarningDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "TIMEZONE_WARNING_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "TIMEZONE_WARNING_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();
        // Fails only when the selected client may not pay and the order manager also reports no
        // payment available; either one passing is enough. clientInfo may be null and is passed on
        // as it is.
        if (!AppServices.getInstance().isPaymentAllowed(clientInfo) && !AppServices.getInstance().getOrderManager().isPaymentAvailable()) {
            if (!noPaymentsDialogShown) {
                noPaymentsDialogShown = true;
                NoPaymentsDialog dialog = new NoPaymentsDialog();
                dialog.setListener(this);
                showDialog(dialog, false, "NO_PAYMENTS_DIALOG_TAG");
                setupDialogListeners(dialog.getDialog(), "NO_PAYMENTS_DIALOG_TAG", dialog::dismiss);
            }
            callback.onResult(false);
            return;
        }

        // Flags are cleared before true is reported, so a callback that starts another run sees
        // fresh state.
        resetAllDialogFlags();
        callback.onResult(true);
    }

    /**
     * Closes any of the eleven tagged dialogs still held by the fragment manager; no flag is
     * changed here, only through the dialogs' own hooks where they are attached.
     */
    protected void dismissAllDialogs() {
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "STRICT_ADDRESSES_CHECK_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "BONUS_HINT_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "EMPTY_ENTRANCE_ERROR_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "NOT_IN_RADIUS_OF_TAXI_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "CASHLESS_OFFER_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "CREWS_NOT_FOUND_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "PHONE_TO_DIAL_ERROR_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "EMPTY_ADDRESSES_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "TIMEZONE_WARNING_DIALOG_TAG");
        DialogFragmentBase.dismissByTag(getSupportFragmentManager(), "NO_PAYMENTS_DIALOG_TAG");
    }

    /**
     * Separate from the main chain, and it always reports synchronously. A null or empty list
     * shows the dialog and reports false; otherwise every flag is cleared and true is reported.
     */
    protected void checkEmptyAddresses(ResultCallback callback) {
        this.resultCallback = callback;

        AppPreferences prefs = AppPreferences.getInstance();
        AddressList addressList = prefs.getAddressList();
        // Because && binds tighter than ||, the condition reads (list present and non-empty) ||
        // dialog already shown, so a call while the dialog is open or within 100 ms of it closing
        // passes.
        boolean checksPassed = true;

        // Повторный вызов при уже показанном диалоге пропускает проверку
        if (addressList != null && !addressList.isEmpty() || emptyAddressesDialogShown) {
            resetAllDialogFlags();
        } else {
            // This dialog gets no setListener call; its flag is cleared only by its dismiss and
            // cancel hooks after 100 ms, or by resetAllDialogFlags.
            emptyAddressesDialogShown = true;
            EmptyAddressesDialog dialog = new EmptyAddressesDialog();
            checksPassed = false;
            showDialog(dialog, false, "EMPTY_ADDRESSES_DIALOG_TAG");
            setupDialogListeners(dialog.getDialog(), "EMPTY_ADDRESSES_DIALOG_TAG", dialog::dismiss);
        }

        callback.onResult(checksPassed);
    }

    /**
     * executePendingTransactions makes the show take effect at once, so the caller's next
     * getDialog() sees the created Dialog. A null dialog or empty tag shows nothing.
     */
    private void showDialog(DialogFragmentBase dialog, boolean cancelable, String dialogTag) {
        if (dialog == null || TextUtils.isEmpty(dialogTag)) {
            return;
        }

        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), dialogTag);
        getSupportFragmentManager().executePendingTransactions();
    }

    private void resetStrictAddressesFlagAfterDismiss() {
        strictAddressesDialogShown = false;
    }

    /**
     * Strict addresses have no skip path, so the only effect of closing the dialog is to allow it
     * to show again after 750 ms.
     */
    private void onStrictAddressesDismissed(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetStrictAddressesFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetBonusHintFlagAfterCancel() {
        bonusHintDialogShown = false;
    }

    /**
     * Cancel path of the bonus hint; its answer methods, not this hook, set bonusHintSkipped.
     */
    private void onBonusHintCancelled(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetBonusHintFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetEmptyEntranceFlagAfterDismiss() {
        emptyEntranceDialogShown = false;
    }

    /**
     * The entrance dialog becomes eligible again 750 ms after it closes, so a rerun in that window
     * fails without showing it.
     */
    private void onEmptyEntranceDismissed(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetEmptyEntranceFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetEmptyEntranceFlagAfterCancel() {
        emptyEntranceDialogShown = false;
    }

    private void onEmptyEntranceCancelled(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetEmptyEntranceFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetNotInRadiusFlagAfterDismiss() {
        notInRadiusDialogShown = false;
    }

    /**
     * The radius dialog can reappear only after this delayed reset and a new failing pass.
     */
    private void onNotInRadiusDismissed(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetNotInRadiusFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetNotInRadiusFlagAfterCancel() {
        notInRadiusDialogShown = false;
    }

    private void onNotInRadiusCancelled(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetNotInRadiusFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetCashlessOfferFlagAfterDismiss() {
        cashlessOfferDialogShown = false;
    }

    /**
     * Closing the offer without answering leaves cashlessOfferSkipped false, so a later pass
     * offers it again.
     */
    private void onCashlessOfferDismissed(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetCashlessOfferFlagAfterDismiss, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetCashlessOfferFlagAfterCancel() {
        cashlessOfferDialogShown = false;
    }

    private void onCashlessOfferCancelled(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetCashlessOfferFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetCrewsNotFoundFlagAfterDismiss() {
        crewsNotFoundDialogShown = false;
    }

    /**
     * Here the callback runs before the reset is posted; the flag still clears 750 ms later either
     * way.
     */
    private void onCrewsNotFoundDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetCrewsNotFoundFlagAfterDismiss, 750);
    }

    private void resetCrewsNotFoundFlagAfterCancel() {
        crewsNotFoundDialogShown = false;
    }

    private void onCrewsNotFoundCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetCrewsNotFoundFlagAfterCancel, 750);
    }

    private void resetPhoneToDialFlagAfterCancel() {
        phoneToDialDialogShown = false;
    }

    /**
     * The phone dialog's dismiss and cancel hooks use separate reset methods that have the same
     * effect.
     */
    private void onPhoneToDialDismissed(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetPhoneToDialFlagAfterDismiss, 750);
    }

    private void resetStrictAddressesFlagAfterCancel() {
        strictAddressesDialogShown = false;
    }

    /**
     * Cancel path for the strict addresses dialog, with the same delayed reset as its dismiss
     * path.
     */
    private void onStrictAddressesCancelled(Runnable confirmationCallback, DialogInterface dialog) {

        new android.os.Handler().postDelayed(this::resetStrictAddressesFlagAfterCancel, 750);

        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
    }

    private void resetPhoneToDialFlagAfterDismiss() {
        phoneToDialDialogShown = false;
    }

    private void onPhoneToDialCancelled(Runnable confirmationCallback, DialogInterface dialog) {
        if (confirmationCallback != null) {
            confirmationCallback.run();
        }
        new android.os.Handler().postDelayed(this::resetPhoneToDialFlagAfterCancel, 750);
    }

    /**
     * The bonus hint was declined: marks it answered, records no bonus on the order manager and
     * reruns the chain with the stored callback.
     */
    @Override
    public void onSkipped() {
        bonusHintSkipped = true;
        AppServices.getInstance().getOrderManager().setBonusApplied(false);
        checkOrderDialogs(resultCallback);
    }

    /**
     * With no selected client it returns before setting bonusHintSkipped, so the hint stays
     * pending and the chain is not rerun. Otherwise the bonus is marked applied and the client's
     * code, if there is one, is copied to the order manager.
     */
    @Override
    public void onApplied() {
        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();
        if (clientInfo == null) {
            return;
        }

        bonusHintSkipped = true;
        AppServices.getInstance().getOrderManager().setBonusApplied(true);
        if (clientInfo.hasClientCode()) {
            AppServices.getInstance().getOrderManager().setClientCode(clientInfo.getClientCode());
        }
        checkOrderDialogs(resultCallback);
    }

    /**
     * The user chose to go on without crews; the check is passed for the rest of this run.
     */
    @Override
    public void onCrewsNotFoundSkipped() {
        crewsCheckSkipped = true;
        checkOrderDialogs(resultCallback);
    }

    /**
     * Accepting the timezone mismatch passes that check until the flags are reset.
     */
    @Override
    public void onTimezoneWarningSkipped() {
        timezoneCheckSkipped = true;
        checkOrderDialogs(resultCallback);
    }

    /**
     * Lets the chain past invalid non-strict addresses for the rest of this run.
     */
    @Override
    public void onNonStrictAddressesSkipped() {
        nonStrictCheckSkipped = true;
        checkOrderDialogs(resultCallback);
    }

    /**
     * This and the empty handlers below do not rerun checkOrderDialogs, so after these answers the
     * chain stays stopped until the subclass calls it again.
     */
    @Override
    public void onEntranceRequired() {
    }

    @Override
    public void onStrictAddressesConfirmed() {
    }

    @Override
    public void onPhoneToDialConfirmed() {
    }

    @Override
    public void onNoPaymentsConfirmed() {
    }

    @Override
    public void onNotInRadiusConfirmed() {
    }

    @Override
    public void onTimezoneWarningConfirmed() {
    }

    @Override
    public void onOrderUpdated(Address address) {
    }

    /**
     * The only path that reaches the onChecksCompleted hook.
     */
    @Override
    public void onEntranceCheckPassed() {
        onChecksCompleted();
    }

    /**
     * Declining the offer still sets the skip flag and calls rejectOrder on the order manager
     * before rerunning.
     */
    @Override
    public void onCashlessOfferSkipped() {
        cashlessOfferSkipped = true;
        AppServices.getInstance().getOrderManager().rejectOrder();
        checkOrderDialogs(resultCallback);
    }

    /**
     * When cashless is not available, all flags are cleared and the checks are not rerun. Otherwise
     * the offer is accepted and the checks continue.
     */
    @Override
    public void onCashlessOfferApplied() {
        if (AppServices.getInstance().hasCashless()) {
            cashlessOfferSkipped = true;
            AppServices.getInstance().getOrderManager().acceptOrder();
            checkOrderDialogs(resultCallback);
            return;
        }

        // No callback is called on this path, so the last result the caller saw is the false
        // reported when the offer was shown.
        resetAllDialogFlags();
    }
}
