/*
 * Offers to apply bonus points to the current order, showing the amount that would be applied. The
 * amount is the smaller of the selected crew type's preliminary cost and the client's usable
 * bonus, the minimum of bonus limit and balance, rounded down to a multiple of the client's bonus
 * step. Yes stores that amount on the order manager, No skips, Cancel clears the stored
 * preliminary info; each one notifies the listener, closes the dialog and dismisses any fragment
 * with the bonus hint tag.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import preferences.AppPreferences;

import java.math.BigDecimal;

import clientinfo.ClientInfoRepository;

import dialogs.DialogFragmentBase;

import services.AppServices;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

import buttons.ButtonsState;

public class BonusHintDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private double getMaxBonusLimit() {
        // Usable bonus cannot exceed either the limit or the balance; with no selected client
        // nothing can be applied.
        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();
        if (clientInfo != null) {
            return Math.min(clientInfo.getBonusLimit(), clientInfo.getBalance());
        }

        return 0.0;
    }

    private double getBonusStep() {
        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();
        if (clientInfo != null) {
            return clientInfo.getBonusStep();
        }

        // A step of 1.0 without a client; the amount is 0 in that case anyway.
        return 1.0;
    }

    private String formatMessage(int id, double bonusAmount) {
        String bonusMessage = getResources().getString(id);
        return String.format(bonusMessage,
                String.format(AppServices.getInstance().getCostFormat(), bonusAmount));
    }

    /**
     * Cost is 0 when there is no preliminary info or no selected crew type, which also makes the
     * bonus 0.
     */
    private double getPreliminaryCost() {
        OrderPreliminaryInfo preliminaryInfo = AppPreferences.getInstance().getPreliminaryInfo();
        CrewType selectedCrew = ButtonsState.getInstance().getCrewType();
        if (preliminaryInfo != null &&
                selectedCrew != null) {
            return preliminaryInfo
                    .getCostForType(selectedCrew)
                    .getCost();
        }

        return 0.0;
    }

    private double calculateBonusAmount() {
        // BigDecimal.valueOf goes through the decimal string of each double, so fractional steps
        // such as 0.5 give an exact remainder.
        BigDecimal maxBonusLimitDecimal = BigDecimal.valueOf(Math.min(
                BigDecimal.valueOf(getPreliminaryCost()).doubleValue(),
                getMaxBonusLimit()));
        BigDecimal bonusStepDecimal = BigDecimal.valueOf(getBonusStep());

        // Example: cost 430, limit 500, balance 275, step 50 gives min 275, remainder 25, amount
        // 250. A step of zero or less leaves the amount unrounded.
        if (bonusStepDecimal.doubleValue() > 0.0) {
            maxBonusLimitDecimal = maxBonusLimitDecimal.subtract(maxBonusLimitDecimal.remainder(bonusStepDecimal));
        } else {
            maxBonusLimitDecimal = BigDecimal.valueOf(maxBonusLimitDecimal.doubleValue());
        }

        return maxBonusLimitDecimal.doubleValue();
    }

    private void onApplyClick(DialogInterface dialog, int which) {
        // The amount is computed again at click time, so it reflects the current client and order
        // data rather than the shown text.
        AppServices.getInstance().getOrderManager().setBonusAmount(calculateBonusAmount());
        if (listener != null) {
            // onConfirmed always comes before onApplied or onSkipped, so the listener sees the
            // general confirmation first.
            listener.onConfirmed();
            listener.onApplied();
        }

        dialog.dismiss();

        // Closes any other instance shown under the same tag as well.
        dismissByTag("BONUS_HINT_DIALOG_TAG");
    }

    private void onSkipClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirmed();
            listener.onSkipped();
        }

        dialog.dismiss();

        dismissByTag("BONUS_HINT_DIALOG_TAG");
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Preliminary info is cleared only when a listener is set.
            AppPreferences.getInstance().clearPreliminaryInfo();
            listener.onConfirmed();
        }

        dialog.dismiss();

        dismissByTag("BONUS_HINT_DIALOG_TAG");
    }

    //endregion

    //region Public Methods

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //endregion

    //region Internal Types

    public interface Listener {
        void onConfirmed();
        void onSkipped();
        void onApplied();
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        // Building on a finishing or destroyed activity would not show, so creation is refused.
        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            throw new IllegalStateException(String.format("activity %s is finished", this.getClass().getSimpleName()));
        }

        BigDecimal bonusAmount = BigDecimal.valueOf(calculateBonusAmount());
        String message = formatMessage(R.string.dialog_bonus_hint_msg, bonusAmount.doubleValue());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_confirmation_title)
                .setMessage(String.format(message, bonusAmount))
                .setPositiveButton(R.string.app_yes, (dialog, which) -> onApplyClick(dialog, which))
                .setNegativeButton(R.string.app_no, (dialog, which) -> onSkipClick(dialog, which))
                .setNeutralButton(R.string.app_cancel, (dialog, which) -> onCancelClick(dialog, which))
                .create();
    }
}
