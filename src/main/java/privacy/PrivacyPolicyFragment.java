package privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import f8.t_2;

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
    private i8.b_2 loading;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        policyView = new TextView(inflater.getContext());
        TaxophoneApiService service = new TaxophoneApiProvider().getApiService();
        String lang = Locale.getDefault().getLanguage();
        loading = t_2.o(() -> service.privacyPolicy(lang).execute().body().get("html").getAsString())
                .D(Schedulers.io())
                .u(AndroidSchedulers.mainThread())
                .B(this::showPolicy, error -> {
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
        loading.f();
        super.onDestroyView();
    }
}
