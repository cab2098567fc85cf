package services;

import clientinfo.ClientInfoRepository;

/**
 * Loads the signed-in user's data from the server again.
 */
public class DataManager {

    public void reload() {
        ClientInfoRepository.getInstance().subscribeToClientInfos();
    }
}
