package promotion;

import config.RemoteConfig;

/**
 * The link to the service's bonus promotion, read once from its settings (customization key promotion_link).
 */
public class PromotionProvider {

    private static PromotionProvider instance;

    private String promotionLink;
    private boolean loaded;

    public static synchronized PromotionProvider getInstance() {
        if (instance == null) {
            instance = new PromotionProvider();
        }
        return instance;
    }

    public synchronized String getPromotionLink() {
        if (!loaded) {
            promotionLink = RemoteConfig.getInstance().getString("promotion_link");
            loaded = true;
        }
        return promotionLink;
    }

    /** false makes the next read take the link from the settings again. */
    public synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public synchronized void clear() {
        promotionLink = null;
        loaded = false;
    }
}
