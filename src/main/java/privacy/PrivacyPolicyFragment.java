/*
 * Fetches the policy HTML on an IO thread in the default locale's language and renders it into a
 * plain TextView built in code. It then tells the listener on the main thread whether the load
 * worked. The request lives only as long as the view: it starts in onCreateView and is disposed in
 * onDestroyView, so no result arrives after the view is gone.
 */
package privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

import taxophoneapi.TaxophoneApiProvider;

/**
 * Loads the privacy policy from the main API and shows it; the listener hears whether it loaded.
 */
public class PrivacyPolicyFragment extends Fragment {

    public interface Listener {
        void onPrivacyPolicyLoadError();

        void onPrivacyPolicyLoaded();
    }

    private Listener listener;
    private TextView policyView;
    private Disposable loading;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        policyView = new TextView(inflater.getContext());
        TaxophoneApiService service = new TaxophoneApiProvider().getApiService();
        String lang = Locale.getDefault().getLanguage();
        // Any failure here ends in the error callback rather than a crash, whether the call
        // throws, the body is null or it lacks an html string.
        loading = Single.fromCallable(() -> service.privacyPolicy(lang).execute().body().get("html").getAsString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPolicy, error -> {
                    // Without a listener the outcome is dropped, and a listener set after the load
                    // ends is never told.
                    if (listener != null) listener.onPrivacyPolicyLoadError();
                });
        return policyView;
    }

    private void showPolicy(String html) {
        policyView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        if (listener != null) listener.onPrivacyPolicyLoaded();
    }

    @Override
    public void onDestroyView() {
        loading.dispose();
        super.onDestroyView();
    }
}
