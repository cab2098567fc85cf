package company;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import cache.CacheStatus;
import events.UpdateParams;
import io.reactivex.Single;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The card of each taxi company (the group a sync is for) from the main API, and how fresh each one is.
 */
public class TaxiCompanyProvider {

    private static TaxiCompanyProvider instance;

    private final Map<String, CacheStatus.State> states = new HashMap<>();

    public static synchronized TaxiCompanyProvider getInstance() {
        if (instance == null) {
            instance = new TaxiCompanyProvider();
        }
        return instance;
    }

    /**
     * A company never loaded, or kept in another state than the sync asks for, is loaded; a sync for no
     * company (no group picked yet) has none to load.
     */
    public static boolean shouldUpdate(CacheStatus.State state, UpdateParams params) {
        return !TextUtils.isEmpty(params.getCompanyId()) && (state == null || state != params.getNetworkState());
    }

    public synchronized CacheStatus.State getState(UpdateParams params) {
        return states.get(params.getCompanyId());
    }

    public synchronized void setState(CacheStatus.State state, UpdateParams params) {
        states.put(params.getCompanyId(), state);
    }

    public Single<JsonObject> loadTaxiCompany(String companyId) {
        return Single.fromCallable(() -> {
            JsonObject company = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().company(companyId));
            synchronized (this) {
                states.put(companyId, CacheStatus.State.NETWORK_VALID);
            }
            return company;
        });
    }
}
