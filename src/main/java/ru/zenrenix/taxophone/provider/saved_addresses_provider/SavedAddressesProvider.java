package ru.zenrenix.taxophone.provider.saved_addresses_provider;

import java.util.List;
import java.util.Objects;

import addresses.SavedAddress;
import app.auth.AuthManager;
import io.reactivex.Completable;
import io.reactivex.Single;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The signed-in user's saved addresses, kept on the main API per user.
 */
public class SavedAddressesProvider {

    private static SavedAddressesProvider instance;

    public static synchronized SavedAddressesProvider getInstance() {
        if (instance == null) {
            instance = new SavedAddressesProvider();
        }
        return instance;
    }

    public Single<List<SavedAddress>> loadAddresses() {
        return Single.fromCallable(() -> TaxophoneApiProvider.execute(
                new TaxophoneApiProvider().getApiService().addresses(AuthManager.getInstance().getSavedLogin())));
    }

    /** Replaces the user's saved addresses on the server with these. */
    public Completable saveAddresses(List<SavedAddress> addresses) {
        return Completable.fromAction(() -> TaxophoneApiProvider.execute(
                new TaxophoneApiProvider().getApiService().saveAddresses(AuthManager.getInstance().getSavedLogin(), addresses)));
    }

    /** Whether the saved addresses and the client's favourites differ: in number, or in an entry at the same place. */
    public boolean isChanged(List<SavedAddress> addresses, List<ClientInfo.Favourite> favourites) {
        int count = addresses == null ? 0 : addresses.size();
        if (count != (favourites == null ? 0 : favourites.size())) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            SavedAddress address = addresses.get(i);
            ClientInfo.Favourite favourite = favourites.get(i);
            if (!Objects.equals(address.getName(), favourite.getName())
                    || !Objects.equals(address.getAddress(), favourite.getAddress())
                    || address.getLat() != favourite.getLat() || address.getLon() != favourite.getLon()) {
                return true;
            }
        }
        return false;
    }
}
