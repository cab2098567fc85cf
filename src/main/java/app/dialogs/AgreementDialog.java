/*
 * Shows an agreement card where the user ticks a checkbox and taps accept, with a link to the
 * agreement itself. onCreateView binds the views, puts the checkbox, prompt and accept button in a
 * disabled state, paints the link in the disabled color, then loads the agreement string from
 * AppServices on an io thread and delivers it on the main thread. A non-empty result enables the
 * controls; a value starting with "http" is opened in a browser, any other value is saved as text
 * and shown through AgreementActivity. Dismissing the dialog disposes the pending load so no
 * callback touches the views afterwards.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import dialogs.DialogFragmentBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import services.AppServices;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.AgreementActivity;

import logging.LoggingProvider;

public class AgreementDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    /**
     * Trimmed result of the load; null until a non-empty value arrives, and every handler that
     * needs it checks for empty first.
     */
    private String agreementUrl;

    /**
     * Held so onDismiss can cancel a load that has not finished yet.
     */
    private Disposable disposable;

    private AppCompatCheckBox agreementCheckBox;
    private TextView promptView;
    private TextView linkView;
    private TextView acceptButton;
    private View cancelButton;

    //endregion

    //region Private Methods

    private void showErrorToast() {
        Toast.makeText(getContext(), R.string.activity_agreement_error, Toast.LENGTH_SHORT).show();
    }

    private void bindViews(View rootView) {
        agreementCheckBox = rootView.findViewById(R.id.card_agreement_check);
        promptView = rootView.findViewById(R.id.card_agreement_prompt);
        linkView = rootView.findViewById(R.id.card_agreement_link);
        acceptButton = rootView.findViewById(R.id.card_agreement_ok);
        cancelButton = rootView.findViewById(R.id.card_agreement_cancel);
        // Lets long prompt text scroll inside its own bounds.
        promptView.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Keeps the accept button's enabled state and color matching the checkbox.
     */
    private void onCheckChanged(CompoundButton checkBox, boolean checked) {
        updateOkButton(checked);
    }

    /**
     * Returns true for every event, so the view consumes the whole gesture; the underline gives
     * press feedback on down and is removed on up, just before the link opens.
     */
    private boolean onLinkTouch(View view, MotionEvent motionEvent) {
        if (!TextUtils.isEmpty(agreementUrl)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (agreementUrl.startsWith("http")) {
                    linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (agreementUrl.startsWith("http")) {
                    linkView.setPaintFlags(linkView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }

                openLink();
            }
        } else {
            // Before a value has loaded, touching the link only shows the error toast.
            showErrorToast();
        }

        return true;
    }

    private void onOkClick(View buttonView) {
        // Accept is ignored unless a listener is set, the box is ticked and the dialog still
        // exists; only then is onAgree sent and the dialog closed.
        if (listener != null && agreementCheckBox.isChecked() && getDialog() != null) {
            listener.onAgree();
            getDialog().dismiss();
        }
    }

    /**
     * Cancel notifies first, then closes, whether or not a listener is set.
     */
    private void onCancelClick(View buttonView) {
        if (listener != null) {
            listener.onCancel();
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void onPromptClick(View buttonView) {
        // Tapping the prompt toggles the box, but only after the agreement value has loaded.
        if (!TextUtils.isEmpty(agreementUrl)) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());

            updateOkButton(agreementCheckBox.isChecked());
        }
    }

    private void loadAgreementUrl() {
        // Work runs on the io scheduler and results are observed on the main thread, so
        // onUrlLoaded and onLoadError may update views directly.
        disposable = AppServices.getInstance().getAgreementUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUrlLoaded, this::onLoadError);
    }

    private void onLoadError(Throwable ex) {
        LoggingProvider.getInstance().logError(ex);
        showErrorToast();
    }

    private void onUrlLoaded(String str) {
        // A null or empty result leaves every control disabled and shows no error.
        if (!TextUtils.isEmpty(str)) {
            agreementUrl = str.trim();

            acceptButton.setEnabled(true);
            agreementCheckBox.setEnabled(true);
            promptView.setEnabled(true);

            // The raw, untrimmed string is saved when it is not a web link, since openLink then
            // shows AgreementActivity instead of a browser.
            if (!agreementUrl.startsWith("http")) {
                AppServices.getInstance().saveAgreementText(str);
            }

            // Switching from the disabled color to the link color signals that the link is now
            // usable.
            setLinkColor(R.color.hyperlink_color);
        }
    }

    private void openLink() {
        if (!TextUtils.isEmpty(agreementUrl)) {
            if (agreementUrl.startsWith("http")) {
                try {
                    // The visited color is set before launching; if starting the view intent
                    // throws, for example when no app can handle the URI, it is replaced by the
                    // disabled color and a toast.
                    setLinkColor(R.color.hyperlink_visited_color);

                    Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(agreementUrl));
                    startActivity(urlIntent);
                } catch (Exception e) {
                    setLinkColor(R.color.disabled_marker_color);
                    showErrorToast();
                }
            } else {
                // Without a context, as after detaching, the tap is dropped.
                if (getContext() != null) {
                    AgreementActivity.startAgreementActivity(getContext());
                }
            }
        } else {
            showErrorToast();
        }
    }

    /**
     * Color changes are skipped when the fragment has no context.
     */
    private void setLinkColor(int colorResourceId) {
        if (getContext() != null) {
            int linkColor = ContextCompat.getColor(getContext(), colorResourceId);
            linkView.setTextColor(linkColor);
        }
    }

    /**
     * The enabled state is always applied; the text color only changes when a context is
     * available, and the early returns change nothing else.
     */
    private void updateOkButton(boolean isEnabled) {
        if (isEnabled) {
            acceptButton.setEnabled(true);
            if (getContext() != null) {
                acceptButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
            } else {
                return;
            }
        } else {
            acceptButton.setEnabled(false);
            if (getContext() != null) {
                acceptButton.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text_color));
            } else {
                return;
            }
        }
    }

    /**
     * Starting state before the load: checkbox, prompt and accept disabled, link in the disabled
     * color, so nothing can be agreed to until onUrlLoaded runs.
     */
    private void setupListeners() {
        agreementCheckBox.setOnCheckedChangeListener(this::onCheckChanged);
        agreementCheckBox.setEnabled(false);

        linkView.setText(AppServices.getInstance().getAgreementLinkText());

        setLinkColor(R.color.disabled_marker_color);

        linkView.setOnTouchListener(this::onLinkTouch);

        updateOkButton(false);

        acceptButton.setOnClickListener(this::onOkClick);
        acceptButton.setEnabled(false);

        cancelButton.setOnClickListener(this::onCancelClick);

        promptView.setEnabled(false);
        promptView.setOnClickListener(this::onPromptClick);
    }

    //endregion

    //region Lifecycle

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing here stops onUrlLoaded or onLoadError from running against views of a closed
        // dialog.
        if (disposable != null) {
            disposable.dispose();
        }

        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the inflater returns the container when one is given, and
        // findViewById in bindViews searches that tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_card_agreement, container, true);
        if (getDialog() != null) {
            // The title bar has to be removed before the dialog's content is set, which is why
            // this happens while the view is created.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        bindViews(rootView);

        setupListeners();

        loadAgreementUrl();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Widening the window happens in onResume, once the dialog window exists, so the
                // card spans the screen width and fits its content's height.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(layoutParams);
            }
        }
    }

    //endregion

    //region Public Methods

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //endregion

    //region Internal Types

    public interface Listener {
        void onCancel();

        void onAgree();
    }

    //endregion
}
