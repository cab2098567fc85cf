package services;

import java.io.IOException;

import f8.t_2;
import retrofit2.Response;
import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import taxophoneapi.TaxophoneApiProvider;
import config.RemoteConfig;

/**
 * The app-wide services and the settings they share.
 */
public class AppServices {

    private static AppServices instance;

    private String agreementText;
    private final DataManager dataManager = new DataManager();

    public static AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /** The format of a cost amount (one double). */
    public String getCostFormat() {
        return "%.2f";
    }

    /** Loads the card-payment agreement from the main API: a link to it, or its text. */
    public t_2<String> getAgreementUrl() {
        return t_2.o(() -> {
            Response<JsonObject> response = new TaxophoneApiProvider().getApiService().agreement().execute();
            if (!response.isSuccessful() || response.body() == null || !response.body().has("agreement")) {
                throw new IOException("HTTP " + response.code() + " for the agreement");
            }
            return response.body().get("agreement").getAsString();
        });
    }

    /** Keeps an agreement that came as text, for the agreement screen. */
    public void saveAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public CharSequence getAgreementLinkText() {
        return TaxophoneApplication.instance().getString(R.string.card_agreement_link_text);
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /** The service serves companies only: users act for their company account. */
    public boolean isEntityOnlyMode() {
        return RemoteConfig.getInstance().getBoolean("entity_only_mode");
    }
}
