/*
 * Keeps one lazily created instance that holds the selected client's favourite addresses, copied
 * in from ClientInfoRepository.
 */
package calls;

import java.util.ArrayList;
import java.util.List;

import clientinfo.ClientInfoRepository;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;

/**
 * The places the selected client calls a taxi to most: the client's favourite addresses.
 */
public class FavouriteCallsManager {

    private static FavouriteCallsManager instance;

    private final List<ClientInfo.Favourite> favourites = new ArrayList<>();

    /**
     * Synchronized so that two threads calling at once cannot both see null and each create an
     * instance.
     */
    public static synchronized FavouriteCallsManager getInstance() {
        if (instance == null) {
            instance = new FavouriteCallsManager();
        }
        return instance;
    }

    public void resetForClient() {
        favourites.clear();
    }

    /**
     * Appends without clearing, so resetForClient must run first, or a second reload duplicates
     * every favourite. A null result from the repository leaves the list unchanged.
     */
    public void reloadForClient() {
        List<ClientInfo.Favourite> loaded = ClientInfoRepository.getInstance().getFavourites();
        if (loaded != null) {
            favourites.addAll(loaded);
        }
    }
}
