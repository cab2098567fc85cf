package favorite;

/**
 * The view of the favorites screen, as its presenter sees it.
 */
public interface FavoriteViewContract {
}
