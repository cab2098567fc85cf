/*
 * Static helpers over the client lists and request bodies of the client endpoints. They sort
 * accounts by id, drop nulls and deleted accounts, and find the first account of a client type.
 * They also mark which account is the default, convert favourites to and from saved addresses, and
 * turn request objects into Gson JSON trees. Every list method accepts a null list. Each returns a
 * new list, except syncDefaultClient, which changes the flags of the given accounts in place.
 */
package clientinfo.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import addresses.SavedAddress;
import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeEmployeeRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeFamilyAccountRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;

/**
 * Helpers over client lists and the request bodies of the client endpoints.
 */
public final class ClientInfoMapper {

    /**
     * One Gson serves both request converters; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    private ClientInfoMapper() {
    }

    /** Oldest account first (ids grow as the server creates accounts). */
    public static Comparator<ClientInfo> clientInfoComparator() {
        // Integer.compare avoids the overflow of subtracting ids: with ids of Integer.MIN_VALUE
        // and 1, a subtraction would wrap to a positive number and misorder them.
        return (first, second) -> Integer.compare(first.getId(), second.getId());
    }

    /** A new, changeable list, nulls left out. */
    public static List<ClientInfo> sortClientInfos(List<ClientInfo> clientInfos) {
        // The input is copied, never sorted in place, so a list from the server, or an
        // unmodifiable one, stays as it was.
        List<ClientInfo> sorted = new ArrayList<>();
        if (clientInfos != null) {
            for (ClientInfo clientInfo : clientInfos) {
                if (clientInfo != null) {
                    sorted.add(clientInfo);
                }
            }
        }
        // Collections.sort is stable, so accounts with equal ids keep their input order.
        Collections.sort(sorted, clientInfoComparator());
        return sorted;
    }

    /** The accounts the user can pick: nulls and deleted accounts left out; null for no list. */
    public static List<ClientInfo> filterClientInfos(List<ClientInfo> clientInfos) {
        if (clientInfos == null) {
            // A null input stays null rather than becoming empty, so callers must check for it.
            return null;
        }
        List<ClientInfo> result = new ArrayList<>();
        for (ClientInfo clientInfo : clientInfos) {
            if (clientInfo != null && !clientInfo.isDeleted()) {
                result.add(clientInfo);
            }
        }
        return result;
    }

    public static ClientInfo findIndividualClient(List<ClientInfo> clientInfos) {
        return findByType(clientInfos, ClientInfo.ClientType.INDIVIDUAL);
    }

    public static ClientInfo findEntityClient(List<ClientInfo> clientInfos) {
        return findByType(clientInfos, ClientInfo.ClientType.ENTITY);
    }

    public static boolean hasEntity(List<ClientInfo> clientInfos) {
        return findEntityClient(clientInfos) != null;
    }

    private static ClientInfo findByType(List<ClientInfo> clientInfos, ClientInfo.ClientType type) {
        if (clientInfos != null) {
            for (ClientInfo clientInfo : clientInfos) {
                // The first match in list order wins; on a list from sortClientInfos, that is the
                // account of that type with the lowest id.
                if (clientInfo != null && clientInfo.getClientType() == type) {
                    return clientInfo;
                }
            }
        }
        // Null for a null list, an empty one, or one without an account of the type.
        return null;
    }

    /** The entity account, when there is one, is the default; otherwise the individual one. */
    public static void syncDefaultClient(List<ClientInfo> clientInfos, ClientInfo entityClient) {
        if (clientInfos == null) {
            return;
        }
        for (ClientInfo clientInfo : clientInfos) {
            if (clientInfo != null) {
                // With entityClient given, only the account identical to it by reference, not by
                // equals, becomes default, and every other account is cleared; without it, every
                // individual account becomes default. For accounts [individual, entity] with
                // entityClient being that entity object, the flags become false, true.
                clientInfo.setDefault(entityClient != null
                        ? clientInfo == entityClient
                        : clientInfo.getClientType() == ClientInfo.ClientType.INDIVIDUAL);
            }
        }
    }

    /** The client's favourites as saved addresses; empty for no client. */
    public static List<SavedAddress> getFavouriteAddresses(ClientInfo clientInfo) {
        List<SavedAddress> addresses = new ArrayList<>();
        if (clientInfo != null && clientInfo.getFavourites() != null) {
            for (ClientInfo.Favourite favourite : clientInfo.getFavourites()) {
                // Each favourite maps to one address in the same order, with name, address and
                // coordinates copied.
                addresses.add(new SavedAddress(favourite.getName(), favourite.getAddress(), favourite.getLat(), favourite.getLon()));
            }
        }
        return addresses;
    }

    public static List<ClientInfo.Favourite> toFavourites(List<SavedAddress> addresses) {
        List<ClientInfo.Favourite> favourites = new ArrayList<>();
        if (addresses != null) {
            for (SavedAddress address : addresses) {
                // The inverse of getFavouriteAddresses, keeping order; a null input gives an empty
                // list, not null.
                favourites.add(new ClientInfo.Favourite(address.getName(), address.getAddress(), address.getLat(), address.getLon()));
            }
        }
        return favourites;
    }

    public static JsonObject familyAccountRequestToJson(ChangeFamilyAccountRequest request) {
        // Gson turns a null request into JsonNull, on which getAsJsonObject throws, so the request
        // must not be null; the same holds for employeeRequestToJson.
        return GSON.toJsonTree(request).getAsJsonObject();
    }

    public static JsonObject employeeRequestToJson(ChangeEmployeeRequest request) {
        return GSON.toJsonTree(request).getAsJsonObject();
    }
}
